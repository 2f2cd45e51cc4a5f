/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the agreement and privacy
 * terms, with links in the text that can be tapped. The prompt comes from the global
 * CustomUtils.agreementAndPrivacy settings. A link tap is passed to the host context and closes
 * the dialog. Confirm closes the dialog and calls the confirm listener. Cancel closes the dialog
 * and records an event.
 */
package com.xiaomi.passport.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.passport.ui.R;
import com.xiaomi.passport.ui.internal.util.LinkSpanHelper;
import com.xiaomi.passport.ui.license.AgreementAndPrivacyHelper;
import com.xiaomi.passport.ui.license.LoginAgreementAndPrivacy;
import com.xiaomi.passport.ui.onetrack.Analytics;
import com.xiaomi.passport.ui.utils.CustomUtils;

public class ProtocalDialog extends Dialog {

    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Only used for link taps, where it is cast to AccountLoginPageFooter.OnActionListener, so the
     * host context must implement that interface or the cast throws ClassCastException.
     */
    private Context hostContext;
    private DialogProtocalConfirmListener confirmListener;

    public ProtocalDialog(@NonNull Context context) {
        super(context, R.style.Passport_ProtocalDialog);
        this.hostContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocal_dialog_layout);
        contentText = findViewById(R.id.protocal_content);
        cancelButton = findViewById(R.id.protocal_cancel);
        confirmButton = findViewById(R.id.protocal_confirm);
        // The back key and taps outside the dialog do nothing, so the dialog closes only through
        // the two buttons or a link tap.
        setCancelable(false);
        String aText = getAgreementText();
        // 首先需要设置这个属性，内容才能点击
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // With no agreementAndPrivacy settings, the link colour is null and links are underlined,
        // because the second null check short-circuits to true.
        contentText.setText(LinkSpanHelper.buildLinkText(getContext(),
                aText,
                CustomUtils.agreementAndPrivacy == null ? null : CustomUtils.agreementAndPrivacy.linkColor,
                CustomUtils.agreementAndPrivacy == null || CustomUtils.agreementAndPrivacy.linkUnderline,
                new LinkSpanHelper.OnSpanLinkClickListener() {
                    @Override
                    public void onLinkClick(View widget, String link) {
                        if (hostContext != null) {
                            ((AccountLoginPageFooter.OnActionListener)hostContext).onAgreementLinkClick(widget, link);
                            // Closes only after the host has handled the link; a null host context
                            // leaves the dialog open.
                            dismiss();
                        }
                    }
                }
        ));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Analytics.trackEvent("protocal_cancel");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first and then calls the listener. The continue event is recorded only
                // when a listener exists, so without one, confirm just closes the dialog.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                    Analytics.trackEvent("protocal_continue");
                }
            }
        });
    }

    public void setConfirmListener(DialogProtocalConfirmListener listener) {
        confirmListener = listener;
    }

    public interface DialogProtocalConfirmListener {
        void onConfirm();
    }

    private String getAgreementText() {
        // Null settings fall back to DEF, and DEF takes the final else branch. The two branches
        // above read the settings directly; this is sound only because a non-DEF type implies the
        // settings exist.
        LoginAgreementAndPrivacy.Type type = CustomUtils.agreementAndPrivacy == null ? LoginAgreementAndPrivacy.Type.DEF : CustomUtils.agreementAndPrivacy.type;
        Context context = getContext();
        String agreementText = AgreementAndPrivacyHelper.getUserAgreement();
        String privacyText = AgreementAndPrivacyHelper.getPrivacyPolicy();

        String prompt;
        // The format string gets four arguments in order: the app's agreement, the app's privacy
        // text, then the user agreement and privacy policy from the helper.
        if (type == LoginAgreementAndPrivacy.Type.APP_JOIN) {
            prompt = context.getString(R.string.user_agreement_protocal_dialog_hint_default,
                    CustomUtils.agreementAndPrivacy.appAgreement,
                    CustomUtils.agreementAndPrivacy.appPrivacy,
                    agreementText,
                    privacyText);
        } else if (type == LoginAgreementAndPrivacy.Type.APP_CUSTOM) {
            // The custom text is used as it is, so the helper's agreement and privacy strings
            // fetched above go unused on this path.
            prompt = CustomUtils.agreementAndPrivacy.customText;
        } else {
            prompt = context.getString(R.string.user_agreement_hint_default,
                    agreementText,
                    privacyText);
        }
        return prompt;
    }
}
