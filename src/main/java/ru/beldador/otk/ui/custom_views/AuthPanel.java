package ru.beldador.otk.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the sign-in form. It keeps the form's state: 0 is idle; any other state (1 when
 * the screen was opened to ask for sign-in) makes Back return the panel to idle first.
 */
public class AuthPanel extends LinearLayout {
    private int mCustomState = 0;

    public AuthPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomState(int state) {
        mCustomState = state;
    }

    public boolean isIdle() {
        return mCustomState == 0;
    }
}
