package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

import miuix.animation.property.ViewProperty;

/**
 * Stand-in for miuix's AnimState (outside SDK, not served by any registry): a named set of
 * property values; the name is the tag listeners are told.
 */
public class AnimState {
    private final String tag;
    private final Map<ViewProperty, Double> values = new LinkedHashMap<>();

    public AnimState(String tag) {
        this.tag = tag;
    }

    public AnimState add(ViewProperty property, double value) {
        values.put(property, value);
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Map<ViewProperty, Double> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return tag;
    }
}
