/*
 * Hosts the account-management screens as fragments in a single container. The launch intent's
 * action picks the first fragment, and onAction swaps fragments in response to the
 * AccountBindState values that the fragments send back. Third-party binding goes through
 * LoginManager with the bind flag set, and its callbacks drive a loading overlay that blocks back
 * navigation while it is shown. Back returns to the home fragment only when the screen was opened
 * on home and another fragment is showing; otherwise the activity finishes. On destroy it calls
 * LoginManager's releaseThirdSdk and resets RateLimiter.
 */
package com.sylavik.games.sdk.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.auth.BindAccountFragment;
import com.sylavik.games.sdk.auth.DestroyAccountFragment;
import com.sylavik.games.sdk.auth.ModifyNicknameFragment;
import com.sylavik.games.sdk.auth.ModifyPasswordFragment;
import com.sylavik.games.sdk.auth.UserManagerFragment;
import com.sylavik.games.sdk.callback.UserActionListener;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.AccountBindState;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginLauncher;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.callback.LoginCallback;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.view.LoginView;

/**
 * Represents an Activity that manages user account information.
 * Provides functionality for user account management including 
 * modifying user information and binding social accounts.
 */
public class UserManagerActivity extends BaseActivity implements UserActionListener {

    /**
     * These strings are fragment tags, not intent actions. handleBack compares the shown
     * fragment's tag with homeAction, and switchFragment uses the tags to skip duplicates.
     */
    private final String homeAction = "home";
    private final String bindAction = "bind"; // 绑定账号
    private final String modifyNicknameAction = "modfy_nickname";// 设置昵称
    private final String modifyPwdAction = "modify_pwd"; // 修改密码
    private final String destroyAccountAction = "destroy_account";// 销毁账号

    /**
     * Set once in onCreate. Only "intent_key_action_home" lets back return to the home fragment
     * instead of finishing.
     */
    private String currentAction; // 本次需要处理的事件，用于控制用户返回时的行为
    private FragmentManager fragmentManager;
    private View loadingView;
    /**
     * Set by showLoading and cleared by hideLoading. Both fragments and the bind callbacks change
     * it through onAction or directly.
     */
    private boolean loadingShowing; // 标记整个界面是否处于loading中，如果是，将点击事件拦截

    private void onBackClicked(View view) {
        handleBack();
    }

    /**
     * Starts the UserManagerActivity with the specified action.
     *
     * @param context The context used to start the activity.
     * @param action  The action to be handled by this activity.
     */
    public static void start(Activity context, String action) {
        Intent launchIntent = new Intent(context, UserManagerActivity.class);
        // onCreate acts only on "intent_key_action_bind" and "intent_key_action_home"; any other
        // action leaves the container empty.
        launchIntent.setAction(action);
        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_user_manager);

        ImageView backIcon = findViewById(R.id.ujoy_title_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this::onBackClicked);
        loadingView = findViewById(R.id.ujoy_loading_layout);


        RelativeLayout rootContainer = findViewById(R.id.ujoy_manager_container);
        LayoutTransition transition = rootContainer.getLayoutTransition();
        // Animates size changes of the container's children, not just views being added or
        // removed.
        transition.enableTransitionType(LayoutTransition.CHANGING);


