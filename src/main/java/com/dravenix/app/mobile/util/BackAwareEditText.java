/*
 * An EditText that reports the back key to a listener before the input method closes the keyboard,
 * then lets normal handling continue.
 */
package com.dravenix.app.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener when the back key closes the keyboard, which a plain
 * EditText does not report.
 */
public class BackAwareEditText extends AppCompatEditText {

    private BackPressedListener mBackPressedListener;

    public interface BackPressedListener {
        void onImeBack(BackAwareEditText editText);
    }

    public BackAwareEditText(Context context) {
        super(context);
    }

    public BackAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackPressedListener(BackPressedListener listener) {
        mBackPressedListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the key before the keyboard consumes it. Acting only on ACTION_UP
        // notifies once per press, and passing the event to super still lets the keyboard close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBackPressedListener != null) {
            mBackPressedListener.onImeBack(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
