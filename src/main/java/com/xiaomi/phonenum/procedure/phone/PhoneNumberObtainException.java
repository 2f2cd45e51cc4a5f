/*
 * Checked exception with no message or cause, for a failed phone number lookup.
 */
package com.xiaomi.phonenum.procedure.phone;

public class PhoneNumberObtainException extends Exception {

    public PhoneNumberObtainException() {
    }
}
