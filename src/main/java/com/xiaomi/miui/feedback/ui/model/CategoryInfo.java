/*
 * Groups the apps of one category into an expandable section. It keeps a collapsed list, an
 * expanded list, and the list currently shown. setRawItems rebuilds all three. setExpand copies
 * either the expanded or the collapsed list into the shown list, and getChildrenCount reports that
 * list's size.
 */
package com.xiaomi.miui.feedback.ui.model;

import android.content.Context;

import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.recyclerview.GroupStruct;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo extends GroupStruct {
    public static final int TYPE_ITEM_MORE = -1;
    public static final int TYPE_ITEM_LESS = -2;

    private static final int MAX_DISPLAY_NUM = 6;
    private static final int MAX_COLUMN_NUM = 3;
    private String title;
    private List<AppInfo> expandItems = new ArrayList<>();
    private List<AppInfo> partItems = new ArrayList<>();
    private List<AppInfo> rawItems = new ArrayList<>();
    private List<AppInfo> mustDisplayItems = new ArrayList<>();
    /**
     * These placeholders are told apart from real apps by the negative serverId values
     * TYPE_ITEM_MORE and TYPE_ITEM_LESS.
     */
    private AppInfo moreItem = new AppInfo();
    private AppInfo lessItem = new AppInfo();

    public CategoryInfo(Context context, String title) {
        super(true,true, 0);
        this.title = title;

        moreItem.serverId = TYPE_ITEM_MORE;
        moreItem.appTitle = context.getResources().getString(R.string.module_item_more);

        lessItem.serverId = TYPE_ITEM_LESS;
        lessItem.appTitle = context.getResources().getString(R.string.module_item_less);
    }

    public void setRawItems(List<AppInfo> rawItems) {
        // The list is kept by reference rather than copied, and the derived lists are rebuilt from
        // it right away.
        this.rawItems = rawItems;
        initDisplayedItems();
    }

    private void clearList() {
        partItems.clear();
        expandItems.clear();
        mustDisplayItems.clear();
    }

    private void initDisplayedItems() {
        clearList();

        // More than six items collapse to the first five plus the "more" placeholder. Example: 8
        // items give 6 collapsed entries and 9 expanded ones. Exactly 6 items stay whole, with no
        // "more" entry.
        if(rawItems.size() > MAX_DISPLAY_NUM) {
            partItems.addAll(rawItems.subList(0, 5));
            partItems.add(moreItem);
        } else {
            partItems.addAll(rawItems);
        }
        expandItems.addAll(rawItems);
        expandItems.add(lessItem);

        // The section always starts collapsed after setRawItems.
        mustDisplayItems.addAll(partItems);
    }

    @Override
    public int getChildrenCount() {
        return mustDisplayItems.size();
    }

    /**
     * 展开与收起状态的条目数之差
     */
    public int getExpandAndPartDiffSize() {
        // 8 raw items give 9 - 6 = 3. Four raw items give 5 - 4 = 1, because only the "less" entry
        // differs.
        return expandItems.size() - partItems.size();
    }

    public List<AppInfo> getMustDisplayItems() {
        return mustDisplayItems;
    }

    public String getTitle() {
        return title;
    }

    public void setExpand(boolean isExpand) {
        mustDisplayItems.clear();
        mustDisplayItems.addAll(isExpand ? expandItems : partItems);
    }

    public List<AppInfo> getRawItems() {
        return rawItems;
    }
}