        fragmentManager = getFragmentManager();
        Intent intent = getIntent();
        if (intent != null) {
            currentAction = intent.getAction();
            switch (currentAction) {
                case "intent_key_action_bind":
                    showBindFragment();
                    break;

                case "intent_key_action_home":
                    showHomeFragment();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Consuming the back key on key-up routes it through handleBack, so the default back handling
     * does not run.
     */
    @Override    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // 处理back，finish当前activity或者直接退回之前的fragment
    private void handleBack() {
        // When LoginLauncher.shouldShowLogin returns false, back does nothing, even before the
        // loading check.
        if (!LoginLauncher.shouldShowLogin(this)) {
            return;
        }

        // take the loading into consideration
        if (loadingShowing) {
            return;
        }

        // not on the home fragment, go back to it
        if (currentAction.equalsIgnoreCase("intent_key_action_home")
                && fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root) != null
                && !fragmentManager.findFragmentById(R.id.ujoy_fragment_user_root).getTag().equals(homeAction)) {
            showHomeFragment();
            return;
        }
        // Reached when the screen was opened for binding, when the container holds no fragment, or
        // when home is already showing.
        finish();
    }

    @Override
    public void onAction(AccountBindState bindState) {
        // Values that have no case here are ignored.
        switch (bindState) {
            case SHOW_BINDVIEW:
                showBindFragment();
                break;

            case UJOY_BIND:
                showUjoyBindView();
                break;

            case FACEBOOK_BIND:
                // The number is passed to LoginManager as the login tag, with the bind flag set.
                // The login callbacks show and hide loading.
                bindThirdParty(2);
                break;

            case NAVER_BIND:
                bindThirdParty(5);
                break;

            case GOOGLEPLAY_BIND:
                bindThirdParty(4);
                break;

            case VIEW_CLOSE:
                finish();
                break;

            case BACK_HOME: // 返回‘个人中心’
                showHomeFragment();
                break;

            // The SHOW_LOADING and HIDE_LOADING events from fragments share the same flag as the
            // third-party bind callbacks, so either source can unblock back.
            case SHOW_LOADING:
                showLoading();
                break;

            case HIDE_LOADING:
                hideLoading();
                break;

            case MODIFY_NICKNAME:// 修改昵称
                showModifyNicknameFragment();
                break;

            case MODIFY_PASSWORD: // 修改密码
                showModifyPasswordFragment();
                break;

            case ACCOUNT_DESTORY: // 销毁账号
                showDestroyAccountFragment();
                break;
        }
    }

    private void showLoading() {
        loadingShowing = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingShowing = false;
        loadingView.setVisibility(View.GONE);
    }

    private void showUjoyBindView() {
        // With no login result, nothing is shown and the request is dropped silently.
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result == null) {
            return;
        }
        // Check if the user is already bound to the account
        if (!TextUtils.isEmpty(result.getEmail())) {
            CommonUtil.showToastRes(getApplicationContext(), R.string.ujoy_string_user_has_bound);
            return;
        }

        // Inflate layout to prompt user to bind ujoy account
        LoginView loginView = (LoginView) View.inflate(this, R.layout.ujoy_view_login_root, null);
        loginView.setActionType("intent_key_action_bind");
        loginView.setCloseCallback(this::closeBindView);

        // The login view is added over the whole content rather than as a fragment, so it covers
        // the fragment container.
        addContentView(loginView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The flag stays true until closeBindView clears it, and closeBindView then also finishes
        // the activity.
        AppContextHolder.setBindingInProgress(true);
    }

    // Callback for Ujoy Bind View close event
    private void closeBindView() {
        AppContextHolder.setBindingInProgress(false);
        finish();
    }

    private void showHomeFragment() {
        UserManagerFragment userManagerFragment = new UserManagerFragment();
        userManagerFragment.setNavigator(this);
        switchFragment(userManagerFragment, homeAction);
    }

    private void showModifyNicknameFragment() {
        ModifyNicknameFragment nicknameFragment = new ModifyNicknameFragment();
        nicknameFragment.setListener(this);
        switchFragment(nicknameFragment, modifyNicknameAction);
    }

    private void showModifyPasswordFragment() {
        ModifyPasswordFragment passwordFragment = new ModifyPasswordFragment();
        passwordFragment.setNavigator(this);
        switchFragment(passwordFragment, modifyPwdAction);
    }

    private void showDestroyAccountFragment() {
        DestroyAccountFragment destroyAccountFragment = new DestroyAccountFragment();
        destroyAccountFragment.setNavigator(this);
        switchFragment(destroyAccountFragment, destroyAccountAction);
    }

    private void showBindFragment() {
        BindAccountFragment bindFragment = new BindAccountFragment();
        bindFragment.setCallback(this);
        switchFragment(bindFragment, bindAction);
    }

    /**
     * Every show method creates a new fragment instance. Whether that instance is actually used is
     * decided here, by its tag.
     */
    private void switchFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // If a fragment with the same tag is already present, the call does nothing. For example,
        // BACK_HOME while home is showing keeps the existing home fragment, and the new instance
        // is discarded.
        if (fragment.isAdded() || fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        transaction.replace(R.id.ujoy_fragment_user_root, fragment, tag);
        // Allowing state loss lets the commit run even after the state has been saved, instead of
        // throwing; the change may then not survive a restore.
        transaction.commitAllowingStateLoss();
        // Runs the replace at once, so handleBack's findFragmentById sees the new fragment right
        // away.
        fragmentManager.executePendingTransactions();
    }

    private void bindThirdParty(int loginType) {
        LoginManager.getInstance().login(this, loginType, true, new LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                hideLoading();
                finish();
            }

            @Override
            public void onLoginFailure(int code, String message) {
                hideLoading();
                String displayMessage;
                // Positive codes are turned into text through ErrorMessages. Zero or negative
                // codes use the callback's own message, and both go into the same bind-failure
                // format string.
                if (code > 0) {
                    displayMessage = String.format(UserManagerActivity.this.getString(R.string.ujoy_string_bind_fail), ErrorMessages.getErrorMessage(code));
                } else {
                    displayMessage = String.format(UserManagerActivity.this.getString(R.string.ujoy_string_bind_fail), message);
                }
                CommonUtil.showToast(getApplicationContext(), displayMessage);
            }

            @Override
            public void onLoginStart() {
                showLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded so that a third-party sign-in started by
        // bindThirdParty can complete.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not a bind was attempted.
        LoginManager.getInstance().releaseThirdSdk();
        RateLimiter.reset();
    }


}
