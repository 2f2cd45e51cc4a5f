/*
 * Installs a Factory2 on a LayoutInflater while keeping any factory already there reachable. If
 * neither factory is set, it uses LayoutInflaterCompat. If the current Factory2 is a
 * Factory2Wrapper, that wrapper stays and delegates to the new factory. Otherwise a new wrapper
 * delegates to the old factory and is written into the inflater's field by reflection.
 */
package miuix.responsive.wrapper;

import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;

import java.lang.reflect.Field;

import miuix.reflect.Reflects;

public class WrapperHelper {
    public static void installFactory(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        LayoutInflater.Factory2 oldFactory = inflater.getFactory2();
        boolean useCompat = oldFactory == null;
        if (useCompat) {
            useCompat = inflater.getFactory() == null;
        }

        if (useCompat) {
            LayoutInflaterCompat.setFactory2(inflater, factory);
        } else if (oldFactory instanceof Factory2Wrapper) {
            Factory2Wrapper wrapper = (Factory2Wrapper) inflater.getFactory2();
            // A new wrapper takes over the earlier delegate, so it is chained and not dropped.
            if (factory instanceof Factory2Wrapper) {
                ((Factory2Wrapper) factory).setDelegate(wrapper.getDelegate());
            }
            wrapper.setDelegate(factory);
        } else {
            if (factory instanceof Factory2Wrapper) {
                Factory2Wrapper wrapper = (Factory2Wrapper) factory;
                wrapper.setDelegate(oldFactory);
            }

            // Replace the inflater's private factory field directly
            Field field = Reflects.findField(inflater.getClass().getSuperclass(), "mFactory2");
            Reflects.setFieldValue(inflater, field, factory);
        }
    }
}
