/*
 * Base LayoutInflater.Factory2 that forwards both onCreateView variants to an optional delegate,
 * so subclasses can sit in front of an existing factory. WrapperHelper sets and reads the delegate
 * to chain wrappers.
 */
package miuix.responsive.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Factory2Wrapper implements LayoutInflater.Factory2 {
    private LayoutInflater.Factory2 delegate;

    public void setDelegate(LayoutInflater.Factory2 factory2) {
        delegate = factory2;
    }

    LayoutInflater.Factory2 getDelegate() {
        return delegate;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable View parent, @NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // With no delegate it returns null, which leaves view creation to the inflater.
        return (delegate != null) ? delegate.onCreateView(parent, name, context, attrs) : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return (delegate != null) ? delegate.onCreateView(name, context, attrs) : null;
    }

}
