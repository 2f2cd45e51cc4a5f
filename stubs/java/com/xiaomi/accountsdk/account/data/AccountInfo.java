// Stand-in for the account SDK's AccountInfo (outside SDK, not served by any registry): the
// account a sign-in returns.
package com.xiaomi.accountsdk.account.data;

public class AccountInfo {
}
