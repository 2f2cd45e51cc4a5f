// Stand-in for the passport SDK's PhAuthFragment (outside SDK, not served by any registry): the
// phone sign-in page; its outcomes show as toasts.
package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

public class PhAuthFragment extends BaseSignInFragment implements PhAuthContract.View {
    private final ProgressHolder progressHolder = new ProgressHolder();
    private PhAuthContract.Presenter presenter;

    public static PhAuthFragment newInstance(String sid, Bundle callerInfo) {
        PhAuthFragment fragment = new PhAuthFragment();
        Bundle args = new Bundle();
        args.putString("sid", sid);
        args.putBundle("caller_info", callerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPresenter(PhAuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
        progressHolder.showProgress(requireActivity());
    }

    @Override
    public void dismissProgress() {
        progressHolder.dismissProgress();
    }

    @Override
    public void showErrorMessage(int messageId) {
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError(IOException e) {
        Toast.makeText(requireContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUnknownError(Throwable e) {
        Toast.makeText(requireContext(), String.valueOf(e), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendTicketSuccess(PhoneWrapper phone, int state) {
    }

    @Override
    public void showCaptcha(String captcha, PhoneWrapper phone) {
    }

    @Override
    public void gotoPswSignIn(String phone) {
    }

    @Override
    public void onTokenExpired() {
        requireActivity().finish();
    }
}
