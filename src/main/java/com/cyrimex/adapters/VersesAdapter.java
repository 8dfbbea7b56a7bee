/*
 * Feeds a RecyclerView with verses: each holder shows the Arabic text and the ayah number, plus a
 * translation line when the translation preference is on. The selected translation code picks
 * which content getter fills that line, and an unrecognized code falls back to English. Both
 * preferences are read on every bind, so a change takes effect as rows are rebound. Holders look
 * up their three views once, when they are created, and each bind only sets the values.
 */
package com.cyrimex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.models.quran.Verses;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;

public class VersesAdapter extends RecyclerView.Adapter<VersesAdapter.VersesHolder> {

    /**
     * Kept by reference and read by position in each bind.
     */
    private final ArrayList<Verses> data;
    private LayoutInflater inflater;
    private PreferencesManager preferencesManager;

    public VersesAdapter(Context context, ArrayList<Verses> arrayList) {
        inflater = LayoutInflater.from(context);
        this.data = arrayList;
        preferencesManager = new PreferencesManager(context);
    }

    @Override
    public VersesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false here because RecyclerView adds the item view itself.
        View view = inflater.inflate(R.layout.list_item_quran_verses, parent, false);
        return new VersesHolder(view);
    }

    @Override
    public void onBindViewHolder(VersesHolder holder, int position) {
        Verses verses = data.get(position);
        holder.arabicContent.setText(verses.getArabicContent());
        // Converted to a String because setText with an int would treat the number as a resource
        // id.
        holder.versesNumber.setText(String.valueOf(verses.getAyahNumber()));
        // Read per bind, so rows bound after the setting changes follow it.
        if (preferencesManager.isQuranTranslation()) {
            // Set every time because a recycled holder may have been hidden by the other branch.
            holder.translatedContent.setVisibility(View.VISIBLE);
            switch (preferencesManager.getSelectedQuranTranslation()) {
                case "en":
                    holder.translatedContent.setText(verses.getEnglishContent());
                    break;
                case "fr":
                    holder.translatedContent.setText(verses.getFrenchContent());
                    break;
                case "tr":
                    holder.translatedContent.setText(verses.getTurkishContent());
                    break;
                case "ur":
                    holder.translatedContent.setGravity(66);
                    holder.translatedContent.setText(verses.getUrduContent());
                    break;
                case "fa":
                    holder.translatedContent.setGravity(66);
                    holder.translatedContent.setText(verses.getPersianContent());
                    break;
                case "ms":
                    holder.translatedContent.setText(verses.getMalayContent());
                    break;
                // Matches "in", the code older Java Locale versions report for Indonesian, rather
                // than "id".
                case "in":
                    holder.translatedContent.setText(verses.getIndonesianContent());
                    break;
                case "nl":
                    holder.translatedContent.setText(verses.getDutchContent());
                    break;
                case "sv":
                    holder.translatedContent.setText(verses.getSwedishContent());
                    break;
                case "no":
                    holder.translatedContent.setText(verses.getNorwegianContent());
                    break;
                // Any code not listed above, including an empty one, shows the English content.
                default:
                    holder.translatedContent.setText(verses.getEnglishContent());
            }
        } else {
            // GONE also removes the line's space, so rows without a translation collapse.
            holder.translatedContent.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The number of verses in the list is the number of rows.
        return data.size();
    }

    /**
     * Caches the row's views so findViewById runs once per holder and not on every bind.
     */
    class VersesHolder extends RecyclerView.ViewHolder {
        TextView arabicContent;
        TextView translatedContent;
        TextView versesNumber;

        public VersesHolder(View itemView) {
            super(itemView);
            arabicContent = itemView.findViewById(R.id.tv_verses_arabic);
            translatedContent = itemView.findViewById(R.id.tv_verses_translated);
            versesNumber = itemView.findViewById(R.id.tv_verses_number);
        }
    }
}
