/*
 * Wraps a RecyclerView row view and caches its child views by id, so a found child is looked up
 * with findViewById only once. The setter helpers all go through getView and do nothing when the
 * id is absent from the row.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The found view must be a TextView, or the cast throws ClassCastException.
     */
    public void setText2(int id, CharSequence text) {
        if (getView(id) != null) {
            ((TextView) getView(id)).setText(text);
        }
    }

    public void setImageResource2(int id, int resourceId) {
        if (getView(id) != null) {
            ((ImageView) getView(id)).setImageResource(resourceId);
        }
    }

    /**
     * The returned type is not checked here; assigning it to the wrong View subclass throws
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <R extends View> R getView(int id) {
        View view = views.get(id);
        // A missing id is stored as null, so it is searched for again on every later call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (R) view;
    }

    public void setVisibility2(int id, int visibility) {
        if (getView(id) != null) {
            getView(id).setVisibility(visibility);
        }
    }

    public void setCompoundDrawables(int id, int left, int top, int right, int bottom) {
        if (getView(id) != null) {
            ((TextView)getView(id)).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setEnabled2(int id, boolean enabled) {
        if (getView(id) != null) {
            getView(id).setEnabled(enabled);
        }
    }

    public void setTextColor2(int id, int color) {
        if (getView(id) != null) {
            ((TextView)getView(id)).setTextColor(color);
        }
    }

    public void setOnClickListener2(int id, final View.OnClickListener listener) {
        // A null listener leaves any existing click listener in place.
        if (getView(id) != null && listener != null) {
            getView(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
    }

    public void setPadding2(int id, int left, int top, int right, int bottom) {
        if (getView(id) != null ) {
            getView(id).setPadding(left, top, right, bottom);
        }
    }
}
