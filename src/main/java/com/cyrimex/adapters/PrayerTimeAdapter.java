/*
 * Binds prayer rows to a name, a time and an alarm icon, and passes user actions to PrayerFragment
 * by row position. Tapping the alarm icon flips the entry's alarm flag and calls setPrayerAlarm
 * with the position and the new flag. Tapping either the time text or the settings icon calls
 * openOffsetDialog for that position. The adapter does not redraw the icon itself; it follows the
 * flag when the row is next bound.
 */
package com.cyrimex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.fragments.PrayerFragment;
import com.cyrimex.models.PrayerTime;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;

public class PrayerTimeAdapter extends BaseAdapter {

    /**
     * The fragment that receives every click from the rows.
     */
    PrayerFragment prayerFragment;
    private LayoutInflater inflater;
    private final ArrayList<PrayerTime> prayerTimes;
    private PreferencesManager preferencesManager;

    public PrayerTimeAdapter(Context context, PrayerFragment prayerFragment, ArrayList<PrayerTime> prayerTimes) {
        this.inflater = LayoutInflater.from(context);
        this.prayerTimes = prayerTimes;
        this.prayerFragment = prayerFragment;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public int getCount() {
        return prayerTimes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the PrayerTime.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_prayer_time, null);
        }
        TextView txtPrayerName = view.findViewById(R.id.tv_prayer_name);
        TextView txtPrayerTime = view.findViewById(R.id.tv_prayer_time);

        ImageView ivPrayerAlarm = view.findViewById(R.id.iv_prayer_alarm);
        ImageView ivSetting = view.findViewById(R.id.iv_prayer_time_setting);

        final PrayerTime prayerTime = prayerTimes.get(position);

        txtPrayerName.setText(prayerTime.getPrayerName());
        txtPrayerTime.setText(prayerTime.getPrayerTime());

        // Draws the current flag before the listeners are attached, so a reused row never shows
        // the previous row's icon.
        setupAlarmIconPrayer(prayerTime, ivPrayerAlarm);

        ivPrayerAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag in the shared entry. If the alarm was on, it becomes off and
                // the fragment receives (position, false).
                if (prayerTime.isAlarm()) {
                    prayerTime.setIsAlarm(false);
                } else {
                    prayerTime.setIsAlarm(true);
                }
                // Called after the flip, so the fragment gets the new value, not the old one.
                prayerFragment.setPrayerAlarm(position, prayerTime.isAlarm());
            }
        });

        // The time text and the settings icon open the same dialog, so either one can be tapped.
        txtPrayerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prayerFragment.openOffsetDialog(position);
            }
        });

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prayerFragment.openOffsetDialog(position);
            }
        });

        return view;
    }

    /**
     * Maps the alarm flag to the sound on or sound off icon.
     */
    private void setupAlarmIconPrayer(PrayerTime prayerTime, ImageView ivPrayerAlarm) {

        if (prayerTime.isAlarm()) {
            ivPrayerAlarm.setImageResource(R.drawable.ic_sound_on);
        } else {
            ivPrayerAlarm.setImageResource(R.drawable.ic_sound_off);
        }
    }
}
