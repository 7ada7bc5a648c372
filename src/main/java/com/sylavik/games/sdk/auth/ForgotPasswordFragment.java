/*
 * Two-step password reset screen: in the email step the user requests a verification code by email
 * and types it in, then Continue switches to the password step, where the new password is checked
 * and passed with the email and code to LoginListener.onResetPassword. The emailStep flag records
 * which step is showing and changes how back and Continue behave. The code is not sent to the
 * server before the switch; it only travels with the final reset. After a successful send, a
 * 30-second countdown keeps the get-code button locked.
 */
package com.sylavik.games.sdk.auth;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;

import java.util.HashMap;

public class ForgotPasswordFragment extends BaseFragment {
  private TextView getCodeButton;
  private TextView hintAfter;
  private EditText codeInput;
  /**
   * Only one timer is kept: startCountdown cancels the previous one and onDestroy cancels the
   * last.
   */
  private CountDownTimer countDownTimer;

  /**
   * True while the email and code step is showing, false during the new-password step.
   */
  private boolean emailStep; // true邮箱+验证码 如果是false 则是修改密码
  private View rootView;
  /**
   * A ViewStub inflates only when first made visible, so its password fields don't exist at
   * creation and initViews leaves them null; showPasswordStep looks them up afterwards.
   */
  private ViewStub pwdStub;
  private RelativeLayout sendCodeLayout;
  private TextView continueButton;

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // 填充布局
    View view = inflater.inflate(R.layout.ujoy_fragment_forgot, container, false);
    super.initViews(view);

    this.rootView = view;

    continueButton = view.findViewById(R.id.ujoy_continue);
    continueButton.setOnClickListener(this);

    // 初始因没输邮箱要隐藏的
    hintAfter = view.findViewById(R.id.ujoy_forget_hint_after);
    // Stays hidden until a code has been sent, then shows the masked address.
    hintAfter.setVisibility(View.GONE);

    pwdStub = view.findViewById(R.id.ujoy_forget_pwd_rl);

    sendCodeLayout = view.findViewById(R.id.ujoy_send_code_rl);

    ImageView backView = view.findViewById(R.id.ujoy_title_back);
    backView.setVisibility(View.VISIBLE);
    backView.setOnClickListener(this);

    ImageView closeView = view.findViewById(R.id.ujoy_title_close);
    closeView.setVisibility(View.VISIBLE);
    closeView.setOnClickListener(this);

    codeInput = view.findViewById(R.id.ujoy_verification_code);
    codeInput.setOnClickListener(this);

    getCodeButton = view.findViewById(R.id.ujoy_getcode);
    getCodeButton.setOnClickListener(this);

    sendCodeLayout.setVisibility(View.VISIBLE);

    // Every new view starts in the email step.
    showEmailStep();

    return view;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // Throttling is checked for every view id before anything else, back and close included.
    if (RateLimiter.isThrottledCode(id)) return;

    if (v.getId() == R.id.ujoy_title_back) {
      // In the password step, back returns to the email step instead of leaving, and super.onClick
      // is not reached, so the listener gets no back event.
      if (!emailStep) {
        showEmailStep();
        return;
      }
    }


    // Without a listener no request or submit runs, and the base-class close and back handling is
    // skipped too.
    if (listener == null) return;


