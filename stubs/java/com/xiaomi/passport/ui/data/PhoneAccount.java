// Stand-in for the passport SDK's PhoneAccount (outside SDK, not served by any registry): an
// account found for a phone number. No caller reads anything from it.
package com.xiaomi.passport.ui.data;

public class PhoneAccount {
}
