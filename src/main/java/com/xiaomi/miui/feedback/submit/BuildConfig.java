package com.xiaomi.miui.feedback.submit;

public final class BuildConfig {
}
