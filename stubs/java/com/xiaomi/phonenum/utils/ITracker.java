// Stand-in for the phone-number SDK's ITracker (outside SDK, not served by any registry): the
// event tracker PhoneNumberKeepTracker holds. No caller tracks an event through it yet.
package com.xiaomi.phonenum.utils;

public interface ITracker {
}
