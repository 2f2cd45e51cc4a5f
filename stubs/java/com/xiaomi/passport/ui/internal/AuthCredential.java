// Stand-in for the passport SDK's AuthCredential (outside SDK, not served by any registry): what a
// provider signs in with.
package com.xiaomi.passport.ui.internal;

public interface AuthCredential {
}
