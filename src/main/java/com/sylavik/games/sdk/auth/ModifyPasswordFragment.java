/*
 * Runs the change-password screen: on finish it checks the three password fields locally and only
 * then sends the trimmed old and new passwords to AccountApi. Loading and navigation go through
 * the navigator set by setNavigator. Success returns home and clears the fields, while failure
 * keeps them and shows the error.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.CommonUtil;

public class ModifyPasswordFragment extends Fragment implements View.OnClickListener {

    private UserActionListener navigator;
    /**
     * The three password fields are bound in onViewCreated, and every value read from them is
     * trimmed first.
     */
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText repeatPwdEdit;

    @Override

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Taps that the rate limiter throttles for this view id are ignored.
        if (RateLimiter.isThrottledCode(v.getId())) {
            return;
        }

        if (v.getId() == R.id.ujoy_finish) {
            // Checks run in a fixed order and stop at the first failure: any empty field, then new
            // and repeat not equal, then the format rule; for example a new 'abc1 ' and a repeat
            // 'abc1' pass the match check because both are trimmed.
            if (newPwdEdit.getText().toString().trim().isEmpty() || oldPwdEdit.getText().toString().trim().isEmpty() || repeatPwdEdit.getText().toString().trim().isEmpty()) {
                CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_modify_password_err);
            } else if (!newPwdEdit.getText().toString().trim().equals(repeatPwdEdit.getText().toString().trim())) {
                CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_pwd_not_match);
            } else if (!CommonUtil.isValidPassword(newPwdEdit.getText().toString().trim())) {
                CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_pwd_format_err);
            } else {
                // Only reached when all three checks pass.
                submitNewPassword();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_modify_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.ujoy_small_title);
        title.setText(R.string.ujoy_string_modify_pwd);
        view.findViewById(R.id.ujoy_finish).setOnClickListener(this);
        repeatPwdEdit = view.findViewById(R.id.ujoy_modify_pwd_again);
        repeatPwdEdit.setTypeface(Typeface.DEFAULT);
        newPwdEdit = view.findViewById(R.id.ujoy_modify_new);
        newPwdEdit.setTypeface(Typeface.DEFAULT);
        oldPwdEdit = view.findViewById(R.id.ujoy_modify_old);
        oldPwdEdit.setTypeface(Typeface.DEFAULT);


    }

    public void setNavigator(UserActionListener navigator) {
        this.navigator = navigator;
    }

    private void submitNewPassword() {
        navigator.onAction(AccountBindState.SHOW_LOADING);
        // Both passwords are trimmed again here, so the server gets exactly the values that were
        // validated in onClick.
        AccountApi.changePassword(oldPwdEdit.getText().toString().trim(), newPwdEdit.getText().toString().trim(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {

                navigator.onAction(AccountBindState.HIDE_LOADING);
                CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_modify_success);
                navigator.onAction(AccountBindState.BACK_HOME);
                // The inputs are wiped after success so the passwords do not stay in the fields.
                oldPwdEdit.setText("");
                newPwdEdit.setText("");
                repeatPwdEdit.setText("");
            }

            @Override
            public void onFailure(Throwable e, int code) {

                navigator.onAction(AccountBindState.HIDE_LOADING);
                // The toast joins the failure text with the mapped error in brackets, for example
                // a code mapped to 'timeout' shows the failure text followed by '(timeout)'.
                CommonUtil.showToast(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.ujoy_string_modify_fail) + "(" + ErrorMessages.getErrorMessage(code) + ")");
            }
        });
    }
}
