package miuix.core.util;

import java.lang.ref.SoftReference;

/**
 * Stand-in for miuix's SoftReferenceSingleton (outside SDK, not served by any registry): one
 * instance, made on first use and kept until memory runs low.
 */
public abstract class SoftReferenceSingleton<T> {
    private SoftReference<T> reference;

    /**
     * param is what the first (or next, after a collection) get was given.
     */
    protected abstract T createInstance(Object param);

    public final synchronized T get(Object param) {
        T instance = reference == null ? null : reference.get();
        if (instance == null) {
            instance = createInstance(param);
            reference = new SoftReference<>(instance);
        }
        return instance;
    }
}
