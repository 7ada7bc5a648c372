/*
 * Shows one row per account binding, each with an icon, a title and a status text that reads
 * either as bound or as an invitation to bind. setAccounts swaps in a whole list and refreshes the
 * view. Rows are inflated from a single layout and filled in bind. Only a tap on the status text,
 * not on the rest of the row, passes the entry to the listener inherited from BaseAdapter.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.bean.AccountBinding;

import java.util.List;

public class UserBindAdapter extends BaseAdapter<UserBindAdapter.UserBindViewHolder> {

    private List<AccountBinding> accounts;

    public void setAccounts(List<AccountBinding> accounts) {
        // The check compares references. Passing the same list object again after editing it in
        // place does not refresh; passing a different list object does.
        if (this.accounts != accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The list is null until setAccounts is first called, or after null is passed, and then
        // counts as empty.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public UserBindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ujoy_item_user_account_bind_view, parent, false
        );
        return new UserBindViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UserBindViewHolder vh, int pos) {
        if (accounts != null && accounts.size() > pos) {
            vh.bind(accounts.get(pos));
        }
    }

    class UserBindViewHolder extends RecyclerView.ViewHolder {

        UserBindViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void bind(AccountBinding item) {
            ((TextView) itemView.findViewById(R.id.ujoy_bind_item_text)).setText(item.titleResId);
            TextView statusTV = itemView.findViewById(R.id.ujoy_bind_item_status_text);
            // The handler is set on the status text alone, so the rest of the row does not respond
            // to taps.
            statusTV.setOnClickListener(v -> this.onStatusClick(item, v));
            // The bound flag picks both the label and its colour: green when bound, black text
            // otherwise.
            if (item.bound) {
                statusTV.setText(R.string.ujoy_string_user_has_bound);
                statusTV.setTextColor(itemView.getContext().getResources().getColor(R.color.ujoy_color_green));
            } else {
                statusTV.setText(R.string.ujoy_string_usermanger_to_bind);
                statusTV.setTextColor(itemView.getContext().getResources().getColor(R.color.ujoy_color_text_black));
            }
            ((ImageView) itemView.findViewById(R.id.ujoy_bind_item_icon)).setImageResource(item.iconResId);
        }

        private void onStatusClick(AccountBinding item, View v) {
            if (UserBindAdapter.this.itemClickListener != null) {
                UserBindAdapter.this.itemClickListener.onItemClick(item);
            }
        }
    }
}
