package miuix.animation.property;

/**
 * Stand-in for miuix's FloatProperty (outside SDK, not served by any registry): a named float
 * property of T that animations read and write.
 */
public abstract class FloatProperty<T> {
    private final String name;

    public FloatProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
