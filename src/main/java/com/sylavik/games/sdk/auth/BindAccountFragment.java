/*
 * Shows a list of account providers the signed-in user can link, marking each one as already
 * linked or not, and reports which entry the user picks. onCreateView inflates the layout.
 * onViewCreated builds a new adapter, hooks its selection listener, attaches it to the
 * RecyclerView and then fills it through loadBindItems. Linked state is read from the current
 * LoginManager login result. Closed login channels are dropped from the list. A pick is handed to
 * the listener set with setCallback.
 */
package com.sylavik.games.sdk.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.adapter.UserBindAdapter;
import com.sylavik.games.sdk.bean.AccountBinding;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.UserActionListener;
import com.sylavik.games.sdk.core.AccountBindState;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class BindAccountFragment extends Fragment {
    /**
     * May be null; selections are silently dropped until setCallback supplies a listener.
     */
    private UserActionListener callback;
    /**
     * Assigned in onViewCreated; loadBindItems writes into it, so it must exist before that call.
     */
    private UserBindAdapter adapter;

    /**
     * Non-AccountBinding items are ignored; for a binding, its bindState is forwarded whether or
     * not the entry is already bound.
     */
    private void onBindItemSelected(Object item) {
        if (item instanceof AccountBinding) {
            AccountBinding binding = (AccountBinding) item;
            if (null != callback) {
                callback.onAction(binding.bindState);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ujoy_fragment_user_manager_bindother, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = view.findViewById(R.id.ujoy_small_title);
        title.setText(R.string.ujoy_string_usermanger_bind);

        RecyclerView listView = view.findViewById(R.id.ujoy_manager_bind_list);

        // A fresh adapter is made each time the view is created, so the list is rebuilt on every
        // view recreation.
        adapter = new UserBindAdapter();
        adapter.setOnItemSelectedListener(item -> {
            onBindItemSelected(item);
        });

        // Without an attached activity, the list gets no layout manager or adapter, though
        // loadBindItems still fills the adapter.
        if (getActivity() != null) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.addItemDecoration(new RecycleViewDivider(getActivity(),
                    LinearLayoutManager.HORIZONTAL, 2,
                    ResourcesCompat.getColor(getResources(), R.color.ujoy_color_avatar_line_common, getActivity().getTheme()),false));
            listView.setAdapter(adapter);
        }
        // Must follow the adapter assignment above, since loadBindItems calls adapter.setAccounts.
        loadBindItems();
    }

    public void setCallback(UserActionListener callback) {
        this.callback = callback;
    }

    private void loadBindItems() {
        // Capacity 3 matches the at most three providers added below.
        List<AccountBinding> mList = new ArrayList<>(3);

        // A provider is left out when its name is among the closed login channels, matching the
        // buttons hidden in LoginHomeFragment.
        boolean googleClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(), "google");
        boolean facebookClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(), "facebook");
        boolean ujoyClosed = CommonUtil.containsString(ApiUrls.getCloseLoginChannels(), "ujoy");
        // One flag is reused for each provider and reset to false before each check, so a null
        // login result leaves every entry unbound.
        boolean isBind = false;
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        if (loginResult != null) {
            // TextUtils.isEmpty treats both null and "" as unlinked, so only a non-empty Facebook
            // id marks the entry bound.
            isBind = !TextUtils.isEmpty(loginResult.getFacebookId());
        }
        if (!facebookClosed)
            mList.add(createBindItem(R.string.ujoy_string_login_facebook,
                    R.drawable.ujoy_small_logo_facebook,
                    AccountBindState.FACEBOOK_BIND, isBind));
        isBind = false;
        if (loginResult != null) {
            isBind = !TextUtils.isEmpty(loginResult.getGoogleId());
        }

        if (!googleClosed)
            mList.add(createBindItem(R.string.ujoy_string_login_google,
                    R.drawable.ujoy_small_logo_google,
                    AccountBindState.GOOGLEPLAY_BIND, isBind));

        isBind = false;
        if (loginResult != null) {
            // The ujoy entry counts as linked when the login result carries an email; for example
            // a result with a Google id and an empty email gives Google bound, ujoy unbound.
            isBind = !TextUtils.isEmpty(loginResult.getEmail());
        }

        if (!ujoyClosed)
            mList.add(createBindItem(R.string.ujoy_string_login_ujoy,
                    R.drawable.ujoy_small_logo_ujoy,
                    AccountBindState.UJOY_BIND, isBind));

        // Entries arrive in the order Facebook, Google, ujoy; if all three channels are closed the
        // adapter receives an empty list.
        adapter.setAccounts(mList);
    }

    /**
     * Copies the four arguments into a new AccountBinding; no validation of the resource ids is
     * done.
     */
    private AccountBinding createBindItem(int titleId, int icon, AccountBindState state, boolean isBind) {
        AccountBinding binding = new AccountBinding();
        binding.titleResId = titleId;
        binding.bound = isBind;
        binding.bindState = state;
        binding.iconResId = icon;
        return binding;
    }
}
