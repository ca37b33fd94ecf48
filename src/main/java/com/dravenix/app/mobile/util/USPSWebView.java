package com.dravenix.app.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of activity_webview. It remembers whether the results of its screen have already
 * been handed to the page, so that they are handed over once.
 */
public class USPSWebView extends WebView {
    private boolean resultHandled = false;

    public USPSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isResultHandled() {
        return resultHandled;
    }

    public void setResultHandled(boolean resultHandled) {
        this.resultHandled = resultHandled;
    }
}
