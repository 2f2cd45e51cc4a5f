package miuix.view;

import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

/**
 * An action mode for searching.
 */
public interface SearchActionMode {
    /** Callback of SearchActionMode. */
    public interface Callback extends ActionMode.Callback {}

    /**
     * Return an EditText instance to enter search keywords.
     * @return an EditText instance.
     */
    public EditText getSearchInput();

    /**
     * Show search view in the animation.
     *
     * @param customView View to use for action mode ui
     */
    public void showSearchView(View customView);

    /**
     * Hides the search view in the animation.
     *
     * @param customView View used for action mode ui
     */
    public void hideSearchView(View customView);
}
