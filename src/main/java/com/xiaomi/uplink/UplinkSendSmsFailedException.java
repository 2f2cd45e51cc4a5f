/*
 * A checked exception with no members of its own, created without a message or cause.
 */
package com.xiaomi.uplink;

public class UplinkSendSmsFailedException extends Exception {

}
