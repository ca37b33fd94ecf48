package com.dravenix.app.mobile.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the link color but without the underline.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    protected Context mContext;

    public NoUnderlineClickableSpan(Context context) {
        mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
