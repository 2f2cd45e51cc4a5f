// Stand-in for the passport SDK's MenuBuilder (outside SDK, not served by any registry): the
// androidx MenuBuilder, reporting item selection to its own Callback.
package com.xiaomi.passport.ui.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;

@SuppressLint("RestrictedApi")
public class MenuBuilder extends androidx.appcompat.view.menu.MenuBuilder {

    public MenuBuilder(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        super.setCallback(new androidx.appcompat.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
            }
        });
    }

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
    }
}
