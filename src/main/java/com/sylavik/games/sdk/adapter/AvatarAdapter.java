/*
 * Shows the avatar drawables that exist among twelve numbered candidates and reports which one was
 * tapped. The constructor builds each candidate resource name from a fixed prefix and an index,
 * and keeps only names that resolve to a positive id. The list therefore holds resource-name
 * strings rather than ids, and every bind resolves the id again from the name. A tap passes
 * through RateLimiter before it reaches the click listener inherited from BaseAdapter.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.RateLimiter;
import com.sylavik.games.sdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends BaseAdapter<AvatarAdapter.AvatarViewHolder> {
    private final List<String> avatars = new ArrayList<>();
    public AvatarAdapter() {
        // Indices run from 1 to 12 inclusive. A missing drawable, say number 5, is skipped, so
        // later avatars shift down one position and leave no gap.
        for (int i = 1; i <= 12; i++) {
            int resourceId = CommonUtil.getResourceId(AppContextHolder.getContext(),
                    "R.drawable.ujoy_avatar_" + i);
            if (resourceId > 0) {
                avatars.add("R.drawable.ujoy_avatar_" + i);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder vh, int pos) {
        // A position past the end of the list binds nothing.
        if (avatars.size() > pos) {
            vh.bindAvatar(avatars.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        return avatars.size();
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ujoy_avatar_item,
                parent, false);
        return new AvatarViewHolder(v);
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        void bindAvatar(String item) {
            rootView.setTag(item);
            rootView.setOnClickListener(v -> onAvatarClick(item, v));
            ImageView iv = rootView.findViewById(R.id.ujoy_avatar_iv);
            iv.setImageResource(CommonUtil.getResourceId(
                    rootView.getContext().getApplicationContext(), item));
        }

        private void onAvatarClick(String item, View v) {
            // When the limiter returns true for this view's id, the tap is dropped and the
            // listener is not called.
            if (RateLimiter.isThrottledCode(v.getId())) {
                return;
            }
            // With no listener set, a tap does nothing.
            if (AvatarAdapter.this.itemClickListener != null) {
                AvatarAdapter.this.itemClickListener.onItemClick(item);
            }
        }
    }
}
