/*
 * Precomputed EventBus subscriber table that lets the bus find FeedbackMainActivity's handlers
 * without scanning its methods by reflection. The static block fills a map keyed by subscriber
 * class once, when the class loads. BugreportApp adds an instance while building the default bus,
 * and from then on getSubscriberInfo answers lookups from that map.
 */
package com.miui.bugreport;

import com.miui.bugreport.event.MitagEvent;
import com.miui.bugreport.event.RobotEvent;
import com.miui.bugreport.ui.FeedbackMainActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBERS = new HashMap<>();

    static {

        // The true flag makes the bus also check superclasses. Each entry names a method that must
        // exist in FeedbackMainActivity with that event type as its parameter, and every one is
        // delivered on the main thread.
        putSubscriberInfo(new SimpleSubscriberInfo(FeedbackMainActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewConversationSync", RobotEvent.NewConversationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMitagSync", MitagEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onForwardActionCacheSync", RobotEvent.ForwardActionForCacheEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onForwardActionSync", RobotEvent.ForwardActionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onForwardAnswerActionSync", RobotEvent.ForwardAnswerActionsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchRobotSync", RobotEvent.SearchRobotEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSearchResponseSync", RobotEvent.SearchResponseEvent.class, ThreadMode.MAIN),

        }));

    }

    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        SUBSCRIBERS.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Any other class gets null, and the bus then falls back to finding that class's handlers
        // itself.
        SubscriberInfo info = SUBSCRIBERS.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
