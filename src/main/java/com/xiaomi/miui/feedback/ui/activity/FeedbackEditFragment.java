/*
 * Builds a feedback report from an editable form and hands it to the base fragment's callback. The
 * form covers the description, screenshots, bug or suggestion type, module or app, third-party
 * app, app tag, reproductivity, occurrence time, contact and log options. onCreateView inflates
 * the layout once and calls initFromArguments, which wires the views, reads the arguments, starts
 * background loads, restores a draft stored under draftKey and picks up a shared image. Background
 * tasks and activity results update serverCustomInfo, and refreshFormState plus the other
 * visibility helpers then show or hide the optional rows. Submit runs a WorkFlow of workers in a
 * fixed order, and each worker lets the flow go on only by calling onComplete. onPause either
 * saves or clears the draft, depending on shouldSaveDraft.
 */
package com.xiaomi.miui.feedback.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.bugreport.commonbase.utils.NetworkUtil;
import com.xiaomi.miui.feedback.common.model.FeedbackMinorInfo;
import com.xiaomi.miui.feedback.common.model.FeedbackReport;
import com.xiaomi.miui.feedback.common.model.LogItem;
import com.xiaomi.miui.feedback.sdk.BaseConstants;
import com.xiaomi.miui.feedback.sdk.fds.FDSUtil;
import com.xiaomi.miui.feedback.sdk.reflect.ReflectClass;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.sdk.util.RegionUtil;
import com.xiaomi.miui.feedback.sdk.util.SingleGson;
import com.xiaomi.miui.feedback.ui.FeedbackNavigation;
import com.xiaomi.miui.feedback.ui.R;
import com.xiaomi.miui.feedback.ui.model.FullLogInfo;
import com.xiaomi.miui.feedback.ui.model.ServerCustomInfo;
import com.xiaomi.miui.feedback.ui.privacy.LogAuthorizationUtil;
import com.xiaomi.miui.feedback.ui.stat.MiStatsAssistor;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;
import com.xiaomi.miui.feedback.ui.stat.StopWatch;
import com.xiaomi.miui.feedback.ui.util.AboutPhoneUtils;
import com.xiaomi.miui.feedback.ui.util.ActivityUtil;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogConstants;
import com.xiaomi.miui.feedback.ui.util.CatchFullLogHelper;
import com.xiaomi.miui.feedback.ui.util.FeedbackDataDraftUtil;
import com.xiaomi.miui.feedback.ui.util.ModuleHelper;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;
import com.xiaomi.miui.feedback.ui.util.SettingAdapteUtil;
import com.xiaomi.miui.feedback.ui.util.SharedPreferencesUtil;
import com.xiaomi.miui.feedback.ui.util.SoftInputUtil;
import com.xiaomi.miui.feedback.ui.util.ToastUtil;
import com.xiaomi.miui.feedback.ui.util.Utils;
import com.xiaomi.miui.feedback.ui.util.WeakAsyncTask;
import com.xiaomi.miui.feedback.ui.util.workflow.WorkFlow;
import com.xiaomi.miui.feedback.ui.util.workflow.Worker;
import com.xiaomi.miui.feedback.ui.widget.ChooseAppTagContainer;
import com.xiaomi.miui.feedback.ui.widget.ChooseModuleContainer;
import com.xiaomi.miui.feedback.ui.widget.ChooseOccurTimeContainer;
import com.xiaomi.miui.feedback.ui.widget.FeedbackReportViewContainer;
import com.xiaomi.miui.feedback.ui.widget.HintContainer;
import com.xiaomi.miui.feedback.ui.widget.RelatedAnswerPopupWindow;
import com.xiaomi.miui.feedback.ui.widget.ReproductivityContainer;
import com.xiaomi.miui.feedback.ui.widget.ScreenshotContainerLayout;
import com.xiaomi.miui.feedback.ui.widget.ThirdPackageNameContainer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackEditFragment extends FeedbackBaseFragment implements View.OnClickListener {

    private static final String TAG = "FeedbackEditFragment";

    /**
     * Draft key used for general feedback. When a package name is passed in, draftKey becomes that
     * package name, so each app keeps a separate draft next to the general one.
     */
    private static final String DEFAULT_DRAFT_KEY = "feedbackDraftKeyV2";

    /**
     * Cap used by saveContactHistory. When three contacts are already stored, adding a new one
     * pushes out the oldest.
     */
    private static final int MAX_HISTORY_CONTACT_SIZE = 3;

    /**
     * Default-preferences key under which the contact history is stored as a JSON array of
     * strings, newest first.
     */
    private static final String HISTORY_CONTACT_INFO_KEY = "pref_history_contact_info";

    /**
     * Log type given to log items built from a full log path, both in initExtraFullLog and after a
     * running full log capture is stopped in showStopFullLogDialog.
     */
    private static final int LOG_TYPE_APP_EXTERNAL = 995995;

    /**
     * Values stored as the report's problem class. isValidProblemClass accepts any positive value,
     * so 0 means that no type has been picked yet.
     */
    private static final int PROBLEM_CLASS_BUG = 1;
    private static final int PROBLEM_CLASS_SUGGESTION = 2;

    /**
     * Request codes matched in onActivityResult. Of these, only PACKAGE_REQUEST_CODE and
     * THIRD_PACKAGE_REQUEST_CODE are passed from this class when it opens a page.
     */
    private static final int PHOTO_REQUEST_CODE = 1;
    private static final int PACKAGE_REQUEST_CODE = 2;
    private static final int THIRD_PACKAGE_REQUEST_CODE = 3;
    private static final int RELATED_ANSWER_REQUEST_CODE = 6;
    private static final int APP_TAG_REQUEST_CODE = 7;

    private ChooseAppTagContainer appTagContainer;
    private ChooseOccurTimeContainer occurTimeContainer;
    private ChooseModuleContainer moduleContainer;

    /**
     * Contact field whose drop-down offers the history loaded by loadContactHistory.
     */
    private AutoCompleteTextView contactInfoEdit;

    /**
     * Whether to upload logs
     */
    private CheckBox uploadLogCheckBox;
    /**
     * Modem log box, enabled only while the upload log box is checked; the listener set in
     * initSubmitViews keeps it in step.
     */
    private CheckBox modemLogCheckBox;
    private RadioButton suggestionRadio;
    private RadioButton problemRadio;
    private View rootView;
    private View uploadLogLayout;
    private View modemLogLayout;
    private Button submitButton;
    private View editLayout;
    private View feedbackTypeLayout;

    private HintContainer submitHintContainer;
    private ThirdPackageNameContainer thirdPackageContainer;
    private ReproductivityContainer reproductivityContainer;

    private EditText customInfoEdit;
    /**
     * Report being edited. The module choice, the server id, the subtype and the problem class are
     * written here as the user picks them. resetForm replaces it with a new instance, and
     * fillReport builds the submitted report from it.
     */
    private FeedbackReport report;
    private FeedbackReportViewContainer reportViewContainer;
    /**
     * Stays null unless BaseConstants.bugReportInstalled is true, which is why the submit worker
     * and onDestroy check it for null.
     */
    private RelatedAnswerPopupWindow relatedAnswerPopup;
    private String draftKey = DEFAULT_DRAFT_KEY;

    /**
     * When non-empty, this text replaces the default description hint, and selectFeedbackType then
     * leaves the hint alone.
     */
    private String hintInfo;
    /**
     * Save the label information
     */
    private String appTagInfo;

    /**
     * Whether to save the draft when leaving the page
     */
    private boolean shouldSaveDraft = true;
    /**
     * account exception
     */
    private boolean isAccountException;
    /**
     * devId
     */
    private String pDevId;
    /**
     * Other information
     */
    private String customInfo;
    /**
     * Whether this is general feedback, i.e. no app was passed in
     */
    private boolean isGeneralFeedback = true;
    /**
     * Whether to enable jumping full log
     */
    private boolean needJumpFullLog = true;
    /**
     * Whether you can grab logs
     */
    private boolean canUploadLog = true;
    /**
     * Custom info from the server
     */
    private ServerCustomInfo serverCustomInfo = new ServerCustomInfo();
    /**
     * Page stay time
     */
    private StopWatch editTimer = new StopWatch();
    /**
     * Time spent choosing a module
     */
    private StopWatch submitTimer = new StopWatch();
    /**
     * Which application is the source from
     */
    private String originPackage;

    /**
     * Finds the log, custom info, submit, type, tag, time and reproductivity controls and sends
     * their clicks to onClick. It must run before initDescriptionView and initProblemTypeFromArgs,
     * because both use uploadLogLayout and the radio buttons.
     */
    private void initSubmitViews(View rootView) {
        // 1. Log upload
        uploadLogLayout = rootView.findViewById(R.id.select_upload_log_layout);
        uploadLogLayout.setOnClickListener(this);
        uploadLogCheckBox = (CheckBox) rootView.findViewById(R.id.select_upload_log_button);

        // 2. Custom info
        customInfoEdit = (EditText) rootView.findViewById(R.id.custom_info_layout);

        modemLogLayout = rootView.findViewById(R.id.select_modem_log_layout);
        modemLogLayout.setOnClickListener(this);
        modemLogCheckBox = (CheckBox) rootView.findViewById(R.id.select_modem_log_button);
        // The modem row follows the upload box. Unchecking upload disables both the modem row and
        // its box, and both content descriptions are switched so screen readers announce the
        // current state.
        uploadLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modemLogLayout.setEnabled(isChecked);
                modemLogCheckBox.setEnabled(isChecked);
                uploadLogLayout.setContentDescription(
                        isChecked ?
                                getResources().getString(R.string.feedback_select_upload_log_select_desc) :
                                getResources().getString(R.string.feedback_select_upload_log_not_select_desc));
                modemLogLayout.setContentDescription(isChecked ?
                        getResources().getString(R.string.feedback_select_modem_log_select_desc) :
                        getResources().getString(R.string.feedback_select_modem_log_not_select_desc));
            }
        });
        // Only hideHint is called on this container, from onDestroy, apart from the layout params
        // set in applyResponsiveLayout.
        submitHintContainer = (HintContainer) rootView.findViewById(R.id.feedback_submit_hint_layout);
        // 3. Submit button
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // 4. Choose the feedback type
        suggestionRadio = (RadioButton) rootView.findViewById(R.id.select_suggestion_button);
        problemRadio = (RadioButton) rootView.findViewById(R.id.select_problem_button);
        feedbackTypeLayout = rootView.findViewById(R.id.select_feedback_type_layout);
        suggestionRadio.setOnClickListener(this);
        problemRadio.setOnClickListener(this);

        // 5. App tag
        appTagContainer = (ChooseAppTagContainer) rootView.findViewById(R.id.choose_app_tag_container);
        appTagContainer.setOnClickListener(this);
        // 6. Occurrence time
        occurTimeContainer = (ChooseOccurTimeContainer) rootView.findViewById(R.id.choose_occur_time_container);
        occurTimeContainer.setOnClickListener(this);

        // 7. Reproductivity
        reproductivityContainer = (ReproductivityContainer) rootView.findViewById(R.id.layout_reproductivity);
        reproductivityContainer.setOnClickListener(this);
    }

    /**
     * The adapter gets the history once, when the view is built. A contact saved by a submit on
     * this page therefore shows up only after the fragment is created again.
     */
    private void initContactInfo(View rootView) {
        contactInfoEdit = (AutoCompleteTextView) rootView.findViewById(R.id.contact_info);
        contactInfoEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Show the history after one character
        contactInfoEdit.setThreshold(1);
        contactInfoEdit.setDropDownBackgroundResource(R.drawable.contact_popup_window_bg);
        // Set the data source
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(),
                R.layout.item_contact_popup_window, R.id.tv_contact, loadContactHistory());
        contactInfoEdit.setAdapter(adapter);
        contactInfoEdit.setOnClickListener(this);
        // Showing the drop-down on focus lists the saved contacts before anything is typed.
        // Otherwise the one-character threshold would hide them until the first key.
        contactInfoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    contactInfoEdit.showDropDown();
                }
            }
        });
    }

    private void initEditLayout(View rootView) {
        editLayout = rootView.findViewById(R.id.edit_layout);
        // Any touch on the edit area hides the keyboard. Returning false lets the touch pass on,
        // so taps still reach the child views.
        editLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SoftInputUtil.hideSoftInput(getActivity(), editLayout);
                return false;
            }
        });
    }

    /**
     * Called only for general feedback. When an app is passed in, moduleContainer and
     * thirdPackageContainer stay null, and that is why isModuleVisible, isThirdPackageVisible and
     * the restore code check them first.
     */
    private void initModuleViews(View rootView) {
        // Select a module
        moduleContainer = (ChooseModuleContainer) rootView.findViewById(R.id.layout_feedback_choose_module);
        // Making the module row visible makes isModuleVisible true, so the validation worker then
        // requires a module.
        moduleContainer.setVisibility(View.VISIBLE);
        moduleContainer.setOnClickListener(this);

        // Third party apps
        thirdPackageContainer = (ThirdPackageNameContainer) rootView.findViewById(R.id.layout_third_package_name);
        thirdPackageContainer.setOnClickListener(this);
    }

    /**
     * An empty or missing value is ignored, so the field keeps its text. For general feedback,
     * restoreDraft runs later and may replace this value with the contact saved in the draft.
     */
    private void restoreContactInfo(Bundle bundle) {
        String contactInfo = bundle.getString("contactInfo");
        if (!TextUtils.isEmpty(contactInfo)) {
            contactInfoEdit.setText(contactInfo);
        }
    }

    /**
     * Adds an external log item only when a path was passed and its canonical form passes
     * CatchFullLogHelper.isTracePath. The check is therefore made on the resolved path; for
     * example, "/a/b/../c" is checked as "/a/c".
     */
    private void initExtraFullLog(Bundle bundle) {
        String fullLogPath = bundle.getString("extra_full_log_path");
        if (TextUtils.isEmpty(fullLogPath)) {
            return;
        }
        try {
            fullLogPath = new File(fullLogPath).getCanonicalPath();
            if (CatchFullLogHelper.isTracePath(fullLogPath)) {
                // Previous full log file names passed in are attached to the item. A missing list
                // leaves the item's preFileList as it was created.
                ArrayList<String> preFileList = bundle.getStringArrayList("extra_prev_full_log_files");
                LogItem logItem = new LogItem(LOG_TYPE_APP_EXTERNAL, fullLogPath);
                if (preFileList != null) {
                    logItem.preFileList.addAll(preFileList);
                }
                report.addLogItem(logItem);
            }
        } catch (IOException e) {
            Log.warning(TAG, "initExtraFullLogFiles", e);
        }

    }

    /**
     * Keeps the first non-empty source, tried in this order: the sender recorded in the bundle,
     * read through reflection; the host of the activity referrer; the "packageName" argument; and
     * finally this app's own package name. The result is sent to stats here, stored in the
     * report's minor info, and compared by the submit worker.
     */
    private void initOriginFrom(Bundle bundle) {

        // Sender recorded in the bundle
        originPackage = ReflectClass.invokeForType(bundle, String.class, "getSender", null, new Object[0]);
        // Referrer of the activity
        if (TextUtils.isEmpty(originPackage) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Uri uri = getActivity().getReferrer();
            if (uri != null) {
                // The package name is taken from the host of the referrer URI.
                originPackage = uri.getHost();
            }
        }
        // Package name passed in
        if (TextUtils.isEmpty(originPackage)) {
            originPackage = bundle.getString("packageName");
        }
        // Fall back to the own package
        if (TextUtils.isEmpty(originPackage)) {
            originPackage = getActivity().getPackageName();
        }
        MiStatsSdkHelper.trackSource("feedback_edit_page", "activity_name", originPackage);

    }

    /**
     * By default the type row is shown and a bug is selected. If the row is hidden, validation
     * skips the type check. For example, extra_category = 2 selects a suggestion and hides the
     * upload log row.
     */
    private void initProblemTypeFromArgs(Bundle bundle) {
        boolean showProblemClass = bundle.getBoolean("extra_show_problem_class", true);
        feedbackTypeLayout.setVisibility(showProblemClass ? View.VISIBLE : View.GONE);

        int category = bundle.getInt("extra_category", PROBLEM_CLASS_BUG);
        selectFeedbackType(category);

    }

    private void initFromArguments(Bundle savedInstanceState, Bundle arguments, View rootView) {
        // Every setup starts from an empty report. Draft values and server data are layered on top
        // of it later in this method and by the background task.
        report = new FeedbackReport();
        // A missing bundle is replaced by an empty one, so the getters below return their defaults
        // instead of failing on null.
        if (arguments == null) {
            arguments = new Bundle();
        }
        initSubmitViews(rootView);
        // When false, checkFullLogJump never offers the full log page on this screen.
        needJumpFullLog = arguments.getBoolean("extra_need_jump_full_log", true);

        // An app was passed in
        if (!TextUtils.isEmpty(arguments.getString("packageName"))) {
            // A package name makes this app-specific feedback. The module is then fixed, and the
            // general-feedback parts of the draft are neither saved nor restored.
            isGeneralFeedback = false;
            String appTitle = arguments.getString("appTitle");
            String packageName = arguments.getString("packageName");
            String subType = arguments.getString("extra_subtype");
            isAccountException = arguments.getBoolean("extra_is_account_exception", false);
            pDevId = arguments.getString("pdevId");
            customInfo = arguments.getString("customInfo");
            canUploadLog = arguments.getBoolean("isUploadLog", true);
            hintInfo = arguments.getString("hintInfo");


            // The server id starts at 0. LoadServerCustomInfoTask sets it later if it finds a
            // matching entry.
            fillAppInfo(packageName, subType, 0, appTitle);

            // Load the server custom info of this app
            addAsyncTask(new LoadServerCustomInfoTask(this)).execute(new Void[0]);

            // Save the draft
            draftKey = TextUtils.isEmpty(packageName) ? DEFAULT_DRAFT_KEY : packageName;
        } else {
            // For general feedback the task only calls ModuleHelper.getSystemApps in the
            // background and ignores the result.
            addAsyncTask(new LoadSystemAppTask(this)).execute(new Void[0]);

            // General feedback: let the user choose a module
            initModuleViews(rootView);
        }
        // Feedback description
        initDescriptionView(arguments, rootView);

        // Initial feedback type
        initProblemTypeFromArgs(arguments);
        // Complete log mode jump in
        initExtraFullLog(arguments);

        // Contact info passed in
        restoreContactInfo(arguments);
        // Where the feedback comes from
        initOriginFrom(arguments);

        // Recover drafts
        restoreDraft();

        // Handle a shared image
        handleShareIntent(savedInstanceState, arguments);

        // Check the log authorization
        LogAuthorizationUtil.checkAuthorizationIfExpired();

        // The page timer starts here. The submit worker sets its end time and reports the elapsed
        // time.
        editTimer.setStartTime(System.currentTimeMillis());
    }

    /**
     * Does nothing when the fragment is recreated from saved state, so a shared image is not added
     * a second time. The stream URI comes from the arguments, while the action and MIME type are
     * read from the activity's intent.
     */
    private void handleShareIntent(Bundle savedInstanceState, Bundle arguments) {
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        Uri uri = arguments.getParcelable(Intent.EXTRA_STREAM);
        if (uri != null && Utils.isShareIntent(intent.getAction(), intent.getType())) {
            updateScreenshot(uri);
        }
    }

    /**
     * Sets up the edit area, hint, description, upload log row, contact field and related answers.
     * The description comes from the extra_desc argument if one is given, otherwise from the new
     * report. restoreDraft, which runs later, may still replace it with drafted text.
     */
    private void initDescriptionView(Bundle arguments, View rootView) {
        // Edit area
        initEditLayout(rootView);
        reportViewContainer = (FeedbackReportViewContainer) rootView.findViewById(R.id.reportview_container_layout);
        if (!TextUtils.isEmpty(hintInfo)) {
            reportViewContainer.setDescriptionHint(hintInfo);
        } else {
            // The default hint string is formatted with 1, 2 and 3 as its arguments.
            reportViewContainer.setDescriptionHint(getString(R.string.feedback_description_hint, 1, 2, 3));
        }
        // Description passed in
        String extraDesc = arguments.getString("extra_desc");
        if (!TextUtils.isEmpty(extraDesc)) {
            reportViewContainer.setDescriptionText(extraDesc);
            // Puts the cursor after the passed text so typing continues at the end.
            reportViewContainer.setDescriptionSelection(extraDesc.length());
        } else {
            reportViewContainer.setDescriptionText(report.getDescription());
        }

        // Log upload is only offered for bug reports
        uploadLogLayout.setVisibility((report.getProblemClass() != PROBLEM_CLASS_BUG || !canUploadLog) ? View.GONE : View.VISIBLE);
        // Contact info
        initContactInfo(rootView);
        // Related answers
        setupRelatedAnswer();
    }

    /**
     * Fills the app info of the report from the given package
     *
     * @param packageName Package name
     * @param subType     Sub type of the module
     * @param problemType Server id of the app
     * @param appTitle    The application name
     */
    private void fillAppInfo(String packageName, String subType, int problemType, String appTitle) {
        // The report fields are written before the package lookup, so they are kept even when the
        // package is not installed; only the version fields then stay unchanged. The title is
        // taken from the installed app label only when no title was given.
        try {
            report.setPackageName(packageName);
            report.setSubType(subType);
            report.setAppServerId(problemType);
            report.setAppTitle(appTitle);
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            report.setAppVersionName(packageInfo.versionName);
            report.setAppVersionCode(packageInfo.versionCode);
            if (TextUtils.isEmpty(report.getAppTitle())) {
                report.setAppTitle(packageInfo.applicationInfo.loadLabel(packageManager).toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The warning is logged for an empty name or a name outside one fixed prefix. A
            // missing package with that prefix is skipped without a log entry.
            if (TextUtils.isEmpty(packageName)
                    || !packageName.startsWith("com.miui.device.")) {
                Log.warning(TAG, "", e);

            }
        }
    }

    /**
     * The reproductivity row is shown only when the server info asks for occurrence frequency and
     * a bug is selected.
     */
    private void updateFrequencyVisibility() {
        if (reproductivityContainer != null) {
            reproductivityContainer.setVisibility(serverCustomInfo.needOccurFrequency && isProblemSelected() ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * The custom info field shows the hint from the server. It is visible only for bugs when
     * serverCustomInfo.isShowCustomInfo() is true, and fillMinorInfo and validation use it only
     * while it is visible.
     */
    private void updateCustomInfoVisibility() {
        if (isProblemSelected() && serverCustomInfo.isShowCustomInfo()) {
            customInfoEdit.setHint(serverCustomInfo.hint);
            customInfoEdit.setVisibility(View.VISIBLE);
        } else {
            customInfoEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the form into one draft editor and applies it once, asynchronously. Hidden rows and
     * empty values are not written. It returns early until the description container exists,
     * because every path below reads from it.
     */
    private void saveDraft() {
        if (reportViewContainer == null) {
            return;
        }
        String desc = reportViewContainer.getDescriptionText();

        // Save the description
        SharedPreferences.Editor editor = FeedbackDataDraftUtil.getDraftEditor(getActivity());
        // The draft title is always written as null; only the description is kept.
        FeedbackDataDraftUtil.putTileAndDesc(editor, draftKey, null, desc);

        // The type, the module and the contact are saved only for general feedback. restoreDraft
        // reads them back under the same condition.
        if (isGeneralFeedback) {
            // Save the problem category
            if (isValidProblemClass(report.getProblemClass())) {
                FeedbackDataDraftUtil.putProblemClass(editor, draftKey, report.getProblemClass());
            }
            // Save the selected module
            if (!TextUtils.isEmpty(report.getPackageName()) || !TextUtils.isEmpty(moduleContainer.getItemText().toString())) {
                FeedbackDataDraftUtil.putModuleInfo(editor, draftKey,
                        report.getPackageName(), moduleContainer.getItemText().toString(),
                        report.getSubType(), report.getAppServerId(),
                        SingleGson.getGson().toJson(serverCustomInfo));
            }
            // Save the contact
            if (contactInfoEdit != null && !TextUtils.isEmpty(contactInfoEdit.getText().toString())) {
                FeedbackDataDraftUtil.putContactInfo(editor, draftKey, contactInfoEdit.getText().toString());
            }
        }

        // Save the package name of the third party
        if (isThirdPackageVisible()) {
            FeedbackDataDraftUtil.putThirdPackageName(editor, draftKey, thirdPackageContainer.getItemText().toString().trim());
        }

        // Save the app tag
        if (!TextUtils.isEmpty(appTagInfo)) {
            FeedbackDataDraftUtil.putAppTagInfo(editor, draftKey, appTagInfo);
            FeedbackDataDraftUtil.putAppTagName(editor, draftKey, appTagContainer.getItemText().toString().trim());
        }

        // Save the reproductivity
        if (isReproductivityVisible()) {
            FeedbackDataDraftUtil.putReproductivityIndex(editor, draftKey, reproductivityContainer.getReproductivityIndex());
        }

        // Save the occurrence time
        if (occurTimeContainer.isTimeVisible()) {
            FeedbackDataDraftUtil.putOccurrenceTime(editor, draftKey, occurTimeContainer.getOccurTimeStamp());
        }

        // Save the screenshot paths, format: path1#path2#path3
        List<File> screenshotFiles = reportViewContainer.getScreenshotFiles();
        // Joins the absolute paths with "#". For example, /a/1.png and /b/2.png become
        // "/a/1.png#/b/2.png". With no screenshots an empty string is written, and restoreDraft
        // treats that as no screenshots.
        String screenshotPath = "";
        int size = screenshotFiles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                screenshotPath += screenshotFiles.get(i).getAbsolutePath();
                if (i < size - 1) {
                    screenshotPath += "#";
                }
            }
        }
        FeedbackDataDraftUtil.putScreenshotPath(editor, draftKey, screenshotPath);
        // apply writes in the background; nothing here waits for the write to finish.
        editor.apply();
    }

    /**
     * Runs from initFromArguments after the views and the arguments are set up. It reads each
     * field back under the same conditions saveDraft used to write it, so draft values override
     * the arguments.
     */
    private void restoreDraft() {
        // Restore the description
        String desc = FeedbackDataDraftUtil.getDesc(getActivity(), draftKey);
        if (!TextUtils.isEmpty(desc)) {
            reportViewContainer.setDescriptionText(desc);
            reportViewContainer.setDescriptionSelection(desc.length());
        }

        // Restore module information
        if (isGeneralFeedback) {
            String packageName = FeedbackDataDraftUtil.getModulePackageName(getActivity(), draftKey);
            int problemType = FeedbackDataDraftUtil.getProblemType(getActivity(), draftKey);
            String appTitle = FeedbackDataDraftUtil.getModuleAppTitle(getActivity(), draftKey);
            String subType = FeedbackDataDraftUtil.getModuleSubtype(getActivity(), draftKey);
            ServerCustomInfo serverCustomInfo = FeedbackDataDraftUtil.getServerCustomInfo(getActivity(), draftKey);
            // A module is restored only when both its package and its title were saved. It then
            // goes through fillAppInfo and the same visibility updates as a fresh module choice.
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appTitle)) {
                moduleContainer.setItemText(appTitle);
                fillAppInfo(packageName, subType, problemType, appTitle);
                updateThirdPackageVisibility(packageName);
                updateOccurTimeVisibility();
                this.serverCustomInfo.updateCustomInfo(serverCustomInfo);
                refreshFormState();
            }

            // Restore the problem category
            int problemClass = FeedbackDataDraftUtil.getProblemClass(getActivity(), draftKey);
            if (isValidProblemClass(problemClass)) {
                selectFeedbackType(problemClass);
            }

            // Restore the contact
            String contactInfo = FeedbackDataDraftUtil.getContactInfo(getActivity(), draftKey);
            if (contactInfoEdit != null && !TextUtils.isEmpty(contactInfo)) {
                contactInfoEdit.setText(contactInfo);
            }
        }

        // Restore the third-party package name
        if (isThirdPackageVisible()) {
            String thirdPackageName = FeedbackDataDraftUtil.getThirdPackageName(getActivity(), draftKey);
            if (!TextUtils.isEmpty(thirdPackageName)) {
                thirdPackageContainer.setItemText(thirdPackageName);
            }
        }

        // Restore the app tag
        appTagInfo = FeedbackDataDraftUtil.getAppTagInfo(getActivity(), draftKey);
        if (!TextUtils.isEmpty(appTagInfo)) {
            String appTagName = FeedbackDataDraftUtil.getAppTagName(getActivity(), draftKey);
            appTagContainer.setAppTagText(appTagName);
            appTagContainer.updateVisibility(isProblemSelected(), report.getProblemTypeId());
        }

        // Restore the reproductivity
        if (isReproductivityVisible()) {
            int reproductivityIndex = FeedbackDataDraftUtil.getReproductivityIndex(getActivity(), draftKey);
            // A negative index means that no reproductivity was saved. Otherwise the index selects
            // the label shown in the row.
            if (reproductivityIndex > -1) {
                String reproductivityStr = reproductivityContainer.getReproductivityLabels()[reproductivityIndex];
                reproductivityContainer.setItemText(reproductivityStr);
            }
        }

        // Restore the occurrence time
        if (occurTimeContainer.isTimeVisible()) {
            long occurrenceTime = FeedbackDataDraftUtil.getOccurrenceTime(getActivity(), draftKey);
            // A stored time of 0 means that no occurrence time was chosen.
            if (occurrenceTime != 0) {
                occurTimeContainer.setOccurTimeText(occurrenceTime);
            }
        }

        // Restore the screenshots
        ArrayList<File> screenshotFiles = null;
        String screenshotPath = FeedbackDataDraftUtil.getScreenshotPath(getActivity(), draftKey);
        if (!TextUtils.isEmpty(screenshotPath)) {
            screenshotFiles = new ArrayList<>();
            String[] screenshotPaths = screenshotPath.split("#");
            for (String path : screenshotPaths) {
                File file = new File(path);
                if (file.exists()) {
                    screenshotFiles.add(file);
                }
            }
        }

        if (screenshotFiles == null || screenshotFiles.isEmpty()) {
            reportViewContainer.pickScreenshots(getActivity());
        } else {
            reportViewContainer.showScreenshots(getActivity(), screenshotFiles);
        }
    }

    /**
     * Falls back to "[]" when nothing is stored, which gives an empty list. Gson builds an
     * ArrayList for a List type, so saveContactHistory can edit the result in place.
     */
    private List<String> loadContactHistory() {
        final String DEFAULT_CONTACT_HISTORY = "[]";
        Gson gson = SingleGson.getGson();
        String json = SharedPreferencesUtil.getDefaultString(getActivity(), HISTORY_CONTACT_INFO_KEY, DEFAULT_CONTACT_HISTORY);
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> history = gson.fromJson(json, type);
        return history;
    }

    /**
     * Puts the trimmed contact at the front without duplicates and keeps at most three entries.
     * For example, [b, a, c] with contact a becomes [a, b, c], and [x, y, z] with w becomes [w, x,
     * y]. An empty contact leaves the history unchanged.
     */
    private void saveContactHistory() {
        String contact = contactInfoEdit != null ? contactInfoEdit.getText().toString().trim() : null;
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        // Load the history
        List<String> historyContact = loadContactHistory();
        // Remove the duplicate
        historyContact.remove(contact);
        // Put the latest first
        historyContact.add(0, contact);
        // Keep only the latest entries
        if (historyContact.size() > MAX_HISTORY_CONTACT_SIZE) {
            historyContact = historyContact.subList(0, MAX_HISTORY_CONTACT_SIZE);
        }
        // Persistence
        String json = SingleGson.getGson().toJson(historyContact);
        SharedPreferencesUtil.putDefaultString(getActivity(), HISTORY_CONTACT_INFO_KEY, json);
    }

    /**
     * Reached from hasUnsavedContent. The cancel button has no listener, so it only closes the
     * dialog and the page stays open.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.discard_draft_dialog_title);
        builder.setMessage(getString(R.string.discard_draft_dialog_content));
        // Discarding marks the draft as not to be saved, so onPause() clears it instead of writing it
        // again when the page is left.
        builder.setPositiveButton(R.string.discard_draft_dialog_button_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The draft flag is false
                shouldSaveDraft = false;
                // Clear the screenshots
                reportViewContainer.resetScreenshots();
                // Clear the draft
                SharedPreferences.Editor editor = FeedbackDataDraftUtil.getDraftEditor(getActivity());
                FeedbackDataDraftUtil.clearDraft(editor, draftKey);
                editor.apply();
                // Exit the page
                getActivity().finish();

                // Stats are sent after finish() using the values still held by the fragment.
                MiStatsSdkHelper.trackClickProblem("feedback_edit_page", "confirm_discard_draft",
                        getProblemTypeValue(), report.getDescription().length(),
                        getModulePackageName(), getReproductivityText(), getOccurTimeElapsed());
            }
        });
        builder.setNegativeButton(R.string.discard_draft_dialog_button_cancel, null);
        builder.create().show();
        MiStatsSdkHelper.trackShowSimple("feedback_edit_page", "discard_draft_dialog");
    }

    /**
     * Builds the submitted report as a new FeedbackReport made from report, adds the screenshot
     * paths, the minor info, the account id, the title, the description and the server log items,
     * and passes it to the callback.
     */
    private void fillReport() {
        // Fill the third-party app info
        if (isThirdPackageVisible()) {
            // The third-party app fields are written into the minor info of the report being
            // edited, before the copy below is made from it.
            thirdPackageContainer.setThirdAppInfo(report.getMinorInfos());
        }

        List<File> screenshotFiles = reportViewContainer.getScreenshotFiles();
        int size = screenshotFiles.size();
        List<String> screenshotPaths = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String screenshotPath = screenshotFiles.get(i).getAbsolutePath();
            screenshotPaths.add(screenshotPath);
        }
        FeedbackReport originReport = new FeedbackReport(report);
        originReport.setScreenshotPathList(screenshotPaths);

        fillMinorInfo(originReport);
        // The account name is parsed as a number. Any failure, such as a missing account or a
        // non-numeric name, leaves 0, and a uuid is set only for positive ids.
        long userId = 0;
        try {
            userId = Long.parseLong(AccountUtil.getAccount(getActivity()).name);
        } catch (Exception e) {
            Log.warning(TAG, "exception when get current xiaomi account name", e);
        }
        if (userId > 0) {
            originReport.setUuid(userId);
        }
        // Forum title rule: text before a newline at index 1 to 30, otherwise the first 30
        // characters plus an ellipsis. For example, "Crash\nmore" gives "Crash", 40 characters
        // with no newline give 30 characters plus "…", and 12 characters give all 12. A newline at
        // index 0 or after index 30 falls through to the cut-off branch.
        String description = reportViewContainer.getDescriptionText();
        String forumTitle = "";
        int newLineIndex = description.indexOf("\n");
        if (newLineIndex > 0 && newLineIndex <= 30) {
            forumTitle = description.substring(0, newLineIndex);
        } else {
            int maxSize = description.length();
            boolean shouldCutoff = false;
            if (description.length() > 30) {
                maxSize = 30;
                shouldCutoff = true;
            }
            forumTitle = description.substring(0, maxSize) + (shouldCutoff ? "\u2026" : "");
        }
        originReport.setForumTitle(forumTitle);
        originReport.setDescription(description);
        originReport.addLogItemList(serverCustomInfo.logList);
        // The report is submitted only when getCallback() returns non-null.
        if (getCallback() != null) {
            getCallback().onReportSubmitted(originReport);
        }
    }

    /**
     * Label for stats: "unselect" when neither radio button is checked, otherwise "suggestion" or
     * "bug".
     */
    private String getProblemTypeValue() {
        if (!suggestionRadio.isChecked() && !problemRadio.isChecked()) {
            return "unselect";
        }
        return suggestionRadio.isChecked() ? "suggestion" : "bug";
    }

    /**
     * Reports "unselect" when there is no module row or its text is empty.
     */
    private String getModulePackageName() {
        return moduleContainer == null || TextUtils.isEmpty(moduleContainer.getItemText()) ? "unselect" : report.getPackageName();
    }

    private String getReproductivityText() {
        return reproductivityContainer == null || TextUtils.isEmpty(reproductivityContainer.getItemText()) ? "unselect" : reproductivityContainer.getItemText().toString();
    }

    /**
     * Milliseconds from the chosen occurrence time to now, or 0 when no time is set.
     */
    private long getOccurTimeElapsed() {
        if (occurTimeContainer != null && occurTimeContainer.getOccurTimeStamp() != 0) {
            return System.currentTimeMillis() - occurTimeContainer.getOccurTimeStamp();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing unless BaseConstants.bugReportInstalled is true. The popup watches the
     * description field, and when input completes it asks for related answers using the text, the
     * module, the version and the third-party app details of the report.
     */
    private void setupRelatedAnswer() {
        if (!BaseConstants.bugReportInstalled) return;
        relatedAnswerPopup = new RelatedAnswerPopupWindow(getActivity());
        relatedAnswerPopup.bindInput(reportViewContainer.getDescriptionEditText());

        // Fetch the related answer config
        RelatedAnswerPopupWindow.fetchConfig(relatedAnswerPopup);

        relatedAnswerPopup.setInputCompleteListener(new RelatedAnswerPopupWindow.OnInputCompleteListener() {
            @Override
            public void onInputComplete() {
                RelatedAnswerPopupWindow.fetchRelatedAnswers(relatedAnswerPopup,
                        reportViewContainer.getDescriptionText(),
                        report.getPackageName(), report.getSubType(),
                        report.getAppVersionName(),
                        report.getMinorInfos().getThirdAppPackageName(),
                        report.getMinorInfos().getThirdAppVersionName());
            }
        });
    }

    /**
     * Returns false when the radio button does not exist.
     */
    private boolean isProblemSelected() {
        return problemRadio != null ? problemRadio.isChecked() : false;
    }

    private boolean isModuleVisible() {
        return moduleContainer != null && moduleContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isFeedbackTypeVisible() {
        return feedbackTypeLayout != null && feedbackTypeLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isReproductivityVisible() {
        return reproductivityContainer != null && reproductivityContainer.getVisibility() == View.VISIBLE;
    }

    private boolean isCustomInfoVisible() {
        return customInfoEdit != null && customInfoEdit.getVisibility() == View.VISIBLE;
    }

    private boolean isThirdPackageVisible() {
        return thirdPackageContainer != null && thirdPackageContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Any positive problem class counts as chosen.
     */
    private boolean isValidProblemClass(int problemClass) {
        return problemClass > 0;
    }

    /**
     * Holds the fragment through WeakAsyncTask's targetRef. It stops if the fragment has been
     * collected or its activity is no longer alive, and it passes the application context to
     * ModuleHelper.
     */
    private static class LoadSystemAppTask extends WeakAsyncTask<Void, Void, Void, FeedbackEditFragment> {

        private LoadSystemAppTask(FeedbackEditFragment target) {
            super(target);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FeedbackEditFragment target = targetRef.get();
            if (target == null) {
                return null;
            }

            Activity activity = target.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return null;
            }
            final Context context = activity.getApplicationContext();
            ModuleHelper.getSystemApps(context);
            return null;
        }
    }

    /**
     * Logs are uploaded only when all of these hold: the report is a bug, the arguments allow log
     * upload, and the upload box exists and is checked.
     */
    private boolean shouldUploadLog() {
        return report.getProblemClass() == PROBLEM_CLASS_BUG && canUploadLog
                && uploadLogCheckBox != null && uploadLogCheckBox.isChecked();
    }

    /**
     * Clears the draft and returns the widgets to empty, so the page can take a new report without
     * closing. Both type buttons are unchecked and the upload row is hidden, so the user must pick
     * a type again before validation passes.
     */
    private void resetForm() {
        SharedPreferences.Editor editor = FeedbackDataDraftUtil.getDraftEditor(getActivity());
        FeedbackDataDraftUtil.clearDraft(editor, draftKey);
        editor.apply();
        report = new FeedbackReport();
        if (problemRadio != null) {
            problemRadio.setChecked(false);
        }
        if (suggestionRadio != null) {
            suggestionRadio.setChecked(false);
        }
        if (uploadLogLayout != null) {
            uploadLogLayout.setVisibility(View.GONE);
        }
        if (uploadLogCheckBox != null) {
            uploadLogCheckBox.setChecked(false);
        }
        if (reportViewContainer != null) {
            reportViewContainer.setDescriptionText("");
            reportViewContainer.clearScreenshots();
        }
        if (moduleContainer != null) {
            moduleContainer.setItemText("");
        }
        if (thirdPackageContainer != null) {
            thirdPackageContainer.setVisibility(View.GONE);
            thirdPackageContainer.setItemText("");
        }
        if (reproductivityContainer != null) {
            reproductivityContainer.setVisibility(View.GONE);
            reproductivityContainer.setItemText("");
        }
        if (occurTimeContainer != null) {
            occurTimeContainer.setOccurTimeText(0L);
        }
        if (contactInfoEdit != null) {
            contactInfoEdit.setText("");
        }
        if (appTagContainer != null) {
            appTagContainer.setAppTagText("");
        }
    }

    /**
     * Loads the server custom info of the app that was passed in
     */
    private static class LoadServerCustomInfoTask extends WeakAsyncTask<Void, Void, ServerCustomInfo, FeedbackEditFragment> {

        public LoadServerCustomInfoTask(FeedbackEditFragment target) {
            super(target);
        }

        /**
         * Looks for the system app entry whose package equals the report's and whose subtype
         * matches. On a match it sets the report's server id and parses that entry's customInfo
         * JSON. It returns null when the fragment or its activity is gone, when there is no list,
         * when nothing matches, or on a JSON error.
         */
        @Override
        protected ServerCustomInfo doInBackground(Void... voids) {
            FeedbackEditFragment target = targetRef.get();
            if (target == null) {
                return null;
            }

            Activity activity = target.getActivity();
            if (!ActivityUtil.isActivityAlive(activity)) {
                return null;
            }

            FeedbackReport report = target.report;

            final Context context = activity.getApplicationContext();
            JSONArray jsonArray = ModuleHelper.getSystemApps(context);
            // The app tag list is requested from the server here; its result is not used in this
            // method.
            ModuleHelper.getSystemAppTagsFromServer(context);
            if (jsonArray == null) {
                return null;
            }

            try {
                int len = jsonArray.length();
                for (int index = 0; index < len; ++index) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    String subType = object.getString("subType");
                    String packageName = object.getString("packageName");
                    // Subtypes match when both are empty or when TextUtils.equals is true. For
                    // example, a null report subtype and an entry subtype of "" match only through
                    // the first clause, because TextUtils.equals(null, "") is false.
                    if (packageName.equals(report.getPackageName()) && ((TextUtils.isEmpty(report.getSubType()) && TextUtils.isEmpty(subType))
                            || TextUtils.equals(report.getSubType(), subType))) {
                        report.setAppServerId(object.getInt("problemType"));
                        String customInfo = object.optString("customInfo");
                        return SingleGson.getGson().fromJson(customInfo, ServerCustomInfo.class);
                    }
                }
            } catch (JSONException e) {
                Log.warning(TAG, "", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FeedbackEditFragment fragment, ServerCustomInfo customInfo) {
            // Checks that the activity is still alive before it touches any views, because the
            // fragment may have been detached while the task ran.
            if (!ActivityUtil.isActivityAlive(fragment.getActivity())) {
                return;
            }
            fragment.serverCustomInfo.updateCustomInfo(customInfo);
            fragment.refreshFormState();
            fragment.appTagContainer.updateVisibility(fragment.isProblemSelected(), fragment.report.getProblemTypeId());
        }
    }

    /**
     * Drops the search text when the app title already contains it. For example, the title "Camera
     * Pro" with the search "Camera" gives null, while "Gallery" is kept.
     */
    private String dedupeTitle(String appTitle, String searchText) {
        boolean shouldOmit = !TextUtils.isEmpty(appTitle) && !TextUtils.isEmpty(searchText) && appTitle.contains(searchText);
        return shouldOmit ? null : searchText;
    }

    private void updateThirdPackageVisibility(String packageName) {
        if (thirdPackageContainer == null) {
            return;
        }
        // ModuleHelper decides which module packages need a third-party app to be named.
        boolean show = ModuleHelper.isDeviceThirdpartyPackage(packageName);
        thirdPackageContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateOccurTimeVisibility() {
        if (occurTimeContainer == null) {
            return;
        }
        // The occurrence time row is shown only when the server info asks for a time and a bug is
        // selected.
        boolean show = serverCustomInfo.needOccurTime && isProblemSelected();
        occurTimeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the discard dialog when there is unsaved content
     *
     * @return whether the dialog was shown
     */
    public boolean hasUnsavedContent() {
        if (reportViewContainer == null) {
            return false;
        }
        // A description or any screenshot counts as a draft. For general feedback, a chosen
        // module, a title or a valid type also counts. The method returns true only when it has
        // opened the discard dialog.
        boolean hasDraft = !reportViewContainer.isDescriptionEmpty()
                || reportViewContainer.getScreenshotFilesSize() != 0
                || (isGeneralFeedback &&
                (!TextUtils.isEmpty(report.getPackageName()) || !TextUtils.isEmpty(report.getAppTitle())
                        || isValidProblemClass(report.getProblemClass())));
        if (hasDraft) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    private void updateScreenshot(Uri uri) {
        Log.debug(TAG, "updateScreenshotAsync, uri = " + uri);
        // The screenshot is added from its URI, with null passed as the first argument.
        reportViewContainer.addScreenshot(null, uri);
    }

    private void refreshAppTag() {
        // A pending full log dialog takes priority. When checkFullLogJump shows one, the tag page
        // is not opened.
        if (checkFullLogJump()) {
            return;
        }
        // The tag page opens only for bugs whose module has tags under the report's problem type
        // id.
        if (!isProblemSelected() || !ModuleHelper.hasAppTags(getActivity(), report.getProblemTypeId())) {
            return;
        }
        appTagContainer.openAppTagPage(getActivity(), reportViewContainer.getDescriptionText().trim(), report.getProblemTypeId());
    }

    private boolean checkFullLogJump() {
        // Returns false without a dialog when the jump is turned off, when the report is not a
        // bug, or when BaseConstants.bugReportInstalled is false.
        if (!needJumpFullLog || !isProblemSelected() || !BaseConstants.bugReportInstalled) {
            return false;
        }
        // Offer the full log page when a log item needs a full log
        for (LogItem logItem : serverCustomInfo.logList) {
            if (logItem.needCatchFullLog()) {
                showJumpFullLogDialog(logItem);
                return true;
            }
        }
        return false;
    }

    private void showJumpFullLogDialog(final LogItem logItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.jump_full_log_dialog_title);
        builder.setMessage(getString(R.string.jump_full_log_dialog_content));
        builder.setPositiveButton(R.string.jump_full_log_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                // The log type is passed as a string under the secret code key, and the edit page
                // then finishes.
                bundle.putString("extra_secret_code", String.valueOf(logItem.logType));
                FeedbackNavigation.viewFullLog(getActivity(), bundle);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.jump_full_log_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining turns the offer off for the rest of this page's life.
                needJumpFullLog = false;
            }
        });
        builder.show();
    }

    /**
     * Checks the form in order, and the first failure shows its toast and stops the flow, because
     * onComplete is not called. Only when all checks pass and checkDescriptionRange, given the
     * minimum-count message and 15, returns true does the flow move on.
     */
    private Worker createValidateWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {
                if (isFeedbackTypeVisible() && !isValidProblemClass(report.getProblemClass())) {
                    ToastUtil.showToastById(R.string.toast_problem_class_required);
                } else if (reportViewContainer.isDescriptionEmpty()) {
                    ToastUtil.showToastById(R.string.toast_description_required);
                } else if (isModuleVisible() && moduleContainer.isItemEmpty()) {
                    ToastUtil.showToastById(R.string.toast_module_required);
                } else if (isThirdPackageVisible() && thirdPackageContainer.isItemEmpty()) {
                    ToastUtil.showToastById(R.string.toast_third_packagename_required);
                } else if (isReproductivityVisible() && reproductivityContainer.isItemEmpty()) {
                    ToastUtil.showToastById(R.string.feedback_title_reproductivity);
                } else if (appTagContainer.isTagEmpty()) {
                    ToastUtil.showToastById(R.string.toast_app_tag_required);
                } else if (occurTimeContainer.isTimeEmpty()) {
                    ToastUtil.showToastById(R.string.feedback_title_occurrence_time);
                } else if (isCustomInfoVisible() && TextUtils.isEmpty(customInfoEdit.getText())) {
                    ToastUtil.showToast(serverCustomInfo.toast);
                } else if (reportViewContainer.checkDescriptionRange(R.string.toast_min_description_count, 15)) {
                    callback.onComplete();
                }
            }
        };
    }

    private Worker createUploadLogWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {
                // Prompts only when the upload row is shown and unchecked. Either button continues
                // the flow; confirming ticks the box first, which changes what shouldUploadLog
                // returns for later workers.
                if (uploadLogLayout.getVisibility() == View.VISIBLE && !uploadLogCheckBox.isChecked()) {
                    showUploadLogDialog(callback);
                } else {
                    callback.onComplete();
                }
            }
        };
    }

    private void showUploadLogDialog(Worker.WorkCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.suggest_upload_log_dialog_title);
        builder.setMessage(R.string.suggest_upload_log_dialog_content);
        builder.setNegativeButton(R.string.suggest_upload_log_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete();
                    }
                });
        builder.setPositiveButton(R.string.suggest_upload_log_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadLogCheckBox.setChecked(true);
                        callback.onComplete();
                    }
                });
        builder.show();
    }

    private Worker createOriginalPhotoWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {

                // Asks for a photo when the server log list needs an original photo and no
                // screenshot is attached.
                if (ServerCustomInfo.needOriginPhoto(serverCustomInfo.logList)
                        && reportViewContainer.getScreenshotFiles().isEmpty()
                ) {
                    showAddPhotoDialog(callback);
                } else {
                    callback.onComplete();
                }
            }
        };
    }

    private Worker createMobileDataWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {
                boolean notNotifyWhenMobileData = SharedPreferencesUtil.getDefaultBoolean(getActivity(), "pref_not_show_mobile_data_note_when_log_upload", false);
                // The dialog is skipped when the user turned the note off, when no log will be
                // uploaded, or when the device is not on mobile data.
                if (notNotifyWhenMobileData || !shouldUploadLog() || !NetworkUtil.isMobileDataConnected(getActivity())) {
                    callback.onComplete();
                } else {
                    showMobileDataDialog(callback);
                }
            }
        };
    }

    private void showMobileDataDialog(final Worker.WorkCallback callback) {
        // Both buttons store the dialog's "don't show again" check state and whether uploads over
        // mobile data are allowed, and then continue. The choice is only written to preferences
        // here; the submit still goes ahead either way.
        DialogInterface.OnClickListener allowUpload = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesUtil.putDefaultBoolean(getActivity(), "pref_not_show_mobile_data_note_when_log_upload", ((AlertDialog) dialog).isChecked());
                SharedPreferencesUtil.putDefaultBoolean(getActivity(), "pref_can_upload_log_when_mobile_data", true);
                callback.onComplete();
            }
        };
        DialogInterface.OnClickListener closeUpload = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesUtil.putDefaultBoolean(getActivity(), "pref_not_show_mobile_data_note_when_log_upload", ((AlertDialog) dialog).isChecked());
                SharedPreferencesUtil.putDefaultBoolean(getActivity(), "pref_can_upload_log_when_mobile_data", false);
                callback.onComplete();
            }
        };
        Utils.showMobileDataDialog(getActivity(), 0L, true, false,
                allowUpload, closeUpload, null, null);
    }

    private Worker createFullLogWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {
                // Asks to stop a full log capture only when the upload box is shown and checked
                // and CatchFullLogHelper reports a current full log.
                if (uploadLogLayout.getVisibility() == View.VISIBLE && uploadLogCheckBox.isChecked()) {
                    FullLogInfo fullLog = CatchFullLogHelper.getCurrentFullLog(getActivity());
                    if (fullLog != null) {
                        showStopFullLogDialog(callback, fullLog);
                    } else {
                        callback.onComplete();
                    }
                } else {
                    callback.onComplete();
                }
            }
        };

    }

    private void showStopFullLogDialog(Worker.WorkCallback callback, FullLogInfo fullLog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.stop_full_log_dialog_title);
        builder.setMessage(R.string.stop_full_log_dialog_content);
        builder.setNegativeButton(R.string.stop_full_log_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete();
                    }
                });
        builder.setPositiveButton(R.string.stop_full_log_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stops the capture and attaches its log path as an external
                        // log item, together with the known item names. Cancelling submits without
                        // attaching it.
                        stopFullLogCatch(fullLog);
                        LogItem logItem = new LogItem(LOG_TYPE_APP_EXTERNAL, fullLog.getLogPath());
                        logItem.preFileList.addAll(CatchFullLogConstants.itemNames);
                        report.addLogItem(logItem);
                        callback.onComplete();
                    }
                });
        builder.show();
    }

    /**
     * Marks the log as no longer being captured, sends the stop command with its secret code, and
     * clears the stored current log. It then calls Utils.waitFor with 10 before the flow goes on.
     */
    private void stopFullLogCatch(FullLogInfo currentFullLog) {
        currentFullLog.setIsCatching(false);
        CatchFullLogHelper.sendSecretCode(getActivity(), currentFullLog.getSecretCode(), "stop");
        CatchFullLogHelper.saveCurrentFullLog(getActivity(), null);
        Utils.waitFor(getActivity(), 10L);
    }

    private void showAddPhotoDialog(final Worker.WorkCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.submit_dialog_title);
        builder.setMessage(R.string.catch_full_log_add_photo_dialog_content);
        builder.setNegativeButton(R.string.catch_full_log_submit_directly, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onComplete();
            }
        });
        builder.setPositiveButton(R.string.catch_full_log_add_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening the picker does not call onComplete, so this submit run stops here and
                // the user must press submit again.
                Utils.pickImages(getActivity(), ScreenshotContainerLayout.maxScreenshots);
            }
        });
        builder.show();
    }

    private Worker createSubmitWorker() {
        return new Worker() {
            @Override
            public void execute(WorkCallback callback) {
                // This is the last worker. fillReport passes the report to the callback before the
                // history, the stats and the navigation steps run.
                fillReport();
                saveContactHistory();
                editTimer.setEndTime(System.currentTimeMillis());
                MiStatsAssistor.reportSubmitSuccess(submitTimer.getTotalTime(),
                        editTimer.computeElapsed(), relatedAnswerPopup != null && relatedAnswerPopup.isAnswerClicked(),
                        relatedAnswerPopup != null && relatedAnswerPopup.isEnabled());
                FeedbackNavigation.viewFeedbackList(getActivity());
                // Set to false before the page is left, so onPause clears the draft instead of
                // saving the submitted form again.
                shouldSaveDraft = false;
                ToastUtil.showToastById(R.string.feedback_submitting);
                // The form is reset and stays open only when BaseConstants.bugReportInstalled is
                // true, the region is international, and the page was opened from one fixed
                // package. In every other case the activity finishes.
                if (BaseConstants.bugReportInstalled && RegionUtil.isInternational()
                        && "com.miui.bugreport".equals(originPackage)) {
                    resetForm();
                } else {
                    getActivity().finish();
                }
                callback.onComplete();
            }
        };
    }

    private Worker createLoginCheckWorker() {
        return new Worker() {

            @Override
            public void execute(WorkCallback callback) {

                MiStatsSdkHelper.trackLoginState("feedback_edit_page",
                        "submit", AccountUtil.isLoggedIn(getActivity()));

                // Login is skipped when an account exception was passed in and the report's module
                // is one fixed package.
                if (isAccountException && "com.xiaomi.account".equals(report.getPackageName())) {
                    Log.debug(TAG, "account exception");
                    callback.onComplete();
                } else {
                    AccountUtil.checkLogin(getActivity(), new AccountUtil.AccountCallback() {
                        @Override
                        public void onStatusChanged(String status) {
                            // The flow continues only on the "login" status. Any other status, and
                            // the verification callback, leave this submit run stopped.
                            if ("login".equals(status)) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onVerificationRequired(String status, Intent intent) {

                        }
                    });
                }
            }
        };
    }

    private Worker createLogAuthWorker() {
        return new Worker() {

            @Override
            public void execute(WorkCallback callback) {
                // The authorization dialog is shown only when LogAuthorizationUtil says the
                // current upload choice needs it. Only confirming continues the flow.
                if (LogAuthorizationUtil.needsAuthorization(shouldUploadLog())) {
                    LogAuthorizationUtil.showAuthorizationDialog(getActivity(), new LogAuthorizationUtil.LogAuthorizationDialogCallback() {
                        @Override
                        public void onConfirmed() {
                            callback.onComplete();
                        }
                    });
                } else {
                    callback.onComplete();
                }
            }
        };
    }

    private void startSubmitFlow() {
        WorkFlow.Builder builder = new WorkFlow.Builder();
        // The order matters. Validation runs first, so no dialog appears for an invalid form. The
        // upload log prompt runs before the authorization and mobile data workers, because those
        // read shouldUploadLog, which that prompt can change. Submit runs last, after login.
        WorkFlow workFlow = builder
                .addWorker(createValidateWorker())
                .addWorker(createOriginalPhotoWorker())
                .addWorker(createUploadLogWorker())
                .addWorker(createFullLogWorker())
                .addWorker(createLogAuthWorker())
                .addWorker(createMobileDataWorker())
                .addWorker(createLoginCheckWorker())
                .addWorker(createSubmitWorker())
                .build();
        workFlow.start();
    }

    private void updateOriginalPhotoFlag() {
        if (reportViewContainer == null) {
            return;
        }
        // Updates the photo description according to whether the server log list needs an original
        // photo.
        reportViewContainer.updatePhotoDescription(ServerCustomInfo.needOriginPhoto(serverCustomInfo.logList));
    }

    /**
     * Re-applies every view state that depends on serverCustomInfo and on the selected type. Call
     * it after either of them changes.
     */
    private void refreshFormState() {
        updateOriginalPhotoFlag();
        updateFrequencyVisibility();
        updateCustomInfoVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. When the view is recreated, the same root is returned
        // without running initFromArguments again, but the submit margin is applied every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feedback_edit, container, false);
            initFromArguments(savedInstanceState, getArguments(), rootView);
        }

        applySubmitButtonMargin();
        return rootView;
    }

    private void applySubmitButtonMargin() {
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }
        Log.debug(TAG, "setMarginForSubmitButton");
        // Posting waits until layout has run, so getMeasuredWidth returns the real width used to
        // pick the margin scale.
        rootView.post(() -> {
            float layoutScale = SettingAdapteUtil.getLayoutScaleForWidth(rootView.getMeasuredWidth());
            int marginInPx = ScreenUtil.getInstance().dpToPx(layoutScale);
            ViewGroup.LayoutParams lp = submitButton.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) lp;
                marginLP.setMarginStart(marginInPx);
                marginLP.setMarginEnd(marginInPx);
                submitButton.setLayoutParams(marginLP);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns draft saving back on every time the page returns, so a false set by submit or
        // discard affects only the pause that follows it.
        shouldSaveDraft = true;
        reportViewContainer.initScreenshots();
    }

    @Override
    public void onPause() {
        // A discarded or submitted form clears its draft here. Otherwise the current form is
        // saved, if the description container exists.
        if (!shouldSaveDraft) {
            // Remove the draft
            SharedPreferences.Editor editor = FeedbackDataDraftUtil.getDraftEditor(getActivity());
            FeedbackDataDraftUtil.clearDraft(editor, draftKey);
            editor.apply();
        } else if (reportViewContainer != null) {
            // Save the draft
            saveDraft();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending related-answer work and hides the submit hint, so neither outlives the
        // page.
        if (relatedAnswerPopup != null) {
            relatedAnswerPopup.cancelPending();
        }
        if (submitHintContainer != null) {
            submitHintContainer.hideHint();
        }
        MiStatsAssistor.resetCounters();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view identity. Submit stats are sent right after the
        // flow starts, using the description stored in report.
        if (v == submitButton) {
            startSubmitFlow();
            MiStatsSdkHelper.trackClickProblem("feedback_edit_page", "submit", getProblemTypeValue(),
                    report.getDescription().length(), getModulePackageName(), getReproductivityText(), getOccurTimeElapsed());
        } else if (v == uploadLogLayout) {
            // Toggling the box fires its change listener, which enables or disables the modem row.
            uploadLogCheckBox.setChecked(!uploadLogCheckBox.isChecked());
            MiStatsSdkHelper.trackUploadLogSelect("feedback_edit_page",
                    "upload_log", uploadLogCheckBox.isChecked());
        } else if (v == modemLogLayout) {
            modemLogCheckBox.setChecked(!modemLogCheckBox.isChecked());
        } else if (v == suggestionRadio) {
            selectFeedbackType(PROBLEM_CLASS_SUGGESTION);
        } else if (v == problemRadio) {
            selectFeedbackType(PROBLEM_CLASS_BUG);
        } else if (v == moduleContainer) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_desc", reportViewContainer.getDescriptionText());
            FeedbackNavigation.openModulePage(getActivity(), bundle, PACKAGE_REQUEST_CODE);
            // The module picking time starts here and ends when the PACKAGE_REQUEST_CODE result
            // arrives.
            submitTimer.setStartTime(System.currentTimeMillis());
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "select_module");
            MiStatsAssistor.recordEdit();
        } else if (v == thirdPackageContainer) {
            // Tapping the third-party row opens the search with no preset text.
            openAppSearch(null);
        } else if (v == reproductivityContainer) {
            reproductivityContainer.showReproductivityDialog(getActivity());
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "choose_reproductivity");
            MiStatsAssistor.recordAttachment();
        } else if (v == occurTimeContainer) {
            occurTimeContainer.pickOccurTime(getActivity());
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "choose_occurrence_time");
            MiStatsAssistor.recordScreenshot();
        } else if (v == appTagContainer) {
            appTagContainer.openAppTagPage(getActivity(), reportViewContainer.getDescriptionText().trim(), report.getProblemTypeId());
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "select_tag");
        } else if (v == contactInfoEdit) {
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "contact_info");
        }
    }

    /**
     * Copies the form into the minor info of the given report. The log flags count only when their
     * rows are visible; the tag, reproductivity and time are set only when shown.
     */
    private void fillMinorInfo(FeedbackReport report) {
        FeedbackMinorInfo minorInfos = report.getMinorInfos();

        // Log upload
        if (uploadLogLayout.getVisibility() == View.VISIBLE) {
            minorInfos.setNeedLog(uploadLogCheckBox.isChecked());
        } else {
            minorInfos.setNeedLog(false);
        }
        // Modem log
        if (modemLogLayout.getVisibility() == View.VISIBLE) {
            minorInfos.setNeedModemLog(modemLogCheckBox.isChecked());
        } else {
            minorInfos.setNeedModemLog(false);
        }
        // Contact info
        if (contactInfoEdit != null) {
            minorInfos.setContactInfo(contactInfoEdit.getText().toString());
        }
        // App tag, if shown
        if (appTagContainer.isTagVisible()) {
            minorInfos.setAppTagInfo(appTagInfo);
        }

        // Reproductivity
        if (isReproductivityVisible()) {
            // The stored index is one higher than the UI index, so the first label, index 0, is
            // sent as 1.
            minorInfos.setReproductivityIndex(reproductivityContainer.getReproductivityIndex() + 1);
        }

        // Occurrence time
        if (occurTimeContainer.isTimeVisible()) {
            minorInfos.setOccurrenceTimestamp(occurTimeContainer.getOccurTimeStamp());
        }
        // Uses the fully qualified Utils from the submit package, because the imported Utils
        // belongs to the UI package.
        minorInfos.setFeedbackVersionName(com.xiaomi.miui.feedback.submit.util.Utils.getVersionName(getActivity()));
        minorInfos.setIsAccountException(isAccountException);
        minorInfos.setAccountPDevId(pDevId);
        // The passed custom info and the typed text are joined with a newline. For example, "a"
        // and "b" give "a\nb", and a null passed value gives just "b". When the field is hidden,
        // the passed value is used as it is.
        String reportCustomInfo = isCustomInfoVisible()
                ? (TextUtils.isEmpty(customInfo) ? "" : customInfo + "\n") + customInfoEdit.getText() : customInfo;
        minorInfos.setCustomInfo(reportCustomInfo);
        minorInfos.setOriginFrom(originPackage);
        minorInfos.setUniqueKey(FDSUtil.randomString(16));
        minorInfos.setRAM(AboutPhoneUtils.getRamSizeText(getActivity()));
        minorInfos.setROM(AboutPhoneUtils.getStorageSizeText(getActivity()));
        minorInfos.setCameraModuleInfo(AboutPhoneUtils.getCameraModuleInfo());

    }

    @Override
    protected void applyResponsiveLayout(boolean useSplitMode, int padding) {
        // In split mode, applies the layout params and padding supplied by the base class.
        // applyHorizontalPadding skips rows that were never created, such as the module rows in
        // app-specific mode.
        super.applyResponsiveLayout(useSplitMode, padding);
        if (!SettingAdapteUtil.isSplitModeActive(getActivity())) {
            return;
        }
        submitButton.setLayoutParams(submitLayoutParams);
        submitHintContainer.setLayoutParams(descLayoutParams);
        reportViewContainer.setLayoutParams(descLayoutParams);
        contactInfoEdit.setLayoutParams(descLayoutParams);
        customInfoEdit.setLayoutParams(descLayoutParams);
        applyHorizontalPadding(feedbackTypeLayout, contentPadding);
        applyHorizontalPadding(moduleContainer, contentPadding);
        applyHorizontalPadding(thirdPackageContainer, contentPadding);
        applyHorizontalPadding(appTagContainer, contentPadding);
        applyHorizontalPadding(reproductivityContainer, contentPadding);
        applyHorizontalPadding(occurTimeContainer, contentPadding);
        applyHorizontalPadding(uploadLogLayout, contentPadding);
        applyHorizontalPadding(modemLogLayout, contentPadding);
    }

    private void applyHorizontalPadding(View view, int horizontalPadding) {
        if (view != null) {
            view.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    private void selectFeedbackType(int problemClass) {
        // Any value other than 1 or 2, for example 0, unchecks both buttons and leaves the
        // report's class and the upload row unchanged.
        boolean isSuggestionSelected = problemClass == PROBLEM_CLASS_SUGGESTION;
        boolean isBugSelected = problemClass == PROBLEM_CLASS_BUG;

        suggestionRadio.setChecked(isSuggestionSelected);
        problemRadio.setChecked(isBugSelected);

        problemRadio.setContentDescription(isBugSelected ? getResources().getString(R.string.feedback_select_problem_select_desc) :
                getResources().getString(R.string.feedback_select_problem_not_select_desc));
        suggestionRadio.setContentDescription(isSuggestionSelected ? getResources().getString(R.string.feedback_select_suggestion_select_desc) :
                getResources().getString(R.string.feedback_select_suggestion_not_select_desc));

        if (isSuggestionSelected) {
            report.setProblemClass(PROBLEM_CLASS_SUGGESTION);
            // Suggestions hide the upload row. Bugs show it, even when the arguments turned log
            // upload off; shouldUploadLog still checks canUploadLog.
            uploadLogLayout.setVisibility(View.GONE);
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "suggestion");
        } else if (isBugSelected) {
            report.setProblemClass(PROBLEM_CLASS_BUG);
            uploadLogLayout.setVisibility(View.VISIBLE);
            MiStatsSdkHelper.trackClickSimple("feedback_edit_page", "bug");
        }

        // The dependent rows are refreshed after the class is set, because they read
        // isProblemSelected.
        refreshFormState();

        appTagContainer.updateVisibility(isBugSelected, report.getProblemTypeId());
        updateOccurTimeVisibility();
        // The hint changes with the type only when no hint was passed in through the arguments.
        if (TextUtils.isEmpty(hintInfo)) {
            String hint = isSuggestionSelected ? getString(R.string.feedback_description_hint_suggestion) : getString(R.string.feedback_description_hint, 1, 2, 3);
            reportViewContainer.setDescriptionHint(hint);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles each known request. saveDraft then runs for every request code and result,
        // including cancelled ones.
        switch (requestCode) {
            case PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<Uri> otherResult = data.getParcelableArrayListExtra("pick-result-data");
                    // A multi-pick result arrives as the "pick-result-data" list; otherwise the
                    // single URI comes from getData().
                    if ((otherResult == null || otherResult.size() <= 0)) {
                        updateScreenshot(data.getData());
                    } else {
                        for (Uri uri : otherResult) {
                            updateScreenshot(uri);
                        }
                    }
                }
                break;
            case PACKAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String packageName = bundle.getString("packageName");
                    String appTitle = bundle.getString("appTitle");
                    String searchText = bundle.getString("extra_search_text");
                    String subType = bundle.getString("extra_subtype");
                    int problemType = bundle.getInt("extra_problem_type", 0);
                    String customInfo = bundle.getString("customInfo");
                    // Resets the server info before applying the new module's custom info, so
                    // options of the previous module do not carry over.
                    serverCustomInfo.reset();
                    if (!TextUtils.isEmpty(customInfo)) {
                        this.serverCustomInfo.updateCustomInfo(SingleGson.getGson().fromJson(customInfo, ServerCustomInfo.class));
                    }
                    fillAppInfo(packageName, subType, problemType, appTitle);
                    moduleContainer.setItemText(appTitle);
                    updateThirdPackageVisibility(packageName);
                    // The tag belongs to the previous module, so it is cleared and its row is
                    // re-evaluated for the new problem type.
                    appTagInfo = "";
                    appTagContainer.setAppTagText("");
                    appTagContainer.updateVisibility(isProblemSelected(), report.getProblemTypeId());
                    refreshFormState();
                    // A module that needs a third-party app opens the app search, preset with the
                    // search text unless the title already contains it. Other modules go straight
                    // to the tag check.
                    if (ModuleHelper.isDeviceThirdpartyPackage(packageName)) {
                        openAppSearch(dedupeTitle(appTitle, searchText));
                    } else {
                        refreshAppTag();
                    }
                }

                // The module picking time is recorded even when the picker was cancelled.
                submitTimer.setEndTime(System.currentTimeMillis());
                submitTimer.computeElapsed();
                break;
            case THIRD_PACKAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String packageName = bundle.getString("packageName");
                    String appTitle = bundle.getString("appTitle");
                    String appVersionName = bundle.getString("extra_app_version_name");
                    int appVersionCode = bundle.getInt("extra_app_version_code", 0);
                    // thirdPackageContainer is null in app-specific mode, so the chosen app is
                    // then not stored on the page.
                    if (thirdPackageContainer != null) {
                        thirdPackageContainer.setThirdAppName(appTitle);
                        thirdPackageContainer.setThirdAppPackageName(packageName);
                        thirdPackageContainer.setThirdAppVersionName(appVersionName);
                        thirdPackageContainer.setThirdAppVersionCode(appVersionCode);
                        thirdPackageContainer.setItemText(appTitle);
                    }
                    refreshAppTag();
                }
                break;
            case RELATED_ANSWER_REQUEST_CODE:
                if (relatedAnswerPopup != null) {
                    // The related answers popup is enabled only when the page returned RESULT_OK.
                    relatedAnswerPopup.setEnabled(resultCode == Activity.RESULT_OK);
                }
                break;
            case APP_TAG_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    appTagInfo = bundle.getString("appTagInfo");
                    String appTagName = bundle.getString("appTagName");
                    String customInfo = bundle.getString("customInfo");
                    // A tag may carry its own custom info, which is applied before the rows are
                    // refreshed and the full log offer is checked.
                    if (!TextUtils.isEmpty(customInfo)) {
                        serverCustomInfo.updateCustomInfo(SingleGson.getGson().fromJson(customInfo, ServerCustomInfo.class));
                    }
                    appTagContainer.setAppTagText(appTagName);

                    refreshFormState();
                    checkFullLogJump();
                }
                break;
        }
        saveDraft();
    }

    /**
     * Jump to the application search page
     *
     * @param searchText Query keyword
     */
    private void openAppSearch(String searchText) {
        // The search text may be null. The description and the bug selection are passed along with
        // it.
        Bundle bundle = new Bundle();
        bundle.putString("extra_search_text", searchText);
        bundle.putString("extra_desc", reportViewContainer.getDescriptionText());
        bundle.putBoolean("extra_need_show_tags", isProblemSelected());
        FeedbackNavigation.openThirdAppPage(getActivity(), bundle, THIRD_PACKAGE_REQUEST_CODE);
    }


}
