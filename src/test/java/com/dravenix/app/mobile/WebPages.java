package com.dravenix.app.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.SingletonWebhook;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** Opens web pages the way MainActivity and ScanActivity do, and reads what the bridges send back. */
public class WebPages {
    public static final String HOOK = "com.dravenix.mobile.webhooks.";

    /** A WebviewActivity with JavaScript and the hook's bridge; results, when given, are handed over on load. */
    public static WebviewActivity open(String url, String hook, Serializable results) {
        return Robolectric.buildActivity(WebviewActivity.class, intent(url, hook, results)).setup().get();
    }

    public static Intent intent(String url, String hook, Serializable results) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("webview_extra_url", url)
                .putExtra("webview_allow_js", true)
                .putExtra("webview_hook_handler_class", HOOK + hook);
        if (results != null) {
            intent.putExtra("webview_handle_results", true).putExtra("webview_handle_results_object", results);
        }
        return intent;
    }

    /** The bridge the page calls: the one its WebviewActivity made. */
    @SuppressWarnings("unchecked")
    public static <T> T bridge() {
        return (T) SingletonWebhook.currentlyActiveWebInterface;
    }

    public static WebView webView(WebviewActivity page) {
        return page.findViewById(R.id.webview_container);
    }

    public static WebViewClient client(WebviewActivity page) {
        return shadowOf(webView(page)).getWebViewClient();
    }

    /** The address or script the page was sent last, once the posted calls have run. */
    public static String script(WebviewActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The script the page was sent last, its base64 argument decoded: javascript:cb('{...}'). */
    public static String answer(WebviewActivity page) {
        String js = script(page);
        int start = js.indexOf("('") + 2;
        if (start < 2) {
            return js;
        }
        String base64 = js.substring(start, js.length() - 2);
        return js.substring(0, start) + new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8) + "')";
    }
}
