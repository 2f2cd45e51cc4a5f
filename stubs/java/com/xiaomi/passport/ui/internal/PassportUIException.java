// Stand-in for the passport SDK's PassportUIException (outside SDK, not served by any registry):
// a sign-in step the pages must handle.
package com.xiaomi.passport.ui.internal;

public class PassportUIException extends Exception {
}
