// Stand-in for the verification SDK's Config (outside SDK, not served by any registry): the
// verification settings the server hands out.
package com.xiaomi.verificationsdk.internal;

public class Config {
    private int maxDuration;
    private int frequency;

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
