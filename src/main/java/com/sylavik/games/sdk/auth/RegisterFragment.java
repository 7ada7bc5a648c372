/*
 * Shows the account registration form and submits it only when input passes local checks. It
 * relies on BaseFragment state: initViews fills titleView and the input fields, and listener
 * receives the results. onClick throttles by view id, forwards every tap to the base class, then
 * validates email, password and confirmation in that order. The first failure shows a toast and
 * stops. The agreement checkbox enables or disables the register button.
 */
package com.sylavik.games.sdk.auth;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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
import com.sylavik.games.sdk.util.CommonUtil;

public class RegisterFragment extends BaseFragment {

    private TextView registerButton;

    /**
     * Only the checked state is used: the register button is enabled exactly while the agreement
     * box is checked.
     */
    private void setRegisterEnabled(CompoundButton cb,boolean status){
        registerButton.setEnabled(status);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Throttling runs before super.onClick, so a throttled back or close tap is dropped as
        // well.
        if (RateLimiter.isThrottledCode(id)) return;
        // The base class sees every unthrottled tap, even when listener is still null.
        super.onClick(view);
        if(null == listener) return;
        if (id == R.id.ujoy_regiter) {
            // Both values are trimmed, so an email entered with surrounding spaces is validated
            // and submitted without them.
            String account=emailInput.getText().toString().trim();
            String password=pwdInput.getText().toString().trim();
            if(!CommonUtil.isValidEmail(account)){
                CommonUtil.showToastRes(AppContextHolder.getContext(),R.string.ujoy_string_email_format_err);
                return;
            }
            if(!CommonUtil.isValidPassword(password)){
                CommonUtil.showToastRes(AppContextHolder.getContext(),R.string.ujoy_string_pwd_format_err);
                return;
            }
            // The confirmation is trimmed too, so "abc123 " and "abc123" count as matching.
            if(!password.equals(confirmPwdInput.getText().toString().trim())){
                CommonUtil.showToastRes(AppContextHolder.getContext(),R.string.ujoy_string_pwd_not_match);
                return;
            }
            listener.onRegisterSubmit(account, password);

        }

        if (id == R.id.ujoy_protocal) {
            listener.onShowAgreement();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ujoy_fragment_register, container, false);
        // Must run before titleView is used just below, since initViews sets up the inherited
        // views.
        super.initViews(v);
        v.findViewById(R.id.ujoy_regiter).setOnClickListener(this);
        titleView.setText(R.string.ujoy_string_register_account);
        ImageView ivBack = v.findViewById(R.id.ujoy_title_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        final ImageView ivclose = v.findViewById(R.id.ujoy_title_close);
        ivclose.setVisibility(View.VISIBLE);
        ivclose.setOnClickListener(this);
        CheckBox agree = v.findViewById(R.id.ujoy_login_agree);
        // An empty StateListDrawable removes the checkbox's default box image.
        agree.setButtonDrawable(new StateListDrawable());
        TextView hintLabel = v.findViewById(R.id.ujoy_forget_hint);
        registerButton = v.findViewById(R.id.ujoy_regiter);
        registerButton.setOnClickListener(this);
        // The box is checked before its listener is attached, so this initial state triggers no
        // callback; the button is enabled explicitly instead.
        agree.setChecked(true);
        registerButton.setEnabled(true);
        agree.setOnCheckedChangeListener((button, checked) -> {
            setRegisterEnabled(button,checked);
        });
        v.findViewById(R.id.ujoy_protocal).setOnClickListener(this);
        registerButton.setText(R.string.ujoy_string_regist);
        hintLabel.setText(R.string.ujoy_string_find_password_hint);
        return v;
    }
}
