package miuix.popupwidget.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;
import miuix.animation.base.AnimConfig;
import miuix.popupwidget.R;

class DropDownSingleChoiceMenu$2 extends ArrayAdapter<String> {

	/**
	 * Keeps start and end padding. A single row gets small top and bottom padding. The first row
	 * gets a large top and the last a large bottom, and all others small.
	 */
	private View applyPadding(Context context, int dataCount, int position, View view) {
		view.getLayoutParams();
		int startPadding = view.getPaddingStart();
		int topPadding = view.getPaddingTop();
		int endPadding = view.getPaddingEnd();
		int bottomPadding = view.getPaddingBottom();

		// Tested first because with one row position 0 is both first and last.
		if (dataCount == 1) {
			topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
			bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
		} else if (position == 0) {
			topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_large);
			bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
		} else if (position == dataCount - 1) {
			topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
			bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_large);
		} else {
			topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
			bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.miuix_appcompat_drop_down_menu_padding_small);
		}

		// Relative padding keeps start and end on the correct sides in right-to-left layouts.
		view.setPaddingRelative(
			startPadding,
			topPadding,
			endPadding,
			bottomPadding
		);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Padding is set on every call, since a recycled view may carry padding from another
		// position.
		View result = applyPadding(this.getContext(), this.getCount(), position,
			super.getView(position, view, parent));
		Folme.useAt(result).touch().setScale(1.0F).handleTouchOf(result, new AnimConfig[0]);
		Folme.useAt(result).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(result);

		return result;
	}

	protected DropDownSingleChoiceMenu$2() {
		super(null, 0);
	}

}
