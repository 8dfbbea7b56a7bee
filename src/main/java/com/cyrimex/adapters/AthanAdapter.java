/*
 * Backs a list of Athan entries with rows that show each title and an on or off icon taken from
 * the entry's played flag. Tapping a row that is not yet played clears the flag on every other
 * entry, sets it on the tapped one and asks the hosting AdhanListDialogActivity to play that
 * entry's value. The flags live in the shared list, and the icons follow them whenever getView
 * next binds a row.
 */
package com.cyrimex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.dialogs.AdhanListDialogActivity;
import com.cyrimex.models.Athan;

import java.util.ArrayList;

public class AthanAdapter extends BaseAdapter {

    /**
     * Static, and assigned by every constructor call, so all instances use the inflater from the
     * context of the adapter constructed most recently.
     */
    private static LayoutInflater layoutInflater = null;
    /**
     * These widget fields are reassigned on every getView call, so they only point at the row
     * bound last.
     */
    TextView adhanNameView;
    ImageView playImageView;

    private final ArrayList<Athan> athanArrayList;
    private Context mContext;

    public AthanAdapter(Context context, ArrayList<Athan> athanArrayList) {
        this.mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.athanArrayList = athanArrayList;
    }

    @Override
    public int getCount() {
        return athanArrayList.size();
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
        // A recycled row is reused as is; a new row is inflated only when there is none to
        // recycle.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_athan, null);
        }
        adhanNameView = convertView.findViewById(R.id.tv_adhan_name);
        playImageView = convertView.findViewById(R.id.iv_play);

        // Declared final so the click listener keeps this row's entry as it was at bind time.
        final Athan currentAthan = athanArrayList.get(position);
        adhanNameView.setText(currentAthan.getTitle());

        if (currentAthan.isPlayed()) {
            playImageView.setImageResource(R.drawable.ic_athan_on);
        } else {
            playImageView.setImageResource(R.drawable.ic_athan_off);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the context is an AdhanListDialogActivity, and tapping an
                // entry that is already played is ignored, so playback is not restarted.
                if (mContext instanceof AdhanListDialogActivity) {
                    if (!currentAthan.isPlayed()) {
                        // Other flags are cleared before this one is set. With three entries where
                        // the second is played, tapping the third clears the first and second and
                        // then sets the third, leaving one played entry.
                        resetIcon(currentAthan);
                        currentAthan.setIsPlayed(true);
                        ((AdhanListDialogActivity) mContext).playAdhan(currentAthan.getValue());
                    }
                }

            }
        });
        return convertView;

    }

    /**
     * Entries are compared by reference, so an equal but distinct object is still cleared; the
     * selected entry's flag is left untouched and only logged.
     */
    private void resetIcon(Athan selectedAthan) {
        for (Athan athan: athanArrayList) {
            if (athan != selectedAthan) {
                athan.setIsPlayed(false);
            } else {
                Log.e("selected", selectedAthan.toString());
            }
        }
    }
}
