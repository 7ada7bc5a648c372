/*
 * Presents the login entry screen and turns taps into LoginListener calls. onCreateView inflates
 * the layout and applies one font to the three provider buttons. It also hides providers whose
 * channel is closed and routes every button to the single onClick handler. onClick does nothing
 * when no listener is set. Guest and ujoy account taps pass through RateLimiter keyed by the view
 * id, while third-party and close taps are reported without throttling.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.callback.AuthCallbacks;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.util.CommonUtil;

public class LoginHomeFragment extends BaseFragment {

    /**
     * Set through setListener after construction; every click is ignored while it is null.
     */
    private AuthCallbacks.LoginListener listener;

    public void setListener(AuthCallbacks.LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The null check comes first, so even the close button does nothing until a listener is
        // set.
        if (null == listener) return;

        if (id == R.id.ujoy_guest_login) {
            // The throttle check precedes the analytics call, so a throttled guest tap logs no
            // click_guest event.
            if (RateLimiter.isThrottledCode(id)) return;
            AnalyticsManager.getInstance().logEvent("click_guest",null);
            listener.onGuestLogin();
        }

        if (id == R.id.ujoy_login_google) {
            // Google and Facebook taps start no login here; they report codes 4 and 2 through
            // onThirdPartyLogin.
            listener.onThirdPartyLogin(4);

        }
        if (id == R.id.ujoy_login_facebook) {
            listener.onThirdPartyLogin(2);
        }
        if (id == R.id.ujoy_login_ujoy) {
            // Throttled by its own view id, independent of the guest button's throttle.
            if (RateLimiter.isThrottledCode(id)) return;
            listener.onAccountLogin();
        }

        if (id == R.id.ujoy_title_close) {
            // Close is reported as onCloseOrBack(true), not as a cancel.
            listener.onCloseOrBack(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ujoy_fragment_login_home, container, false);
        TextView ujoyLogin = v.findViewById(R.id.ujoy_login_ujoy);
        ujoyLogin.setOnClickListener(this);
        TextView facebookLogin = v.findViewById(R.id.ujoy_login_facebook);
        facebookLogin.setOnClickListener(this);
        TextView googleLogin = v.findViewById(R.id.ujoy_login_google);
        googleLogin.setOnClickListener(this);
        // The font is loaded only when an activity is attached; otherwise the buttons keep their
        // default typeface.
        Typeface type = null;
        if (getActivity() != null) {
            type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            googleLogin.setTypeface(type);
            ujoyLogin.setTypeface(type);
            facebookLogin.setTypeface(type);
        }
       // A provider button is hidden when its name is among the closed login channels.
       // BindAccountFragment applies the same check, so both screens show the same providers.
       boolean googleClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(),"google");
        if(googleClosed){
            googleLogin.setVisibility(View.GONE);
        }
        boolean facebookClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(),"facebook");
        if(facebookClosed){
            facebookLogin.setVisibility(View.GONE);
        }
        boolean ujoyClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(),"ujoy");
        if(ujoyClosed){
            ujoyLogin.setVisibility(View.GONE);
        }
        // Back taps reach onClick but match no branch there, so they produce no listener call.
        v.findViewById(R.id.ujoy_title_back).setOnClickListener(this);
        v.findViewById(R.id.ujoy_guest_login).setOnClickListener(this);

        final ImageView ivclose = v.findViewById(R.id.ujoy_title_close);
        // The close icon is forced visible so the close branch in onClick can be reached.
        ivclose.setVisibility(View.VISIBLE);
        ivclose.setOnClickListener(this);

        return v;
    }


}
