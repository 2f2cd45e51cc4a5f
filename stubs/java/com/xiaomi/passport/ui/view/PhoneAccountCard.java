// Stand-in for the passport SDK's PhoneAccountCard (outside SDK, not served by any registry): the
// card of an account found for a phone number, laid out in passport_layout_single_phone_account.
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.xiaomi.passport.ui.data.PhoneAccount;

public class PhoneAccountCard extends FrameLayout {
    private PhoneAccount phoneAccount;
    private String trackTag;
    private FooterProtocalHolder protocalHolder;
    private OnActionListener actionListener;

    public PhoneAccountCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * tag names the screen in the card's tracking events.
     */
    public void setPhoneAccount(PhoneAccount phoneAccount, String tag) {
        this.phoneAccount = phoneAccount;
        this.trackTag = tag;
    }

    /**
     * The agreement check box the card's sign-in waits for.
     */
    public void setProtocalHolder(FooterProtocalHolder protocalHolder) {
        this.protocalHolder = protocalHolder;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionListener {
    }
}
