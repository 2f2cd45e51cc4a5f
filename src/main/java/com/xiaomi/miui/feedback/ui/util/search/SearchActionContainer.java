/*
 * Switches a page between a search entry view and a search input inflated lazily from a ViewStub,
 * reporting visibility changes and the input's text to subclass callbacks. setup must run first to
 * find both views. openSearch, called on tap or by setQuery, inflates the input once and reuses it
 * afterwards. handleBackPressed reverses the switch, and release detaches the listeners at the
 * end.
 */
package com.xiaomi.miui.feedback.ui.util.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;

/**
 * A search bar for a page. The page shows a tappable search object; tapping it (or setQuery)
 * replaces it with the search input inflated from a ViewStub, whose text changes go to
 * onSearchTextChanged. Back closes the input again and clears the text.
 */
public abstract class SearchActionContainer implements TextWatcher {
    /**
     * Cleared by release. The open and back paths use it, so they must not run after release.
     */
    private Activity activity;
    private ViewStub searchStub;
    private View searchObject;
    private EditText searchInput;
    private int hintRes;
    /**
     * 0 means the input keeps the options from its layout.
     */
    private int imeOptions;

    public SearchActionContainer(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSearchVisibilityChanged(boolean visible);

    public abstract void onSearchTextChanged(String text);

    /**
     * stubId names the ViewStub holding the search input, searchObjectId the view that opens it.
     * hintRes is shown on both. imeOptions 0 keeps the input's own options.
     */
    public void setup(View root, int stubId, int searchObjectId, int hintRes, int imeOptions) {
        this.searchStub = root.findViewById(stubId);
        this.searchObject = root.findViewById(searchObjectId);
        this.hintRes = hintRes;
        this.imeOptions = imeOptions;
        // Only a TextView entry view can show the hint; other views just get the click listener.
        if (searchObject instanceof TextView) {
            ((TextView) searchObject).setHint(hintRes);
        }
        searchObject.setOnClickListener(v -> openSearch());
    }

    /**
     * The search input, null until the search is first opened.
     */
    public EditText getSearchInput() {
        return searchInput;
    }

    private boolean isSearchVisible() {
        return searchInput != null && searchInput.getVisibility() == View.VISIBLE;
    }

    private void openSearch() {
        // When already open there is nothing to redo, so setQuery on an open search only changes
        // the text.
        if (isSearchVisible()) {
            return;
        }
        if (searchInput == null) {
            // A ViewStub inflates only once and then leaves the hierarchy, so the input is kept
            // and later opens reuse it. The stub's layout must be an EditText.
            searchInput = (EditText) searchStub.inflate();
            searchInput.setHint(hintRes);
            if (imeOptions != 0) {
                searchInput.setImeOptions(imeOptions);
            }
            // Added only at inflation, so reopening never registers the watcher twice.
            searchInput.addTextChangedListener(this);
        }
        searchObject.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        // Focus comes first because showSoftInput acts on the focused view.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        // Called after the views are switched, so the callback sees the new layout.
        onSearchVisibilityChanged(true);
    }

    /**
     * Fills the search input, opening it first, so the text goes through onSearchTextChanged.
     */
    public void setQuery(String query) {
        openSearch();
        // setText goes through afterTextChanged, so onSearchTextChanged(query) fires before the
        // cursor moves to the end.
        searchInput.setText(query);
        searchInput.setSelection(searchInput.getText().length());
    }

    /**
     * True when back closed the search input, false when it was not open.
     */
    public boolean handleBackPressed() {
        if (!isSearchVisible()) {
            return false;
        }
        SoftInputUtil.hideSoftInput(activity, searchInput);
        // Clearing here reports an empty query through onSearchTextChanged before the visibility
        // callback receives false.
        searchInput.setText("");
        searchInput.setVisibility(View.GONE);
        searchObject.setVisibility(View.VISIBLE);
        onSearchVisibilityChanged(false);
        return true;
    }

    public void release() {
        if (searchInput != null) {
            searchInput.removeTextChangedListener(this);
        }
        if (searchObject != null) {
            searchObject.setOnClickListener(null);
        }
        activity = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for typing and for setText alike, always with the whole current text; the two
        // hooks above do nothing.
        onSearchTextChanged(s.toString());
    }
}
