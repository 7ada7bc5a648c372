/*
 * Hosts the SDK's login and account-binding screens in one layout, swapping fragments in the
 * R.id.ujoy_fragment_login container and acting as the listener for each of them. Fragment button
 * events arrive through the LoginListener methods, which either switch screens or show the loading
 * overlay and hand the request to a LoginHandler. Results come back through onSuccess and
 * onFailure. setActionType must be called before the view is attached, since onAttachedToWindow
 * picks the first screen from it. The isLoading, isBinding and cancelHandled flags are shared by
 * all handlers and decide whether input is ignored, which mode screens open in, and whether
 * teardown already ran.
 */
package com.sylavik.games.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.activity.UjoyProtocalActivity;
import com.sylavik.games.sdk.auth.BaseFragment;
import com.sylavik.games.sdk.auth.ForgotPasswordFragment;
import com.sylavik.games.sdk.auth.GuestHintFragment;
import com.sylavik.games.sdk.auth.LoginFragment;
import com.sylavik.games.sdk.auth.LoginHomeFragment;
import com.sylavik.games.sdk.auth.RegisterFragment;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.AuthCallbacks;
import com.sylavik.games.sdk.callback.CloseCallback;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.callback.LoginCallback;
import com.sylavik.games.sdk.presenter.LoginHandler;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.PrefsHelper;

public class LoginView extends RelativeLayout implements AuthCallbacks.LoginListener {

    private static final String HOME_TAG = "home";
    private static final String LOGIN_TAG = "login";
    private static final String FORGOT_TAG = "forgot";
    private static final String REGIST_TAG = "regist";
    private static final String GUEST_HINT_TAG = "guest_hint";

    /**
     * Taken from the hosting Activity's framework FragmentManager; every screen change and lookup
     * below goes through it.
     */
    private FragmentManager fragmentManager;

