// Stand-in for the passport SDK's ScanCodeLoginFragment (outside SDK, not served by any
// registry): the page that confirms a QR-code sign-in. The confirmation needs the passport
// server, so the page has nothing to show or undo.
package com.xiaomi.passport.ui.internal;

import android.app.Fragment;

public class ScanCodeLoginFragment extends Fragment {

    /**
     * The hosting activity is finishing.
     */
    public void onFinish() {
    }

    /**
     * True when the page used the Back press itself.
     */
    public boolean handleBackPressed() {
        return false;
    }
}
