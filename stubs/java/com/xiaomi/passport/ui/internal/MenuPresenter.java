// Stand-in for the passport SDK's MenuPresenter (outside SDK, not served by any registry): only
// its Callback type, which the alert controller keeps and no menu calls yet.
package com.xiaomi.passport.ui.internal;

public interface MenuPresenter {

    interface Callback {
    }
}
