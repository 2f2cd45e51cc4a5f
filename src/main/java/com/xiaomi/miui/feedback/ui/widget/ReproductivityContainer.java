/*
 * Tracks which reproducibility option the user picked, stored as an index into a string-array
 * resource that is loaded on first use. showReproductivityDialog makes sure the labels are loaded,
 * then opens a single-choice dialog with the current index preselected. Each tap updates the index
 * right away, but the item text changes only when the confirm button is pressed. An index of -1
 * means nothing has been chosen.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.util.Utils;

public class ReproductivityContainer extends FeedbackEditFragmentItem {
    private int reproductivityIndex = -1;

    private String[] reproductivityLabels;

    public ReproductivityContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getReproductivityIndex() {
        return reproductivityIndex;
    }

    public String[] getReproductivityLabels() {
        // The labels come from resources only when the cached array is null or empty, so later
        // calls return the same array.
        if (reproductivityLabels == null || reproductivityLabels.length <= 0) {
            reproductivityLabels = getResources().getStringArray(R.array.reproductivity);
        }
        return reproductivityLabels;
    }

    public void setReproductivityIndex(int reproductivityIndex) {
        this.reproductivityIndex = reproductivityIndex;
    }

    public void showReproductivityDialog(Context context) {
        // Called for its side effect: it guarantees reproductivityLabels is non-null before the
        // confirm listener indexes into it.
        getReproductivityLabels();

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                reproductivityIndex = which;
            }
        };
        DialogInterface.OnClickListener clickListenerOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // With the initial -1 no option was ever tapped, so there is no label to show and
                // the item text stays as it was.
                if (reproductivityIndex > -1) {
                    setItemText(reproductivityLabels[reproductivityIndex]);
                }
            }
        };

        Utils.showSingleChoiceDialog(context, reproductivityLabels, R.string.feedback_title_reproductivity,
                reproductivityIndex, clickListener, clickListenerOK, null);
    }
}
