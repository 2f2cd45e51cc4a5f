/*
 * Holds a trigger's list of pull actions and its current action, and defines the kinds of action a
 * pull gesture can run. Each Action carries an enter distance and a trigger distance, checked in
 * its constructor. Its package-private start, progress, trigger, end and reset calls forward to
 * abstract hooks that subclasses implement. SimpleAction takes the class-wide default distances.
 * The two indeterminate kinds start at zero and carry label arrays, label resource tables and
 * listener interfaces for the views that react to each step.
 */
package miuix.springback.trigger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import miuix.springback.R;

public abstract class BaseTrigger {

    /**
     * Static, so every trigger and every SimpleAction shares the same default enter and trigger
     * distances.
     */
    private static int defaultEnterPoint;

    private static int defaultTriggerPoint;

    /**
     * Returned directly by getActions, so callers add and remove actions in this list itself.
     */
    private List<Action> actions = new ArrayList<>();

    /**
     * Read by getIndeterminateUpAction, which casts it.
     */
    private Action currentAction;

    /**
     * @return all actions
     */
    public List<Action> getActions() {
        return actions;
    }

    /**
     * Finds the first {@link IndeterminateAction} among the actions.
     *
     * @return the indeterminate action, or {@code null} if there is none.
     */
    public IndeterminateAction getIndeterminateAction() {
        // Scans in list order, skips null entries and returns the first match.
        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (action != null && action instanceof IndeterminateAction) {
                return (IndeterminateAction) action;
            }
        }
        return null;
    }

    /**
     * @return the current action as an indeterminate up action.
     */
    public IndeterminateUpAction getIndeterminateUpAction() {
        // Returns null when there is no current action, and throws ClassCastException when the
        // current action is of another kind.
        return (IndeterminateUpAction) currentAction;
    }

    public abstract static class Action {
        /**
         * Sorts actions by ascending enterPoint; Integer.compare avoids the overflow that
         * subtracting the two values could cause.
         */
        static final Comparator<Action> ENTER_POINT_COMPARATOR = new Comparator<Action>() {
            @Override
            public int compare(Action before, Action after) {
                return Integer.compare(before.enterPoint, after.enterPoint);
            }
        };
        /**
         * When the gesture moved {@link Action#enterPoint} distance, the gesture is allowed
         * to enter the operation.
         */
        public int enterPoint;
        /**
         * The distance at which the action can be executed.
         */
        public int triggerPoint;

        Action(int enterPoint, int triggerPoint) {
            // Requires 0 <= enterPoint <= triggerPoint: (5,5) and (0,0) are accepted, while (10,5)
            // or (-1,3) throw.
            if (enterPoint < 0 || triggerPoint < 0 || triggerPoint < enterPoint) {
                throw new IllegalArgumentException("not allow enterPoint < 0 or triggerPoint < 0 "
                        + "or triggerPoint < enterPoint!");
            }
            this.enterPoint = enterPoint;
            this.triggerPoint = triggerPoint;
        }

        /**
         * These package-private wrappers let only code in this package drive the lifecycle, while
         * subclasses supply the behaviour through the on* hooks.
         */
        void start() {
            onStart();
        }

        void progress() {
            onProgress();
        }

        void trigger() {
            onTrigger();
        }

        void end() {
            onEnd();
        }

        void reset() {
            onReset();
        }

        protected abstract void onStart();

        protected abstract void onProgress();

        protected abstract void onTrigger();

        protected abstract void onEnd();

        protected abstract void onReset();
    }

    public abstract static class SimpleAction extends Action {
        public SimpleAction() {
            // Every SimpleAction starts with the same shared static defaults.
            super(defaultEnterPoint, defaultTriggerPoint);
        }

        public interface OnSimpleActionViewListener {

            void onEnter(int cmd);

            void onInit(int cmd);

            void onActivated(int cmd);

            float getCustomOffset();

            void onStart(int cmd);

            void onProgress(int cmd);

            void onTrigger(int cmd);

            void onFinish(int cmd);

            void onExit(int cmd);

            void onReset(int cmd);
        }
    }

    public abstract static class IndeterminateAction extends Action {

        /**
         * Index order: 0 pull, 1 release, 2 refreshing, 3 refreshed; DefaultTrigger and the header
         * listener read labels at 0, 1 and 2 by these positions.
         */
        static final int[] labelResIds = {
                R.string.miuix_sbl_tracking_progress_labe_pull_to_refresh,
                R.string.miuix_sbl_tracking_progress_labe_release_to_refresh,
                R.string.miuix_sbl_tracking_progress_labe_refreshing,
                R.string.miuix_sbl_tracking_progress_labe_refreshed};

        /**
         * Not filled in this class; the default listeners index into it, so it must be set with
         * enough entries before they run.
         */
        public String[] labels;

        protected IndeterminateAction() {
            // Both distances are zero, which passes the constructor check, and callers may later
            // change the public fields.
            super(0, 0);
        }

        public interface OnIndeterminateActionViewListener {

            void onEnter(int cmd);

            void startIndeterminate(int cmd);

            void onFinish(int cmd);

            void onExit(int cmd);

            void onActivated(int cmd);

            float getCustomOffset();

            void onReset(int cmd);

            void onInit(int cmd);

            void onStart(int cmd);

            void onProgress(int cmd);
        }

        interface OnActionCompleteListener {
        }
    }

    public abstract static class IndeterminateUpAction extends Action {

        /**
         * Index order: 0 pull up, 1 failure, 2 no data, 3 none; the footer listener reads
         * positions 0, 2 and 3.
         */
        static final int[] labelResIds = {
                R.string.miuix_sbl_tracking_progress_labe_up_refresh,
                R.string.miuix_sbl_tracking_progress_labe_up_refresh_fail,
                R.string.miuix_sbl_tracking_progress_labe_up_nodata,
                R.string.miuix_sbl_tracking_progress_labe_up_none};

        public String[] labels;

        private int progress;

        public int getProgress() {
            return progress;
        }

        public boolean isProgressing() {
            return progress > 0;
        }

        protected IndeterminateUpAction() {
            super(0, 0);
        }

        public interface OnIndeterminateUpActionViewListener {

            void onEnter(int cmd);

            void startIndeterminate(int cmd);

            void onFinish(int cmd);

            void onExit(int cmd);

            void onActivated(int cmd);

            float getCustomOffset();

            void onReset(int cmd);

            void onInit(int cmd);

            void onStart(int cmd);

            void onProgress(int cmd);
        }

        interface OnUpActionDataListener {
        }

    }

}
