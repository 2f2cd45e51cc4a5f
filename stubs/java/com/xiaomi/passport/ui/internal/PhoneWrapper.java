// Stand-in for the passport SDK's PhoneWrapper (outside SDK, not served by any registry): a phone
// number as typed, for a service id.
package com.xiaomi.passport.ui.internal;

public class PhoneWrapper {
    private final String phone;
    private final String sid;

    public PhoneWrapper(String phone, String sid) {
        this.phone = phone;
        this.sid = sid;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Called after each digit is appended: splits the digits as 3-4-4 ("138 1234 5678") by
     * putting a space before the 4th and the 8th digit.
     */
    public void formatNumber(StringBuilder digits) {
        int length = digits.length();
        if ((length == 4 || length == 9) && digits.charAt(length - 1) != ' ') {
            digits.insert(length - 1, ' ');
        }
    }
}
