package com.xiaomi.stat;

import android.os.Bundle;

/**
 * Stand-in for the stats SDK's event parameters (outside SDK, not served by any registry): named
 * values carried with one event.
 */
public class MiStatParams {
    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public void putLong(String key, long value) {
        values.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
