package miuix.popupwidget.widget;

class DropDownSingleChoiceMenu$1 extends DropDownPopupWindow.DefaultContainerController {
	DropDownSingleChoiceMenu menu;

	@Override
	public void onDismiss() {
		// Drops the menu's window reference so a later dismiss() call has no effect.
		menu.clearPopupWindow();
	}
}
