/*
 * Runs a tasbih counter over a list of phrases built from three parallel resource arrays: Arabic
 * text, translation and target count. Tapping the progress bar advances the count, which wraps to
 * zero with a vibration. The left and right buttons store the count on the current entry and then
 * move to the previous or next phrase, wrapping at both ends. The phrase index and count are
 * written to preferences on pause and read back when the view is created or reset, so the last
 * position is restored on return.
 */
package com.cyrimex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrimex.R;
import com.cyrimex.models.Tasbih;
import com.cyrimex.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TasbihFragment extends Fragment {
    private static final String screenName = "Tasbih Screen";
    // max count, current count and index of the current tasbih
    private int max = 33, currentCount, currentTasbih = 0;
    // text views for display data
    private TextView tasbihCountView, tasbihTextArabic, tasbihTextNormal;

    private PreferencesManager preferencesManager;
    /**
     * getListOfTasbih rebuilds this list. Each entry also keeps the count last reached on it, so
     * while the view lives, moving away from a phrase and back restores its count.
     */
    private List<Tasbih> tasbihData = new ArrayList<>();
    private ProgressBar progressBar;

    // on Create initialize some variables
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasbih, container, false);
        progressBar = view.findViewById(R.id.tasbihProgressBar);
        tasbihCountView = view.findViewById(R.id.tv_tasbih_count);
        tasbihTextArabic = view.findViewById(R.id.tv_tasbih_text_arabic);
        tasbihTextNormal = view.findViewById(R.id.tv_tasbih_text_translate);
        ImageView btn_left = view.findViewById(R.id.btn_left_tasbih);
        ImageView btn_right = view.findViewById(R.id.btn_right_tasbih);
        ImageView btnReset = view.findViewById(R.id.iv_reset_tasbih);
        // reset count and current tasbih
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTasbih();
            }
        });
        // update current progress
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrap happens at max - 1, so the displayed count runs from 0 to max - 1. For
                // example, with max 33 the tap at 32 vibrates and shows 0 instead of 33.
                if (currentCount == (max - 1)){
                    vibrate();
                    currentCount = 0;
                    progressBar.setProgress(currentCount);
                }else {
                    // The pre-increment lets the bar and, on the next line, the label show the new
                    // count.
                    progressBar.setProgress(++currentCount);
                }
                tasbihCountView.setText(String.valueOf(currentCount));
            }
        });
        // go backward in the list of tasbih
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // before switch to backward or forward, must save data
                saveTasbihInList();
                // An index that drops below 0 is wrapped to the last phrase by
                // showCurrentTasbih(int).
                showCurrentTasbih(--currentTasbih);
            }
        });
        // go forward in the list of tasbih
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // before switch to backward or forward, must save data
                saveTasbihInList();
                // An index past the end is wrapped to the first phrase by showCurrentTasbih(int).
                showCurrentTasbih(++currentTasbih);
            }
        });
        // show current data tasbih
        showCurrentTasbih();
        setUpAdmobBanner(view);
        // return view
        return view;
    }
    private void setUpAdmobBanner(View view){
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
    }

    // save or update data current tasbih
    private void saveTasbihInList(){
        // Stores the count on the entry being left, so the arrows can return to it later. Nothing
        // is stored while the list is empty.
        if (!tasbihData.isEmpty()) tasbihData.get(currentTasbih).setCount(currentCount);
    }
    // save current tasbih in sharedPreferences
    private void saveTasbihInPref(){
        if (!tasbihData.isEmpty()){
            // Only the index and count of the current phrase are persisted; counts held on the
            // other entries are not.
            preferencesManager.setCurrentTasbih(currentTasbih);
            preferencesManager.setCurrentTasbihCount(currentCount);
        }
    }
    // reset tasbih to default parameters (first tasbih & count 0)
    private void resetTasbih(){
        // The zeros must be written first, because showCurrentTasbih() reads the index and count
        // back from preferences. That method also rebuilds the list, which replaces the entries
        // holding counts for the other phrases.
        preferencesManager.setCurrentTasbihCount(0);
        preferencesManager.setCurrentTasbih(0);
        showCurrentTasbih();
    }
    // Select specific tasbih in the the list and show the data
    private void showCurrentTasbih(int currentTasbih){
        if (!tasbihData.isEmpty()){
            // Wraps the requested index. For example, with 5 phrases, 5 becomes 0 and -1 becomes
            // 4.
            if (currentTasbih >= tasbihData.size()){
                this.currentTasbih = 0;
            }else if (currentTasbih < 0){
                this.currentTasbih = tasbihData.size() - 1;
            }else {
                this.currentTasbih = currentTasbih;
            }
            Tasbih tasbih = tasbihData.get(this.currentTasbih);
            // set tasbih title and translate
            tasbihTextArabic.setText(tasbih.getTitleArabic());
            tasbihTextNormal.setText(tasbih.getTitle());
            // get max count for this tasbih
            max = tasbih.getMaxCount();
            // Unlike showCurrentTasbih(), this overload takes the count from the list entry rather
            // than from preferences.
            currentCount = tasbih.getCount();
            progressBar.setMax(max);
            progressBar.setProgress(currentCount);
            // set current count
            tasbihCountView.setText(String.valueOf(currentCount));
        }else Toast.makeText(getActivity(), "tasbih incomplete", Toast.LENGTH_LONG).show();
    }

    // Display current tasbih saved through sharedPreferences manager
    private void showCurrentTasbih(){
        // get all tasbih
        getListOfTasbih();
        // With empty resource arrays, only the toast is shown.
        if (!tasbihData.isEmpty()){
            // set last current tasbih shown
            currentTasbih = preferencesManager.getCurrentTasbih();
            // The stored index is used without a range check against the freshly built list.
            Tasbih tasbih = tasbihData.get(currentTasbih);
            // set tasbih title and translate
            tasbihTextArabic.setText(tasbih.getTitleArabic());
            tasbihTextNormal.setText(tasbih.getTitle());
            String defaultLanguage = preferencesManager.getDefaultLanguage();
            // An empty stored language falls back to the device locale. Both branches hide the
            // translation for Arabic, Persian and Urdu.
            if (!defaultLanguage.isEmpty()){
                switch (defaultLanguage){
                    case "ar":
                    case "fa":
                    case "ur":
                        tasbihTextNormal.setVisibility(View.GONE);
                        break;
                    default:
                        tasbihTextNormal.setVisibility(View.VISIBLE);
                        break;
                }
            }else {
                String language = Locale.getDefault().getLanguage();
                switch (language){
                    case "ar":
                    case "fa":
                    case "ur":
                        tasbihTextNormal.setVisibility(View.GONE);
                        break;
                    default:
                        tasbihTextNormal.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // get max count for this tasbih
            max = tasbih.getMaxCount();
            // The stored count is applied to whichever phrase was restored above.
            currentCount = preferencesManager.getCurrentTasbihCount();
            // setMax is called before setProgress so the progress is not clamped to the previous
            // maximum.
            progressBar.setMax(max);
            progressBar.setProgress(currentCount);
            // set current count
            tasbihCountView.setText(String.valueOf(currentCount));
        }else Toast.makeText(getActivity(), "tasbih incomplete", Toast.LENGTH_LONG).show();
    }

    // get all tasbih
    private void getListOfTasbih(){
        tasbihData = new ArrayList<>();
        String[] tasbihArabList = getActivity().getResources().getStringArray(R.array.tasbihArabList);
        String[] tasbihList = getActivity().getResources().getStringArray(R.array.tasbihList);
        int[] tasbihCountList = getActivity().getResources().getIntArray(R.array.tasbihCountList);

        // The loop follows the Arabic array's length, so the translation and count arrays need at
        // least as many items. The index i also becomes the phrase id.
        for (int i = 0; i < tasbihArabList.length; i++) {
            Tasbih tasbih = new Tasbih();
            tasbih.setTitleArabic(tasbihArabList[i]);
            tasbih.setTitle(tasbihList[i]);
            tasbih.setMaxCount(tasbihCountList[i]);
            tasbih.setId(i);
            tasbihData.add(tasbih);
        }
    }

    // vibrate device
    private void vibrate() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause lets the next call to showCurrentTasbih() restore this phrase and its
        // count.
        saveTasbihInPref();
    }
}
