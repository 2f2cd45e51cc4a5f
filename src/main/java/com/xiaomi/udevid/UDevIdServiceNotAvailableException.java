/*
 * A checked exception that adds nothing to Exception; callers can tell it apart only by its type.
 */
package com.xiaomi.udevid;

public class UDevIdServiceNotAvailableException extends Exception {
}
