package miuix.animation.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.animation.listener.TransitionListener;
import miuix.animation.utils.EaseManager;

/**
 * Stand-in for miuix's AnimConfig (outside SDK, not served by any registry): the listeners of an
 * animation and its ease. The View animations behind the stand-in keep their own fixed timing, so
 * the ease is only recorded.
 */
public class AnimConfig {
    private final List<TransitionListener> listeners = new ArrayList<>();
    private EaseManager.EaseStyle ease;

    public AnimConfig addListeners(TransitionListener... listeners) {
        Collections.addAll(this.listeners, listeners);
        return this;
    }

    public List<TransitionListener> getListeners() {
        return listeners;
    }

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        this.ease = ease;
        return this;
    }
}
