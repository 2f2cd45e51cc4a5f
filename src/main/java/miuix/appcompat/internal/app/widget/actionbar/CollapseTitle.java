/*
 * Manages the title and subtitle views of the collapsed action bar inside one container, and
 * adapts them when the orientation changes. createViews sets the starting orientation, margins and
 * backgrounds. onConfigurationChanged later posts applyLandLayout or applyPortraitLayout to
 * rebuild that arrangement on the same views. Reapplying the portrait layout also shrinks the
 * subtitle text with fitSubtitleTextSize, so that it fits the height the title leaves over.
 * setTitle and fitsTitle share textChanged and textWidth, so the title's text width is measured
 * again only after its text changes.
 */
package miuix.appcompat.internal.app.widget.actionbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import miuix.appcompat.R;
import miuix.internal.util.AttributeResolver;
import miuix.internal.util.DeviceHelper;

/**
 * Builds the collapsed action bar title: a LinearLayout holding a title and a subtitle TextView.
 * The subtitle sits beside the title in landscape and below it in portrait, except on a tablet
 * (DeviceHelper.isTablet), which keeps the stacked layout. createViews must run before any other
 * method, because they all use the views it creates.
 */
public class CollapseTitle {
    private Context context;
    private LinearLayout container;
    /**
     * Starting subtitle size in pixels, read from a dimension in createViews; fitSubtitleTextSize
     * works down from this value and never writes it back.
     */
    private float subtitleTextSize = 0.0f;
    private TextView subtitleView;
    private TextView titleView;
    /**
     * Text appearance resource ids given to the subtitle by applyLandLayout and
     * applyPortraitLayout; createViews does not apply them.
     */
    private int landscapeStyle;
    private int portraitStyle;
    /**
     * Set by setTitle when the text really changes and cleared by fitsTitle once it has measured
     * again; together with textWidth it caches the title width.
     */
    private boolean textChanged = false;
    private float textWidth = 0.0f;

    public CollapseTitle(Context context, int landscapeStyle, int portraitStyle) {
        this.context = context;
        this.landscapeStyle = landscapeStyle;
        this.portraitStyle = portraitStyle;
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new LinearLayout.LayoutParams(-2, -2);
    }

    private void applyLandLayout() {
        Resources resources = this.context.getResources();
        // 0 is HORIZONTAL, which puts the subtitle on the title's line.
        this.container.setOrientation(0);
        this.subtitleView.setTextAppearance(this.context, this.landscapeStyle);
        this.subtitleView.setBackgroundResource(R.drawable.miuix_appcompat_action_bar_subtitle_bg_land);
        // These are the LinearLayout params the subtitle was added with in createViews, so the
        // cast holds; calling setLayoutParams again requests a new layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.subtitleView.getLayoutParams();
        layoutParams.setMarginStart(resources.getDimensionPixelOffset(R.dimen.miuix_appcompat_action_bar_subtitle_start_margin));
        // Top and bottom margins left by the stacked layout are cleared; in the row only the start
        // margin separates the subtitle from the title.
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        this.subtitleView.setLayoutParams(layoutParams);
    }

