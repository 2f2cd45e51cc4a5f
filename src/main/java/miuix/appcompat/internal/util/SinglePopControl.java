/*
 * Keeps at most one registered popup per window key. Registering a different object under the same
 * key dismisses the previous one, if it is a PopupWindow that is showing. The key is the hash of
 * the Activity found behind the context, or else of the context itself.
 */
package miuix.appcompat.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class SinglePopControl {
    /**
     * Weak references let a registered popup be garbage-collected; an entry whose reference has
     * been cleared counts as no previous popup.
     */
    private static SparseArray<WeakReference<Object>> windowRefs = new SparseArray<>();

    public static void unregisterPopup(Context context, Object obj) {
        // Removes whatever entry the key holds; obj is not compared with the stored popup.
        windowRefs.remove(getWindowKey(context));
    }

    public static void registerPopup(Context context, Object obj) {
        int windowKey = getWindowKey(context);
        if (windowRefs.get(windowKey) != null) {
            Object obj2 = windowRefs.get(windowKey).get();
            if (obj2 != null && obj2 != obj) {
                dismissIfShowing(obj2);
            }
        }
        // The new object replaces the earlier entry for the key, even when it is the same object.
        windowRefs.put(windowKey, new WeakReference<>(obj));
    }

    private static void dismissIfShowing(Object obj) {
        // Objects that are not a PopupWindow are stored, but they are never dismissed.
        if (obj instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow)obj;
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    private static Activity findActivity(Context context) {
        Context context2 = context;
        Activity activity = null;
        while (true) {
            if (activity != null) {
                break;
            } else if (context2 == null) {
                break;
            } else if (context2 instanceof Activity) {
                activity = (Activity)context2;
                break;
            } else if (context2 instanceof ContextWrapper) {
                // Walks down the ContextWrapper chain through getBaseContext until it reaches an
                // Activity or a context that is not a wrapper.
                context2 = ((ContextWrapper) context2).getBaseContext();
            } else {
                context2 = null;
            }
        }
        return activity;
    }

    private static int getWindowKey(Context context) {
        Activity findActivity = findActivity(context);
        // If no Activity is found, the context's own hash is the key, so only popups registered
        // with that same context replace each other.
        return findActivity != null ? findActivity.hashCode() : context.hashCode();
    }
}
