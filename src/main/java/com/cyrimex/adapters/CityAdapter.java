/*
 * Binds City rows to a localized name and reports a tapped city back to the search screen hosting
 * the list. When the device language is Arabic, Urdu or Persian, the Arabic name is shown if
 * present, with the base name as fallback; other languages always get the base name. A tap is
 * passed to whichever of the two search activities the context is, and any other context ignores
 * it.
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
import com.cyrimex.dialogs.SearchGPSLocationActivity;
import com.cyrimex.dialogs.SearchManualLocationActivity;
import com.cyrimex.models.City;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends BaseAdapter {
    /**
     * Shared across instances and replaced by each constructor call.
     */
    private static LayoutInflater layoutInflater = null;
    /**
     * Kept by reference and read by position on each bind, so changes to the caller's list appear
     * when rows are rebound.
     */
    private ArrayList<City> filteredCityArrayList;
    private Context mContext;

    public CityAdapter(Context context, ArrayList<City> filteredCityArrayList) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.filteredCityArrayList = filteredCityArrayList;

    }

    @Override
    public int getCount() {
        return filteredCityArrayList.size();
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
        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item_city, null);
        }
        TextView cityNameView = view.findViewById(R.id.tv_city_name);
        final City currentCity = filteredCityArrayList.get(position);
        // The locale is read on every bind, so a language change shows on rows bound after it.
        switch (Locale.getDefault().getLanguage()) {
            case "ar":
            case "ur":
            case "fa":
                // Only null triggers the fallback; an empty Arabic name is shown as it is. For
                // example, with the locale "ar" and no Arabic name, the base name is shown.
                if (currentCity.getNameAr() == null) {
                    cityNameView.setText(currentCity.getName());
                } else {
                    cityNameView.setText(currentCity.getNameAr());
                }
                break;
            default:
                cityNameView.setText(currentCity.getName());
        }
        // The listener captures this row's city, so the tap reports the city bound here, not the
        // one at the same position later.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in this order; a context that is neither activity leaves the tap with no
                // effect.
                if (mContext instanceof SearchManualLocationActivity)
                    ((SearchManualLocationActivity) mContext).getSelectedCity(currentCity);
                else if (mContext instanceof SearchGPSLocationActivity)
                    ((SearchGPSLocationActivity) mContext).getSelectedCity(currentCity);
            }
        });
        return view;
    }
}
