package com.miui.bugreport.util;

import android.view.View;

/**
 * Click listener whose onClick does nothing, so a click on its view has no effect.
 */
final class PreferencesUtil$1 implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
