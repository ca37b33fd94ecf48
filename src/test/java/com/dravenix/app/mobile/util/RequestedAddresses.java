package com.dravenix.app.mobile.util;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every address the app opens over http(s). Only localhost (the stand-in server) is
 * reached; any other host fails as an IOException before it is looked up.
 */
public class RequestedAddresses extends ProxySelector {
    public final List<String> addresses = new CopyOnWriteArrayList<>();
    private final ProxySelector previous = ProxySelector.getDefault();

    public static RequestedAddresses install() {
        RequestedAddresses selector = new RequestedAddresses();
        ProxySelector.setDefault(selector);
        return selector;
    }

    public void uninstall() {
        ProxySelector.setDefault(previous);
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri.getScheme().startsWith("http")) {
            addresses.add(uri.toString());
        }
        if (!"localhost".equals(uri.getHost())) {
            throw new IllegalArgumentException("not reachable here: " + uri);
        }
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
}
