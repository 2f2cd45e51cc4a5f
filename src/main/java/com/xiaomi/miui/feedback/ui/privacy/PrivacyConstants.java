/*
 * Holds an empty Cta interface nested in an otherwise empty class.
 */
package com.xiaomi.miui.feedback.ui.privacy;

public class PrivacyConstants {
    public interface Cta {
    }
}
