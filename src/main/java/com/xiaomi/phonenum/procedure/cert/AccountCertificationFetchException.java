/*
 * Checked exception for a failed account certification fetch, optionally wrapping its cause.
 */
package com.xiaomi.phonenum.procedure.cert;

public class AccountCertificationFetchException extends Exception {
    public AccountCertificationFetchException() {
    }

    public AccountCertificationFetchException(Throwable throwable) {
        super(throwable);
    }
}
