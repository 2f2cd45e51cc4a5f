/*
 * Lists related questions built from forward actions. Each row shows the action's type. A tap
 * opens FeedbackAnswerDetailsActivity with that type as the question name and the action's title
 * as the result. For page types 3 and 4 the tap also records a click under the answer-detail or
 * feedback-detail page. Items arrive only through addActions.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.ArrayList;
import java.util.List;

public class RelatedQuestionContainer extends SubitemContainer {
    /**
     * Null until the first addActions call, and getItems returns it unchanged in that state.
     */
    private List<ForwardAnswer.ForwardAction> forwardActions;
    private int pageType;

    public RelatedQuestionContainer(Context context, LayoutInflater layoutInflater, LinearLayout parent, int type) {
        super(context, layoutInflater, parent);
        this.pageType = type;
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
    protected void bindItemView(LinearLayout linearLayout, Object object) {
        final ForwardAnswer.ForwardAction action = (ForwardAnswer.ForwardAction) object;
        final String str = action.getType();

        // The title view is cached in the row's tag, so the lookup runs once per row view.
        ViewHolder viewHolder = (ViewHolder) linearLayout.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) linearLayout.findViewById(R.id.tv_title);
            linearLayout.setTag(viewHolder);
        }
        viewHolder.titleView.setText(str);

        // The listener is replaced on every bind, so a recycled row opens its current action.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type doubles as the question name shown on the row, and the title is passed
                // as the answer result.
                Intent intent = new Intent(context, FeedbackAnswerDetailsActivity.class);
                intent.putExtra("frequent_question_name", action.getType());
                intent.putExtra("frequent_question_result", action.getTitle());
                context.startActivity(intent);
                // Any page type other than 3 or 4 opens the details screen without recording a
                // click.
                switch (pageType) {
                    case 3:
                        MiStatsSdkHelper.trackClick("answer_detail_page",
                                "related_issue", action.getType());
                        break;
                    case 4:
                        MiStatsSdkHelper.trackClick("feedback_detail_page",
                                "related_issue", action.getType());
                        break;
                }
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.feedback_layout_related_item;
    }

    class ViewHolder {
        TextView titleView;
    }

}
