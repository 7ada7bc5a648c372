/*
 * Email and password login screen, reused in a bind mode chosen by the "type" argument set in
 * newInstance. Login mode shows forgot-password, register and a remember checkbox whose state is
 * kept in preferences and pre-fills the stored account name; bind mode hides those extras and back
 * and relabels the buttons. Button taps are throttled per view and forwarded to LoginListener, and
 * the eye icon toggles the password between hidden and shown.
 */
package com.sylavik.games.sdk.auth;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.PrefsHelper;

public class LoginFragment extends BaseFragment {
  public static final int TYPE_LOGIN = 0;
  public static final int TYPE_BIND = 1;

  private boolean passwordVisible = false;
  private ImageView passwordEye;

  /**
   * Instances have to come from here, because onCreateView reads the "type" argument and fails
   * with a null argument bundle.
   */
  public static LoginFragment newInstance(int type) {
    LoginFragment fragment = new LoginFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ujoy_fragment_login, container, false);
    super.initViews(view);

    CheckBox checkBox = view.findViewById(R.id.ujoy_login_remember);

    passwordEye = view.findViewById(R.id.ujoy_pwd_eye);
    passwordEye.setOnClickListener(this);

    // An empty StateListDrawable removes the default checkbox box image.
    checkBox.setButtonDrawable(new StateListDrawable());
    checkBox.setChecked(
            PrefsHelper.getBoolean(AppContextHolder.getContext(), "key_is_remember"));
    // Each toggle is written straight to preferences, so the choice persists even if no login is
    // submitted.
    checkBox.setOnCheckedChangeListener((btn, on) -> onRememberChanged(btn, on));

    Bundle bundle = getArguments();
    // A type other than 0 or 1 keeps the layout's own labels and visibility.
    int type = bundle.getInt("type");

    TextView forgetPwd = view.findViewById(R.id.ujoy_forget_pwd);

    view.findViewById(R.id.ujoy_title_close).setVisibility(View.VISIBLE);
    view.findViewById(R.id.ujoy_title_close).setOnClickListener(this);

    view.findViewById(R.id.ujoy_title_back).setOnClickListener(this);

    TextView loginButton = view.findViewById(R.id.ujoy_login);

    TextView regButton = view.findViewById(R.id.ujoy_goto_register);

    TextView rememberTv = view.findViewById(R.id.ujoy_remeber_tv);

    if (type == TYPE_BIND) {
      view.findViewById(R.id.ujoy_title_back).setVisibility(View.GONE);

      loginButton.setText(R.string.ujoy_string_usermanger_bind);

      forgetPwd.setVisibility(View.GONE);

      regButton.setText(R.string.ujoy_string_regist_bind);

      checkBox.setVisibility(View.GONE);

      rememberTv.setVisibility(View.GONE);

    } else if (type == TYPE_LOGIN) {
      regButton.setText(R.string.ujoy_string_regist);

      view.findViewById(R.id.ujoy_title_back).setVisibility(View.VISIBLE);

      loginButton.setText(R.string.ujoy_string_login);

      forgetPwd.setVisibility(View.VISIBLE);

      checkBox.setVisibility(View.VISIBLE);

      rememberTv.setVisibility(View.VISIBLE);

      String account = PrefsHelper.getString(AppContextHolder.getContext(), "key_account_name");
      // The saved account is filled in only when remember is checked; this screen never restores a
      // password.
      if (!TextUtils.isEmpty(account) && checkBox.isChecked()) {
        emailInput.setText(account);
      }
    }

    loginButton.setOnClickListener(this);

    view.findViewById(R.id.ujoy_forget_pwd).setOnClickListener(this);

    regButton.setOnClickListener(this);

    // These combined flags hide the password; changing the input type can switch the typeface, so
    // it is set back to the default.
    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    pwdInput.setTypeface(Typeface.DEFAULT);
    passwordEye.setImageResource(R.drawable.ujoy_icon_eye_close);

    return view;
  }

  @Override
  public void onClick(View v) {
    // The base class handles close and back first, without throttling.
    super.onClick(v);
    int id = v.getId();
    if (listener == null) return;

    if (id == R.id.ujoy_login) {
      if (RateLimiter.isThrottledCode(id)) return;
      String account = emailInput.getText().toString().trim();
      String pwd = pwdInput.getText().toString().trim();
      listener.onLoginSubmit(account, pwd);
    }

    if (id == R.id.ujoy_forget_pwd) {
      if (RateLimiter.isThrottledCode(id)) return;
      listener.onForgotPassword();
    }

    if (id == R.id.ujoy_goto_register) {
      if (RateLimiter.isThrottledCode(id)) return;
      listener.onRegister();
    }

    if (id == R.id.ujoy_pwd_eye) {
      if (!passwordVisible) {
        // Shows the password in plain text; the default typeface is reapplied only when hiding it
        // again.
        pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        passwordEye.setImageResource(R.drawable.ujoy_icon_eye_open);

        passwordVisible = true;

      } else {
        pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        passwordEye.setImageResource(R.drawable.ujoy_icon_eye_close);

        pwdInput.setTypeface(Typeface.DEFAULT);

        passwordVisible = false;
      }
    }
  }

  /**
   * Static because it only writes the preference and touches no fragment state.
   */
  private static void onRememberChanged(CompoundButton btn, boolean on) {
    PrefsHelper.putBoolean(AppContextHolder.getContext(), "key_is_remember", on);
  }
}
