/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.xiaomi.uplink.data;

public class UplinkRemoteConfigInfo {
}
