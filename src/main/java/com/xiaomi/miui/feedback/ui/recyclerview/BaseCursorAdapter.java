/*
 * Feeds BaseAdapter's rows from an Android Cursor: getDataCount reports the cursor's row count and
 * bindItem moves the cursor to the data position before handing it to bindCursorItem. A
 * DataSetObserver registered on the current cursor sets dataValid and refreshes the list when the
 * cursor reports a change or invalidation. swapCursor moves that observer to the new cursor and
 * returns the old one, which changeCursor then closes.
 */
package com.xiaomi.miui.feedback.ui.recyclerview;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

public abstract class BaseCursorAdapter extends BaseAdapter {
    private DataSetObserver observer;
    protected Context context;
    private boolean dataValid;
    private int rowIdColumn;
    private Cursor cursor;

    public BaseCursorAdapter(Context context, Cursor c) {
        this.context = context;
        this.cursor = c;
        this.dataValid = c != null;
        // The constructor uses getColumnIndex, which gives -1 when there is no _id column, while
        // swapCursor uses getColumnIndexOrThrow and fails with IllegalArgumentException instead.
        this.rowIdColumn = this.dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new BaseCursorAdapter.NotifyingDataSetObserver();
        if (c != null) {
            c.registerDataSetObserver(this.observer);
        }
    }

    public abstract void bindCursorItem(BaseViewHolder holder, Cursor cursor);

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor again changes nothing and returns null, so changeCursor will
        // not close a cursor still in use.
        if (newCursor == this.cursor) {
            return null;
        } else {
            Cursor oldCursor = this.cursor;
            if (oldCursor != null && this.observer != null) {
                oldCursor.unregisterDataSetObserver(this.observer);
            }

            this.cursor = newCursor;
            if (this.cursor != null) {
                if (this.observer != null) {
                    this.cursor.registerDataSetObserver(this.observer);
                }

                this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                this.notifyDataSetChanged();
            }

            // The old cursor, possibly null, is returned unclosed; the caller owns it.
            return oldCursor;
        }
    }

    @Override
    public int getDataCount() {
        // While the cursor is invalidated the list shows no rows.
        if (this.dataValid && this.cursor != null) {
            return this.cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Moves the cursor to the position as given, without the header shift that bindItem
        // receives; 0 is returned when the cursor is invalid or the move fails.
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.rowIdColumn);
        }
        return 0L;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position, int itemViewType) {
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        this.bindCursorItem(holder, this.cursor);
    }

    public void changeCursor(Cursor cursor) {
        Cursor newCursor = swapCursor(cursor);
        if (newCursor != null) {
            newCursor.close();
        }
    }

    private class NotifyingDataSetObserver extends DataSetObserver {
        private NotifyingDataSetObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
