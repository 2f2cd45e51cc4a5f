/*
 * Shows forward actions as frequently-asked-question rows inside a parent LinearLayout. Each bound
 * row shows the action's type string as its title. A tap posts a ForwardActionEvent with the
 * action and this container's page type to the default EventBus, for a subscriber elsewhere to
 * handle. For page type 2, binding a row also records a show stat. An optional MiFamilyHelper, set
 * after construction, is passed along with each row to MiFamilyHelper.checkAndSetMiFamilyItem.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.miui.bugreport.event.RobotEvent;
import com.miui.systemAdSolution.miFamily.MiFamilyHelper;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.AnimUtil;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NormalSubitemContainer extends SubitemContainer {
    /**
     * May be null when the constructor was given null, and getItems returns it as is.
     */
    private List<ForwardAnswer.ForwardAction> forwardActions;
    private int pageType;
    private MiFamilyHelper miFamilyHelper;

    public NormalSubitemContainer(int pageType, List<ForwardAnswer.ForwardAction> actions, Context context, LayoutInflater layoutInflater, LinearLayout parent) {
        super(context, layoutInflater, parent);
        this.pageType = pageType;
        this.forwardActions = actions;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addActions(List list) {
        if (forwardActions == null) {
            forwardActions = new ArrayList<>();
        }
        forwardActions.addAll(list);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getItems() {
        return forwardActions;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setItems(List items) {
        // Replaces the reference without copying, so later addActions calls modify the caller's
        // list.
        forwardActions = items;
    }


    public void setMiFamilyHelper(MiFamilyHelper miFamilyHelper) {
        this.miFamilyHelper = miFamilyHelper;
    }

    @Override
    protected void bindItemView(LinearLayout linearLayout, Object object) {
        final ForwardAnswer.ForwardAction action = (ForwardAnswer.ForwardAction) object;
        final String str = action.getType();

        // The holder is cached in the row's tag, so findViewById runs only once per row view.
        ViewHolder viewHolder = (ViewHolder) linearLayout.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) linearLayout.findViewById(R.id.tv_frequent_question_item);
            linearLayout.setTag(viewHolder);
        }
        viewHolder.titleView.setText(str);

        // The listener is replaced on every bind, so a reused row posts its current action and not
        // an earlier one.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new RobotEvent.ForwardActionEvent(action, pageType));
            }
        });
        // Only page type 2 records a show event. It fires on every bind, so binding a row again
        // counts it again.
        if (pageType == 2) {
            MiStatsSdkHelper.trackShow("search_page", "b2c_answer", str);
        }

        // Restores the row's scale so a reused view does not keep a scale from earlier use.
        AnimUtil.resetScale(linearLayout);
        // miFamilyHelper is null unless setMiFamilyHelper was called, and it is passed on as is.
        MiFamilyHelper.checkAndSetMiFamilyItem(miFamilyHelper, linearLayout, viewHolder.titleView, action);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.feedback_main_frequent_question_item;
    }

    class ViewHolder {
        TextView titleView;
    }

}
