/*
 * Binds mosque rows to a name and a distance line. Distances above 1000 are divided by 1000 and
 * shown through the kilometre string, and the rest are shown as they are through the metre string;
 * both use a two-decimal format.
 */
package com.cyrimex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.models.Mosque;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MosqueAdapter extends BaseAdapter {

    /**
     * Static and replaced by each constructor call, so all instances share the latest inflater.
     */
    private static LayoutInflater layoutInflater = null;

    /**
     * Reassigned on every bind, so they refer only to the row bound last.
     */
    TextView txtMosqueName;
    TextView txtMosqueDistance;
    private final ArrayList<Mosque> mosqueArrayList;
    private Activity activity;

    public MosqueAdapter(Activity activity, ArrayList<Mosque> mosqueArrayList) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mosqueArrayList = mosqueArrayList;
    }

    @Override
    public int getCount() {
        return mosqueArrayList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_mosque, null);
        }
        txtMosqueName = convertView.findViewById(R.id.txt_mosque_name);
        txtMosqueDistance = convertView.findViewById(R.id.txt_mosque_distance);
        txtMosqueName.setText(mosqueArrayList.get(position).getName());

        // The pattern always prints two decimals and drops a leading zero: 1500 becomes 1.5 and
        // prints as "1.50" km, 850 prints as "850.00" m, and 0.5 prints as ".50".
        DecimalFormat df = new DecimalFormat("######.00");
        // Exactly 1000 is not greater than 1000, so it takes the metre branch and prints
        // "1000.00".
        if (mosqueArrayList.get(position).getDistance() > 1000) {
            txtMosqueDistance.setText(activity.getResources().getString(R.string.title_mosque_dist_km, df.format(mosqueArrayList.get(position).getDistance()/1000.0F)));
        } else {
            txtMosqueDistance.setText(activity.getResources().getString(R.string.title_mosque_dist_m, df.format(mosqueArrayList.get(position).getDistance())));
        }
        return convertView;
    }
}
