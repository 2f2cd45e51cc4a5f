// Stand-in for the passport SDK's ProgressHolder (outside SDK, not served by any registry): the
// one progress dialog of a sign-in page.
package com.xiaomi.passport.ui.internal;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressHolder {
    private ProgressDialog dialog;

    public void showProgress(Activity activity) {
        dismissProgress();
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
