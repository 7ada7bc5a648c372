/*
 * Lists countries, showing each one's flag, name and code, and hands a tapped country to the
 * listener inherited from BaseAdapter. The constructor keeps the caller's list by reference, so
 * edits to that list appear only after the caller notifies the adapter. Each holder is inflated
 * once from the row layout, and bindCountry fills it and installs a click handler for the item it
 * shows.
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
import com.sylavik.games.sdk.bean.Country;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter<CountryAdapter.CountryViewHolder> {
    private final ArrayList<Country> countries;

    public CountryAdapter(ArrayList<Country> countries) {
        super();
        this.countries = countries;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder vh, int pos) {
        // A position outside the list binds nothing.
        if (countries != null && countries.size() > pos) {
            vh.bindCountry(this.countries.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ujoy_country_item, parent, false
        );
        return new CountryViewHolder(v);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView flagImage;
        TextView nameText;
        TextView codeText;

        CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        void bindCountry(Country item) {
            // The lambda captures this item, so when a recycled row is bound again its handler
            // switches to the new country.
            rootView.setOnClickListener(v -> this.onCountryClick(item, v));
            // The views are looked up again on every bind, and the fields keep whatever was found
            // last.
            flagImage = rootView.findViewById(R.id.ujoy_country_icon);
            nameText = rootView.findViewById(R.id.ujoy_tv_name);
            codeText = rootView.findViewById(R.id.ujoy_tv_code);
            flagImage.setImageResource(item.flagResId);
            nameText.setText(item.name);
            codeText.setText(item.code);

        }

        /**
         * Nothing is throttled here, so every tap reaches the listener when one is set.
         */
        private void onCountryClick(Country item, View v) {
            if (CountryAdapter.this.itemClickListener != null) {
                CountryAdapter.this.itemClickListener.onItemClick(item);
            }
        }
    }
}
