/*
 * Lists account entries by title alone and forwards the tapped entry to the listener inherited
 * from BaseAdapter. setAccounts replaces the whole list and refreshes only when it receives a
 * different list object. A null list counts as empty. Taps on the whole row pass through
 * RateLimiter first, keyed by the row view's id.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.bean.AccountBinding;
import com.sylavik.games.sdk.core.RateLimiter;

import java.util.List;

public class UserManagerAdatper extends BaseAdapter<UserManagerAdatper.UserManagerViewHolder> {

    private List<AccountBinding> accounts;

    public void setAccounts(List<AccountBinding> accounts) {
        // The check compares references, so a list edited in place and passed again does not
        // trigger a refresh.
        if (this.accounts != accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, before setAccounts is called or after null is passed, yields zero rows.
        return accounts== null ? 0 : accounts.size();
    }

    @Override
    public UserManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ujoy_item_user_manager_view, parent, false);
        return new UserManagerAdatper.UserManagerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UserManagerViewHolder vh, int pos) {
        if (accounts != null && accounts.size() > pos) {
            vh.bind(accounts.get(pos));
        }
    }

    class UserManagerViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        UserManagerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;

        }

        void bind(AccountBinding item) {
            // The row view carries its entry as a tag, alongside the click handler that captures
            // the same entry.
            rootView.setTag(item);
            rootView.setOnClickListener(v -> onItemClick(item, v));
            TextView labelTextView = rootView.findViewById(R.id.ujoy_user_manager_item_text);
            labelTextView.setText(item.titleResId);
        }

        private void onItemClick(AccountBinding item, View v) {
            // When the limiter returns true for this row's id, the tap is dropped before the
            // listener is consulted.
            if (RateLimiter.isThrottledCode(v.getId())) {
                return;
            }
            if (UserManagerAdatper.this.itemClickListener != null) {
                UserManagerAdatper.this.itemClickListener.onItemClick(item);
            }
        }
    }

}
