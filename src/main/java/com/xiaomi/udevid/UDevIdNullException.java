/*
 * A checked exception with no fields or declared constructors, so it is created without a message.
 */
package com.xiaomi.udevid;

public class UDevIdNullException extends Exception {

}
