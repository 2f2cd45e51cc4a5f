/*
 * Shows one account found by phone number inside a PhoneAccountCard, plus a "log in another way"
 * button and an optional container for an agreement footer. One listener serves both this layout
 * and the card. The footer holder should be set before bindAccount, which passes the holder on to
 * the card. The other-login button resets the shared CustomUtils.isDialogMode flag, which changes
 * the tracking tags used by later binds.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.passport.ui.R;
import com.xiaomi.passport.ui.data.PhoneAccount;
import com.xiaomi.passport.ui.onetrack.Analytics;
import com.xiaomi.passport.ui.utils.CustomUtils;

/**
 * 通过手机号查询展示单个账号的界面
 */
public class SinglePhoneAccountLayout extends FrameLayout {

    private Context context;
    @Nullable
    private OnActionListener actionListener;
    @NonNull
    private PhoneAccountCard accountCard;
    private FooterProtocalHolder protocalHolder;
    private FrameLayout protocalContainer;

    public SinglePhoneAccountLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SinglePhoneAccountLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SinglePhoneAccountLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The tracking tag depends on the global dialog-mode flag at the moment of binding. The card
     * gets whatever holder is stored now, which is null if setProtocalHolder has not run yet.
     */
    public void bindAccount(@NonNull PhoneAccount account) {
        if (CustomUtils.isDialogMode) {
            accountCard.setPhoneAccount(account, "phoneaccount_dialog_singlelogin");
        } else {
            accountCard.setPhoneAccount(account, "phoneaccount_singlelogin");
        }
        accountCard.setProtocalHolder(protocalHolder);
    }

    public void setOnActionListener(@Nullable OnActionListener listener) {
        this.actionListener = listener;
        // One object can serve both roles because this listener type extends the card's listener
        // type.
        accountCard.setOnActionListener(actionListener);
    }

    public void setProtocalHolder(FooterProtocalHolder holder) {
        // A null holder is ignored and leaves any earlier holder in place. Each non-null call adds
        // that holder's view to the container again.
        if (holder != null) {
            protocalContainer.addView(holder.getView());
            this.protocalHolder = holder;
        }
    }

    private void initView(@NonNull Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.passport_layout_single_phone_account, this);
        final View otherLoginButton = findViewById(R.id.btn_login_other);
        otherLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the listener, records the event for the current mode, unticks the agreement
                // checkbox, and only then clears dialog mode, so the event still reflects the mode
                // the user was in.
                if (actionListener != null) {
                    actionListener.onOtherLoginClick(v);
                }
                if (CustomUtils.isDialogMode) { // 是对话框的统计点
                    Analytics.trackEvent("phoneaccount_dialog_otherlogin");
                } else { // 是查询页面的统计点
                    Analytics.trackEvent("phoneaccount_otherlogin");
                }
                if (protocalHolder != null) {
                    protocalHolder.setChecked(false);
                }
                // Resets the global flag, so later bindAccount calls and taps use the non-dialog
                // tags until something sets the flag again.
                CustomUtils.isDialogMode = false;
            }
        });
        // Assigned here so the public setters, which use it without a null check, work right after
        // construction.
        accountCard = (PhoneAccountCard) findViewById(R.id.phone_account);
        protocalContainer = (FrameLayout) findViewById(R.id.protocal_container);
    }

    public interface OnActionListener extends PhoneAccountCard.OnActionListener {
        /**
         * 当点击使用其他方式登录的按钮时会调用这个接口
         */
        void onOtherLoginClick(View v);
    }
}
