package com.miui.bugreport.util;

/**
 * Has no members; its click listener PreferencesUtil$1 sits in the same package.
 */
public class PreferencesUtil {
}
