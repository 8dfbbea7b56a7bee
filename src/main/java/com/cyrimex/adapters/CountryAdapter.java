/*
 * Binds Country rows to a name chosen by the device language and hands a tapped country to
 * SearchManualLocationActivity. Arabic, Urdu and Persian prefer the Arabic name and fall back to
 * the base name when it is null, French uses the French name, and every other language uses the
 * base name. The click handler casts the context straight to SearchManualLocationActivity, so the
 * adapter must be built with that activity as its context.
 */
package com.cyrimex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.dialogs.SearchManualLocationActivity;
import com.cyrimex.models.Country;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {

    /**
     * Static and overwritten by each constructor call, so all instances share the inflater made
     * last.
     */
    private static LayoutInflater layoutInflater = null;
    private ArrayList<Country> countryArrayList;
    private Context mContext;

    public CountryAdapter(Context context, ArrayList<Country> countryArrayList) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.countryArrayList = countryArrayList;

    }

    @Override
    public int getCount() {
        return countryArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row and inflates only when none is given.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item_country, null);
        }
        TextView countryNameView = view.findViewById(R.id.tv_country_name);
        final Country currentCountry = countryArrayList.get(position);
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
            case "ur":
            case "fa":
                // The fallback applies only to a null Arabic name, not to an empty one.
                if (currentCountry.getCountryNameAr() == null) {
                    countryNameView.setText(currentCountry.getCountryName());
                } else {
                    countryNameView.setText(currentCountry.getCountryNameAr());
                }
                break;
            // The French branch sets the French name directly, with no fallback like the Arabic
            // branch has.
            case "fr":
                countryNameView.setText(currentCountry.getCountryNameFr());
                break;
            default:
                countryNameView.setText(currentCountry.getCountryName());
        }
        // Any other context type makes the cast below throw ClassCastException when a row is
        // tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SearchManualLocationActivity) mContext).getSelectedCountry(currentCountry);

            }
        });
        return view;
    }
}
