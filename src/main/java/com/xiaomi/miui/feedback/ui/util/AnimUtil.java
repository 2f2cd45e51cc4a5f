/*
 * Sets the scale that a view's Folme touch animation uses and attaches touch handling to that
 * view, with an optional AnimConfig; resetScale passes scale 1 and no config.
 */
package com.xiaomi.miui.feedback.ui.util;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.IFolme;
import miuix.animation.base.AnimConfig;

public class AnimUtil {
    public static void resetScale(View view) {
        setScale(view, 1, null);
    }

    public static void setScale(View view, float scale, AnimConfig animConfig) {
        IFolme iFolme = Folme.useAt(view);
        iFolme.touch().setScale(scale);
        if (animConfig == null) {
            iFolme.touch().handleTouchOf(view);
        } else {
            iFolme.touch().handleTouchOf(view, animConfig);
        }
    }
}
