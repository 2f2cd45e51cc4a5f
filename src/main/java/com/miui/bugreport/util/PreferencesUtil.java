package com.miui.bugreport.util;

import android.view.View;

/**
 * Has no members but its click listener.
 */
public class PreferencesUtil {

    /**
     * Click listener whose onClick does nothing, so a click on its view has no effect.
     */
    static final class EmptyClickListener implements View.OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
        }
    }
}
