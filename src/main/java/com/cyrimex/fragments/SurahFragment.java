/*
 * Shows the list of surahs. onCreateView opens the Quran database helper and starts a background
 * task that reads every surah, then fills the ListView through an adapter when the task finishes.
 * A tap on a row looks up the surah at that position in the loaded list and passes its number to
 * the host activity, which onAttach requires to implement OnSurahSelectedListener. At most one
 * load task is held in a field. It is cancelled before a new one starts and again when the view or
 * the fragment is destroyed.
 */
package com.cyrimex.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyrimex.R;
import com.cyrimex.adapters.SurahAdapter;
import com.cyrimex.models.quran.Surah;
import com.cyrimex.utils.helper.QuranHelper;

import java.util.ArrayList;

public class SurahFragment extends Fragment {
    private static final String screenName = "Quran surah Screen";
    ListView listView;

    // callback to the host activity
    OnSurahSelectedListener mCallback;
    /**
     * The background load replaces this list as a whole, and the adapter is built from the same
     * list, so ListView positions index straight into it.
     */
    private ArrayList<Surah> surahArrayList = new ArrayList<>();
    private QuranHelper quranHelper;
    private ProgressBar progressBar;
    /**
     * Holds the running or last load task so that it can be cancelled; stays null until the first
     * load starts.
     */
    private LoadAllSurah loadAllSurah;


    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surah, container, false);
        progressBar = view.findViewById(R.id.progressBar_surah);
        listView = view.findViewById(R.id.list_view_surah);
        // listening to single list item on click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the index in surahArrayList because showSurahList builds the
                // adapter from that list.
                Surah selectedSurah = surahArrayList.get(position);
                int surahNumber = selectedSurah.getNumber();

                // notify the host activity of the selected surah
                mCallback.onSurahSelected(surahNumber);
            }
        });
        // Only a SQLiteException thrown here, while creating the helper or starting the task, ends
        // the host activity; execute returns before the query itself runs on the worker thread.
        try{
            quranHelper = new QuranHelper(getActivity());
            startLoadAllSurah();
        }catch (SQLiteException exception){
            // database unavailable, cannot continue
            Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        return view;
    }
    private void showSurahList(){
        SurahAdapter adapter = new SurahAdapter(getActivity(), surahArrayList);
        listView.setAdapter(adapter);
    }

    // Our container Activity must implement this interface
    // to ensure a callback event in the corresponding fragment.
    public interface OnSurahSelectedListener{
        public void onSurahSelected(int surahNumber);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The cast enforces the callback contract; a failed cast is rethrown with the
            // activity's description in the message.
            mCallback = (OnSurahSelectedListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement OnSurahSelectedListener");
        }
    }
    private void startLoadAllSurah(){
        // Cancels any earlier load that has not finished before a new one starts.
        stopLoadAllSurah();
        this.loadAllSurah = new LoadAllSurah();
        loadAllSurah.execute();
    }
    private void stopLoadAllSurah(){
        // A missing or finished task needs no cancel. cancel(true) may also interrupt the worker
        // thread if doInBackground is already running.
        if (this.loadAllSurah != null && loadAllSurah.getStatus() != AsyncTask.Status.FINISHED){
            loadAllSurah.cancel(true);
        }
    }
    // ASYNCHRONOUS CLASS TO LOAD ALL SURAH
    class LoadAllSurah extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            /**
             * Getting the surah from database in background thread mode
             * */
            surahArrayList = quranHelper.getAllSurah();
            // The result is unused, because onPostExecute reads the list from the field instead.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            /**
             * Showing the loaded surahs in the ListView
             * */
            progressBar.setVisibility(View.INVISIBLE);
            // This runs on the UI thread after doInBackground has replaced the list, so the
            // adapter is built from the loaded surahs. A cancelled task does not reach
            // onPostExecute.
            showSurahList();
        }

    }
    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadAllSurah();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here as well as in onDestroy stops a load whose progress bar and list view
        // are going away.
        stopLoadAllSurah();
    }
}
