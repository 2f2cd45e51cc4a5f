package com.miui.bugreport;

public final class BuildConfig {
}
