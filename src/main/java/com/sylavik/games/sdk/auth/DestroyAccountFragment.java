/*
 * Shows a delete-account screen where the user must type the same phrase that is shown as its
 * title before the account is deactivated on the server through AccountApi. Loading, going home
 * and closing are all sent to the navigator given through setNavigator, so it must be set before
 * any click or server answer arrives. On success the account-destroyed flag is set and a
 * full-screen note is laid over the activity; confirming that note logs out and closes the view.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.callback.UserActionListener;
import com.sylavik.games.sdk.core.AccountBindState;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.view.HintDialog;

public class DestroyAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Target of every navigation and loading action on this screen, set by the host through
     * setNavigator.
     */
    private UserActionListener navigator;
    private EditText confirmInput;

    @Override

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        // Taps that the rate limiter reports as throttled for this view id are dropped, so they
        // start no further deactivation request.
        if (RateLimiter.isThrottledCode(v.getId())) {
            return;
        }
        if (v.getId() == R.id.ujoy_btn_finish) {
            // The typed text is trimmed and must then equal the title string exactly, case
            // included; surrounding spaces are ignored, but any other difference shows the
            // wrong-input toast instead of sending a request.
            if (confirmInput.getText().toString().trim().equals(getString(R.string.ujoy_string_destory_accout))) {
                // Loading is shown before the request and hidden in both callbacks, so either
                // outcome clears it.
                navigator.onAction(AccountBindState.SHOW_LOADING);
                AccountApi.deactivateAccount("1", new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        navigator.onAction(AccountBindState.HIDE_LOADING);
                        showDestroySuccess();
                    }

                    @Override
                    public void onFailure(Throwable e, int code) {
                        navigator.onAction(AccountBindState.HIDE_LOADING);
                        // The numeric error code is turned into readable text by ErrorMessages,
                        // and the screen stays open so the user can try again.
                        CommonUtil.showToast(AppContextHolder.getContext(), ErrorMessages.getErrorMessage(code));
                    }
                });

            } else {
                CommonUtil.showToastRes(AppContextHolder.getContext(),R.string.ujoy_string_wrong_input);
            }

        }
        // Cancel sends the user home without any request.
        if (v.getId() == R.id.ujoy_btn_cancel) {
            navigator.onAction(AccountBindState.BACK_HOME);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_destory_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.ujoy_small_title);
        title.setText(R.string.ujoy_string_destory_accout);
        String hintStr = getString(R.string.ujoy_string_destroy_account_hint);
        Spanned result;
        // Html.fromHtml with a flags argument needs API 24; older devices use the single-argument
        // form, which parses in legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(hintStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(hintStr);
        }
        TextView hintTextView = view.findViewById(R.id.ujoy_hint);
        hintTextView.setText(result);
        confirmInput = view.findViewById(R.id.ujoy_et);
        view.findViewById(R.id.ujoy_btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.ujoy_btn_finish).setOnClickListener(this);
    }

    /**
     * Must be called before the view takes clicks, since onClick and both request callbacks call
     * the navigator directly.
     */
    public void setNavigator(UserActionListener navigator) {
        this.navigator = navigator;
    }

    private void showDestroySuccess() {
        // The flag is set first, so it is recorded whether or not the fragment is still attached
        // to an activity.
        AppContextHolder.setAccountDestroyed(true);
        // The screen was left before the answer came: logs out as the dialog's confirm does.
        if (getActivity() == null) {
            LoginManager.getInstance().logout();
            navigator.onAction(AccountBindState.VIEW_CLOSE);
            return;
        }
        // HintDialog is a view here, added over the whole activity content; only its confirm
        // action logs out and closes the view.
        HintDialog hintDialog = new HintDialog(getActivity(), HintDialog.TYPE_NOTE, getActivity().getString(R.string.ujoy_string_destroy_success), new HintDialog.OnHintActionListener() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().logout();
                navigator.onAction(AccountBindState.VIEW_CLOSE);
            }

            @Override
            public void onCancel() {

            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(hintDialog, params);
    }
}
