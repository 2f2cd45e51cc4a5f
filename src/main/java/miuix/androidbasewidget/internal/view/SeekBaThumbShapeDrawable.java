/*
 * Seek bar thumb that grows and shows a shadow while pressed, then shrinks back and hides the
 * shadow when released. The base class turns drawable state changes into onPressed and
 * onUnpressed. These start and cancel four springs that write scale and shadowAlpha through two
 * FloatProperty objects. Every spring update calls invalidateSelf, so draw repaints using the
 * current values. The shadow drawable is static and shared, loaded by the first instance built
 * with non-null Resources.
 */
package miuix.androidbasewidget.internal.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import miuix.androidbasewidget.R;
import miuix.animation.physics.DynamicAnimation;
import miuix.animation.physics.SpringAnimation;
import miuix.animation.property.FloatProperty;

public class SeekBaThumbShapeDrawable extends SeekBarGradientDrawable {
    /**
     * Shared by all instances. It stays null until a constructor receives Resources, and until
     * then drawShadow draws nothing.
     */
    private static Drawable shadowDrawable;
    private FloatProperty<SeekBaThumbShapeDrawable> scaleProperty;
    private FloatProperty<SeekBaThumbShapeDrawable> shadowAlphaProperty;
    private DynamicAnimation.OnAnimationUpdateListener updateListener;
    private SpringAnimation scaleSpring;
    private SpringAnimation scaleReturnSpring;
    private SpringAnimation shadowShowSpring;
    private SpringAnimation shadowHideSpring;
    /**
     * 1.0 means the natural size. The springs move it between 1.0 and 3.19.
     */
    private float scale = 1.0f;
    /**
     * Shadow opacity from 0 to 1; the property setter clamps it to that range.
     */
    private float shadowAlpha = 0;

    /**
     * Overrides createDrawable so that copies made through the state's newDrawable are thumb
     * drawables with their own springs. createState returns this type.
     */
    protected static class SeekBaThumbShapeDrawableState extends SeekBarGradientState {
        @Override
        protected Drawable createDrawable(Resources res, Resources.Theme theme, SeekBarGradientState seekBarGradientState) {
            return new SeekBaThumbShapeDrawable(res, theme, seekBarGradientState);
        }
    }

