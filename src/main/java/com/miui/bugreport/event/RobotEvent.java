/*
 * Groups the event types of a robot conversation as static nested classes. Several are empty
 * markers whose type alone is the signal, while the others carry a search query, one forward
 * action, or a list of actions.
 */
package com.miui.bugreport.event;

import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.List;

public class RobotEvent {

    public static class NewConversationEvent {
    }

    public static class AskRobotForAnswerEvent {
    }

    public static class SearchRobotEvent {
        public String query;

        public SearchRobotEvent(String query) {
            this.query = query;
        }
    }

    public static class SearchResponseEvent {
        public List<ForwardAnswer.ForwardAction> actions;
        public String query;

        public SearchResponseEvent(List<ForwardAnswer.ForwardAction> actions,
                String query) {
            this.actions = actions;
            this.query = query;
        }
    }

    public static class ForwardActionEvent {
        public final ForwardAnswer.ForwardAction action;
        /**
         * The constructor does not set this, so it starts false until a receiver assigns it.
         */
        public boolean checked;
        /**
         * Index supplied with the action at construction; it stays public and mutable afterwards.
         */
        public int position;

        public ForwardActionEvent(ForwardAnswer.ForwardAction action, int position) {
            this.action = action;
            this.position = position;
        }
    }

    public static class ForwardActionForCacheEvent {
        public final List<ForwardAnswer.ForwardAction> actions;

        public ForwardActionForCacheEvent(
                List<ForwardAnswer.ForwardAction> actions) {
            this.actions = actions;
        }
    }

    public static class ForwardActionOnBackgroundEvent {
    }

    public static class ForwardAnswerActionsEvent {
    }
}
