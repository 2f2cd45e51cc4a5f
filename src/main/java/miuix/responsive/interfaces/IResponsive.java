/*
 * Page callback for screen mode changes, plus the object it wraps.
 */
package miuix.responsive.interfaces;

import android.content.res.Configuration;

public interface IResponsive<T> {
    void onResponsiveChanged(Configuration configuration, int screenMode, boolean isInMultiWindow);
    T getTarget();
}
