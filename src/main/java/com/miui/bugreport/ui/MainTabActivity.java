/*
 * Adds nothing to FeedbackMainActivity; it behaves the same under a separate class name.
 */
package com.miui.bugreport.ui;

public class MainTabActivity extends FeedbackMainActivity {

}
