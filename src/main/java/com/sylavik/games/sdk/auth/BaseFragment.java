/*
 * Shared base for the auth screens: it binds the title, email and password views common to their
 * layouts and turns title-bar close and back taps into LoginListener.onCloseOrBack calls.
 * Subclasses call initViews after inflating and pass clicks they don't handle to onClick.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.callback.AuthCallbacks.LoginListener;

public class BaseFragment extends Fragment implements View.OnClickListener {
  protected TextView titleView;
  protected EditText emailInput;
  protected EditText pwdInput;
  protected EditText confirmPwdInput;
  /**
   * Set by the hosting code; every listener call in the subclasses and here is skipped while it is
   * null.
   */
  protected LoginListener listener;

  public void setListener(LoginListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Close reports onCloseOrBack(true) and back reports onCloseOrBack(false). Subclasses
    // rely on this through super.onClick().
    if (id == R.id.ujoy_title_close) {
      if (listener != null) listener.onCloseOrBack(true);
    }

    if (id == R.id.ujoy_title_back) {
      if (listener != null) listener.onCloseOrBack(false);
    }
  }

  protected void initViews(View view) {
    // Views missing from a layout come back null, so the password fields are only given the
    // default typeface when present, but the back button must exist or setOnClickListener throws.
    titleView = view.findViewById(R.id.ujoy_small_title);
    emailInput = view.findViewById(R.id.ujoy_input_email);
    view.findViewById(R.id.ujoy_title_back).setOnClickListener(this);

    pwdInput = view.findViewById(R.id.ujoy_input_pwd);
    if (pwdInput != null) pwdInput.setTypeface(Typeface.DEFAULT);

    confirmPwdInput = view.findViewById(R.id.ujoy_input_pwd_again);
    if (confirmPwdInput != null) confirmPwdInput.setTypeface(Typeface.DEFAULT);
  }
}
