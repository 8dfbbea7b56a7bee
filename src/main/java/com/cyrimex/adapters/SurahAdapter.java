/*
 * Binds surah rows to the name, Arabic name, number, verse count and an info line. The language
 * that picks the info line is the saved default from PreferencesManager when it is non-empty, and
 * otherwise the device locale. Arabic, Urdu and Persian show the Arabic info and hide the Latin
 * name, while other languages show the base info and the name. Preferences are read on every bind,
 * so a language change shows on rows bound after it.
 */
package com.cyrimex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.models.quran.Surah;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class SurahAdapter extends BaseAdapter {

    private final ArrayList<Surah> data;
    private Context mContext;
    private LayoutInflater inflater;
    private PreferencesManager preferencesManager;

    public SurahAdapter(Context context, ArrayList<Surah> data) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id, unlike the other adapters here, which return 0.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (rowView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters, and the list attaches it itself.
            rowView = inflater.inflate(R.layout.list_item_quran_surah,
                    viewGroup, false);
        }
        //Get reference views
        TextView txtName            = rowView.findViewById(R.id.tv_surah_name);
        TextView txtNameAr          = rowView.findViewById(R.id.tv_surah_name_ar);
        TextView txtNumber          = rowView.findViewById(R.id.tv_surah_number);
        TextView txtAyatCount       = rowView.findViewById(R.id.tv_surah_ayat_count);
        TextView txtSurahInfo       = rowView.findViewById(R.id.tv_surah_info);

        final Surah surah = data.get(position);

        //Set content to views
        txtName.setText(surah.getName());

        txtNameAr.setText(surah.getNameAr());
        txtNumber.setText(String.valueOf(surah.getNumber()));
        // The count is passed as a format argument to the string resource.
        txtAyatCount.setText(mContext.getString(R.string.title_verses_count, surah.getAyahCount()));

        // isEmpty is called on the result below, so getDefaultLanguage must not return null here.
        String defaultLanguage = preferencesManager.getDefaultLanguage();
        if (!defaultLanguage.isEmpty()) {
            switch (defaultLanguage) {
                case "fa":
                case "ur":
                case "ar":
                    txtSurahInfo.setText(surah.getInfoAr());
                    // INVISIBLE keeps the name's space in the layout; both branches set
                    // visibility, so a recycled row never keeps the previous state.
                    txtName.setVisibility(View.INVISIBLE);
                    break;
                default:
                    // Any language other than the three listed, for example "fr", gets the base
                    // info.
                    txtSurahInfo.setText(surah.getInfo());
                    txtName.setVisibility(View.VISIBLE);
            }
        } else {
            // With no saved language, the device locale decides, with the same three-way split.
            switch (Locale.getDefault().getLanguage()) {
                case "fa":
                case "ur":
                case "ar":
                    txtSurahInfo.setText(surah.getInfoAr());
                    txtName.setVisibility(View.INVISIBLE);
                    break;
                default:
                    txtSurahInfo.setText(surah.getInfo());
                    txtName.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

}