    /**
     * This constructor never loads the shadow drawable, so instances made only this way draw no
     * shadow unless another instance has loaded it.
     */
    public SeekBaThumbShapeDrawable() {
        this.shadowAlphaProperty = new FloatProperty<SeekBaThumbShapeDrawable>("ShadowAlpha") {
            @Override
            public float getValue(SeekBaThumbShapeDrawable drawable) {
                return drawable.getShadowAlpha();
            }

            @Override
            public void setValue(SeekBaThumbShapeDrawable drawable, float value) {
                // The clamp keeps the value between 0 and 1 if a spring overshoots, so
                // drawShadow's multiply by 255 stays in alpha range.
                if (value > 1.0f) {
                    value = 1.0f;
                }
                if (value < 0.0f) {
                    value = 0.0f;
                }
                drawable.setShadowAlpha(value);
            }
        };
        this.updateListener = new DynamicAnimation.OnAnimationUpdateListener() {
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // Requests a redraw on every animation frame, because the property setters only
                // store values.
                invalidateSelf();
            }
        };
        this.scaleProperty = new FloatProperty<SeekBaThumbShapeDrawable>("Scale") {
            @Override
            public float getValue(SeekBaThumbShapeDrawable drawable) {
                return drawable.getScale();
            }

            @Override
            public void setValue(SeekBaThumbShapeDrawable drawable, float value) {
                drawable.setScale(value);
            }
        };
        // Must run after the properties and listener are assigned; SpringAnimation receives those
        // references, and any still null at this point would be passed as null.
        initSprings();
    }

    private void initSprings() {
        // Press animation towards 3.19. A damping ratio of 0.7 lets it overshoot a little before
        // settling, while the return spring uses 0.8.
        this.scaleSpring = new SpringAnimation(this, this.scaleProperty, 3.19f);
        this.scaleSpring.getSpring().setStiffness(986.96f);
        this.scaleSpring.getSpring().setDampingRatio(0.7f);
        this.scaleSpring.setMinimumVisibleChange(0.002f);
        this.scaleSpring.addUpdateListener(this.updateListener);

        this.scaleReturnSpring = new SpringAnimation(this, this.scaleProperty, 1.0f);
        this.scaleReturnSpring.getSpring().setStiffness(986.96f);
        this.scaleReturnSpring.getSpring().setDampingRatio(0.8f);
        this.scaleReturnSpring.setMinimumVisibleChange(0.002f);
        this.scaleReturnSpring.addUpdateListener(this.updateListener);

        this.shadowShowSpring = new SpringAnimation(this, this.shadowAlphaProperty, 1.0f);
        this.shadowShowSpring.getSpring().setStiffness(986.96f);
        this.shadowShowSpring.getSpring().setDampingRatio(0.99f);
        // 0.00390625 equals 1/256, so changes below roughly one step of the 0–255 alpha are
        // treated as invisible.
        this.shadowShowSpring.setMinimumVisibleChange(0.00390625f);
        this.shadowShowSpring.addUpdateListener(this.updateListener);

        this.shadowHideSpring = new SpringAnimation(this, this.shadowAlphaProperty, 0.0f);
        this.shadowHideSpring.getSpring().setStiffness(986.96f);
        this.shadowHideSpring.getSpring().setDampingRatio(0.99f);
        this.shadowHideSpring.setMinimumVisibleChange(0.00390625f);
        this.shadowHideSpring.addUpdateListener(this.updateListener);
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    @Override
    protected void onUnpressed() {
        if (this.scaleSpring.isRunning()) {
            this.scaleSpring.cancel();
        }
        if (!this.scaleReturnSpring.isRunning()) {
            this.scaleReturnSpring.start();
        }
        if (this.shadowShowSpring.isRunning()) {
            this.shadowShowSpring.cancel();
        }
        if (!this.shadowHideSpring.isRunning()) {
            this.shadowHideSpring.start();
        }
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Integer midpoint used as the scaling pivot. For example, left 0 and right 41 give 20.
        int thumbCenterX = (bounds.right + bounds.left) / 2;
        int thumbCenterY = (bounds.top + bounds.bottom) / 2;
        // The shadow is drawn before save and scale, so it is not enlarged and sits beneath the
        // thumb.
        drawShadow(canvas);
        canvas.save();
        // Scaling about the center makes the thumb grow equally on all sides instead of from the
        // top-left corner.
        canvas.scale(this.scale, this.scale, thumbCenterX, thumbCenterY);
        super.draw(canvas);
        // Restore undoes the scale, so anything drawn later on the canvas is not enlarged.
        canvas.restore();
    }

    public float getShadowAlpha() {
        return this.shadowAlpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected SeekBarGradientState createState() {
        return new SeekBaThumbShapeDrawableState();
    }

    @Override
    protected void onPressed() {
        // Mirror of onUnpressed: stops the release springs and starts the press springs, skipping
        // any that are already running.
        if (this.scaleReturnSpring.isRunning()) {
            this.scaleReturnSpring.cancel();
        }
        if (!this.scaleSpring.isRunning()) {
            this.scaleSpring.start();
        }
        if (this.shadowHideSpring.isRunning()) {
            this.shadowHideSpring.cancel();
        }
        if (!this.shadowShowSpring.isRunning()) {
            this.shadowShowSpring.start();
        }
    }

    private void drawShadow(Canvas canvas) {
        Rect bounds = getBounds();
        if (shadowDrawable != null) {
            int defaultSize = shadowDrawable.getIntrinsicWidth();
            int h = shadowDrawable.getIntrinsicHeight();
            // The shadow is larger than the thumb, so it is centered around the thumb bounds.
            int i = (defaultSize - getIntrinsicWidth()) / 2;
            int j = (h - getIntrinsicHeight()) / 2;
            shadowDrawable.setBounds(bounds.left - i, bounds.top - j, bounds.right + i, bounds.bottom + j);
            // Maps 0..1 to 0..255 with truncation; for example, 0.5 becomes 127.
            shadowDrawable.setAlpha((int) (this.shadowAlpha * 255.0f));
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Used by SeekBaThumbShapeDrawableState.createDrawable. It repeats the no-arg setup after the
     * base constructor copies the wrapped drawable's size and shape.
     */
    public SeekBaThumbShapeDrawable(Resources res, Resources.Theme theme, SeekBarGradientState state) {
        super(res, theme, state);
        this.shadowAlphaProperty = new FloatProperty<SeekBaThumbShapeDrawable>("ShadowAlpha") {
            @Override
            public float getValue(SeekBaThumbShapeDrawable drawable) {
                return drawable.getShadowAlpha();
            }

            @Override
            public void setValue(SeekBaThumbShapeDrawable drawable, float value) {
                if (value > 1.0f) {
                    value = 1.0f;
                }
                if (value < 0.0f) {
                    value = 0.0f;
                }
                drawable.setShadowAlpha(value);
            }
        };
        this.updateListener = new DynamicAnimation.OnAnimationUpdateListener() {
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                invalidateSelf();
            }
        };
        this.scaleProperty = new FloatProperty<SeekBaThumbShapeDrawable>("Scale") {
            @Override
            public float getValue(SeekBaThumbShapeDrawable drawable) {
                return drawable.getScale();
            }

            @Override
            public void setValue(SeekBaThumbShapeDrawable drawable, float value) {
                drawable.setScale(value);
            }
        };
        initSprings();
        // Loaded only once; later instances reuse the static drawable even if they receive
        // different Resources.
        if (res != null && shadowDrawable == null) {
            shadowDrawable = res.getDrawable(R.drawable.miuix_appcompat_sliding_btn_slider_shadow);
        }
    }
}
