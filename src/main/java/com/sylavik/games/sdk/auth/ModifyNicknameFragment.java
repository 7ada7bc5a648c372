/*
 * Lets a signed-in user change their nickname. The finish button is throttled by view id, and the
 * trimmed text is then checked for emptiness and sent through AccountApi.userInfo. On success the
 * cached LoginResult user name is updated, the field is cleared, a toast is shown and the listener
 * gets BACK_HOME. On failure the listener gets HIDE_LOADING and a toast shows the error. Both
 * outcomes call the listener, so setListener must run before a request completes.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.UserProfile;
import com.sylavik.games.sdk.callback.UserActionListener;
import com.sylavik.games.sdk.core.AccountBindState;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.CommonUtil;

public class ModifyNicknameFragment extends Fragment {
    /**
     * Receives the AccountBindState that ends each request, BACK_HOME on success and HIDE_LOADING
     * on failure.
     */
    private UserActionListener listener;

    /**
     * Bound in onViewCreated, then read on submit and emptied after a successful change.
     */
    private EditText nicknameInput;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ujoy_fragment_modify_nickname, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_modify_nickname);

        // Taps go through onFinishClicked so that the throttle check runs before any request is
        // sent.
        view.findViewById(R.id.ujoy_finish).setOnClickListener(v -> onFinishClicked(v));

        nicknameInput = view.findViewById(R.id.ujoy_new_nickname);
    }

    private void onFinishClicked(View v) {
        // A true result means the tap is ignored, so repeated taps within the limiter's window
        // send no duplicate request.
        if (RateLimiter.isThrottledCode(v.getId())) {
            return;
        }

        submitNickname();
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    private void submitNickname() {
        // Trimming turns whitespace-only input such as "   " into "", which the next check rejects
        // without a network call.
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_empty_nickname_err);

            return;
        }

        // The trimmed nickname is passed as the second argument, and the callback receives the
        // server's UserProfile.
        AccountApi.userInfo(true, nickname, "", new Callback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile profile) {
                // The cached name is overwritten only when the reply carries a non-empty nickname,
                // so an empty reply keeps the old name.
                if (!TextUtils.isEmpty(profile.nickname)) {
                    LoginResult loginResult = LoginManager.getInstance().getLoginResult();
                    loginResult.setUserName(profile.nickname);
                }

                // Clearing the field means a later return to this screen starts blank.
                nicknameInput.setText("");
                CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_modify_success);

                listener.onAction(AccountBindState.BACK_HOME);
            }

            @Override
            public void onFailure(Throwable throwable, int errorCode) {
                // Unlike success, failure stays on this screen and only asks the host to hide its
                // loading state.
                listener.onAction(AccountBindState.HIDE_LOADING);

                // The message is the localized failure text followed by the mapped error in
                // parentheses, in the form "<fail text>(<error text>)".
                CommonUtil.showToast(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.ujoy_string_modify_fail) + "(" + ErrorMessages.getErrorMessage(errorCode) + ")");
            }
        });
    }
}
