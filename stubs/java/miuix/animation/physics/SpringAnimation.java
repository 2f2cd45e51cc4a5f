package miuix.animation.physics;

import android.animation.ValueAnimator;

import miuix.animation.property.FloatProperty;

/**
 * Stand-in for miuix's SpringAnimation (outside SDK, not served by any registry): moves a
 * property from its current value to finalPosition as a damped spring would.
 */
public class SpringAnimation extends DynamicAnimation {
    private final SpringForce spring = new SpringForce();
    private final ValueGetter getter;
    private final ValueSetter setter;
    private final float finalPosition;

    public <K> SpringAnimation(K object, FloatProperty<K> property, float finalPosition) {
        this.finalPosition = finalPosition;
        this.getter = () -> property.getValue(object);
        this.setter = value -> property.setValue(object, value);
    }

    public SpringForce getSpring() {
        return spring;
    }

    @Override
    ValueAnimator createAnimator() {
        final float start = getter.get();
        final float range = finalPosition - start;
        final double omega = Math.sqrt(spring.getStiffness());
        final double zeta = spring.getDampingRatio();
        // Time until the motion left is under the smallest visible change.
        double decay = Math.min(zeta, 1.0) * omega;
        // The run time is fixed up front, while miuix's spring is stepped frame by frame until it
        // settles. For example, stiffness 1500, ratio 0.5, 100 px and a minimum of 1 give
        // ln(100)/19.4 ≈ 0.24 s.
        double seconds = Math.abs(range) <= getMinimumVisibleChange()
                ? 0 : Math.log(Math.abs(range) / getMinimumVisibleChange()) / decay;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(1L, (long) (seconds * 1000)));
        animator.setInterpolator(input -> input >= 1f ? 1f : (float) stepResponse(omega, zeta, input * seconds));
        final float[] last = {start};
        final long[] lastTime = {0};
        animator.addUpdateListener(animation -> {
            float value = start + range * (float) animation.getAnimatedValue();
            setter.set(value);
            long time = animation.getCurrentPlayTime();
            float velocity = time > lastTime[0] ? (value - last[0]) * 1000f / (time - lastTime[0]) : 0f;
            last[0] = value;
            lastTime[0] = time;
            notifyUpdate(value, velocity);
        });
        return animator;
    }

    /**
     * Position of a unit-mass spring released at 0 towards 1, t seconds later.
     */
    private static double stepResponse(double omega, double zeta, double t) {
        if (zeta < 1) {
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            return 1 - Math.exp(-zeta * omega * t)
                    * (Math.cos(omegaD * t) + zeta * omega / omegaD * Math.sin(omegaD * t));
        }
        // Ratios above 1 play as critical damping, so overdamped springs settle sooner than in
        // miuix.
        return 1 - Math.exp(-omega * t) * (1 + omega * t);
    }

    private interface ValueGetter {
        float get();
    }

    private interface ValueSetter {
        void set(float value);
    }
}
