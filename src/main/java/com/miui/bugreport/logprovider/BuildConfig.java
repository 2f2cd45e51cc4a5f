package com.miui.bugreport.logprovider;

public final class BuildConfig {
}
