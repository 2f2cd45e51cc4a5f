/*
 * Shows the report tab as either a login reminder or a grid of report-type entries, chosen by
 * whether AccountUtil returns an account for the host activity. onCreateView inflates the layout
 * and caches both panels and the login button, so refreshLoginState and the two show methods can
 * only run after it. onResume and onTabSelected both call refreshLoginState. The login button
 * starts AccountUtil.login, whose callback re-runs refreshLoginState on a "login" status and
 * otherwise shows the reminder. Every other registered button goes through AccountUtil.checkLogin
 * instead, and a canceled result for request 100 finishes the host activity.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.sdk.util.AccountUtil;
import com.xiaomi.miui.feedback.sdk.util.Log;

public class ReportFragment extends BaseTabFragment implements View.OnClickListener {
    private static final String TAG = "ReportFragment";

    /**
     * Set in onCreateView and toggled against typeSelectionLayout, so after any show call exactly
     * one of the two panels is visible.
     */
    private View remindLoginLayout;
    private View loginButton;

    private View rootView;
    private View typeSelectionLayout;
    /**
     * Stays null until the first tab selection; once set, it marks that the Glide load has already
     * started, so later selections skip it.
     */
    private ImageView remindSmileView;

    private Context appContext;


    private void showRemindLogin() {
        this.remindLoginLayout.setVisibility(View.VISIBLE);
        this.typeSelectionLayout.setVisibility(View.GONE);
    }

    private void initRemindSmileView() {
        // The null check limits the view lookup and the Glide load to once per fragment instance,
        // and the elapsed time of that single load is logged.
        if (this.remindSmileView == null) {
            long start = System.currentTimeMillis();
            this.remindSmileView = (ImageView) this.remindLoginLayout.findViewById(R.id.remind_login_smile);
            Glide.with(this).asDrawable().load(Integer.valueOf(R.drawable.bug)).into(this.remindSmileView);
            Log.info(TAG, "initRemindSmileView cost " + (System.currentTimeMillis() - start));
        }
    }

    private void showTypeSelection() {
        this.remindLoginLayout.setVisibility(View.GONE);
        this.typeSelectionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any non-null account counts as logged in; a null result shows the reminder in place of the
     * report types.
     */
    protected void refreshLoginState() {
        if (AccountUtil.getAccount(getActivity()) != null) {
            showTypeSelection();
        } else {
            showRemindLogin();
        }
    }

    @Override
    public void onTabSelected() {
        // Image setup and the login check run only while the fragment is added.
        if (isAdded()) {
            initRemindSmileView();
            refreshLoginState();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onClick(View view) {
        // Only the login button starts a login flow; the ten submit_* buttons registered in
        // onCreateView all fall into the else branch.
        if (view.getId() == R.id.feedback_login_btn) {
            AccountUtil.login(getActivity(), new AccountUtil.AccountCallback() {
                @Override
                public void onStatusChanged(String status) {
                    // A "login" status re-reads the account rather than showing the type grid
                    // directly, so the panel follows what AccountUtil reports afterward.
                    if ("login".equals(status)) {
                        Log.info(TAG, "STATUS_LOG_IN");
                        refreshLoginState();
                    } else {
                        Log.info(TAG, "NOT STATUS_LOG_IN");
                        showRemindLogin();
                    }
                }

                @Override
                public void onVerificationRequired(String status, Intent intent) {
                    Log.info(TAG, "onAccountError");
                    showRemindLogin();
                }
            });
        } else {
            AccountUtil.checkLogin(getActivity(), new AccountUtil.AccountCallback() {
                @Override
                public void onStatusChanged(String status) {
                    "login".equals(status);
                }

                @Override
                public void onVerificationRequired(String status, Intent intent) {

                }
            });
        }
    }

    @Override
    public String getTabTitle() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is rechecked on every resume, after the superclass call.
        refreshLoginState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Only a canceled result for request
        // 100 finishes the activity; success and other codes do nothing.
        if (requestCode == 100) {
            if (resultCode != -1) {
                if (resultCode == 0) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context comes from the host activity, so this needs the fragment to be
        // attached when the view is created.
        appContext = getActivity().getApplicationContext();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.feedback_report_fragment, container, false);
        typeSelectionLayout = rootView.findViewById(R.id.type_selection_layout);
        remindLoginLayout = rootView.findViewById(R.id.feedback_remind_login_layout);
        // The button is looked up inside the reminder panel, so the layout must nest it under
        // feedback_remind_login_layout.
        loginButton = remindLoginLayout.findViewById(R.id.feedback_login_btn);
        loginButton.setOnClickListener(this);

        // All report entries share this fragment as their listener, and onClick tells them apart
        // only by comparing the id with the login button's.
        rootView.findViewById(R.id.submit_reboot).setOnClickListener(this);
        rootView.findViewById(R.id.submit_power_comsuming).setOnClickListener(this);
        rootView.findViewById(R.id.submit_signal).setOnClickListener(this);
        rootView.findViewById(R.id.submit_wifi).setOnClickListener(this);
        rootView.findViewById(R.id.submit_appstore).setOnClickListener(this);
        rootView.findViewById(R.id.submit_translate).setOnClickListener(this);
        rootView.findViewById(R.id.submit_camera).setOnClickListener(this);
        rootView.findViewById(R.id.submit_app).setOnClickListener(this);
        rootView.findViewById(R.id.submit_suggestion).setOnClickListener(this);
        rootView.findViewById(R.id.submit_more).setOnClickListener(this);
        return rootView;
    }
}
