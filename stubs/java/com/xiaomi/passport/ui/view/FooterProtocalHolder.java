// Stand-in for the passport SDK's FooterProtocalHolder (outside SDK, not served by any registry):
// the agreement check box under the sign-in pages.
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class FooterProtocalHolder {
    private final CheckBox checkBox;

    public FooterProtocalHolder(Context context) {
        checkBox = new CheckBox(context);
    }

    public View getView() {
        return checkBox;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
