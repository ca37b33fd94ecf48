/*
 * A bridge for the zip code page that adds nothing to WebInterfaceBase: both hooks are empty, so
 * page loads and results routed here are ignored.
 */
package com.dravenix.app.mobile.webhooks;

import android.app.Activity;
import android.content.Intent;

import com.dravenix.app.mobile.util.USPSWebView;

public class WebZipCodesInterface extends WebInterfaceBase {

    public WebZipCodesInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
    }

    @Override
    public void handleOnPageLoadFinished(Object pageData) {
    }

    @Override
    public void handleResult(int requestCode, Intent data) {
    }
}
