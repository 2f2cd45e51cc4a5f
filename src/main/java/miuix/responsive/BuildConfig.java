package miuix.responsive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
