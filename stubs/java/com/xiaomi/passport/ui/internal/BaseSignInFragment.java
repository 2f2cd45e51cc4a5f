// Stand-in for the passport SDK's BaseSignInFragment (outside SDK, not served by any registry): a
// sign-in page.
package com.xiaomi.passport.ui.internal;

import androidx.fragment.app.Fragment;

public class BaseSignInFragment extends Fragment {
}
