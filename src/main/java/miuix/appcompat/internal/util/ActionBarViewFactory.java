/*
 * Static helpers that build action bar views: a hidden up button, and title objects whose views
 * already exist. The title factories call createViews at once, so the returned objects are ready
 * to use.
 */
package miuix.appcompat.internal.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import miuix.appcompat.R;
import miuix.appcompat.internal.app.widget.actionbar.CollapseTitle;
import miuix.appcompat.internal.app.widget.actionbar.ExpandTitle;
import miuix.internal.util.AttributeResolver;

public class ActionBarViewFactory {
    public static View createUpButton(Context context, ViewGroup toolbarLayout) {
        final AppCompatImageView appCompatImageView = new AppCompatImageView(context);
        appCompatImageView.setId(R.id.up);
        appCompatImageView.setVisibility(8);
        // The up indicator image and its content description are resolved in a posted Runnable, so
        // the button is empty until a later message-loop pass.
        appCompatImageView.post(new Runnable() {
            public void run() {
                appCompatImageView.setImageDrawable(AttributeResolver.resolveDrawable(context, android.R.attr.homeAsUpIndicator));
                appCompatImageView.setContentDescription(context.getResources().getString(R.string.actionbar_button_up_description));
            }
        });
        // With a null layout the button is only returned, and the caller has to attach it.
        if (toolbarLayout != null) {
            toolbarLayout.addView(appCompatImageView);
        }
        return appCompatImageView;
    }

    public static ExpandTitle createExpandTitle(Context context) {
        ExpandTitle expandTitle = new ExpandTitle(context);
        expandTitle.createViews();
        return expandTitle;
    }

    /**
     * i and i2 are passed to the CollapseTitle constructor as its landscape and portrait subtitle
     * styles.
     */
    public static CollapseTitle createCollapseTitle(Context context, int i, int i2) {
        CollapseTitle collapseTitle = new CollapseTitle(context, i, i2);
        collapseTitle.createViews();
        return collapseTitle;
    }
}
