package com.xiaomi.miui.feedback.ui;

public final class BuildConfig {}
