package miuix.popupwidget.widget;

import android.view.View;
import android.widget.AdapterView;

class DropDownSingleChoiceMenu$3 implements AdapterView.OnItemClickListener {
	DropDownSingleChoiceMenu menu;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored first so the listener can already read the new selection.
		menu.selectedPosition = position;
		if (menu.listener != null) {
			menu.listener.onItemSelected(
				menu,
				position
			);
		}

		// The menu closes after every click, with or without a listener.
		menu.dismiss();
	}
}
