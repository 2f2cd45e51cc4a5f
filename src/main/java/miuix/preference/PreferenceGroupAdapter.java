/*
 * Extends the androidx preference adapter so each row's background gets a position state: single,
 * first, middle or last among visible siblings, plus a no-title state for untitled categories.
 * These states are cached per adapter position in positionDescriptors, and the cache is replaced
 * whenever the registered data observer sees onChanged. Binding wraps a qualifying
 * StateListDrawable background in a MaskTaggingDrawable, then sets padding, colour filter, arrow
 * visibility and press animation. The RecyclerView reference and observer exist only between
 * attach and detach. Radio-set refreshes use that reference to find bound rows and push the mask
 * geometry stored by setMaskPaint.
 */
package miuix.preference;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ViewUtils;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;
import miuix.internal.graphics.drawable.TaggingDrawable;
import miuix.internal.util.AnimHelper;
import miuix.internal.util.AttributeResolver;
import miuix.preference.drawable.MaskTaggingDrawable;

class PreferenceGroupAdapter extends androidx.preference.PreferenceGroupAdapter {
    /**
     * All five position states that can be tagged, sorted ascending at class load; used only to
     * test whether a background carries any of them.
     */
    private static final int[] stateAttrs;
    private static final int[] singleState = {android.R.attr.state_single};
    private static final int[] firstState = {android.R.attr.state_first};
    private static final int[] middleState = {android.R.attr.state_middle};
    private static final int[] lastState = {android.R.attr.state_last};
    private static final int[] noTitleState = {R.attr.state_no_title};
    static  {
        stateAttrs = new int[] {
                android.R.attr.state_single,
                android.R.attr.state_first,
                android.R.attr.state_middle,
                android.R.attr.state_last,
                R.attr.state_no_title
        };
        Arrays.sort(stateAttrs);
    }
    /**
     * The two paddings and the two colours are resolved from the theme in the constructor. The
     * mask fields stay zero until setMaskPaint is called.
     */
    private int radioSetChildPaddingStart, maskPaddingStart, checkedColor, normalColor, maskLeft, maskTop, maskRight, maskBottom, maskStyle;
    private RecyclerView recyclerView;
    private Paint maskPaint;
    /**
     * The cached drawable state set for one adapter position. type is 1 for single, 2 for first, 3
     * for middle and 4 for last; it stays 0 until states are computed.
     */
    class PositionDescriptor {
        int[] states;
        int type;
    }
    /**
     * Indexed by adapter position and sized from the item count. Entries start null and are
     * created lazily while binding.
     */
    private PositionDescriptor[] positionDescriptors = new PositionDescriptor[getItemCount()];
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // A fresh all-null array sized to the current count forces every row to recompute its
            // states on its next bind, since cached states are otherwise never recomputed.
            positionDescriptors = new PositionDescriptor[PreferenceGroupAdapter.this.getItemCount()];
        }
    };

    /**
     * All four values come from the group's context theme, so they follow the theme the
     * preferences were inflated with.
     */
    public PreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
        radioSetChildPaddingStart = AttributeResolver.resolveDimensionPixelSize(preferenceGroup.getContext(), R.attr.preferenceRadioSetChildExtraPaddingStart);
        maskPaddingStart = AttributeResolver.resolveDimensionPixelSize(preferenceGroup.getContext(), R.attr.preferenceRadioSetMaskPaddingStart);
        checkedColor = AttributeResolver.resolveColor(preferenceGroup.getContext(), R.attr.checkablePreferenceItemColorFilterChecked);
        normalColor = AttributeResolver.resolveColor(preferenceGroup.getContext(), R.attr.checkablePreferenceItemColorFilterNormal);
    }

    /**
     * Keeps group order and drops children that are not visible. Returns an empty list for a
     * group with no such children.
     */
    private List<Preference> getVisiblePreferences(PreferenceGroup preferenceGroup) {
        List<Preference> visiblePreferences = new ArrayList<>();
        for (int index = 0; index < preferenceGroup.getPreferenceCount(); index++) {
            Preference preference = preferenceGroup.getPreference(index);
            if (preference.isVisible()) {
                visiblePreferences.add(preference);
            }
        }
        return visiblePreferences;
    }

    /**
     * Categories and DropDownPreference are checked first, so they are never animated even if they
     * also implement FolmeAnimationController. Any other preference is animated unless it opts out
     * through isTouchAnimationEnabled.
     */
    private boolean isAnimatedPreference(Preference preference) {
        boolean isAnimated = true;
        if (preference instanceof PreferenceCategory ||
                preference instanceof DropDownPreference) isAnimated = false;
        else if (preference instanceof FolmeAnimationController)
            isAnimated = ((FolmeAnimationController) preference).isTouchAnimationEnabled();
        return isAnimated;
    }

    /**
     * A TwoStatePreference with a click listener gets no arrow for that reason alone. Any
     * DialogPreference always gets one.
     */
    private boolean shouldShowArrow(Preference preference) {
        return preference.getIntent() != null
                || preference.getFragment() != null
                || (preference.getOnPreferenceClickListener() != null && !(preference instanceof TwoStatePreference))
                || preference instanceof DialogPreference;
    }

    /**
     * Without an attached RecyclerView there are no views to restyle, so the method returns early.
     * A RadioButtonPreferenceCategory refreshes each radio set directly inside it, and a single
     * RadioSetPreferenceCategory refreshes only its own children.
     */
    private void updateRadioPreference(Preference preference) {
        if (preference == null || recyclerView == null) return;
        if (preference instanceof RadioButtonPreferenceCategory) {
            updateNestedRadioSets((RadioButtonPreferenceCategory) preference);
        } else if (preference instanceof RadioSetPreferenceCategory) {
            updateRadioSetChildren((RadioSetPreferenceCategory) preference);
        } else if (preference instanceof RadioButtonPreference) {

        }
    }

    @Override
    public void onPreferenceChange(Preference preference) {
        super.onPreferenceChange(preference);

        String key = preference.getKey();
        if (!TextUtils.isEmpty(key)) {
            // The lookup runs after the base class has handled the change. With an empty key, or
            // no preference found under it, nothing is notified beyond the base behaviour.
            Preference depreciatedPreference = preference.getPreferenceManager().findPreference((CharSequence) key);

            if (depreciatedPreference != null) {

                // A category takes its value from the preference found by key: isChecked() for a
                // two-state one, otherwise shouldDisableDependents(). Any other preference passes
                // its own shouldDisableDependents().
                if (preference instanceof PreferenceCategory) {
                    if (depreciatedPreference instanceof TwoStatePreference) {
                        preference.notifyDependencyChange(((TwoStatePreference) depreciatedPreference).isChecked());
                    } else {
                        preference.notifyDependencyChange(depreciatedPreference.shouldDisableDependents());
                    }
                } else {
                    preference.notifyDependencyChange(preference.shouldDisableDependents());
                }

            }

        }
    }
    
    /**
     * Only stores the values. They reach drawables later through applyMaskState, so nothing
     * already drawn is redrawn by this call.
     */
    public void setMaskPaint(Paint maskPaint, int maskLeft, int maskTop, int maskRight, int maskBottom, int style) {
        this.maskPaint = maskPaint;
        this.maskLeft = maskLeft;
        this.maskTop = maskTop;
        this.maskRight = maskRight;
        this.maskBottom = maskBottom;
        this.maskStyle = style;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once unregistered, onChanged no longer resets the cache. The null reference makes later
        // radio refreshes return early.
        unregisterAdapterDataObserver(dataObserver);
        this.recyclerView = null;
    }

    /**
     * Meaningful only for a position bound since the last cache reset, because the entry is
     * created during binding.
     */
    int getPositionType(int position) {
        return positionDescriptors[position].type;
    }

    @Override
    public void onPreferenceVisibilityChange(Preference preference) {
        // The radio-set refresh runs before the base class processes the change, and only when the
        // preference has just become hidden.
        if (preference != null && !preference.isVisible()) {
            updateRadioPreference(preference);
        }
        super.onPreferenceVisibilityChange(preference);
    }
    
    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
        // The base bind runs first so the item's background and views are in place before they are
        // inspected.
        super.onBindViewHolder(holder, position);
        if (Build.VERSION.SDK_INT >= 29) {
            // setForceDarkAllowed exists only from API 29, so older devices skip it.
            holder.itemView.setForceDarkAllowed(false);
        }
        Preference preference = getItem(position);
        if (!(preference instanceof PreferenceCategory)) {
            Folme.useAt(holder.itemView).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(holder.itemView);
        }
        // The descriptor must be filled before its states are read on the next line.
        updatePositionDescriptor(preference, position);

        int[] states = positionDescriptors[position].states;
        Drawable drawable = holder.itemView.getBackground();
        // Only a state-list background that tags at least one position state is wrapped. Any other
        // background skips the whole mask and padding block.
        if (drawable instanceof StateListDrawable && TaggingDrawable.containsTagState((StateListDrawable) drawable, stateAttrs)) {
            drawable = new MaskTaggingDrawable(drawable);
            holder.itemView.setBackground(drawable);
        }
        if (drawable instanceof MaskTaggingDrawable) {
            MaskTaggingDrawable taggingDrawable = (MaskTaggingDrawable) drawable;
            // States are null when the preference has no parent or the parent has no visible
            // children; the drawable then keeps whatever state it already had.
            if (states != null) {
                taggingDrawable.setTaggingState(states);
            }
            Rect rect = new Rect();
            // Padding and margin changes happen only when the drawable reports padding of its own.
            if (taggingDrawable.getPadding(rect)) {
                if (preference.getParent() instanceof RadioSetPreferenceCategory) {
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    ViewGroup.MarginLayoutParams marginParams;
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    } else {
                        // Layout params that are not margin params are copied into new
                        // MarginLayoutParams so an end margin can be set. With a scroll bar size
                        // of 4 px, the end margin becomes 8 px.
                        marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                    }
                    marginParams.setMarginEnd(recyclerView.getScrollBarSize() * 2);
                    holder.itemView.setLayoutParams(marginParams);
                    RadioSetPreferenceCategory radioSet = (RadioSetPreferenceCategory) preference.getParent();
                    // Inside a radio set the mask is switched off during binding. The row is
                    // tinted by whether the enclosing set is checked, using the theme's checked or
                    // normal colour.
                    taggingDrawable.setMaskEnabled(false);
                    taggingDrawable.setColorFilter(radioSet.isChecked() ? checkedColor : normalColor, PorterDuff.Mode.SRC_OVER);

                    if (recyclerView!=null)
                    {
                        // The start padding grows by the inset. It goes on the right edge when
                        // ViewUtils.isLayoutRtl is true (the same value used as isRtl in
                        // applyMaskState),
                        // and on the left edge otherwise.
                        final int colorInset = preference instanceof RadioButtonPreference ? maskPaddingStart : radioSetChildPaddingStart;
                        if (ViewUtils.isLayoutRtl(recyclerView)) {
                            rect.right += colorInset;
                        } else {
                            rect.left += colorInset;
                        }
                    }

                } else {
                    // Clearing the filter keeps a recycled view that was earlier bound inside a
                    // radio set from carrying that tint.
                    taggingDrawable.setColorFilter(null);
                }
                // The drawable's padding, possibly widened by the inset above, becomes the item
                // view's padding.
                holder.itemView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
            // A checked radio button gets a second setTaggingState call with state_checked, made
            // after the position states were applied.
            if (preference instanceof RadioButtonPreference) {
                RadioButtonPreference radioButtonPreference = (RadioButtonPreference)preference;
                final boolean isChecked = radioButtonPreference.isChecked();
                if (isChecked) {
                    final int[] state = new int[] {android.R.attr.state_checked};
                    taggingDrawable.setTaggingState(state);
                }
            }
        }
        // Layouts without an arrow_right view are left untouched.
        View arrow = holder.itemView.findViewById(R.id.arrow_right);
        if (arrow != null) {
            arrow.setVisibility(shouldShowArrow(preference) ? View.VISIBLE : View.GONE);
        }
        if (isAnimatedPreference(preference)) {
            AnimHelper.addPressAnim(holder.itemView);
        }
    }
    
    /**
     * Returns start and end x positions for the mask from the scroll bar size and list width. For
     * width 1080 and bar 10, LTR gives (0, 1050) and RTL gives (30, 1080). The raw Pair holds
     * Integers, which the caller casts back.
     */
    public Pair computeInsets(RecyclerView recyclerView, boolean isRtl) {
        int insetStart;
        int insetEnd;
        int bar = recyclerView.getScrollBarSize();
        if (isRtl) {
            insetStart = bar * 3;
            insetEnd = recyclerView.getWidth();
        } else {
            insetStart = 0;
            insetEnd = recyclerView.getWidth() - (bar * 3);
        }
        return new Pair<>(insetStart, insetEnd);
    }

    /**
     * Cached states are reused as they are. An entry is created only for a position inside the
     * current array bounds.
     */
    private void updatePositionDescriptor(Preference preference, int position) {
        int[] states = null;
        if (position >= 0 && position < positionDescriptors.length) {
            if (positionDescriptors[position] == null) {
                positionDescriptors[position] = new PositionDescriptor();
            }
            states = positionDescriptors[position].states;
        }
        // Position is judged among visible siblings, matched with compareTo rather than by
        // reference. For visible siblings A, B and C: A gets first (2), B middle (3), C last (4).
        // A lone visible child gets single (1).
        if (states == null) {
            PreferenceGroup parent = preference.getParent();
            if (parent != null) {
                List<Preference> visiblePreferences = getVisiblePreferences(parent);
                if (!visiblePreferences.isEmpty()) {
                    int positionType = 1;
                    if (visiblePreferences.size() == 1) {
                        states = singleState;
                    } else if (preference.compareTo(visiblePreferences.get(0)) == 0) {
                        positionType = 2;
                        states = firstState;
                    } else if (preference.compareTo(visiblePreferences.get(visiblePreferences.size() - 1)) == 0) {
                        positionType = 4;
                        states = lastState;
                    } else {
                        positionType = 3;
                        states = middleState;
                    }
                    if (preference instanceof PreferenceCategory) {
                        PreferenceCategory category = (PreferenceCategory) preference;
                        // A category with an empty title gets the no-title state placed first. For
                        // example, an untitled first category gets {state_no_title, state_first}.
                        if (TextUtils.isEmpty(category.getTitle())) {
                            int[] temp = new int[noTitleState.length + states.length];
                            System.arraycopy(noTitleState, 0, temp, 0, noTitleState.length);
                            System.arraycopy(states, 0, temp, noTitleState.length, states.length);
                            states = temp;
                        }
                    }
                    // Both fields are written only when states were computed here, so a parent
                    // with no visible children leaves the entry at null states and type 0.
                    positionDescriptors[position].states = states;
                    positionDescriptors[position].type = positionType;
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer keeps the cache in step with onChanged only while attached. The stored
        // reference is what radio refreshes and applyMaskState read.
        registerAdapterDataObserver(dataObserver);
        this.recyclerView = recyclerView;
    }

    /**
     * Only direct children that are radio sets are refreshed; any other child of the category is
     * ignored.
     */
    private void updateNestedRadioSets(RadioButtonPreferenceCategory category) {
        final int preferenceCount = category.getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = category.getPreference(i);
            if (preference instanceof RadioSetPreferenceCategory) {
                updateRadioSetChildren((RadioSetPreferenceCategory) preference);
            }
        }
    }

    /**
     * Only children with a bound view in the list are collected, in group order. First and last
     * are therefore judged among on-screen rows: with three children but two bound views, those
     * two become first and last.
     */
    private void updateRadioSetChildren(RadioSetPreferenceCategory category) {
        final int preferenceCount = category.getPreferenceCount();
        List<View> childViews = new ArrayList<>();

        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = category.getPreference(i);
            if (preference != null) {
                // The index from getPreferenceAdapterPosition is looked up as an adapter position
                // in the RecyclerView.
                // Rows with NO_POSITION, or with no view at that position, are skipped.
                int index = getPreferenceAdapterPosition(preference);
                if (index != RecyclerView.NO_POSITION) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
                    View childView = viewHolder != null ? viewHolder.itemView : null;
                    if (childView != null) {
                        childViews.add(childView);
                    }
                }
            }
        }
        updateChildBackgrounds(childViews);
    }

    /**
     * Each view's flags come from its index in the list. A single view gets both first and last
     * set to true.
     */
    private void updateChildBackgrounds(List<View> childViews) {
        for (int i = 0; i < childViews.size(); i++) {
            final boolean isFirst = i == 0;
            final boolean isLast  = i == childViews.size() - 1;
            updateBackground(childViews.get(i), isFirst, isLast);
        }
    }

    private void updateBackground(View childView, boolean isFirst, boolean isLast) {
        // Guards against a null view, although the list built by updateRadioSetChildren holds no
        // nulls.
        if (childView != null) {
            applyMaskState(childView.getBackground(), isFirst, isLast);
        }
    }

    /**
     * Backgrounds that are not MaskTaggingDrawable are left unchanged. Otherwise the mask is
     * turned back on with the paint and rectangle from setMaskPaint, and is bounded horizontally
     * by computeInsets.
     */
    private void applyMaskState(Drawable background, boolean isFirst, boolean isLast) {
        if (background instanceof MaskTaggingDrawable) {
            MaskTaggingDrawable taggingDrawable = (MaskTaggingDrawable) background;
            taggingDrawable.setMaskEnabled(true);

            taggingDrawable.setMaskPaint(maskPaint, maskLeft, maskTop, maskRight, maskBottom, maskStyle);


            // The same RTL flag is used both to compute the insets and to tell the drawable how to
            // apply them. This method is reached only through updateRadioPreference, which has
            // already checked that the RecyclerView is attached.
            final boolean isRtl = ViewUtils.isLayoutRtl(recyclerView);
            final Pair scrollBarX = computeInsets(recyclerView, isRtl);
            taggingDrawable.setMaskBounds((Integer) scrollBarX.first, (Integer) scrollBarX.second, isRtl);
            taggingDrawable.setPositionInGroup(isFirst, isLast);
        }
    }
}
