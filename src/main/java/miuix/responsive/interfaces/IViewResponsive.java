/*
 * Applies responsive view specs for a configuration, screen mode and multi-window flag, returning
 * a boolean.
 */
package miuix.responsive.interfaces;

import android.content.res.Configuration;

import java.util.List;

import miuix.responsive.map.ResponsiveViewSpec;

public interface IViewResponsive {
    boolean applyResponsiveViews(Configuration configuration, int screenMode, boolean isInMultiWindow, List<ResponsiveViewSpec> specs);
}
