/*
 * Main feedback screen: it shows a frequent-question list, a search box whose typed text fetches
 * matching answers, and a button that opens the full feedback form. After setup, startConversation
 * posts a NewConversationEvent whose task fetches the question list; the result comes back as a
 * MitagEvent and is drawn by showFrequentQuestions. Typing runs performSearch, which uses
 * searchResultCache or posts a SearchRobotEvent for SearchTask; SearchTask prefetches each answer
 * into answerCache, so a later item click can open it. EventBus registration in onIntentReceived
 * must come before startConversation posts, or that first event reaches no subscriber.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.bugreport.BugreportApp;
import com.miui.bugreport.R;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.event.MitagEvent;
import com.miui.bugreport.event.RobotEvent;
import com.miui.bugreport.util.MiServiceHelper;
import com.miui.bugreport.util.NetworkConnectHelper;
import com.miui.bugreport.util.Utils;
import com.miui.bugreport.util.robot.RobotAnswerUtil;
import com.miui.bugreport.util.robot.RobotUtil;
import com.miui.systemAdSolution.miFamily.MiFamilyHelper;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.stat.MiStatsAssistor;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.FeedbackDataDraftUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;
import com.xiaomi.miui.feedback.ui.util.search.SearchActionContainer;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.miuixbasewidget.widget.MessageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMainActivity extends BaseActivity implements View.OnClickListener, NetworkConnectHelper.NetworkConnectListener {
    private ActionBar actionBar;
    private FeedbackNavigationLayout navigationLayout;
    private MessageView netErrorView;
    private View searchLayout;
    private SearchActionContainer searchContainer;
    private View answerLayout;
    private TextView answerTextView;
    private TextViewLines answerLinesRunnable;
    private TextView answerTitleView;
    private View answerListLayout;
    private TextView startFeedbackButton;
    private View frequentQuestionLayout;
    private TextView frequentTitleView;
    private LinearLayout frequentSubitemsLayout;
    private NormalSubitemContainer frequentContainer;
    private LinearLayout answerListSubitemsLayout;
    private SubitemContainer answerListContainer;

    private NetworkConnectHelper networkHelper;
    private LayoutInflater layoutInflater;

    private static final String TAG = "FeedbackMainActivity";
    private boolean networkAvailable;
    private boolean showAnswerText;
    private boolean showAnswerList;
    /**
     * Search results keyed by the exact query text, so retyping a query already answered skips the
     * network.
     */
    private final HashMap<String, List<ForwardAnswer.ForwardAction>> searchResultCache =
            new HashMap<String, List<ForwardAnswer.ForwardAction>>();
    /**
     * Raw robot reply per question text, filled by LoadAnswerAsyncTask and read by
     * onForwardActionSync when an item is clicked.
     */
    private HashMap<String, String> answerCache = new HashMap<String, String>();

    /**
     * Line count of the current answer text, measured by TextViewLines after layout; onClick uses
     * it to expand the text to full height.
     */
    private int maxAnswerLines = 0;
    private boolean answerExpanded = false;
    /**
     * Default actions built on ForwardAnswerActionsEvent; they are appended to the frequent list
     * each time it is rebuilt in showFrequentQuestions.
     */
    private List<ForwardAnswer.ForwardAction> miFamilyActions;

    /**
     * Returns the live search input text, or null when the search input has not been created;
     * SearchTask uses it to tell whether its query is still the one on screen.
     */
    private String cancelAsyncTasks() {
        String searchText = null;
        if (!isSearchNotActive()) {
            searchText = searchContainer.getSearchInput().getText().toString();
        }
        return searchText;
    }

    private void initActionBar() {
        actionBar = getActionBarCompat();
        // Passes a raw display-options value to the action bar.
        actionBar.setDisplayOptions(8);
        actionBar.setTitle(getString(R.string.app_name));

        // The person button leads to the user's own report list; onClick recognises it by
        // identity, not by view id.
        personButton = new ImageButton(this);
        personButton.setContentDescription(getString(R.string.tab_title_my_reports));
        personButton.setBackgroundResource(R.drawable.btn_person);
        personButton.setOnClickListener(this);
        actionBar.setEndView(personButton);
    }

    private void initNetworkConnect() {
        networkHelper = new NetworkConnectHelper(getApplicationContext());
        networkHelper.registerReceiver();
        networkHelper.setListener(this);
    }

    /**
     * Posting the event before registering the network receiver starts the question-list fetch at
     * once; Utils.syncFeedback is then started alongside it.
     */
    private void startConversation() {
        EventBus.getDefault().post(new RobotEvent.NewConversationEvent());
        initNetworkConnect();
        Utils.syncFeedback();
    }

    private void initViews() {
        netErrorView = (MessageView) findViewById(R.id.net_error_layout);
        netErrorView.setOnClickListener(this);
        networkAvailable = NetworkUtil.isNetworkConnected(getApplicationContext());
        // setNetErrorVisible takes the connected state, so true hides the error view and false
        // shows it.
        setNetErrorVisible(networkAvailable);

        layoutInflater = LayoutInflater.from(this);
        searchLayout = findViewById(R.id.layout_search);
        answerLayout = findViewById(R.id.layout_answer);

        searchContainer = new SearchActionContainer(this) {
            @Override
            public void onSearchTextChanged(String s) {
                FeedbackMainActivity.this.performSearch(s);
            }

            @Override
            public void onSearchVisibilityChanged(boolean visible) {
                // While the search UI is open the error view stays hidden, because
                // networkAvailable || visible is true; the navigation bar is hidden too, so search
                // takes the screen.
                FeedbackMainActivity.this.setNetErrorVisible(networkAvailable || visible);
                navigationLayout.setVisibility(visible ? View.GONE : View.VISIBLE);

                if (visible) {
                    MiStatsSdkHelper.trackClickSimple("frequent_page", "search_container");
                }
            }
        };
        searchContainer.setup(findViewById(R.id.feedback_main_activity),
                R.id.search_stub, R.id.search_object, R.string.issue_search, 0);

        startFeedbackButton = (TextView) findViewById(R.id.btn_start_feedback);
        startFeedbackButton.setVisibility(View.VISIBLE);
        startFeedbackButton.setOnClickListener(this);

        frequentQuestionLayout = findViewById(R.id.layout_frequent_question);
        frequentTitleView = (TextView) frequentQuestionLayout.findViewById(R.id.tv_common_title);
        frequentTitleView.setText(getString(R.string.title_frequent_question_feedback_main));
        frequentTitleView.setVisibility(View.GONE);
        frequentSubitemsLayout = (LinearLayout) frequentQuestionLayout.findViewById(R.id.linear_common_subitems);
        // Both containers render ForwardAction rows into the LinearLayouts found just above;
        // frequentContainer receives the question list and answerListContainer receives search
        // hits.
        frequentContainer = new NormalSubitemContainer(1, null, this, layoutInflater, frequentSubitemsLayout);

        answerTextView = (TextView) answerLayout.findViewById(R.id.tv_answer);
        answerTitleView = (TextView) answerLayout.findViewById(R.id.tv_title_answer);
        answerTitleView.setOnClickListener(this);

        answerListLayout = findViewById(R.id.layout_answer_list);
        TextView answerListTitleView = (TextView) answerListLayout.findViewById(R.id.tv_common_title);
        answerListTitleView.setText(getString(R.string.title_answer_feedback_main));
        answerListSubitemsLayout = (LinearLayout) answerListLayout.findViewById(R.id.linear_common_subitems);
        answerListContainer = new NormalSubitemContainer(2, null, this,
                layoutInflater, answerListSubitemsLayout);

        navigationLayout = (FeedbackNavigationLayout) findViewById(R.id.navigation_layout);
        navigationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True when the search container or its input view does not exist yet; every method that reads
     * or writes the search text checks this first.
     */
    private boolean isSearchNotActive() {
        return searchContainer == null || searchContainer.getSearchInput() == null;
    }

    private void resetAnswerState() {
        showAnswerText = false;
        showAnswerList = false;
    }

    /**
     * Runs from onStarted so text saved by saveDraft in onStop comes back. The cursor goes to the
     * end, e.g. draft "wifi" puts it at index 4.
     */
    private void restoreDraft() {
        if (!isSearchNotActive()) {
            String draft = FeedbackDataDraftUtil.getDraftString(getApplicationContext(), "feedbackDraftKeyV2");
            setSearchText(draft);
            if (!TextUtils.isEmpty(draft)) {
                setSearchCursor(draft.length());
            }
        }
    }

    /**
     * Stores the current search text under the same key restoreDraft reads. A null text is passed
     * on unchanged when there is no input.
     */
    private void saveDraft() {
        if (!isSearchNotActive()) {
            String searchString = cancelAsyncTasks();
            SharedPreferences.Editor editor = FeedbackDataDraftUtil.getDraftEditor(getApplicationContext());
            FeedbackDataDraftUtil.putDraftString(editor, "feedbackDraftKeyV2", searchString);
            editor.apply();
        }
    }

    /**
     * Writes the current time only once. Any stored value above 0 means a time was already
     * recorded, so later starts keep the first value.
     */
    private void recordUpdateTime() {
        boolean hasRecord = SharedPreferencesUtil.getDefaultLong(BugreportApp.getApp(), "update_time", 0L) > 0L;
        if (hasRecord) {
            return;
        }

        long update_time = System.currentTimeMillis();
        SharedPreferencesUtil.putDefaultLong(BugreportApp.getApp(), "update_time", update_time);
    }

    @Override
    protected void onResumed() {
        refreshState();
    }

    @Override
    protected void onStarted() {
        restoreDraft();
    }

    @Override
    public void onNetworkLost() {
        networkAvailable = false;
        // The error view is updated only when no search input exists; once search is open,
        // onSearchVisibilityChanged controls it.
        if (searchContainer.getSearchInput() == null) {
            setNetErrorVisible(networkAvailable);
        }
    }

    @Override
    public void onBackPressed() {
        // actionBar is set only by initActionBar, which runs only on the normal start path; on the
        // service-dialog path back presses are ignored.
        if (actionBar == null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == personButton) {
            startActivity(new Intent(this, FeedbackListActivity.class));
            MiStatsSdkHelper.trackClickSimple("frequent_page", "person");
            return;
        }

        int id = view.getId();
        // Only three ids act here: the settings shortcut on the error view, the expand/collapse
        // toggle and, in the else branch, the start-feedback button; other ids fall through to
        // return.
        if (id != R.id.btn_start_feedback) {
            if (id == R.id.net_error_layout) {
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            } else if (id == R.id.tv_title_answer) {
                // XOR with true flips the flag. With maxAnswerLines of 5, expanding shows 5 lines
                // and the label becomes close; collapsing returns to 2 lines and the open label.
                answerExpanded ^= true;
                if (answerExpanded) {
                    answerTextView.setLines(maxAnswerLines);
                    answerTitleView.setText(getString(R.string.close_feedback_main));
                } else {
                    answerTextView.setLines(2);
                    answerTitleView.setText(getString(R.string.open_feedback_main));
                }
            }
            return;
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
            MiStatsSdkHelper.trackClickSimple("frequent_page", "continue");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addMenuItems(menu);
        return false;
    }

    @Override
    protected void onDestroy() {
        // networkHelper exists only when startConversation ran, hence the null check; on the debug
        // and service-dialog paths no receiver was registered.
        EventBus.getDefault().unregister(this);
        if (networkHelper != null) {
            networkHelper.unregisterReceiver();
        }
        MiFamilyHelper.instance().onDestroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForwardActionCacheSync(RobotEvent.ForwardActionForCacheEvent event) {
        // Prefetches answers for actions delivered by another component, so later clicks can use
        // answerCache.
        if (event.actions != null) {
            loadAnswers(event.actions);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForwardActionSync(RobotEvent.ForwardActionEvent event) {
        // The checked flag makes a single event open at most one detail page, even if it reaches
        // this handler more than once.
        if (event.checked) {
            return;
        }

        event.checked = true;
        String question = event.action.getType();
        // The cached answer may be null if the prefetch has not finished or failed;
        // openAnswerDetail then decides whether the page can open at all.
        openAnswerDetail(question, answerCache.get(question));
        // Position tells which list the click came from and selects the stats call; any other
        // position opens the answer without tracking.
        switch (event.position) {
            case 1:
                MiStatsSdkHelper.trackClick("frequent_page", "frequent_issue", question);
                break;
            case 2:
                MiStatsSdkHelper.trackClick("search_page", "b2c_answer", question);
                MiStatsAssistor.reportSearchAnswer();
                break;
            case 3:
                MiStatsSdkHelper.trackClick("answer_detail_page", "related_issue", question);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForwardAnswerActionSync(RobotEvent.ForwardAnswerActionsEvent event) {
        Log.info(TAG, "add MiFamilyAction MainThread");
        MiFamilyHelper miFamilyHelper = MiFamilyHelper.instance();
        // The actions are kept in the field as well as added here, so a frequent list that arrives
        // later still gets them through appendMiFamilyActions.
        miFamilyActions = RobotAnswerUtil.createDefaultForwardActions();
        miFamilyHelper.trackView();

        // The containsMiFamily check stops the default actions from being added twice when the
        // list already holds them.
        if (frequentContainer != null && !MiFamilyHelper.containsMiFamily(frequentContainer.getItems())) {
            frequentContainer.setMiFamilyHelper(miFamilyHelper);
            frequentContainer.addActions(miFamilyActions);
            frequentContainer.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMitagSync(MitagEvent event) {
        String result = event.tag;
        // An empty tag means nothing to parse, so the current list stays as it is.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        showFrequentQuestions(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewConversationSync(RobotEvent.NewConversationEvent event) {
        Log.info(TAG, "Starts to get frequent question list using NewConversationEvent");
        // trackTask registers the task with the base activity before it runs.
        NewConversationTask asyncTask = trackTask(new NewConversationTask(this));
        asyncTask.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResponseSync(RobotEvent.SearchResponseEvent event) {
        showAnswerResult(event.actions, event.query);
        MiStatsSdkHelper.trackShowSimple("search_page", "b2c_answer");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchRobotSync(RobotEvent.SearchRobotEvent event) {
        SearchTask searchTask = trackTask(new SearchTask(this, event.query));
        // Runs on the thread pool so several searches can overlap instead of queueing behind the
        // other tasks, which use the default serial execute.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected void onStop() {
        saveDraft();
        super.onStop();
    }

    /**
     * Copies only the action and extras of the incoming intent. finish() then removes this screen,
     * so back from the form does not return here.
     */
    private void startFeedbackActivity(Intent source) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        if (source != null) {
            if (!TextUtils.isEmpty(source.getAction())) {
                intent.setAction(source.getAction());
            }
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Empty text restores the frequent section and clears the answer flags. Non-empty text is
     * answered from the cache, or else a SearchRobotEvent starts SearchTask. Search stats are
     * recorded in both cases.
     */
    private void performSearch(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            resetAnswerState();
            updateSectionVisibility(true);
        } else {
            if (searchResultCache.containsKey(searchText)) {
                showAnswerResult(searchResultCache.get(searchText), null);
            } else {
                EventBus.getDefault().post(new RobotEvent.SearchRobotEvent(searchText));
            }
            MiStatsAssistor.recordSearchAnswer();
            MiStatsSdkHelper.trackSearch("search_page", "search_keyword", searchText);
        }
    }

    private void setNetErrorVisible(boolean visible) {
        // The argument means connected, not shown: true hides the error view.
        netErrorView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    // Measures the laid-out answer text and collapses it to two lines when longer; the
    // expand/collapse toggle shows only then.
    private class TextViewLines implements Runnable {
        /**
         * Posted to the answer view, so run() measures it only after the new text has been laid
         * out; before layout getLineCount would not reflect the text.
         */
        private TextView textView;

        public TextViewLines(TextView view) {
            textView = view;
        }

        public void run() {
            // Five laid-out lines show the toggle and cut the view to 2 lines with an ellipsis;
            // two lines or fewer hide the toggle.
            maxAnswerLines = textView.getLineCount();
            if (maxAnswerLines > 2) {
                answerTitleView.setVisibility(View.VISIBLE);
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                answerTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true shows the frequent list and start button and hides the search section; false does the
     * reverse. The answer text and list are shown or hidden only when the search section becomes
     * visible, using showAnswerText and showAnswerList.
     */
    private void updateSectionVisibility(boolean isFrequentShow) {
        int i = View.GONE;
        int j;
        int k;
        if (isFrequentShow) {
            j = View.VISIBLE;
        } else {
            j = View.GONE;
        }
        if (isFrequentShow) {
            k = View.GONE;
        } else {
            k = View.VISIBLE;
        }
        frequentQuestionLayout.setVisibility(j);
        startFeedbackButton.setVisibility(j);
        searchLayout.setVisibility(k);
        if (k == View.VISIBLE) {
            answerLayout.setVisibility(showAnswerText ? View.VISIBLE : View.GONE);
            if (showAnswerList) {
                i = View.VISIBLE;
            }
            answerListLayout.setVisibility(i);
        }
    }

    /**
     * Any network type change counts as connected. Outside debug mode it retries work that may
     * have failed offline: the on-screen query if not cached, and the question list if it is still
     * empty.
     */
    public void onNetworkTypeChanged(int networkType) {
        networkAvailable = true;
        setNetErrorVisible(networkAvailable);

        if (!com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) {
            String searchString = cancelAsyncTasks();
            if (!TextUtils.isEmpty(searchString) && !searchResultCache.containsKey(searchString)) {
                EventBus.getDefault().post(new RobotEvent.SearchRobotEvent(searchString));
            }
            if (frequentContainer == null || frequentContainer.getItems() == null
                    || frequentContainer.getItems().isEmpty()) {
                EventBus.getDefault().post(new RobotEvent.NewConversationEvent());
            }
        }
    }

    /**
     * The source intent is not used by this overload.
     */
    private void initPage(Intent source) {
        recordUpdateTime();
        initActionBar();
        initViews();
    }

    private void setSearchText(String text) {
        if (!isSearchNotActive()) {
            searchContainer.getSearchInput().setText(text);
        }
    }

    private void setSearchCursor(int index) {
        if (!isSearchNotActive()) {
            searchContainer.getSearchInput().setSelection(index);
        }
    }

    /**
     * Removes in place through the iterator, which avoids a ConcurrentModificationException. Only
     * actions whose url is exactly "question" or "miFamily" remain.
     */
    private void removeUnrelatedActions(List<ForwardAnswer.ForwardAction> actions) {
        Iterator<ForwardAnswer.ForwardAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            ForwardAnswer.ForwardAction action = iterator.next();
            if (TextUtils.equals(action.getUrl(), "question")
                    || TextUtils.equals(action.getUrl(), "miFamily")) {
                continue;
            }
            iterator.remove();
        }
    }

    protected void onIntentReceived(Intent source) {
        EventBus.getDefault().register(this);
    }

    /**
     * Exactly one of three paths runs: the service dialog, a direct hand-off to FeedbackActivity
     * in debug mode, or the normal page setup. Only the last builds the views and starts fetching
     * data, so every later view access assumes it ran.
     */
    protected void initPage(Bundle savedInstanceState, Intent source) {
        super.initPage(savedInstanceState, source);
        setContentView(R.layout.activity_feedback_main);

        if (MiServiceHelper.isMiServiceAvailable(getApplicationContext())) {
            MiServiceHelper.showMiServiceDialog(this);
        } else if (com.xiaomi.miui.feedback.submit.util.Utils.isDebugMode()) {
            startFeedbackActivity(source);
        } else {
            initPage(source);
            startConversation();
        }
    }

    protected void showFrequentQuestions(String questions) {
        try {
            JSONObject json = new JSONObject(questions);
            List<ForwardAnswer.ForwardAction>
                    actions = RobotAnswerUtil.parseForwardActions(json);
            // A parse that yields no actions leaves the current list and section visibility
            // untouched.
            if (actions != null && actions.size() > 0) {
                // The section switches back to the frequent list only when no query is typed, so a
                // question list arriving mid-search does not hide the user's results.
                if (isSearchNotActive()
                        || TextUtils.isEmpty(cancelAsyncTasks().trim())) {
                    updateSectionVisibility(true);
                }
                // Filtering happens before the default actions are appended, so appended actions
                // are never removed here.
                removeUnrelatedActions(actions);
                appendMiFamilyActions(actions);

                frequentTitleView.setVisibility(View.VISIBLE);
                frequentContainer.setItems(actions);
                frequentContainer.refresh();
            }
        } catch (JSONException error) {
            Log.error("FeedbackMainActivity", "parse json error" + error.toString());
        }
    }

    /**
     * Unwraps three JSON layers: the reply's "content" string holds an object whose "data" string
     * holds an array of HTML strings. For example, element "<b>Reset</b>" becomes an action of
     * type "Reset".
     */
    private static List<ForwardAnswer.ForwardAction> parseAnswerResponse(String response) {
        List<ForwardAnswer.ForwardAction> actions = null;

        try {
            JSONObject obj = new JSONObject(response);
            String message = obj.optString("content");
            if (TextUtils.isEmpty(message)) {
                Log.warning(TAG, "answer response content is null");
                // A missing or empty layer gives null, which SearchTask treats the same as no
                // results.
                return null;
            }

            JSONObject data = new JSONObject(message);
            String content = data.optString("data");
            if (TextUtils.isEmpty(content)) {
                Log.warning(TAG, "answer response data is null");
                return null;
            }
            JSONArray array = new JSONArray(content);

            actions = new ArrayList<ForwardAnswer.ForwardAction>();
            for (int i = 0; i < array.length(); ++i) {
                ForwardAnswer.ForwardAction action = new ForwardAnswer.ForwardAction();
                action.setType(Html.fromHtml(array.get(i).toString()).toString());
                actions.add(action);
            }
        } catch (JSONException error) {
            // A failure inside the loop returns the actions parsed so far; a failure before the
            // list is created returns null.
            Log.error(TAG, "parse answer response　error" + error.toString());
        }
        return actions;
    }

    private void openAnswerDetail(String question, String answer) {
        // Offline with no cached answer has nothing to show, so only a toast appears. Online, the
        // page opens even with a null answer.
        if (!networkAvailable && TextUtils.isEmpty(answer)) {
            ToastUtil.showToastById(R.string.toast_network_unavailable);
            return;
        }

        // openNewsFromJson returns true when it handled the answer itself; only otherwise is the
        // detail page started with the question and raw answer.
        if (FeedbackAnswerDetailsActivity.openNewsFromJson(this, answer)) {
            return;
        }

        Intent intent = new Intent(this, FeedbackAnswerDetailsActivity.class);
        intent.putExtra("frequent_question_result", answer);
        intent.putExtra("frequent_question_name", question);
        startActivity(intent);
    }

    private void appendMiFamilyActions(List<ForwardAnswer.ForwardAction> questions) {
        if (miFamilyActions != null) {
            questions.addAll(miFamilyActions);
        }
    }

    private void loadAnswers(List<ForwardAnswer.ForwardAction> actions) {
        for (ForwardAnswer.ForwardAction action : actions) {
            String question = action.getType();
            // Questions already in answerCache are skipped, including those stored with a null
            // reply, so each question is requested at most once while its entry stays.
            if (!answerCache.containsKey(question)) {
                LoadAnswerAsyncTask answerTask = trackTask(new LoadAnswerAsyncTask(this, question));
                answerTask.execute();
            }
        }
    }

    /**
     * Three outcomes: a list shows the answer list; no list but non-empty text shows the text
     * block; neither shows an empty search section. The text case posts TextViewLines to measure
     * the new text.
     */
    private void showAnswerResult(List<ForwardAnswer.ForwardAction> actions, String answer) {
        if (actions == null || actions.isEmpty()) {
            if (!TextUtils.isEmpty(answer)) {
                showAnswerText = true;
                showAnswerList = false;
                updateSectionVisibility(false);

                answerTextView.setText(answer);
                answerLinesRunnable = new TextViewLines(answerTextView);
                answerTextView.post(answerLinesRunnable);
            } else {
                showAnswerText = false;
                showAnswerList = false;
                updateSectionVisibility(false);
            }
            return;
        }

        showAnswerText = false;
        showAnswerList = true;
        updateSectionVisibility(false);
        answerListContainer.setItems(actions);
        answerListContainer.refresh();
    }

    /**
     * Holds the activity only through WeakAsyncTask, so the background fetch does not keep a
     * destroyed activity alive.
     */
    private static class NewConversationTask extends WeakAsyncTask<Void, Void, String, FeedbackMainActivity> {
        public NewConversationTask(FeedbackMainActivity feedbackMainActivity) {
            super(feedbackMainActivity);
        }

        @Override
        protected String doInBackground(Void params[]) {
            // An empty or null result is handled as a failed fetch in onPostExecute.
            return RobotUtil.enterService();
        }

        @Override
        protected void onPostExecute(FeedbackMainActivity activity, String result) {
            // The failure stat is recorded only when networkHelper.isConnected() is true, and the toast
            // appears only while resumed. A result is passed on through MitagEvent to onMitagSync.
            if (activity != null && !activity.isFinishing()) {
                if (TextUtils.isEmpty(result)) {
                    if (activity.networkHelper.isConnected()) {
                        MiStatsSdkHelper.trackShowSimple("frequent_page", "fqListFetchFailed");
                    }
                    if (activity.resumed) {
                        ToastUtil.showToastById(R.string.failed_to_fetch_fql);
                    }
                } else {
                    EventBus.getDefault().post(new MitagEvent(result));
                    MiStatsSdkHelper.trackShowSimple("frequent_page", "fqList");
                    // MiFamilyHelper is started only after a question list has been fetched
                    // successfully.
                    MiFamilyHelper.instance().onCreate();
                }
            }
        }
    }

    private static class LoadAnswerAsyncTask extends WeakAsyncTask<Void, Integer, String, FeedbackMainActivity> {
        private String question;

        public LoadAnswerAsyncTask(FeedbackMainActivity activity, String question) {
            super(activity);
            this.question = question;
        }

        protected String doInBackground(Void params[]) {
            // Skips the network call when the activity is already gone or finishing.
            FeedbackMainActivity activity = (FeedbackMainActivity) targetRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            String s = RobotUtil.askRobot(RobotUtil.createMessage(question, false, 0L));
            return s;
        }

        protected void onPostExecute(FeedbackMainActivity activity, String s) {
            if (activity.isFinishing()) {
                return;
            }

            // The reply is cached even when null, which marks the question as already requested
            // for loadAnswers.
            activity.answerCache.put(question, s);
        }
    }

    private static class SearchTask extends WeakAsyncTask<Void, Void, List<ForwardAnswer.ForwardAction>, FeedbackMainActivity> {
        String query;

        public SearchTask(FeedbackMainActivity activity, String query) {
            super(activity);
            this.query = query;
        }

        @Override
        protected List<ForwardAnswer.ForwardAction> doInBackground(Void params[]) {
            // Network request and parsing both run off the main thread; only the parsed list
            // reaches onPostExecute.
            String response = RobotUtil.searchAnswer(query);
            List<ForwardAnswer.ForwardAction> actions = parseAnswerResponse(response);
            return actions;
        }

        @Override
        protected void onPostExecute(FeedbackMainActivity activity, List<ForwardAnswer.ForwardAction> actions) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (actions != null && !actions.isEmpty()) {
                activity.loadAnswers(actions);
                // The results are cached even if the user has moved on, so retyping this query
                // later is answered from searchResultCache.
                activity.searchResultCache.put(query, actions);
                // The query is checked against the input now on screen; a reply to older text is
                // cached but not shown, e.g. results for "wi" after the user typed "wifi".
                if (query.equals(activity.cancelAsyncTasks())) {
                    EventBus.getDefault().post(new RobotEvent.SearchResponseEvent(actions, null));
                }
            } else {
                Log.warning(TAG, "answer response is null");
                if (query.equals(activity.cancelAsyncTasks())) {
                    // A failed or empty search still posts an event with no actions, so the answer
                    // sections are hidden rather than showing stale results.
                    EventBus.getDefault().post(new RobotEvent.SearchResponseEvent(null, null));
                }
            }
        }
    }
}
