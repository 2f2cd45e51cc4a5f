/*
 * Contract for vendor log dumps; results arrive through DumpListener callbacks.
 */
package com.miui.bugreport.vendor;

public interface IVendorBugReport {
    void dump();

    void stop();

    interface DumpListener {
        void onDumpSucceeded(String... paths);

        void onDumpFailed();
    }
}
