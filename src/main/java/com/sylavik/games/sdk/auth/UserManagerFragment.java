/*
 * Shows the signed-in user's account page: avatar, display name, a settings list and, for guests,
 * a bind button. Views are bound once in initViews, then refreshUserInfo fills them from the
 * stored login result on every resume. Picking an avatar from a bottom popup, or calling
 * setNavigator for a non-guest, sends a profile request whose answer updates the login result and
 * the views. Guests can open neither the avatar picker nor nickname editing, and binding, editing
 * and list choices are forwarded to the navigator.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.adapter.AvatarAdapter;
import com.sylavik.games.sdk.adapter.UserManagerAdatper;
import com.sylavik.games.sdk.bean.AccountBinding;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.UserProfile;
import com.sylavik.games.sdk.callback.UserActionListener;
import com.sylavik.games.sdk.core.AccountBindState;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.view.CircleImageView;
import com.sylavik.games.sdk.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class UserManagerFragment extends Fragment {

    private CircleImageView userIcon;

    private TextView bindButton;

    private ImageView settingIcon;

    private TextView nameText;

    private RecyclerView managerList;

    /**
     * Created lazily on the first avatar popup and reused by later ones, so its selection listener
     * is set only once.
     */
    private AvatarAdapter avatarAdapter;

    private UserManagerAdatper userManagerAdapter;

    /**
     * The popup currently shown, kept so that picking an avatar can dismiss it; reset to null
     * afterwards.
     */
    private PopupWindow avatarPopup;

    /**
     * True when the screen was in landscape as the views were built; it picks the manager list
     * layout and the avatar grid width.
     */
    private boolean landscape;

    /**
     * Target of navigation and loading actions; submitUserInfo allows it to be unset, since the
     * profile fetch can start from setNavigator.
     */
    private UserActionListener navigator;

    private ImageView editIcon;


    private void onBindClick(View view) {
        navigator.onAction(AccountBindState.SHOW_BINDVIEW);
    }

    private void showAvatarPopup() {
        if (avatarAdapter == null) {
            avatarAdapter = new AvatarAdapter();
            avatarAdapter.setOnItemSelectedListener(this::onAvatarSelected);
        }
        // Without an attached activity there is no window to dim or anchor to, so nothing is
        // shown, though the adapter is already prepared.
        if (getHostWindow() == null) {
            return;
        }
        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ujoy_popwindow_avatar, null);
        avatarPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarPopup.setFocusable(true);

        // Dims the whole host window to 0.7 alpha while the popup is open; restoreWindowAlpha sets
        // it back to 1.0 on dismiss.
        WindowManager.LayoutParams params = getHostWindow().getAttributes();
        params.alpha = 0.7f;
        // A background plus outside touch lets a tap outside the popup dismiss it, which in turn
        // runs the restore listener.
        avatarPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        avatarPopup.setOutsideTouchable(true);
        getHostWindow().setAttributes(params);

        avatarPopup.setAnimationStyle(R.style.ujoy_pop_bottom_up_style);
        avatarPopup.showAtLocation(userIcon, Gravity.BOTTOM, 0, 0);
        avatarPopup.setOnDismissListener(this::restoreWindowAlpha);

        RecyclerView avatarList = view.findViewById(R.id.ujoy_avatar_rcy);
        // Landscape gives 6 avatars per row, portrait 3.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), landscape ? 6 : 3);
        avatarList.setLayoutManager(layoutManager);

        // One divider per direction, each of size 2, draws lines between the grid cells.
        avatarList.addItemDecoration(new RecycleViewDivider(
                getActivity(), GridLayoutManager.HORIZONTAL, 2, ResourcesCompat.getColor(getResources()
                , R.color.ujoy_color_avatar_line_common, getActivity().getTheme()), false));
        avatarList.addItemDecoration(new RecycleViewDivider(getActivity(), GridLayoutManager.VERTICAL
                , 2, ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common
                , getActivity().getTheme()), false));

        avatarList.setAdapter(avatarAdapter);
    }

    /**
     * Counterpart of the dimming in showAvatarPopup, run as the popup's dismiss listener.
     */
    private void restoreWindowAlpha() {
        WindowManager.LayoutParams params = getHostWindow().getAttributes();
        params.alpha = 1.0f;
        getHostWindow().setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_user_manager, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is refilled from the current login result each time it comes to the front.
        refreshUserInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onResume calls refreshUserInfo, which uses them without
        // null checks.
        initViews(view);
    }

    private void initViews(View view) {

        editIcon = view.findViewById(R.id.ujoy_edit);
        view.findViewById(R.id.ujoy_nickname_rl).setOnClickListener(this::onNicknameClick);
        userIcon = view.findViewById(R.id.ujoy_user_icon);
        userIcon.setOnClickListener(this::onUserIconClick);
        bindButton = view.findViewById(R.id.ujoy_bind);
        settingIcon = view.findViewById(R.id.ujoy_setting);
        bindButton.setOnClickListener(this::onBindClick);
        nameText = view.findViewById(R.id.ujoy_name);
        managerList = view.findViewById(R.id.ujoy_manager_list);
        // Orientation is read once here; both the list layout below and the avatar grid depend on
        // it.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        userManagerAdapter = new UserManagerAdatper();
        userManagerAdapter.setOnItemSelectedListener(this::onManagerItemSelected);
        if (getActivity() != null) {
            // Tablets and portrait phones get a single column; a phone in landscape gets a
            // two-column grid.
            if (AppUtils.isTablet(getActivity()) || !landscape) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                managerList.setLayoutManager(linearLayoutManager);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                managerList.setLayoutManager(gridLayoutManager);
            }

            // One divider per direction separates rows and columns.
            managerList.addItemDecoration(new RecycleViewDivider(
                    getActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    2,
                    ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common, getActivity().getTheme()),
                    false));
            managerList.addItemDecoration(new RecycleViewDivider(
                    getActivity(),
                    LinearLayoutManager.VERTICAL,
                    2,
                    ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common, getActivity().getTheme()),
                    false));
            managerList.setAdapter(userManagerAdapter);
        }
        TextView apiInfo = view.findViewById(R.id.ujoy_api_version);
        apiInfo.setText("Ver:" + AppContextHolder.getConfig().sdkVersion + "/1.1.5");
        // Must run after the adapter above is created, since it hands the menu items to that
        // adapter.
        populateManagerList();
    }

    private boolean isGuest() {
        LoginResult loginResult=LoginManager.getInstance().getLoginResult();
        // With no login result the user counts as a guest, so the guest views are shown.
        if(loginResult==null){
            return true;
        }
        return loginResult.getLoginMode() == 1;//1为游客登录
    }

    private void onUserIconClick(View view) {
        if (RateLimiter.isThrottledCode(view.getId())) {
            return;
        }
        // Guests cannot change their avatar, so the tap is ignored.
        if (isGuest()) {
            return;
        }
        showAvatarPopup();
    }

    private void onNicknameClick(View view) {
        if (RateLimiter.isThrottledCode(view.getId())) {
            return;
        }
        // Guests cannot edit the nickname either.
        if (isGuest()) {
            return;
        }
        navigator.onAction(AccountBindState.MODIFY_NICKNAME);
    }

    private Window getHostWindow() {
        if (getActivity() != null) {
            return getActivity().getWindow();
        }
        return null;
    }

    private void populateManagerList() {
        // Password change is offered only when the login result has an email, while deletion is
        // always listed; so a mobile-only account gets one entry and an account with an email gets
        // two.
        List<AccountBinding> datas = new ArrayList<>(3);
        LoginResult resultInfo = LoginManager.getInstance().getLoginResult();
        if (resultInfo != null && !TextUtils.isEmpty(resultInfo.getEmail())) {
            datas.add(createMenuItem(R.string.ujoy_string_modify_pwd, AccountBindState.MODIFY_PASSWORD));
        }
        datas.add(createMenuItem(R.string.ujoy_string_destory_accout, AccountBindState.ACCOUNT_DESTORY));
        userManagerAdapter.setAccounts(datas);
    }

    private void onAvatarSelected(Object data) {
        // Dismissing also restores the window alpha through the dismiss listener; the reference is
        // cleared so the next popup starts fresh.
        if (avatarPopup != null) {
            avatarPopup.dismiss();
            avatarPopup = null;
        }
        String iconName = (String) data;
        // The avatar type is the text after the last underscore, so 'icon_4' gives '4'; a name
        // without an underscore is used whole, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String type = iconName.substring(iconName.lastIndexOf("_") + 1);
        submitUserInfo(true, type);
    }

    private void onManagerItemSelected(Object data) {
        if (data instanceof AccountBinding) {
            // Each menu entry carries the state to send, so choosing deletion sends
            // ACCOUNT_DESTORY and the navigator picks the screen.
            navigator.onAction(((AccountBinding) data).bindState);
        }
    }

    /**
     * Needs the views bound by initViews.
     */
    public void refreshUserInfo() {
        if (isGuest()) {
            editIcon.setVisibility(View.GONE);
            bindButton.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.GONE);
            nameText.setText(R.string.ujoy_string_guest_hint);
            managerList.setVisibility(View.GONE);
            // Guests always get the first default avatar.
            userIcon.setImageResource(R.drawable.ujoy_avatar_1);
        } else {
            editIcon.setVisibility(View.VISIBLE);
            managerList.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
            bindButton.setVisibility(View.GONE);
            LoginResult userInfo = LoginManager.getInstance().getLoginResult();
            // The name shown is the open id when neither mobile nor email is set, else the mobile,
            // else the masked email; for example no mobile but an email gives the masked email.
            if (TextUtils.isEmpty(userInfo.getMobile()) && TextUtils.isEmpty(userInfo.getEmail())) {
                nameText.setText(String.format(getString(R.string.ujoy_string_usermanger_id), userInfo.getOpenId()));
            } else {
                nameText.setText(String.format(getString(R.string.ujoy_string_usermanger_id), TextUtils.isEmpty(userInfo.getMobile()) ? (CommonUtil
                        .maskEmail(userInfo.getEmail())) : userInfo.getMobile()));
            }

            // An avatar type of 0 or below keeps the current image; a higher value picks the
            // drawable whose name ends in that number.
            if (userInfo.getAccountType() > 0) {
                if (getActivity() != null) {
                    userIcon.setImageResource(CommonUtil.getResourceId(getActivity(), "R.drawable.ujoy_avatar_" + userInfo.getAccountType()));
                }
            }
        }

    }

    /**
     * Builds one list entry that pairs a title resource with the state it triggers.
     */
    private AccountBinding createMenuItem(int nameId, AccountBindState state) {
        AccountBinding bind = new AccountBinding();
        bind.titleResId = nameId;
        bind.bindState = state;
        return bind;
    }

    /**
     * For signed-in users this also starts a silent profile fetch, which may finish before the
     * view exists.
     */
    public void setNavigator(UserActionListener navigator) {
        this.navigator = navigator;
        if (!isGuest()) {
            submitUserInfo(false, "");
        }
    }

    private void submitUserInfo(boolean userInvoke, String type) {
        // Only a change the user made shows loading and toasts; the background fetch from
        // setNavigator stays silent.
        if (navigator != null && userInvoke) {
            navigator.onAction(AccountBindState.SHOW_LOADING);
        }
        AccountApi.userInfo(userInvoke, "", type, new Callback<UserProfile>() {

            @Override
            public void onSuccess(UserProfile profile) {

                // An empty nickname keeps the current name. The avatar type is still overwritten,
                // even when it is 0. The answer may come after the user left this screen, so the
                // text comes from the view's context, not the detached fragment's. Before the view
                // is made only the login result changes; the view shows it when it is made.
                if (!TextUtils.isEmpty(profile.nickname)) {
                    LoginManager.getInstance().getLoginResult().setUserName(profile.nickname);
                    if (nameText != null) nameText.setText(String.format(nameText.getContext().getString(R.string.ujoy_string_usermanger_id), profile.nickname));
                }
                LoginManager.getInstance().getLoginResult().setAccountType(profile.avatarIcon);
                if (navigator != null && userInvoke) {
                    navigator.onAction(AccountBindState.HIDE_LOADING);
                }
                // The image is only set while attached; the avatar type is already saved in the
                // login result, so refreshUserInfo shows it later.
                if (profile.avatarIcon > 0) {
                    if (getActivity() != null) {
                        userIcon.setImageResource(CommonUtil.getResourceId(getActivity(), "R.drawable.ujoy_avatar_" + profile.avatarIcon));
                    }
                }
                if (userInvoke) {
                    CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_modify_success);
                }
            }

            @Override
            public void onFailure(Throwable e, int code) {
                // Failures of the silent fetch show nothing; a change the user made hides loading
                // and shows the failure toast.
                if (navigator != null && userInvoke) {
                    navigator.onAction(AccountBindState.HIDE_LOADING);
                }
                if (userInvoke) {
                    CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_modify_fail);
                }
            }
        });
    }
}
