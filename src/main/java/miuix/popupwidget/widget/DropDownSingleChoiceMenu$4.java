package miuix.popupwidget.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;

/**
 * Reports the view as a Spinner so accessibility services describe it as a drop-down choice
 * control.
 */
class DropDownSingleChoiceMenu$4 extends View.AccessibilityDelegate {

	@Override
	public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(view, event);
		event.setClassName(Spinner.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(view, info);
		info.setClassName(Spinner.class.getName());
	}
}
