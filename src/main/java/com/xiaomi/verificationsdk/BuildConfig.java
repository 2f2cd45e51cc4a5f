package com.xiaomi.verificationsdk;

public final class BuildConfig {
}
