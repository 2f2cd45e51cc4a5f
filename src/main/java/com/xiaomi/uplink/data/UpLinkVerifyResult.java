/*
 * Holds a single public ticket string; toString prints it wrapped in braces with the class name.
 */
package com.xiaomi.uplink.data;

public class UpLinkVerifyResult {

    public String ticket;

    @Override
    public String toString() {
        return "UpLinkVerifyResult{" +
            ", ticket='" + ticket + '\'' +
            '}';
    }
}
