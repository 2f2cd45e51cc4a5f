/*
 * Shows a drop-down of suggested answers under the feedback description EditText while the user
 * writes. bindInput watches edits and, once the text reaches minWords and more than intervalMillis
 * has passed since lastInputTime, posts delayedTask to call the input-complete listener after 3 s
 * without further edits. fetchRelatedAnswers posts the text and device details from a background
 * thread and hands the parsed result back on the UI thread to updateAnswers, which drops answers
 * shown before and calls tryShow. fetchConfig may replace the timing and length thresholds from
 * the server, and dismissals and item clicks are reported through MiStatsSdkHelper.
 */
package com.xiaomi.miui.feedback.ui.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.miui.feedback.common.model.RelatedAnswer;
import com.xiaomi.miui.feedback.common.model.RelatedAnswerBean;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.util.DebugUtil;
import com.xiaomi.miui.feedback.sdk.util.FeedbackProtocolUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.sdk.util.UriUtil;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.RelatedConfigInfoBean;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.AndroidUtil;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedAnswerPopupWindow extends PopupWindow {
    private Activity activity;
    private EditText inputEditText;
    private String queryParam;
    /**
     * Reset to false on each new show and set by an item click; onDismiss reports it.
     */
    private boolean answerClicked = false;
    private boolean enabled = false;
    /**
     * Set at construction and on each new show only; typing does not touch it, so the pause test
     * in afterTextChanged measures time since the popup last appeared, or since construction.
     */
    private long lastInputTime = System.currentTimeMillis();
    /**
     * Default 10 s; applyConfig can replace it with the server value in seconds times 1000.
     */
    private long intervalMillis = 10 * 1000L;
    /**
     * Minimum Editable length before a request is triggered; default 10, replaceable by
     * applyConfig.
     */
    private long minWords = 10L;
    private List<RelatedAnswer> answers = new ArrayList<>();
    /**
     * Every answer this popup has newly shown; it only grows, and updateAnswers uses it to skip
     * repeats.
     */
    private List<RelatedAnswer> shownAnswers = new ArrayList<>();
    private RelatedAnswerAdapter adapter = new RelatedAnswerAdapter();
    /**
     * Reads inputCompleteListener when it runs, so a listener set after posting is still the one
     * called; with none set it does nothing.
     */
    private Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            if (inputCompleteListener != null) {
                inputCompleteListener.onInputComplete();
            }
        }
    };
    private OnInputCompleteListener inputCompleteListener;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that built
     * the popup.
     */
    private Handler handler = new Handler();

    public interface OnInputCompleteListener {

        void onInputComplete();

    }

    public RelatedAnswerPopupWindow(Activity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * Cached in each row's tag so a recycled row skips findViewById.
     */
    private class ViewHolder {

        TextView titleView;

    }

    /**
     * Reads the live answers list, so notifyDataSetChanged after updateAnswers refills the rows.
     */
    private class RelatedAnswerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int index) {
            return answers.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Out-of-range positions return null rather than a row.
            if (position >= 0 && position < getCount()) {
                if (convertView == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.item_related_answer_popup_window, parent, false);
                    ViewHolder holder = new ViewHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.tv_content);
                    view.setTag(holder);
                } else {
                    view = convertView;
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.titleView.setText(answers.get(position).title);
            }
            return view;
        }
    }

    /**
     * Holds the popup weakly so the pending request does not keep it alive. Network and JSON
     * errors are logged and dropped; a null or unsuccessful response leaves the current
     * thresholds. applyConfig is called here on the background thread.
     */
    public static void fetchConfig(RelatedAnswerPopupWindow popupWindow) {
        WeakReference<RelatedAnswerPopupWindow> weakPopupWindow = new WeakReference<RelatedAnswerPopupWindow>(popupWindow);
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = UriUtil.buildUrl("/feedback/recommendAnswer/getConfigInfo");
                    String json = ModuleHelper.httpGet("", url, 2);
                    final RelatedConfigInfoBean configInfoBean = SingleGson.getGson().fromJson(json, RelatedConfigInfoBean.class);
                    RelatedAnswerPopupWindow popupWindow = weakPopupWindow.get();
                    if (popupWindow == null) {
                        return;
                    }
                    if (configInfoBean == null || !configInfoBean.isSuccess()) {
                        return;
                    }
                    popupWindow.applyConfig(configInfoBean.data);
                } catch (Exception e) {
                    Log.warning("RelatedAnswerPopupWindow", "Failed to request config info.", e);
                }
            }

        });
    }

    /**
     * Example: line height 40 px, 3 lines and padding 20 px give textHeight 120 + 40 = 160; in a
     * 300 px box that is -140, so the popup rises 140 px from the box's bottom edge to sit under
     * the last line. With 8 lines, 320 + 40 = 360 exceeds 300 and the offset is just 20.
     */
    private int calcVerticalOffset() {
        Paint.FontMetrics fm = this.inputEditText.getPaint().getFontMetrics();
        float lineHeight = Math.abs(fm.top) + Math.abs(fm.bottom);
        int topPadding = activity.getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_padding_top);
        //Gets bottom padding
        int bottomPadding = topPadding;
        //Get the total height of the text.
        int textHeight = (int) (lineHeight * this.inputEditText.getLineCount()) + topPadding + bottomPadding;
        //How far the text height exceeds the height of the input box
        int popupWindowHeight = textHeight - this.inputEditText.getHeight();
        //Drop below the box by the padding when the text fills it; otherwise move up to just below the last line
        int yoffset = popupWindowHeight >= 0 ? topPadding : popupWindowHeight;
        return yoffset;
    }

    private void initView() {
        // Inflated with no parent because the view becomes the popup's own content.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.popup_window_related_answer, null);
        ImageView closeImg = (ImageView) view.findViewById(R.id.iv_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelatedAnswerPopupWindow.this.dismiss();
                MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "close_related_answer");
            }
        });
        // Fires for every dismissal, close button or otherwise, reporting whether an answer was
        // clicked, the query and the current answers.
        this.setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss() {
                MiStatsSdkHelper.trackRelatedShow("feedback_edit_page", "related_answer", answerClicked, queryParam, answers);
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_related);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position past the end if the list changed after layout.
                if (answers.size() > position) {
                    RelatedAnswer answer = answers.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("frequent_question_name", answer.title);
                    // The answer body travels as JSON, and queryParam is the request params JSON
                    // stored by fetchRelatedAnswers.
                    bundle.putString("frequent_question_result", SingleGson.getGson().toJson(answer.answer));
                    bundle.putString("frequent_question_param", queryParam);
                    FeedbackNavigation.viewAnswerDetail(RelatedAnswerPopupWindow.this.activity, bundle, 6);
                    answerClicked = true;
                    MiStatsSdkHelper.trackClick("feedback_edit_page", "related_answer", answer.title);
                }
            }
        });
        this.setContentView(view);
        // Width is the screen's short side less a margin on each side, e.g. 1080 - 2 × 48 = 984
        // px.
        this.setWidth(ScreenUtil.getInstance().getShortSidePx() -
                2 * this.activity.getResources().getDimensionPixelSize(R.dimen.feedback_edit_content_margin));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Guards run in order: an activity that ActivityUtil reports as not alive, no bound input or
     * no answers all skip the show. If already showing, only the list is refreshed; the new
     * answers are not added to shownAnswers and answerClicked is not reset.
     */
    private void tryShow() {
        if (!ActivityUtil.isActivityAlive(this.activity)) {
            return;
        }
        if (this.inputEditText == null) {
            return;
        }
        if (this.answers.isEmpty()) {
            return;
        }
        if (this.isShowing()) {
            this.adapter.notifyDataSetChanged();
            return;
        }
        // Shifted left by the same dimension used for the text padding.
        int horizontalOffset = -this.activity.getResources().getDimensionPixelSize(R.dimen.feedback_edit_desc_padding_top);
        int verticalOffset = calcVerticalOffset();
        this.showAsDropDown(this.inputEditText, horizontalOffset, verticalOffset);
        this.answerClicked = false;
        this.lastInputTime = System.currentTimeMillis();
        // Records what was shown so later results filter these out.
        shownAnswers.addAll(answers);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAnswerClicked() {
        return answerClicked;
    }

    /**
     * Each call adds another watcher; a previously bound EditText keeps any watcher already added.
     */
    public void bindInput(EditText editText) {
        this.inputEditText = editText;
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit cancels a pending delayedTask, so the listener fires only after 3 s
                // with no further change.
                handler.removeCallbacks(delayedTask);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                long currentTime = System.currentTimeMillis();
                // 停顿n秒
                boolean isPaused = currentTime - lastInputTime > RelatedAnswerPopupWindow.this.intervalMillis;
                // With defaults, 12 chars and 11 s since lastInputTime post the task; 9 chars, or
                // 8 s, post nothing.
                if (isPaused && s != null && s.length() >= RelatedAnswerPopupWindow.this.minWords) {
                    handler.postDelayed(delayedTask, 3 * 1000L);
                }
            }
        });
    }

    /**
     * Params are built on the caller's thread, the POST and JSON parse run on the background
     * executor, and the result is applied on the UI thread only if the popup still exists.
     * Failures are logged and dropped, leaving the current answers.
     */
    public static void fetchRelatedAnswers(RelatedAnswerPopupWindow popupWindow, String text, String packageName, String category,
                                           String versionName, String thirdPartyPackageName, String thirdPartyVersionName) {
        WeakReference<RelatedAnswerPopupWindow> weakPopupWindow = new WeakReference<RelatedAnswerPopupWindow>(popupWindow);
        final Map<String, String> params = buildRequestParams(text, packageName, category, versionName, thirdPartyPackageName, thirdPartyVersionName);
        AndroidUtil.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = UriUtil.buildUrl("/feedback/recommendAnswer/getRecommendAnswer");
                    String json = FeedbackProtocolUtil.postRequest(BaseConstants.appContext, url, params, null,
                            false, false, false);
                    final RelatedAnswerBean relatedAnswerBean = SingleGson.getGson().fromJson(json, RelatedAnswerBean.class);
                    AndroidUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelatedAnswerPopupWindow popupWindow = weakPopupWindow.get();
                            if (popupWindow == null || relatedAnswerBean == null) {
                                Log.warning("RelatedAnswerPopupWindow", "Failed to request related answer and response is null.");
                                return;
                            }
                            if (!relatedAnswerBean.isSuccess()) {
                                Log.warning("RelatedAnswerPopupWindow", "Failed to request related answer and param=" + params.toString());
                                return;
                            }
                            // Stored before updateAnswers so a click or dismissal reports the
                            // exact params of this request.
                            popupWindow.setQueryParam(SingleGson.getGson().toJson(params));
                            popupWindow.updateAnswers(relatedAnswerBean.data);
                        }
                    });
                } catch (Exception e) {
                    Log.warning("RelatedAnswerPopupWindow", "Failed to request related answer.", e);
                }
            }
        });
    }

    /**
     * Null or empty inputs become empty strings, so all eleven keys are always present; the device
     * fields come from DebugUtil as they are.
     */
    public static Map<String, String> buildRequestParams(String text, String packageName, String category,
                                                         String versionName, String otherPackageName, String otherVersionName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", TextUtils.isEmpty(text) ? "" : text);
        params.put("packageName", TextUtils.isEmpty(packageName) ? "" : packageName);
        params.put("subType", TextUtils.isEmpty(category) ? "" : category);
        params.put("appVersionName", TextUtils.isEmpty(versionName) ? "" : versionName);
        params.put("thirdAppPackageName", TextUtils.isEmpty(otherPackageName) ? "" : otherPackageName);
        params.put("thirdAppVersionName", TextUtils.isEmpty(otherVersionName) ? "" : otherVersionName);
        params.put("model", DebugUtil.model);
        params.put("device", DebugUtil.device);
        params.put("deviceName", DebugUtil.deviceName);
        params.put("osVersion", DebugUtil.osVersion);
        params.put("miVersion", DebugUtil.miuiVersion);
        return params;
    }

    private void applyConfig(RelatedConfigInfoBean.ConfigInfo configInfo) {
        // Zero or negative values keep the current setting; intervalTime is in seconds, so 5
        // becomes 5000 ms.
        if (configInfo.intervalTime > 0) {
            this.intervalMillis = 1000L * configInfo.intervalTime;
        }
        if (configInfo.minWords > 0) {
            this.minWords = configInfo.minWords;
        }
    }

    private void setQueryParam(String param) {
        this.queryParam = param;
    }

    /**
     * Keeps only answers not in shownAnswers, judged by RelatedAnswer's equals: new [A, B, C] with
     * A shown gives [B, C]. When nothing new remains, the old list and popup state stay unchanged.
     */
    private void updateAnswers(List<RelatedAnswer> newAnswers) {
        if (newAnswers == null || newAnswers.isEmpty()) {
            return;
        }
        ArrayList<RelatedAnswer> filteredAnswerList = new ArrayList<RelatedAnswer>();
        for (RelatedAnswer answer : newAnswers) {
            if (shownAnswers.contains(answer)) {
                continue;
            }
            filteredAnswerList.add(answer);
        }
        if (filteredAnswerList.isEmpty()) {
            return;
        }
        this.answers.clear();
        this.answers.addAll(filteredAnswerList);
        tryShow();
    }

    /**
     * Only stored here and read back through isEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void cancelPending() {
        // Passing null removes every pending callback and message, including a posted delayedTask.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void setInputCompleteListener(OnInputCompleteListener onInputCompleteListener) {
        this.inputCompleteListener = onInputCompleteListener;
    }

}
