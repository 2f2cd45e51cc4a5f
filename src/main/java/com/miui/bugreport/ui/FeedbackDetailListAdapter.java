/*
 * Drives the feedback detail screen. Position 0 is a header built from the current FeedbackReport:
 * title, tracker key, feedback id and overall status. Every later position binds one
 * FeedbackStatusItem from the shared items list. updateReport is the entry point: it refills items
 * with the report's status entries plus one commit entry built from the report itself, then
 * rebinds everything. Every status row uses the same layout, so each bind helper resets the views
 * it may hide before showing anything, and recycled rows do not keep stale content.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.bugreport.R;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.miui.bugreport.provider.FeedbackDBConstants;
import com.miui.bugreport.service.FeedbackComposeService;
import com.miui.bugreport.util.ImageLoader;
import com.miui.bugreport.util.UiUtils;
import com.miui.bugreport.util.robot.LinkfyUtils;
import com.miui.bugreport.util.status.StatusInfoHelper;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.FeedbackStatusItem;
import com.xiaomi.miui.feedback.common.model.RelatedAnswer;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.submit.util.FileUtil;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;
import com.xiaomi.miui.feedback.ui.util.DateUtils;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.kefu.model.ForwardAnswer;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDetailListAdapter extends BaseAdapter<FeedbackStatusItem> {

    private static final String TAG = "FeedbackDetailListAdapter";

    /**
     * Status-type strings compared with getStatusType(): commit marks the row built from the
     * report itself, while status and stamp rows collapse to TYPE_STATUS_ITEM and hide the
     * description block.
     */
    private static final String TYPE_COMMIT = "commit";
    private static final String TYPE_STATUS = "status";
    private static final String TYPE_STAMP = "stamp";

    /**
     * View-type codes from getItemType; only TYPE_HEAD_TITLE maps to its own layout, the rest
     * share the status row layout and are bound the same way.
     */
    private static final int TYPE_HEAD_TITLE = 10;
    private static final int TYPE_STATUS_ITEM = 11;
    private static final int TYPE_WITHOUT_LOG_WITHOUT_IMAGE = 12;
    private static final int TYPE_WITHOUT_LOG = 13;
    private static final int TYPE_WITH_LOG_WITHOUT_IMAGE = 14;
    private static final int TYPE_WITH_LOG = 15;
    private static final int TYPE_PADDING = 16;

    /**
     * The report's tracker key is appended to this prefix both for the browser link and for the
     * text copied to the clipboard.
     */
    private static final String JIRA_BROWSE_URL = "http://jira.tracker.example/browse/";

    /**
     * Static, so all adapter instances share these sizes and each constructor call overwrites
     * them; loadPicture uses them as thumbnail and decode size.
     */
    private static int imageWidth = 0;
    private static int imageHeight = 0;

    Context context;

    /**
     * Starts as an empty report so the header can bind before updateReport supplies real data.
     */
    private FeedbackReport report = new FeedbackReport();

    /**
     * A commit row whose title equals this string gets the failed (blue) styling; it is static and
     * refreshed by each constructor call.
     */
    private static String commitFailedTitle;

    /**
     * Recomputed from the tracker key in updateReport and passed both to createInitStatusItem and
     * to the header's StatusInfoHelper.
     */
    private int sourceType = 1;
    String sourcePage;
    private int appTagMarginStart; // title marginStart 和 appTag 的 margin start

    /**
     * Reads the string and sizes from resources once; the static targets end up holding the values
     * read by the latest constructed adapter.
     */
    public FeedbackDetailListAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        commitFailedTitle = resources.getString(R.string.feedback_status_commit_failed_title);
        imageWidth = resources.getDimensionPixelSize(R.dimen.feedback_detail_image_width);
        imageHeight = resources.getDimensionPixelSize(R.dimen.feedback_detail_image_height);
        appTagMarginStart = resources.getDimensionPixelSize(R.dimen.feedback_app_tag_margin_start);
    }

    @Override
    protected int getDataCount() {
        // One extra slot for the header, so three items give four rows, and item i sits at
        // position i + 1.
        return items.size() + 1;
    }

    /**
     * Used as left and right padding for the header and for every status row, so a change needs
     * the full rebind requested here.
     */
    public void setAppTagMarginStart(int margin) {
        this.appTagMarginStart = margin;
        notifyDataSetChanged();
    }

    /**
     * Turns the report's own description, timestamp and attachments into a timeline row; its title
     * depends on whether the report id is still pending and on its submit status.
     */
    private static FeedbackStatusItem createInitStatusItem(FeedbackReport report, int sourceType) {
        boolean isPending = FeedbackComposeService.isPendingId(report.getID());
        FeedbackStatusItem item = new FeedbackStatusItem(sourceType);
        item.setStatusType(TYPE_COMMIT);
        item.setStatusTitle(FeedbackDBConstants.getStatusTitle(isPending, report.getSubmitStatus()));
        item.setStatusDesc(report.getDescription());
        item.setStatusUpdateTime(report.getTimeStamp());
        item.setImageList(getImagePaths(report));
        Log.info(TAG, "getInitFeedbackStatus type=" + item.getStatusType() + ",title="
                + item.getStatusTitle());
        return item;
    }


    @Override
    protected int getItemType(int position) {
        if (position == 0) {
            return TYPE_HEAD_TITLE;
        }

        // Positions 1 to items.size() - 1 read items.get(position - 1): status and stamp rows are
        // one type, other rows split by images and log path. With three items, positions 1 and 2
        // are classified here, while position 3, holding the appended commit row, reaches
        // TYPE_PADDING below and is still bound as a status row.
        if (position < items.size()) {
            FeedbackStatusItem item = items.get(position - 1);
            if (isStatusOrStamp(item.getStatusType())) {
                return TYPE_STATUS_ITEM;
            }
            // A null image list, which getImagePaths can return, counts as no images.
            if (item.getImageList() == null || item.getImageList().size() == 0) {
                if (TextUtils.isEmpty(item.getLogPath())) {
                    return TYPE_WITHOUT_LOG_WITHOUT_IMAGE;
                } else {
                    return TYPE_WITH_LOG_WITHOUT_IMAGE;
                }
            } else {
                if (TextUtils.isEmpty(item.getLogPath())) {
                    return TYPE_WITHOUT_LOG;
                } else {
                    return TYPE_WITH_LOG;
                }
            }
        }

        if (position == items.size()) {
        }
        return TYPE_PADDING;
    }

    /**
     * Prefers the local screenshot paths. Only when there are none does it parse the forum image
     * field as a JSON array of strings. Gson returns null for a null or empty string, so callers
     * must accept a null list.
     */
    private static List<String> getImagePaths(FeedbackReport report) {
        List<String> imageList = report.getScreenshotPathList();
        if (imageList == null || imageList.isEmpty()) {
            String forumImageUrlsStr = report.getForumImageUrls();
            Gson gson = SingleGson.getGson();
            imageList = gson.fromJson(forumImageUrlsStr,
                    new TypeToken<List<String>>() {
                    }.getType());
        }
        return imageList;
    }

    /**
     * Copies each related answer into a ForwardAction with its fields placed crosswise: type goes
     * into url, title into type, and the answer object, serialized to JSON, into title. A null or
     * empty input yields an empty list, not null.
     */
    private List<ForwardAnswer.ForwardAction> toForwardActions(List<RelatedAnswer> relatedAnswerList) {
        List<ForwardAnswer.ForwardAction> actions = new ArrayList<>();
        if (relatedAnswerList == null || relatedAnswerList.isEmpty()) {
            return actions;
        }
        for (RelatedAnswer answer : relatedAnswerList) {
            ForwardAnswer.ForwardAction action = new ForwardAnswer.ForwardAction();
            action.setUrl(answer.type);
            action.setType(answer.title);
            action.setTitle(SingleGson.getGson().toJson(answer.answer));
            actions.add(action);
        }
        return actions;
    }

    /**
     * The status entries keep their given order and the commit row goes last. After this call the
     * last item index holds that commit row, which bindStatusPoint relies on to hide the trailing
     * divider. sourceType must be set before createInitStatusItem reads it.
     */
    public void updateReport(FeedbackReport report, String sourcePage) {
        this.report = report;
        this.sourcePage = sourcePage;
        sourceType = FeedbackStatusItem.getSourceType(report.getJiraKey());
        items.clear();
        items.addAll(report.getStatusList());
        items.add(createInitStatusItem(report, sourceType));
        notifyDataSetChanged();
    }

    private boolean isStatusOrStamp(String type) {
        return TYPE_STATUS.equals(type) || TYPE_STAMP.equals(type);
    }

    @Override
    protected void bindItem(@NonNull final BaseViewHolder holder, final int position, int viewType) {
        // Every non-header type, TYPE_PADDING included, goes through the same status-row binder;
        // the header binds from the report field, not from items.
        switch (viewType) {
            case TYPE_HEAD_TITLE:
                bindTitle(holder);
                break;
            case TYPE_WITHOUT_LOG_WITHOUT_IMAGE:
            case TYPE_WITHOUT_LOG:
            case TYPE_WITH_LOG_WITHOUT_IMAGE:
            case TYPE_WITH_LOG:
            case TYPE_STATUS_ITEM:
            case TYPE_PADDING:
                bindItem(position, holder);
                break;
        }
    }

    private void bindTitle(BaseViewHolder holder) {
        holder.itemView.setPadding(appTagMarginStart,
                context.getResources().getDimensionPixelSize(R.dimen.feedback_detail_title_margin_top),
                appTagMarginStart, 0);
        holder.setText2(R.id.feedback_title, report.getForumTitle());
        // With no tracker key, the key and its copy button are both hidden. An async key shows
        // placeholder text and gets no click handlers.
        if (TextUtils.isEmpty(report.getJiraKey())) {
            holder.setVisibility2(R.id.feedback_jira_key, View.GONE);
            holder.setVisibility2(R.id.jira_copy, View.GONE);
        } else {
            holder.setVisibility2(R.id.feedback_jira_key, View.VISIBLE);
            if (Utils.isJiraAsync(report.getJiraKey())) {
                holder.setText2(R.id.feedback_jira_key, context.getString(R.string.feedback_jira_key,
                        context.getString(R.string.feedback_jira_key_place_holder)));
            } else {
                holder.setVisibility2(R.id.jira_copy, View.VISIBLE);
                // The anchor's empty href only gives the text link styling; the click listener
                // below does the navigation.
                holder.setText2(R.id.feedback_jira_key,
                        Html.fromHtml("<a href=\"\">"
                                + context.getString(R.string.feedback_jira_key,
                                report.getJiraKey()) + "</a>"));
                holder.setOnClickListener2(R.id.feedback_jira_key, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launches the browse URL only when the network is available; otherwise it
                        // shows a toast.
                        if (NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
                            Uri uri = Uri.parse(JIRA_BROWSE_URL + report.getJiraKey());
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            ToastUtil.showToastById(R.string.toast_network_unavailable);
                        }
                    }
                });

                holder.setOnClickListener2(R.id.jira_copy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtils.copyToClipboard(context,
                                JIRA_BROWSE_URL + report.getJiraKey());
                        ToastUtil.showToast(context.getResources()
                                .getString(R.string.feedback_detail_copy_toast));
                    }
                });
            }
        }

        final long feedbackId = report.getFeedbackId();
        holder.setText2(R.id.feedback_id, context.getString(R.string.feedback_detail_feedback_id,
                feedbackId));
        holder.setOnClickListener2(R.id.feedback_copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.copyToClipboard(context, feedbackId + "");
                ToastUtil.showToast(context.getResources()
                        .getString(R.string.feedback_detail_copy_toast));
            }
        });

        final String stamp = report.getLastStamp();
        StatusInfoHelper infoHelper = StatusInfoHelper.create(sourceType, stamp);
        boolean isPending = FeedbackComposeService.isPendingId(report.getID());
        // Order of precedence: a failed submit shows its error message; with no stamp, the
        // pending/submit title is shown; otherwise the stamp-derived text is shown.
        if (FeedbackDBConstants.isFailedStatus(isPending, report.getSubmitStatus())) {
            holder.setText2(R.id.feedback_status, FeedbackDBConstants.getErrorMessage(isPending,
                    report.getSubmitStatus()));
        } else if (TextUtils.isEmpty(stamp)) {
            holder.setText2(R.id.feedback_status, FeedbackDBConstants.getStatusTitle(isPending,
                    report.getSubmitStatus()));
        } else {
            holder.setText2(R.id.feedback_status, infoHelper.getDisplayStatus());
        }
    }

    private void bindItem(final int position, BaseViewHolder holder) {
        FeedbackStatusItem item = items.get(position - 1);
        bindStatusItem(item, holder, position - 1, item.getImageList(), item.getLogPath());
    }

    private void bindStatusItem(FeedbackStatusItem item, BaseViewHolder holder, int position,
                                List<String> imageList, String logPath) {
        // Only a commit row whose title equals the failed-commit string counts as failed, which
        // turns its dot and texts blue.
        boolean isCommitFailed = TextUtils.equals(item.getStatusType(), TYPE_COMMIT)
                && TextUtils.equals(item.getStatusTitle(), commitFailedTitle);
        holder.itemView.setPadding(appTagMarginStart, 0, appTagMarginStart, 0);
        bindStatusPoint(item, holder, isCommitFailed, position);
        // Must run before bindScreenshots, which reads back the description set here and appends
        // video names; in the other order the names would be overwritten.
        bindStatusDetails(item, holder);
        bindUploadStatus(item, holder);
        bindScreenshots(holder, imageList);
        bindLogPath(holder, logPath);
    }

    //处理log文件的展示
    private void bindLogPath(BaseViewHolder holder, String logPath) {
        // Hidden first so that a recycled row without a log does not keep the previous row's icon
        // and file name.
        holder.setVisibility2(R.id.log_icon, View.GONE);
        holder.setVisibility2(R.id.log_name, View.GONE);

        if (TextUtils.isEmpty(logPath)) {
            return;
        } else {
            Log.info(TAG, "logPath: " + logPath);
        }

        holder.setVisibility2(R.id.log_icon, View.VISIBLE);
        holder.setVisibility2(R.id.log_name, View.VISIBLE);
        holder.setText2(R.id.log_name, FileUtil.getFileNameFromPath(logPath));
    }

    //显示截屏的图片，只展示3张图片，视频文件名追加到描述文字后
    private void bindScreenshots(BaseViewHolder holder, List<String> imageList) {
        // The layout has three thumbnail slots, and all are hidden first so that recycled rows
        // start blank.
        ImageView[] screenshots = new ImageView[3];
        screenshots[0] = (ImageView) holder.getView(R.id.screenshot_image1);
        screenshots[1] = (ImageView) holder.getView(R.id.screenshot_image2);
        screenshots[2] = (ImageView) holder.getView(R.id.screenshot_image3);
        for (ImageView i : screenshots) {
            i.setVisibility(View.GONE);
        }
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        StringBuilder videos = new StringBuilder();
        int index = 0;

        // Videos never take a slot; only their names are collected. Other paths fill the slots in
        // order, and any beyond the third are skipped. Example: a.jpg, b.mp4, c.png, d.jpg, e.jpg
        // fill the slots with a, c and d, drop e, and add b.mp4 on a new line, provided
        // FileUtil.isVideoFile accepts that name.
        for (String path : imageList) {
            String fileName = FileUtil.getFileNameFromPath(path);
            if (FileUtil.isVideoFile(fileName)) {
                videos.append("\n");
                videos.append(fileName);
                continue;
            }
            if (index >= screenshots.length) {
                continue;
            }
            screenshots[index].setVisibility(View.VISIBLE);
            loadPicture(screenshots[index], path);
            screenshots[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FeedbackBigImageActivity.class);
                    intent.putExtra("path", path);
                    context.startActivity(intent);
                }
            });
            index++;
        }

        // Appends the collected video names, each on its own line, to the description text already
        // set by bindStatusDetails.
        String content = ((TextView) holder.getView(R.id.feedback_status_desc)).getText()
                .toString() + videos.toString();
        holder.setText2(R.id.feedback_status_desc, content);
    }

    //处理文字内容的展示
    private void bindStatusDetails(FeedbackStatusItem item, BaseViewHolder holder) {
        // Title and message both come from StatusInfoHelper, and the message depends on
        // sourcePage. A non-empty message is linkified and made clickable through
        // LinkMovementMethod.
        StatusInfoHelper helper = StatusInfoHelper.createFromItem(item);
        holder.setText2(R.id.feedback_status_title, helper.getDisplayStatus());
        holder.setText2(R.id.feedback_status_time, DateUtils.formatDateTime(item.getStatusUpdateTime()));

        final String statusDesc = helper.getDisplayMessage(sourcePage);
        if (TextUtils.isEmpty(statusDesc)) {
            holder.setVisibility2(R.id.feedback_status_desc, View.GONE);
        } else {
            TextView textView = ((TextView) holder.getView(R.id.feedback_status_desc));
            LinkfyUtils.LinkifyExtra linkifyExtra = new LinkfyUtils.LinkifyExtra(textView, context);
            textView.setText(linkifyExtra.buildLinkedText(statusDesc));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
            textView.setVisibility(View.VISIBLE);
        }

        // The related answers are rebuilt into the row's container on every bind; when there are
        // none, the heading and the container are hidden.
        if (item.getRelatedAnswerList() != null && !item.getRelatedAnswerList().isEmpty()) {
            LinearLayout container = (LinearLayout) holder.getView(R.id.related_answer_container);
            RelatedQuestionContainer relatedQuestionContainer = new RelatedQuestionContainer
                    (context, LayoutInflater.from(context), container, 4);
            relatedQuestionContainer.addActions(toForwardActions(item.getRelatedAnswerList()));
            relatedQuestionContainer.refresh();
            holder.setVisibility2(R.id.tv_related_answer, View.VISIBLE);
            holder.setVisibility2(R.id.related_answer_container, View.VISIBLE);
        } else {
            holder.setVisibility2(R.id.tv_related_answer, View.GONE);
            holder.setVisibility2(R.id.related_answer_container, View.GONE);
        }

        // Status and stamp rows hide the whole description block; commit rows and other rows show
        // it.
        if (TYPE_STATUS.equals(item.getStatusType()) || TYPE_STAMP.equals(item.getStatusType())) {
            holder.setVisibility2(R.id.feedback_desc_layout, View.GONE);
        } else {
            holder.setVisibility2(R.id.feedback_desc_layout, View.VISIBLE);
        }
    }

    //处理上传状态的展示
    private void bindUploadStatus(final FeedbackStatusItem item, BaseViewHolder holder) {
        // A submit state of 2 shows the retry control, 1 shows the uploading indicator, and any
        // other value hides both.
        if (item.getSubmitStat() == 2) {
            holder.setVisibility2(R.id.feedback_uploading, View.GONE);
            holder.setVisibility2(R.id.feedback_retry_upload, View.VISIBLE);
        } else if (item.getSubmitStat() == 1) {
            holder.setVisibility2(R.id.feedback_uploading, View.VISIBLE);
            holder.setVisibility2(R.id.feedback_retry_upload, View.GONE);
        } else {
            holder.setVisibility2(R.id.feedback_uploading, View.GONE);
            holder.setVisibility2(R.id.feedback_retry_upload, View.GONE);
        }

        // Set on every bind whatever the visibility; it resubmits through FeedbackDetailHandler
        // with the adapter's current report and this row's item.
        holder.setOnClickListener2(R.id.feedback_retry_upload, new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackDetailHandler.executeReply(context, report, item);
            }
        });
    }

    // status type 对应的小圆球
    private void bindStatusPoint(FeedbackStatusItem item, BaseViewHolder holder, boolean isFailed, int position) {
        // position here is already the item index; the last item, which is the commit row after
        // updateReport, has no bottom divider.
        boolean isDividerHideNeeded = false;
        if (position == items.size() - 1) {
            isDividerHideNeeded = true;
        }

        StatusInfoHelper helper = StatusInfoHelper.createFromItem(item);
        // && binds tighter than ||, so a failed commit row is blue even when the helper is null;
        // otherwise resolved or developer-reply rows are blue and the rest use grey tones.
        if (helper != null && (helper.isResolved() || helper.isDeveloperReply())
                || isFailed) {
            holder.setImageResource2(R.id.feedback_status_point, R.drawable.feedback_detail_item_point_blue);
            holder.setTextColor2(R.id.feedback_status_title,
                    context.getResources().getColor(R.color.feedback_detail_default_blue));
            holder.setTextColor2(R.id.feedback_status_desc,
                    context.getResources().getColor(R.color.feedback_detail_default_blue));

        } else {
            holder.setImageResource2(R.id.feedback_status_point, R.drawable.feedback_detail_item_point_normal);
            holder.setTextColor2(R.id.feedback_status_title,
                    context.getResources().getColor(R.color.fifty_percent_black));
            holder.setTextColor2(R.id.feedback_status_desc,
                    context.getResources().getColor(R.color.ninety_percent_black));
        }

        if (isDividerHideNeeded) {
            holder.setVisibility2(R.id.left_bottom_split, View.GONE);
        } else {
            holder.setVisibility2(R.id.left_bottom_split, View.VISIBLE);
        }
    }

    private void loadPicture(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.info(TAG, "loadPicture: none");
            return;
        }
        String img = url;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            img = "file://" + url;
        } else {
            img = ImageLoader.buildThumbnailUrl(url, imageWidth, imageHeight);
        }
        // The placeholder shows while loading and the error drawable on failure, and both decode
        // at the same fixed size.
        new ImageLoader().setPlaceholderResId(R.drawable.default_product_pic_big)
                .setErrorResId(R.drawable.default_pic_small_inverse)
                .setWidth(imageWidth)
                .setHeight(imageHeight)
                .setUrl(img)
                .setImageView(imageView)
                .load(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Only the header has its own layout; every other type, and any unknown type through
        // default, shares the status row layout.
        switch (viewType) {
            case TYPE_HEAD_TITLE:
                return R.layout.feedback_title_layout;
            case TYPE_WITH_LOG_WITHOUT_IMAGE:
            case TYPE_WITHOUT_LOG_WITHOUT_IMAGE:
            case TYPE_WITH_LOG:
            case TYPE_WITHOUT_LOG:
            case TYPE_STATUS_ITEM:
                return R.layout.feedback_status_item_layout;
            case TYPE_PADDING:
            default:
                return R.layout.feedback_status_item_layout;
        }
    }
}
