/*
 * Shows one answer to a frequent question, taken either as JSON straight from an intent extra or,
 * when only the question name is given, fetched from the robot on a background task. initPage
 * reads the extras, inflates the layout and calls loadAnswer, and both paths end in showAnswer.
 * showAnswer parses the JSON and branches on msgType. A "text" answer is rendered in place with
 * the question, linkified content, the feedback controls and related-question links. A "news"
 * answer opens its first article URL in an external viewer and closes this page. The static
 * helpers openNewsFromJson and getFirstArticleUrl let other screens reuse the news handling
 * without starting this activity.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.bugreport.R;
import com.miui.bugreport.event.RobotEvent;
import com.miui.bugreport.model.ChatMessageInfo;
import com.miui.bugreport.util.robot.LinkfyUtils;
import com.miui.bugreport.util.robot.RobotAnswerUtil;
import com.miui.bugreport.util.robot.RobotUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.List;

import miuix.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAnswerDetailsActivity extends BaseActivity {
    private TextView questionText;
    private TextView answerContentView;
    private String questionName;
    private String questionResult;
    private String questionParam;
    private ImageView progressView;
    private View questionLayout;
    private ChatMessageInfo chatMessage;
    private LinearLayout relatedAnswerContainer;
    private TextView relatedAnswerTitle;

    private FeedbackQuestionLayout questionFeedbackLayout;

    private void initViews() {
        questionText = (TextView) findViewById(R.id.tv_question);
        answerContentView = (TextView) findViewById(R.id.tv_answer_content);
        progressView = (ImageView) findViewById(R.id.progress);
        questionLayout = findViewById(R.id.sbl_question);
        relatedAnswerContainer = (LinearLayout) findViewById(R.id.related_answer_container);
        relatedAnswerTitle = (TextView) findViewById(R.id.tv_related_answer);
        questionFeedbackLayout = (FeedbackQuestionLayout) findViewById(R.id.layout_question_feedback);
    }

    /**
     * A non-empty result extra takes precedence and is shown at once. Otherwise the question name
     * is wrapped in a chat message and sent to the robot off the main thread. If both extras are
     * empty, nothing is loaded and the page keeps its initial layout.
     */
    private void loadAnswer() {
        if (!TextUtils.isEmpty(questionResult)) {
            showAnswer(questionResult);
        } else if (!TextUtils.isEmpty(questionName)) {
            // chatMessage must be assigned before execute, because doInBackground reads it from
            // the activity on the worker thread.
            chatMessage = RobotUtil.createMessage(questionName, false, 0L);
            trackTask(new LoadAnswerDetailsAsyncTask(this)).execute();
        }
    }

    private void showAnswer(String answer) {
        // The background result can arrive after the activity is destroyed, and updating its views
        // then would be pointless.
        if (isDestroyed()) {
            return;
        }

        // An empty result, such as a null from the background task, is reported to the user as
        // service unavailable rather than ignored.
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.showToastById(R.string.service_unavailiable);
            return;
        }

        // Malformed JSON is logged inside parseJson and leaves the page unchanged. A msgType other
        // than "text" or "news" is ignored the same way.
        JSONObject jsonObject = parseJson(answer);
        if (jsonObject == null) {
            return;
        }

        String msgType = jsonObject.optString("msgType", "");
        if (TextUtils.equals("text", msgType)) {
            showTextMessage(jsonObject);
        } else if (TextUtils.equals("news", msgType)) {
            handleNewsMessage(jsonObject);
        }
    }

    /**
     * Returns null for both empty input and malformed JSON, so callers need only one null check.
     */
    private static JSONObject parseJson(String answerJsonStr) {
        JSONObject answerJsonObj = null;
        if (!TextUtils.isEmpty(answerJsonStr)) {
            try {
                answerJsonObj = new JSONObject(answerJsonStr);
            } catch (JSONException e) {
                Log.error("FeedbackAnswerDetailsActivity", "parse json error" + e.toString());
            }
        }
        return answerJsonObj;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MiStatsSdkHelper.trackClickSimple("answer_detail_page", "back");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        try {
            questionName = intent.getStringExtra("frequent_question_name");
            questionResult = intent.getStringExtra("frequent_question_result");
            questionParam = intent.getStringExtra("frequent_question_param");
        } catch (Exception e) {
            Log.error("FeedbackAnswerDetailsActivity", "get extra from intent exception:" + e.toString());
        }

        setContentView(R.layout.feedback_main_answer_details_layout);
        initViews();
        loadAnswer();
    }

    /**
     * When a usable article URL exists, the page is replaced by the viewer and finishes with no
     * transition animation. When there is none, this activity stays open with only its initial
     * layout.
     */
    private void handleNewsMessage(JSONObject contentObj) {
        if (openArticleUrl(this, contentObj)) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void showTextMessage(JSONObject contentObj) {
        // The progress view is hidden before the content check, so an empty answer does not leave
        // it showing.
        progressView.setVisibility(View.GONE);

        String contentStr = contentObj.optString("content");
        if (TextUtils.isEmpty(contentStr)) {
            Log.error("FeedbackAnswerDetailsActivity", "answer content is null");
            return;
        }

        // Drop the "view related knowledge:" marker from the answer text
        if (contentStr.contains("\u67e5\u770b\u76f8\u5173\u77e5\u8bc6\u70b9\uff1a")) {
            contentStr = contentStr.replace("\u67e5\u770b\u76f8\u5173\u77e5\u8bc6\u70b9\uff1a", "");
        }

        // The question header and the feedback controls become visible only once there is content
        // to show.
        questionLayout.setVisibility(View.VISIBLE);

        questionFeedbackLayout.setVisibility(View.VISIBLE);
        // The feedback layout receives the activity, question name and param, so its own actions
        // refer to this question.
        questionFeedbackLayout.setActivity(this);
        questionFeedbackLayout.setQuestionName(questionName);
        questionFeedbackLayout.setQuestionParam(questionParam);

        questionText.setText(questionName);
        // This is a fresh holder used only to collect forward actions from the link texts; it is
        // not the chatMessage sent to the robot.
        ChatMessageInfo message = new ChatMessageInfo();

        LinkfyUtils.LinkifyExtra linkifyExtra = new LinkfyUtils.LinkifyExtra(answerContentView, this);
        // buildLinkedText fills linkifyExtra.linkTexts, which addQuestionActions reads below, so
        // this call must come first.
        CharSequence linkedText = linkifyExtra.buildLinkedText(contentStr);
        answerContentView.setText(linkedText);
        // Without LinkMovementMethod, taps on the link spans would not be dispatched.
        answerContentView.setMovementMethod(LinkMovementMethod.getInstance());
        answerContentView.setLinkTextColor(getResources().getColor(android.R.color.holo_blue_light));

        RobotAnswerUtil.addQuestionActions(message, linkifyExtra.linkTexts);

        List<ForwardAnswer.ForwardAction> relatedActions = message.getForwardActions();
        // The related section appears only when at least one action exists. The same actions are
        // also posted on the EventBus for any subscriber that caches them.
        if (relatedActions.size() > 0) {
            relatedAnswerTitle.setVisibility(View.VISIBLE);
            relatedAnswerContainer.setVisibility(View.VISIBLE);
            RelatedQuestionContainer container = new RelatedQuestionContainer(this, LayoutInflater.from(this), relatedAnswerContainer, 3);
            container.addActions(relatedActions);
            container.refresh();
            EventBus.getDefault().post(new RobotEvent.ForwardActionForCacheEvent(relatedActions));
        } else {
            relatedAnswerTitle.setVisibility(View.GONE);
            relatedAnswerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the content parses, has msgType "news", and an article with a
     * non-empty URL was launched. On false, the caller must display the answer itself.
     */
    public static boolean openNewsFromJson(AppCompatActivity activity, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        JSONObject object = parseJson(content);
        if (object == null) {
            return false;
        }
        String msgType = object.optString("msgType");
        if (TextUtils.equals("news", msgType)) {
            return openArticleUrl(activity, object);
        } else {
            return false;
        }
    }

    private static boolean openArticleUrl(AppCompatActivity activity, JSONObject contentObj) {
        String url = getFirstArticleUrl(contentObj);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Scans articles in order and stops at the first entry whose "url" is non-empty. For example,
     * [{"title":"t"},{"url":""},{"url":"u1"}] gives "u1". Returns null when articles is absent or
     * empty, and "" when object entries exist but none has a url. Callers test with isEmpty, so
     * both results mean no URL.
     */
    public static String getFirstArticleUrl(JSONObject contentObj) {
        String url = null;
        JSONArray articles = contentObj.optJSONArray("articles");
        int articleSize = 0;
        if ((articles != null) && ((articleSize = articles.length()) > 0)) {
            for (int i = 0; i < articleSize; i++) {
                JSONObject article = articles.optJSONObject(i);
                if (article != null) {
                    url = article.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        break;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Holds the activity only weakly, so a pending robot query does not keep a closed page alive.
     */
    private static class LoadAnswerDetailsAsyncTask extends WeakAsyncTask<Void, Integer, String,
            FeedbackAnswerDetailsActivity> {

        public LoadAnswerDetailsAsyncTask(FeedbackAnswerDetailsActivity activity) {
            super(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // By the time the worker thread runs, the activity may be gone or finishing; null is
            // returned then.
            FeedbackAnswerDetailsActivity activity = targetRef.get();
            if (activity != null && !activity.isFinishing()) {
                return RobotUtil.askRobot(activity.chatMessage);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(FeedbackAnswerDetailsActivity activity, String result) {
            // Skips the update if the user has already left. Otherwise showAnswer handles the
            // result, including the null case.
            if (activity.isFinishing()) {
                return;
            }

            activity.showAnswer(result);
        }
    }
}