    /**
     * Read by showInitialFragment, which acts only on "intent_key_action_bind" or
     * "intent_key_action_login"; any other value shows no screen.
     */
    private String actionType;
    private CloseCallback closeCallback;
    private AuthCallbacks.ProfileListener profileListener;
    private View loadingLayout;
    /**
     * True only when opened in bind mode. It selects the bind variant of the login screen, the
     * bind flag passed to login and register, the closeCallback path in onSuccess and the
     * bind-fail toast format.
     */
    private boolean isBinding;
    /**
     * Set by showLoading and cleared by hideLoading; while true, submissions, guest login and the
     * hardware back key are ignored, so a request cannot be sent twice.
     */
    private boolean isLoading;
    /**
     * Nothing resets it after finishLogin sets it, so teardown runs at most once per LoginView
     * instance.
     */
    private boolean cancelHandled = false;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            fragmentManager = ((Activity) context).getFragmentManager();
        }
    }

    /**
     * 切换Fragment，同标签的Fragment已存在时不再替换
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment is only swapped in when it is not already added and no fragment holds the
        // same tag, so asking for a screen that is already shown changes nothing.
        if (!fragment.isAdded() && fragmentManager.findFragmentByTag(tag) == null) {
            transaction.replace(R.id.ujoy_fragment_login, fragment, tag);
            transaction.commitAllowingStateLoss();
            // Runs the transaction at once so findFragmentById in handleCurrentFragment and
            // onFailure sees the new screen immediately; commitAllowingStateLoss lets it go
            // through even after the Activity saved its state.
            fragmentManager.executePendingTransactions();
        }
    }

    private void showHomeFragment() {
        BaseFragment fragment = new LoginHomeFragment();
        // Each screen reports its button events back to this view through the listener set here
        // before it is shown.
        fragment.setListener(this);
        switchFragment(fragment, HOME_TAG);
    }

    private void showLoginFragment(int action) {
        BaseFragment fragment = LoginFragment.newInstance(action);
        fragment.setListener(this);
        switchFragment(fragment, LOGIN_TAG);
    }

    private void showForgotFragment() {
        BaseFragment fragment = new ForgotPasswordFragment();
        fragment.setListener(this);
        switchFragment(fragment, FORGOT_TAG);
    }

    private void showRegisterFragment() {
        BaseFragment fragment = new RegisterFragment();
        fragment.setListener(this);
        switchFragment(fragment, REGIST_TAG);
    }

    private void showGuestHintFragment() {
        BaseFragment fragment = new GuestHintFragment();
        fragment.setListener(this);
        switchFragment(fragment, GUEST_HINT_TAG);
    }

    /**
     * 取消/完成登录流程。
     * 使用 cancelHandled 防止重复执行。
     */
    private void finishLogin() {
        if (cancelHandled) {
            return;
        }
        // Detaches this view before clearing the pending-login flag and resetting RateLimiter.
        CommonUtil.removeFromParent(this);
        AppContextHolder.setLoginPending(false);
        RateLimiter.reset();
        cancelHandled = true;

        // 移除当前Fragment
        removeCurrentFragment();

        // Checks LoginManager's stored result, not any argument, so a close without a logged-in
        // result reaches the host's LoginCallback as a failure carrying the user-cancel string;
        // nothing is sent when no callback is registered.
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result == null || !result.isLoggedIn()) {
            if (AppContextHolder.getLoginCallback() != null) {
                AppContextHolder.getLoginCallback().onLoginFail(getContext().getString(R.string.ujoy_string_user_cancel));
            }
        }
        profileListener = null;
    }

    /**
     * 查找并移除当前显示的Fragment
     */
    private void removeCurrentFragment() {
        // Looks up by container id rather than tag, so whichever screen is shown gets removed; an
        // empty container is skipped.
        Fragment current = fragmentManager.findFragmentById(R.id.ujoy_fragment_login);
        if (current != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(current);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    private void showInitialFragment() {
        // The LoginHandler is created once and reused, with this view as its callback target.
        if (profileListener == null) {
            profileListener = new LoginHandler(this);
        }
        switch (actionType) {
            case "intent_key_action_bind":
                // isBinding is set before the screen opens so later submissions and back handling
                // run in bind mode.
                isBinding = true;
                showLoginFragment(LoginFragment.TYPE_BIND);
                break;
            case "intent_key_action_login":
                showHomeFragment();
                break;
        }
    }

    // ---- LoginListener 回调 ----

    @Override
    public void onAccountLogin() {
        AnalyticsManager.getInstance().logEvent("click_ujoygames", null);
        isBinding = false;
        // Account login from here always runs in plain login mode, so isBinding is cleared first.
        showLoginFragment(LoginFragment.TYPE_LOGIN);
    }

    @Override
    public void onGuestLogin() {
        if (isLoading) return;

        // key_first_guest_login is 0 before any guest attempt, 1 after the first hint, and 2 once
        // onSuccess sees a guest login. A tap with 0 stores 1 and shows the hint, and a tap with 1
        // logs in directly. With 2, the hint reappears and its time is stored when no show time
        // exists or CommonUtil.isNewDay holds for the stored and current time; otherwise the login
        // runs directly.
        int firstFlag = PrefsHelper.getInt(getContext().getApplicationContext(), "key_first_guest_login");
        if (firstFlag == 0) {
            // 首次游客登录
            PrefsHelper.putInt(getContext().getApplicationContext(), "key_first_guest_login", 1);
            showGuestHintFragment();
        } else {
            long lastTime = PrefsHelper.getLong(getContext().getApplicationContext(), "key_last_showtime");
            boolean showHint = lastTime == 0 || CommonUtil.isNewDay(lastTime, System.currentTimeMillis());
            if (firstFlag > 1 && showHint) {
                // 再次显示游客提示并记录显示时间
                showGuestHintFragment();
                PrefsHelper.putLong(getContext().getApplicationContext(), "key_last_showtime", System.currentTimeMillis());
            } else {
                // 直接游客登录
                showLoading();
                // The handler's answer arrives through onSuccess or onFailure, which clear the
                // loading state set just above.
                profileListener.guestLogin();
            }
        }
    }

    @Override
    public void onForgotPassword() {
        showForgotFragment();
    }

    @Override
    public void onResetPassword(String email, String password, String captcha) {
        if (isLoading) return;
        showLoading();
        profileListener.resetPassword(email, password, captcha);
    }

    @Override
    public void onLoginSubmit(String account, String password) {
        if (isLoading) return;
        // Empty account or password only toasts a hint and starts no request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CommonUtil.showToastRes(getContext().getApplicationContext(), R.string.ujoy_string_login_empty_hint);
        } else {
            showLoading();
            profileListener.login(isBinding, account, password);
        }
    }

    @Override
    public void onRegister() {
        showRegisterFragment();
    }

    @Override
    public void onShowAgreement() {
        // Casts the context to Activity, so this view must be built with an Activity context.
        UjoyProtocalActivity.launch((Activity) getContext(), ApiUrls.getAgreementUrl());
    }

    @Override
    public void onCloseOrBack(boolean close) {
        // A close press ends the flow. A back press goes through handleCurrentFragment with
        // success true, which, unlike the hardware back key, also leaves the guest hint screen.
        if (close) {
            finishLogin();
        } else {
            handleCurrentFragment(true);
        }
    }

    @Override
    public void onRegisterSubmit(String account, String password) {
        if (isLoading) return;
        AnalyticsManager.getInstance().logEvent("click_ujoygames_reg", null);
        showLoading();
        // Unlike login, the bind flag is the last argument here.
        profileListener.register(account, password, isBinding);
    }

    @Override
    public void onRefresh() {
        hideLoading();
        // Returns to the login screen in the current mode after hiding the overlay; if the login
        // screen is already shown, switchFragment leaves it unchanged.
        showLoginFragment(isBinding ? LoginFragment.TYPE_BIND : LoginFragment.TYPE_LOGIN);
        CommonUtil.showToastRes(getContext().getApplicationContext(), R.string.ujoy_string_find_password_success);
    }

    @Override
    public void onThirdPartyLogin(int loginType) {
        // Logs in again through LoginManager with that login type and routes the outcome into this
        // view's own onSuccess and onFailure.
        LoginManager.getInstance().login(getContext(), loginType, false, new LoginCallback() {
            @Override
            public void onLoginStart() {
                showLoading();
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                LoginView.this.onSuccess(result);
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMessage) {
                LoginView.this.onFailure(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        hideLoading();
        // Mode 0 stores the email under key_account_name only when key_is_remember is set;
        // otherwise it stores an empty name. Mode 1 moves the guest flag from 1 to 2, which
        // enables the daily hint in onGuestLogin.
        if (loginResult.getLoginMode() == 0) {
            boolean isRemember = PrefsHelper.getBoolean(getContext().getApplicationContext(), "key_is_remember");
            String accountName = isRemember ? loginResult.getEmail() : "";
            PrefsHelper.putString(getContext().getApplicationContext(), "key_account_name", accountName);
        }
        if (loginResult.getLoginMode() == 1) {
            int firstFlag = PrefsHelper.getInt(getContext().getApplicationContext(), "key_first_guest_login");
            if (firstFlag == 1) {
                PrefsHelper.putInt(getContext().getApplicationContext(), "key_first_guest_login", 2);
            }
        }

        // In plain login LoginManager processes the result; in bind mode only closeCallback is
        // told. finishLogin runs either way and sends no cancel failure as long as LoginManager
        // holds a logged-in result.
        if (!isBinding) {
            LoginManager.getInstance().handleLoginResult(loginResult, getContext(), false);
        } else if (closeCallback != null) {
            closeCallback.onClose();
        }

        finishLogin();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        hideLoading();

        Fragment current = fragmentManager.findFragmentById(R.id.ujoy_fragment_login);
        // A failure while the guest hint is shown sends the user back to the home screen.
        if (current != null && current.getTag().equals(GUEST_HINT_TAG)) {
            showHomeFragment();
        }

        if (errorCode == ErrorMessages.ERR_20004 || errorCode == ErrorMessages.ERR_20005) {
            LoginManager.getInstance().releaseThirdSdk();
        }

        // Positive codes are mapped to text by ErrorMessages.getErrorMessage; zero or negative
        // codes show errorMsg as given.
        if (errorCode > 0) {
            showToast(ErrorMessages.getErrorMessage(errorCode));
        } else {
            showToast(errorMsg);
        }
    }

    // ---- 工具方法 ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event is still passed to super, so the tap
        // reaches its target after the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = (Activity) getContext();
            View currentFocused = activity.getCurrentFocus();
            // isOutsideEditText returns false for a null or non-EditText focus, so currentFocused
            // is only used here when it is an EditText.
            if (isOutsideEditText(currentFocused, ev)) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocused.getWindowToken(), 0);
                    currentFocused.clearFocus();
                    onWindowFocusChanged(true);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void handleCurrentFragment(boolean success) {
        // success is true for an in-view back and false for the hardware back key; the only
        // difference is on the guest hint screen, which the hardware key leaves as is. The login
        // screen ends the flow in bind mode, since bind mode starts there, and otherwise returns
        // home. Home ends the flow, forgot and register go back to login in the current mode, and
        // other tags do nothing.
        Fragment current = fragmentManager.findFragmentById(R.id.ujoy_fragment_login);
        if (current == null) return;
        switch (current.getTag()) {
            case LOGIN_TAG:
                if (isBinding) {
                    finishLogin();
                } else {
                    showHomeFragment();
                }
                break;
            case GUEST_HINT_TAG:
                if (success) {
                    showHomeFragment();
                }
                break;
            case HOME_TAG:
                finishLogin();
                break;
            case FORGOT_TAG:
            case REGIST_TAG:
                showLoginFragment(isBinding ? LoginFragment.TYPE_BIND : LoginFragment.TYPE_LOGIN);
                break;
        }
    }

    public boolean isOutsideEditText(View view, MotionEvent event) {
        if (view instanceof EditText) {
            // Compares raw screen coordinates with the view's on-screen rectangle, edges counting
            // as inside. An EditText at (100, 200) sized 300 by 50 covers x 100..400 and y
            // 200..250, so a touch at (50, 220) is outside and one at (400, 250) is inside.
            int[] location = {0, 0};
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return event.getRawX() < left || event.getRawX() > right || event.getRawY() < top || event.getRawY() > bottom;
        }
        return false;
    }

    private void showToast(String msg) {
        // Toasts only appear when the host registered a LoginCallback; in bind mode the message is
        // inserted into the bind-fail format string.
        if (AppContextHolder.getLoginCallback() != null) {
            if (isBinding) {
                String failMsg = String.format(getContext().getString(R.string.ujoy_string_bind_fail), msg);
                CommonUtil.showToast(getContext().getApplicationContext(), failMsg);
            } else {
                CommonUtil.showToast(getContext().getApplicationContext(), msg);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any fragment left in the container, then finds the loading overlay that
        // showLoading and hideLoading need, before choosing the first screen from actionType.
        removeCurrentFragment();
        loadingLayout = findViewById(R.id.ujoy_loading_layout);
        showInitialFragment();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached.
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Used in onSuccess instead of LoginManager when binding.
     */
    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public void showLoading() {
        isLoading = true;
        loadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        isLoading = false;
        loadingLayout.setVisibility(GONE);
    }

    public void onBackPressed() {
        // Meant to be called by the host for the hardware back key; ignored while a request is
        // loading.
        if (isLoading) return;
        handleCurrentFragment(false);
    }
}
