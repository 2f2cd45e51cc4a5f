package com.miui.bugreport.commonbase;

public final class BuildConfig {
}
