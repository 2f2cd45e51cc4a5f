/*
 * Asks whether an answer solved the problem and reports the choice both as the host activity's
 * result and to MiStatsSdkHelper. Resolved hides the question and both buttons and shows a result
 * text. Unresolved keeps them and offers a dialog whose confirm button finishes the activity.
 * setActivity must be called before either button can be tapped; the question name and parameter
 * are used only by the statistics calls.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

import miuix.appcompat.app.AlertDialog;

public class FeedbackQuestionLayout extends ConstraintLayout implements View.OnClickListener {

    private TextView resultView;
    private TextView titleView;
    private Button unresolvedButton;
    private Button resolvedButton;

    /**
     * Host whose result is set on each tap. onClick uses it without a null check, while
     * showSubmitDialog accepts null.
     */
    private Activity activity;

    private String questionParam;
    private String questionName;

    public FeedbackQuestionLayout(Context context) {
        this(context, null);
    }

    public FeedbackQuestionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors forward here, so inflation happens once whichever constructor
     * is used.
     */
    public FeedbackQuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates into this layout itself, so the child views are found with findViewById on this
        // view.
        ViewGroup.inflate(context, R.layout.feedback_layout_question_feedback, this);

        resultView = (TextView) findViewById(R.id.tv_question_feedback_result);
        titleView = (TextView) findViewById(R.id.tv_question_feedback_title);
        unresolvedButton = (Button) findViewById(R.id.btn_question_unresolved);
        resolvedButton = (Button) findViewById(R.id.btn_question_resolved);

        unresolvedButton.setOnClickListener(this);
        resolvedButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_question_resolved) {
            titleView.setVisibility(GONE);
            unresolvedButton.setVisibility(GONE);
            resolvedButton.setVisibility(GONE);
            resultView.setVisibility(VISIBLE);
            // Both buttons are now gone, so a later unresolved tap cannot overwrite RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            MiStatsSdkHelper.trackResolvedClick("answer_detail_page",
                    "related_answer", true, questionName, questionParam);
        } else if (v.getId() == R.id.btn_question_unresolved) {
            // The result is set before the dialog opens, so cancelling the dialog still leaves
            // RESULT_CANCELED, and confirming finishes with it.
            activity.setResult(Activity.RESULT_CANCELED);
            showSubmitDialog(activity);
            MiStatsSdkHelper.trackResolvedClick("answer_detail_page",
                    "related_answer", false, questionName, questionParam);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public void setQuestionParam(String questionParam) {
        this.questionParam = questionParam;
    }

    private void showSubmitDialog(final Activity activity) {
        // No dialog when there is no host to finish or the host is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.feedback_answer_detail_submit_dialog_title);
        builder.setMessage(R.string.feedback_answer_detail_submit_dialog_content);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.feedback_answer_detail_submit_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing hands back the RESULT_CANCELED set in onClick.
                        activity.finish();
                        MiStatsSdkHelper.trackClickSimple("answer_detail_page", "start_submit");
                    }
                });

        builder.show();
    }
}
