package com.xiaomi.miui.feedback.sdk;

public final class BuildConfig {
}