    private void applyPortraitLayout() {
        Resources resources = this.context.getResources();
        // 1 is VERTICAL, which puts the subtitle under the title.
        this.container.setOrientation(1);
        this.subtitleView.setTextAppearance(this.context, this.portraitStyle);
        // Drops the landscape background drawable; padding is reset on its own below rather than
        // left to the background change.
        this.subtitleView.setBackground(null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.subtitleView.getLayoutParams();
        layoutParams.setMarginStart(0);
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_top_margin);
        layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_bottom_margin);
        this.subtitleView.setPadding(0, 0, 0, 0);
        this.subtitleView.setLayoutParams(layoutParams);
        // The fit uses measured sizes from the most recent layout pass, which may still be those
        // of the landscape arrangement; when there is no room to measure, the default size is
        // applied unchanged.
        setSubtitleTextSize(fitSubtitleTextSize());
    }

    public void setContainerClickListener(View.OnClickListener onClickListener) {
        this.container.setOnClickListener(onClickListener);
    }

    public void setTitle(CharSequence charSequence) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again leaves the
        // cached width valid.
        if (!TextUtils.equals(charSequence, this.titleView.getText())) {
            this.titleView.setText(charSequence);
            this.textChanged = true;
        }
    }

    public void setContainerVisibility(int i) {
        this.container.setVisibility(i);
    }

    public ViewGroup getTitleParent() {
        // Returns whichever ViewGroup holds titleView at the moment; right after createViews that
        // is the container.
        return (ViewGroup)this.titleView.getParent();
    }

    public int getContainerVisibility() {
        return this.container.getVisibility();
    }

    public void createViews() {
        Resources resources = this.context.getResources();
        // 2 is Configuration.ORIENTATION_LANDSCAPE; z is true only for a landscape non-tablet, and
        // it selects the side-by-side arrangement below.
        boolean isLand = resources.getConfiguration().orientation == 2;
        final boolean z = !DeviceHelper.isTablet(this.context) && isLand;
        this.subtitleTextSize = (float) resources.getDimensionPixelSize(R.dimen.miuix_appcompat_subtitle_text_size);
        this.container = new LinearLayout(this.context);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO: the container itself is left out of accessibility,
        // but its TextViews are not.
        this.container.setImportantForAccessibility(2);
        this.titleView = new TextView(this.context, null, R.attr.collapseTitleTheme);
        this.subtitleView = new TextView(this.context, null, R.attr.collapseSubtitleTheme);
        // The container starts disabled, so it handles no clicks until setContainerEnabled(true).
        this.container.setEnabled(false);
        this.container.setOrientation(!z ? 1 : 0);
        // The theme's actionBarItemBackground is resolved inside a posted Runnable, so the
        // background appears on a later message-loop pass, not during createViews.
        this.container.post(new Runnable() {
            public void run() {
                container.setBackground(AttributeResolver.resolveDrawable(context, android.R.attr.actionBarItemBackground));
            }
        });
        this.titleView.setId(R.id.action_bar_title);
        this.container.addView(this.titleView, createLayoutParams());
        this.subtitleView.setId(R.id.action_bar_subtitle);
        // 8 is GONE: the subtitle takes no space until setSubtitleVisibility shows it.
        this.subtitleView.setVisibility(8);
        if (z) {
            // The landscape subtitle background is posted the same way as the container
            // background.
            this.subtitleView.post(new Runnable() {
                public void run() {
                    subtitleView.setBackgroundResource(R.drawable.miuix_appcompat_action_bar_subtitle_bg_land);
                }
            });
        }
        this.container.addView(this.subtitleView, createLayoutParams());
        // The params object is changed in place without calling setLayoutParams, so the new
        // margins take effect at the next layout pass.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.subtitleView.getLayoutParams();
        if (z) {
            layoutParams.setMarginStart(resources.getDimensionPixelOffset(R.dimen.miuix_appcompat_action_bar_subtitle_start_margin));
        } else {
            layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_top_margin);
            layoutParams.bottomMargin = resources.getDimensionPixelOffset(R.dimen.action_bar_subtitle_bottom_margin);
        }
    }

    public void setSubtitle(CharSequence charSequence) {
        // A null subtitle is ignored and the previous text stays.
        if (charSequence != null) {
            this.subtitleView.setText(charSequence);
        }
    }

    // Shrinks the subtitle text size until it fits the height left below the title.
    public float fitSubtitleTextSize() {
        float f = this.subtitleTextSize;
        Context context = this.context;
        int bottom = this.subtitleView.getPaddingBottom();
        int top = this.subtitleView.getPaddingTop();
        // Room for the subtitle is the container height minus the title height, capped by the
        // subtitle's own height, minus its vertical padding; for example, container 120, title 70,
        // subtitle 40 and padding 4+4 give min(50, 40) − 8 = 32.
        int measuredHeight = this.container.getMeasuredHeight() - this.titleView.getMeasuredHeight();
        int measuredHeight2 = this.subtitleView.getMeasuredHeight();
        measuredHeight = Math.min(measuredHeight, measuredHeight2);
        int paddingTop = (measuredHeight - top) - bottom;
        // Before the first layout all measured heights are 0, so the room is not positive and the
        // default size comes back unchanged.
        if (paddingTop <= 0) {
            return f;
        }
        // Trial sizes are set on a copy of the subtitle's paint, so the view's own paint stays as
        // it is.
        TextPaint textPaint = new TextPaint(this.subtitleView.getPaint());
        textPaint.setTextSize(f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height is ceil(descent − ascent) from the font metrics at the trial size.
        int ceil = (int) Math.ceil(fm.descent - fm.ascent);
        // The lower bound is half the default size. The check runs before each step, so the result
        // can end one step below this bound.
        float min = f / 2.0f;
        float scaleFactor = context.getResources().getDisplayMetrics().scaledDensity;
        while (ceil > paddingTop && f >= min) {
            // Each step takes off one scaledDensity in pixels, which is 1sp; for example, default
            // 36px, scaledDensity 3 and room 32 give tries at 33, 30, 27… until the line height
            // fits or the size falls under 18.
            f -= scaleFactor;
            textPaint.setTextSize(f);
            fm = textPaint.getFontMetrics();
            ceil = (int) Math.ceil(fm.descent - fm.ascent);
        }
        return f;
    }

    public void setContainerEnabled(boolean z) {
        this.container.setEnabled(z);
    }

    public void setSubtitleVisibility(int i) {
        if (this.subtitleView.getVisibility() != i) {
            this.subtitleView.setVisibility(i);
        }
    }

    public void setTitleVisibility(int i) {
        if (this.titleView.getVisibility() != i) {
            this.titleView.setVisibility(i);
        }
    }

    public void setSubtitleTextSize(float f) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel sizes from
        // fitSubtitleTextSize.
        this.subtitleView.setTextSize(0, f);
    }

    public View getContainer() {
        return this.container;
    }

    public Rect getContainerHitRect() {
        Rect rect = new Rect();
        // getHitRect fills the rect in the parent's coordinates; each call returns a new Rect.
        this.container.getHitRect(rect);
        return rect;
    }

    public void setCentered(boolean z) {
        View viewParent = getTitleParent();
        // Parent gravity changes only when the parent is a LinearLayout.
        int gravity = !z ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        if (viewParent instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout)viewParent;
            linearLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
        // The gravity and end-ellipsizing of the title and subtitle are set whatever the parent
        // type is.
        this.titleView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.subtitleView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean fitsTitle(String title) {
        // The width is measured again only after setTitle changed the text; otherwise the stored
        // width is used, whatever string is passed.
        if (this.textChanged) {
            this.textWidth = this.titleView.getPaint().measureText(title);
            this.textChanged = false;
        }
        // Measured width is 0 before layout, so any title with a positive text width reports that
        // it does not fit until the view has been laid out.
        return this.textWidth <= ((float)this.titleView.getMeasuredWidth());
    }

    /**
     * Does nothing on a tablet (DeviceHelper.isTablet). The layout switch is posted, so it runs on
     * a later message-loop pass rather than inside this callback.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (!DeviceHelper.isTablet(this.context)) {
            // Only 2 (landscape) takes the row layout; every other orientation value takes the
            // stacked one.
            if (newConfig.orientation == 2) {
                this.subtitleView.post(new Runnable() {
                    public void run() {
                        applyLandLayout();
                    }
                });
            } else {
                this.subtitleView.post(new Runnable() {
                    public void run() {
                        applyPortraitLayout();
                    }
                });
            }
        }
    }
}