    if (id == R.id.ujoy_getcode) {
      InputMethodManager imm =
              (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }

      String email = emailInput.getText().toString().trim();
      if (!CommonUtil.isValidEmail(email)) {
        CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_email_format_err);
      } else {
        // The button stays disabled from the request until the countdown ends or the request
        // fails, so the same email can't be sent twice at once.
        getCodeButton.setEnabled(false);
        listener.showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("locale", AppUtils.getLocale());
        params.put("gameId", AppContextHolder.getConfig().gameId);

        AccountApi.postRequest(
                ApiUrls.getForgetMailUrl(),
                params,
                new Callback<String>() {
                  @Override
                  public void onSuccess(String response) {
                    listener.hideLoading();

                    // The email field is read again at response time, so an edit made while the
                    // request was in flight shows in the hint instead of the address the code went
                    // to.
                    ForgotPasswordFragment.this.hintAfter.setText(
                            CommonUtil.maskEmail(
                                    ForgotPasswordFragment.this.emailInput.getText().toString().trim())
                                    + "\n"
                                    + AppContextHolder.getContext()
                                    .getString(R.string.ujoy_string_verify_email_hint));
                    ForgotPasswordFragment.this.hintAfter.setVisibility(View.VISIBLE);

                    startCountdown(); // 开始倒计时
                    CommonUtil.showToastRes(
                            AppContextHolder.getContext(), R.string.ujoy_string_email_code_send_success);
                  }

                  @Override
                  public void onFailure(Throwable error, int code) {
                    listener.hideLoading();
                    ForgotPasswordFragment.this.getCodeButton.setEnabled(true);
                    // The failure code is turned into display text by ErrorMessages.
                    CommonUtil.showToast(
                            AppContextHolder.getContext(), ErrorMessages.getErrorMessage(code));
                  }
                });
      }
    }


    if (id == R.id.ujoy_continue) {
      if (emailStep) {
        // Continue in the email step only checks that both fields are non-empty; the code itself
        // is not checked here.
        if (emailInput.getText().toString().trim().isEmpty()) {
          CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_account_hint);
          return;
        }

        if (codeInput.getText().toString().trim().isEmpty()) {
          CommonUtil.showToastRes(
                  AppContextHolder.getContext(), R.string.ujoy_string_input_verification_code_hint);
          return;
        }

        showPasswordStep();

      } else {
        String pwd = pwdInput.getText().toString().trim();
        String pwdagain = confirmPwdInput.getText().toString().trim();

        // Match is checked before format, so two different malformed passwords report the mismatch
        // first.
        if (!pwd.equals(pwdagain)) {
          CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_pwd_not_match);
          return;
        }

        if (!CommonUtil.isValidPassword(pwd)) {
          CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_pwd_format_err);
          return;
        }

        listener.onResetPassword(
                emailInput.getText().toString().trim(), pwd, codeInput.getText().toString().trim());
      }
    }

    // Reached for every click not returned earlier, so close, and back from the email step, reach
    // the listener through the base class.
    super.onClick(v);
  }

  @Override
  public void onDestroy() {
    if (countDownTimer != null) {
      countDownTimer.cancel(); // 取消倒计时
    }

    super.onDestroy();
  }

  private void startCountdown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }

    countDownTimer =
            new CountDownTimer(30000, 1000) { // 倒计时30秒，每秒更新一次
              public void onTick(long millisUntilFinished) {
                long secondsRemaining = millisUntilFinished / 1000;
                getCodeButton.setText("" + secondsRemaining);
              }

              public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.ujoy_string_get_verification_code);
              }
            };

    countDownTimer.start();
  }

  private void showEmailStep() {
    emailStep = true;
    pwdStub.setVisibility(View.GONE);
    sendCodeLayout.setVisibility(View.VISIBLE);
    continueButton.setText(R.string.ujoy_string_continue);
    titleView.setText(R.string.ujoy_string_forget_password);
  }

  private void showPasswordStep() {
    emailStep = false;
    sendCodeLayout.setVisibility(View.GONE);
    pwdStub.setVisibility(View.VISIBLE);
    // Looked up here because the stub has just been inflated by the visibility change above; the
    // default typeface matches the other inputs.
    if (pwdInput == null) {
      pwdInput = rootView.findViewById(R.id.ujoy_input_pwd);
      pwdInput.setTypeface(Typeface.DEFAULT);
    }
    if (confirmPwdInput == null) {
      confirmPwdInput = rootView.findViewById(R.id.ujoy_input_pwd_again);
      confirmPwdInput.setTypeface(Typeface.DEFAULT);
    }
    // Both password fields are cleared on every entry to this step.
    confirmPwdInput.setText("");
    pwdInput.setText("");
    continueButton.setText(R.string.ujoy_string_finish);
    hintAfter.setVisibility(View.GONE);
    titleView.setText(R.string.ujoy_string_set_new_pwd);
  }
}
