/*
 * Shows a row of shortcut entries on the feedback main screen and routes taps on them. The
 * constructor inflates the layout, sends taps on all four TextViews to this view, and makes each
 * entry visible only when its target can be opened. onClick(View) either calls the static open
 * methods, which callers can also use directly with an Activity, or shows a single-choice dialog
 * whose choice comes back through onClick(DialogInterface, int). Every route reports a click to
 * MiStatsSdkHelper.
 */
package com.miui.bugreport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.submit.util.Utils;
import com.xiaomi.miui.feedback.ui.stat.MiStatsSdkHelper;

import miuix.appcompat.app.AlertDialog;

public class FeedbackNavigationLayout extends LinearLayout implements View.OnClickListener,
        DialogInterface.OnClickListener {

    /**
     * Created on the first dialog and reused by later ones, so the string array is read only once.
     */
    private CustomerServiceDialogAdapter customerServiceAdapter;

    public FeedbackNavigationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.feedback_main_navigation_layout, this);

        TextView userGuide = (TextView) findViewById(R.id.tv_user_guide);
        TextView customerService = (TextView) findViewById(R.id.tv_customer_service);
        TextView firstAid = (TextView) findViewById(R.id.tv_first_aid);
        TextView catchFullLog = (TextView) findViewById(R.id.tv_catch_full_log);
        userGuide.setOnClickListener(this);
        customerService.setOnClickListener(this);
        firstAid.setOnClickListener(this);
        catchFullLog.setOnClickListener(this);

        // Entries are only shown when the target app is installed
        Intent userGuideIntent = new Intent();
        // The explicit component is resolved before the entry is shown, so the entry stays hidden
        // when no such activity exists; openUserGuide checks again at tap time.
        userGuideIntent.setClassName("com.miui.userguide", "com.miui.userguide.HomeActivity");
        if (getContext().getPackageManager().resolveActivity(userGuideIntent, 0) != null) {
            userGuide.setVisibility(View.VISIBLE);
        }

        // Customer service is offered only outside debug mode.
        if (!Utils.isDebugMode()) {
            customerService.setVisibility(View.VISIBLE);
        }

        Intent firstAidIntent = new Intent("com.miui.securitycenter.action.FIRST_AID_KIT");
        if (getContext().getPackageManager().resolveActivity(firstAidIntent, 0) != null) {
            firstAid.setVisibility(View.VISIBLE);
        }
        // Full log capture opens an activity of this app, so it needs no resolve check.
        catchFullLog.setVisibility(View.VISIBLE);
    }

    private void showCustomerServiceDialog() {
        if (customerServiceAdapter == null) {
            customerServiceAdapter = new CustomerServiceDialogAdapter(getContext(), getResources().getStringArray(R.array.customer_service));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A checkedItem of -1 means no row starts selected; the chosen row's index arrives in
        // onClick(DialogInterface, int).
        builder.setSingleChoiceItems(customerServiceAdapter, -1, this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Starts the first aid screen by its action and passes the caller's package name as an extra.
     * The resolve check avoids ActivityNotFoundException when no app handles the action, but the
     * click is reported either way.
     */
    public static void openFirstAid(Activity activity) {
        Intent intent = new Intent("com.miui.securitycenter.action.FIRST_AID_KIT");
        intent.putExtra("enter_homepage_way", activity.getPackageName());
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
        }
        MiStatsSdkHelper.trackClickSimple("frequent_page", "first_aid");
    }

    /**
     * Opens the user guide by explicit component, but only if it resolves; the click is reported
     * even when nothing opens.
     */
    public static void openUserGuide(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.miui.userguide", "com.miui.userguide.HomeActivity");
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
        }
        MiStatsSdkHelper.trackClickSimple("frequent_page", "user_guide");
    }

    /**
     * Starts CatchFullLogActivity through the application context and reports the click.
     */
    public static void openCatchFullLog(Activity activity) {
        activity.startActivity(new Intent(activity.getApplicationContext(), CatchFullLogActivity.class));
        MiStatsSdkHelper.trackClickSimple("frequent_page", "catch_full_log");
    }

    @Override
    public void onClick(View v) {
        // The casts below assume this layout was created with an Activity as its context; any
        // other Context makes them throw ClassCastException.
        switch (v.getId()) {
            case R.id.tv_customer_service:
                showCustomerServiceDialog();
                MiStatsSdkHelper.trackClickSimple("frequent_page", "customerService");
                break;
            case R.id.tv_user_guide:
                openUserGuide((Activity) getContext());
                break;
            case R.id.tv_first_aid:
                openFirstAid((Activity) getContext());
                break;
            case R.id.tv_catch_full_log:
                openCatchFullLog((Activity) getContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first. which is the row position in the customer_service array,
        // so the array order must match these cases: tapping the second row gives 1 and opens the
        // complaint form. Any index other than 0 to 2 only dismisses.
        dialog.dismiss();
        switch (which) {
            case 2:
                Uri servicePageUri = Uri.parse("https://shop.example/#/station");
                // Opens the page in whichever app handles ACTION_VIEW for that URI.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, servicePageUri));
                MiStatsSdkHelper.trackClickSimple("feedback_customer_service_page", "customer_service_station");
                break;
            case 1:
                // Reuses FeedbackActivity as a complaint form: a fixed package name and title mark
                // the target, and the problem class selector is turned off.
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                intent.putExtra("packageName", "com.xiaomi.aftersellcomplain");
                intent.putExtra("appTitle",
                        getContext().getString(R.string.customer_service_complain));
                intent.putExtra("extra_show_problem_class", false);
                getContext().startActivity(intent);
                MiStatsSdkHelper.trackClickSimple("feedback_customer_service_page", "customer_service_complain");
                break;
            case 0:
                Uri uri = Uri.parse("https://shop.example/#/aftersale/list");
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                MiStatsSdkHelper.trackClickSimple("feedback_customer_service_page", "customer_service_apply");
                break;
        }
    }

    /**
     * Keeps the row's TextView on the recycled view, so getView skips findViewById when a row is
     * reused.
     */
    private class ViewHolder {
        TextView textView;
    }

    /**
     * Supplies one dialog row per customer service string. The position also serves as the item
     * id, which is why the dialog's click index maps straight to the array.
     */
    private class CustomerServiceDialogAdapter extends BaseAdapter {
        private Context context;
        private String[] items;

        private CustomerServiceDialogAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the dialog's list attaches the row itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.miuix_appcompat_select_dialog_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(items[position]);
            return convertView;
        }
    }
}
