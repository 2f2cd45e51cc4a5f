package miuix.animation.property;

import android.util.Property;
import android.view.View;

/**
 * Stand-in for miuix's ViewProperty (outside SDK, not served by any registry): the View
 * properties callers animate, handed on to the framework's View properties.
 */
public class ViewProperty extends FloatProperty<View> {
    public static final ViewProperty TRANSLATION_Y = new ViewProperty(View.TRANSLATION_Y);
    public static final ViewProperty ALPHA = new ViewProperty(View.ALPHA);

    private final Property<View, Float> property;

    private ViewProperty(Property<View, Float> property) {
        super(property.getName());
        this.property = property;
    }

    @Override
    public float getValue(View view) {
        return property.get(view);
    }

    @Override
    public void setValue(View view, float value) {
        property.set(view, value);
    }
}
