/*
 * Builds the expanded action bar title: a vertical LinearLayout with a title TextView above a
 * subtitle TextView, styled from expandTitleTheme and expandSubtitleTheme. createViews must run
 * before every other method, since they all use the views it creates. It has no orientation
 * switching or text fitting, and its setters write straight to the views.
 */
package miuix.appcompat.internal.app.widget.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miuix.appcompat.R;
import miuix.internal.util.AttributeResolver;

public class ExpandTitle {
    private Context context;
    private LinearLayout container;
    private TextView subtitleView;
    private TextView titleView;

    public ExpandTitle(Context context) {
        this.context = context;
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(-2, -2);
    }

    public void setContainerClickListener(View.OnClickListener onClickListener) {
        this.container.setOnClickListener(onClickListener);
    }

    public void createViews() {
        this.container = new LinearLayout(this.context);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO for the container itself; it also starts disabled,
        // so it handles no clicks until setContainerEnabled(true).
        this.container.setImportantForAccessibility(2);
        this.container.setEnabled(false);
        // 1 is VERTICAL, so the subtitle always sits under the title.
        this.container.setOrientation(1);
        // The background is resolved from the theme inside a posted Runnable, so it is applied on
        // a later message-loop pass.
        this.container.post(new Runnable() {
            public void run() {
                container.setBackground(AttributeResolver.resolveDrawable(context, android.R.attr.actionBarItemBackground));
            }
        });
        this.titleView = new TextView(this.context, null, R.attr.expandTitleTheme);
        this.titleView.setId(R.id.action_bar_title_expand);
        this.container.addView(this.titleView, createLayoutParams());
        this.subtitleView = new TextView(this.context, null, R.attr.expandSubtitleTheme);
        this.subtitleView.setId(R.id.action_bar_subtitle_expand);
        // 8 is GONE, so the subtitle takes no space until it is shown.
        this.subtitleView.setVisibility(8);
        this.container.addView(this.subtitleView, createLayoutParams());
        Resources resources = this.context.getResources();
        // The margins are changed in place on the params the subtitle was added with, and they
        // take effect at the next layout pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.subtitleView.getLayoutParams();
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_top_margin);
        layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_bottom_margin);
    }

    public void setSubtitle(CharSequence charSequence) {
        // A null subtitle is ignored and the previous text stays.
        if (charSequence != null) {
            this.subtitleView.setText(charSequence);
        }
    }

    public void setContainerEnabled(boolean z) {
        this.container.setEnabled(z);
    }

    public void setSubtitleVisibility(int i) {
        // Unlike CollapseTitle, visibility is set even when it is unchanged.
        this.subtitleView.setVisibility(i);
    }

    public void setContainerVisibility(int i) {
        this.container.setVisibility(i);
    }

    public View getContainer() {
        return this.container;
    }

    public void setTitle(CharSequence charSequence) {
        // A null title is ignored and the previous text stays.
        if (charSequence != null) {
            this.titleView.setText(charSequence);
        }
    }

    public void setTitleVisibility(int i) {
        this.titleView.setVisibility(i);
    }
}
