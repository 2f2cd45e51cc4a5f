package miuix.animation.physics;

/**
 * Stand-in for miuix's SpringForce (outside SDK, not served by any registry): a spring of unit
 * mass by its stiffness and damping ratio.
 */
public class SpringForce {
    private float stiffness = 1500f;
    private float dampingRatio = 0.5f;

    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    float getStiffness() {
        return stiffness;
    }

    float getDampingRatio() {
        return dampingRatio;
    }
}
