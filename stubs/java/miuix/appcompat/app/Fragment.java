package miuix.appcompat.app;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for miuix's Fragment (outside SDK, not served by any registry): an androidx Fragment
 * whose view comes from onInflateView, inflated in the theme given to setThemeRes.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    private int themeRes;

    /**
     * Takes effect for views inflated after the call, so callers set it in onCreate.
     */
    public void setThemeRes(int themeRes) {
        this.themeRes = themeRes;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (themeRes == 0) {
            return inflater;
        }
        return inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeRes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflater, container, savedInstanceState);
    }

    /**
     * The hook subclasses override to build their view; null means no view.
     */
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
