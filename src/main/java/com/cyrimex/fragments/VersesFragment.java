/*
 * Shows one surah's header details and its verses. Two AsyncTasks read the database helper on a
 * background thread, using the shared field numSurah. One stores the result in currentSurah and
 * the other in versesArrayList, and each one's onPostExecute then fills the views. The arrow
 * buttons move numSurah between 1 and countSurah and restart both tasks; each restart first
 * cancels any unfinished earlier task. A one-time prompt and a menu item both open translation
 * settings, and returning from there rebuilds the verse adapter.
 */
package com.cyrimex.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyrimex.R;
import com.cyrimex.adapters.VersesAdapter;
import com.cyrimex.models.quran.Surah;
import com.cyrimex.models.quran.Verses;
import com.cyrimex.settings.PreferencesQuran;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.QuranHelper;

import java.util.ArrayList;
import java.util.Locale;

public class VersesFragment extends Fragment
{
  private static final String screenName = "Quran Verses Screen";
  private PreferencesManager preferencesManager;

  private TextView surahArabicNameView;
  private TextView surahNameView;
  private TextView surahNumberView;
  private TextView surahVersesCountView;
  private TextView surahInfoView;

  private ImageView rightImageView;
  private ImageView leftImageView;

  /**
   * Replaced as a whole by LoadAllVerses on its background thread; showVersesList wraps whichever
   * list is current at that moment.
   */
  private ArrayList<Verses> versesArrayList = new ArrayList<>();
  private RecyclerView recyclerView;
  private ProgressBar progressBar;

  private LoadAllVerses loadAllVerses;
  private LoadSurahInfo loadSurahInfo;

  private QuranHelper quranHelper;
  /**
   * Null until the first LoadSurahInfo finishes. It is read by showSurahInfo and
   * sendEventAnalytics, which both need it non-null.
   */
  private Surah currentSurah;

  /**
   * 0 means no surah has been chosen and nothing loads. From 0, the right arrow steps to 1 (0 <
   * 114, so it increments) and starts loading.
   */
  private int numSurah = 0;
  private int countSurah = 114;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // resultCode is not checked, so this runs however settings was left. It rebuilds the adapter
    // over the list already loaded, without querying the database again.
    if (requestCode == GlobalVariables.request_code_quran) {
      showVersesList();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);


    preferencesManager = new PreferencesManager(getActivity());
    // The fragment must be created with an arguments Bundle. If "selectedID" is absent, numSurah
    // stays 0.
    numSurah = getArguments().getInt("selectedID", 0);

    // If the helper cannot be opened, the user sees an error toast and the host activity is
    // finished.
    try{
      quranHelper = new QuranHelper(getActivity());
    }catch(SQLiteException e){
      Toast.makeText(getActivity(), getString(R.string.message_error_unknown), Toast.LENGTH_LONG).show();
      getActivity().finish();
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View rootView = layoutInflater.inflate(R.layout.fragment_verses, container, false);

    surahArabicNameView = rootView.findViewById(R.id.tv_surah_name_ar);
    surahNameView = rootView.findViewById(R.id.tv_surah_name);
    surahNumberView = rootView.findViewById(R.id.tv_surah_number);
    surahVersesCountView = rootView.findViewById(R.id.tv_surah_ayat_count);
    surahInfoView = rootView.findViewById(R.id.tv_surah_info);
    rightImageView = rootView.findViewById(R.id.btn_right_surah);
    leftImageView = rootView.findViewById(R.id.btn_left_surah);

    progressBar = rootView.findViewById(R.id.progressBar_verses);

    recyclerView = rootView.findViewById(R.id.recycler_view_verses);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
      @Override
      public void onClick(View view, final int position) {
      }

      @Override
      public void onLongClick(View view, int position) {
      }
    }));

    // Both tasks read numSurah only when doInBackground runs, so they always query the value
    // current at that time.
    if (numSurah > 0){
      startLoadAllVerses();
      startLoadSurahInfo();
    }
    // A surah opened at either end already hides the arrow that leads nowhere.
    leftImageView.setVisibility(numSurah > 1 ? View.VISIBLE : View.INVISIBLE);
    rightImageView.setVisibility(numSurah < countSurah ? View.VISIBLE : View.INVISIBLE);

    rightImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reloads only below the last surah, then fixes both arrows. Example: at 113 a click gives
        // 114, starts both loads, hides this arrow and shows the left one.
        if (numSurah < countSurah) {
              numSurah++;
              startLoadAllVerses();
              startLoadSurahInfo();
          }

        if (numSurah == countSurah)
          rightImageView.setVisibility(View.INVISIBLE);

        if (numSurah > 1)
          leftImageView.setVisibility(View.VISIBLE);
      }
    });

    leftImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mirrors the right arrow. Example: at 2 a click gives 1, reloads, hides this arrow, and
        // shows the right one because 1 < 114.
        if (numSurah > 1) {
          numSurah--;
          startLoadAllVerses();
          startLoadSurahInfo();
        }

        if (numSurah == 1)
          leftImageView.setVisibility(View.INVISIBLE);

        if (numSurah < countSurah)
          rightImageView.setVisibility(View.VISIBLE);

      }
    });

    // A saved language takes priority; if it is empty, the device locale is used, and the prompt
    // appears only when the result is not "ar". For example, "en" prompts, while an empty saved
    // value on an "ar" device does not. When no prompt is shown the flag stays set, so this check
    // repeats each time the view is created.
    if (preferencesManager.isFirstReadQuran()){
      final String language = preferencesManager.getDefaultLanguage();
      if (!language.isEmpty()) {
        if (!language.equals("ar"))
          openFirstReadDialog();
      }else if (!Locale.getDefault().getLanguage().equals("ar")){
        openFirstReadDialog();
      }
    }

    setUpAdmobBanner(rootView);

    return rootView;
  }

  private void setUpAdmobBanner(View view){
    // addTestDevice marks ad requests from the configured debug device as test requests.
    final AdRequest adRequest = new AdRequest.Builder().addTestDevice(GlobalVariables.debug_phone).build();
    AdView adView = view.findViewById(R.id.adMobView);
    adView.loadAd(adRequest);
  }

  /**
   * Runs on the UI thread from LoadSurahInfo.onPostExecute. For "ar", "fa" and "ur" it shows the
   * Arabic info text and hides surahNameView; any other language shows the default info and the
   * name. It chooses the language the same way as the first-read check, and it logs an analytics
   * event on every call, so each arrow step is logged.
   */
  private void showSurahInfo(){
    surahArabicNameView.setText(currentSurah.getNameAr());
    surahNameView.setText(currentSurah.getName());
    surahNumberView.setText(String.valueOf(currentSurah.getNumber()));
    // The string resource's format argument receives the surah's ayah count.
    surahVersesCountView.setText(getString(R.string.title_verses_count, currentSurah.getAyahCount()));

    String language = preferencesManager.getDefaultLanguage();
    if(!language.isEmpty()){
      switch (language) {
        case "ar":
        case "fa":
        case "ur":
          surahInfoView.setText(currentSurah.getInfoAr());
          surahNameView.setVisibility(View.INVISIBLE);
          break;
        default:
          surahInfoView.setText(currentSurah.getInfo());
          surahNameView.setVisibility(View.VISIBLE);
          break;
      }
    }else{
      language = Locale.getDefault().getLanguage();
      switch (language){
        case "ar":
        case "fa":
        case "ur":
          surahInfoView.setText(currentSurah.getInfoAr());
          surahNameView.setVisibility(View.INVISIBLE);
          break;
        default:
          surahInfoView.setText(currentSurah.getInfo());
          surahNameView.setVisibility(View.VISIBLE);
          break;
      }
    }

    sendEventAnalytics();
  }

  private void sendEventAnalytics(){
    final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    Bundle bundle = new Bundle();
    // The surah name is the item id and "Surah" is a custom source tag on the standard
    // select-content event.
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentSurah.getName()));
    bundle.putString("source", "Surah");
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
  }

  private void showVersesList(){
    // A new adapter is built on every call instead of notifying the old one, so it always reflects
    // the current versesArrayList.
    final VersesAdapter versesAdapter = new VersesAdapter(getActivity(), versesArrayList);
    recyclerView.setAdapter(versesAdapter);
  }

  /**
   * All three exits clear the first-read flag: OK (which also opens settings), Cancel, and the
   * dismiss listener. Because the dialog is cancelable, a back press or an outside touch reaches
   * the dismiss listener too.
   */
  private void openFirstReadDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.title_first_read));
    builder.setMessage(getString(R.string.message_first_read))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                openTranslationSettings();
                preferencesManager.setFirstReadQuran(false);
              }
            })
            .setNegativeButton(getString(R.string.title_btn_cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                preferencesManager.setFirstReadQuran(false);
                dialog.cancel();
              }
            });

    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        preferencesManager.setFirstReadQuran(false);
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_quran_settings) {
      openTranslationSettings();
    }

    // Returns the superclass result, so this method does not itself mark the item as handled.
    return super.onOptionsItemSelected(item);
  }

  private void openTranslationSettings(){
    Intent startQuranSettings = new Intent(getActivity(), PreferencesQuran.class);
    // The result comes back to onActivityResult under the same request code.
    startActivityForResult(startQuranSettings, GlobalVariables.request_code_quran);
  }

  /**
   * Cancelling first means that during rapid arrow clicks only the newest task reaches
   * onPostExecute; a cancelled AsyncTask calls onCancelled instead.
   */
  private void startLoadAllVerses(){
    stopLoadAllVerses();

    loadAllVerses = new LoadAllVerses();
    loadAllVerses.execute();
  }

  private void stopLoadAllVerses(){
    // Null before the first start. A task that is PENDING or RUNNING is cancelled, while a
    // FINISHED one is left alone.
    if(loadAllVerses != null && loadAllVerses.getStatus() != AsyncTask.Status.FINISHED){
      loadAllVerses.cancel(true);
    }
  }

  private void startLoadSurahInfo(){
    stopLoadSurahInfo();

    loadSurahInfo = new LoadSurahInfo();
    loadSurahInfo.execute();
  }

  private void stopLoadSurahInfo(){
    if(loadSurahInfo != null && loadSurahInfo.getStatus() != AsyncTask.Status.FINISHED){
      loadSurahInfo.cancel(true);
    }
  }

  /**
   * The String type parameters and the null result are not used; only the side effect on
   * currentSurah matters, and onPostExecute then fills the header.
   */
  class LoadSurahInfo extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
      currentSurah = quranHelper.getSurahByNum(numSurah);
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      showSurahInfo();
    }
  }

  /**
   * Shows the progress bar before the query and hides it once the adapter is set. A cancelled task
   * skips onPostExecute, so the bar stays visible until a later task finishes.
   */
  class LoadAllVerses extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... args) {
      versesArrayList = quranHelper.getAllVersesBySurah(numSurah);
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      showVersesList();
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_quran, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Also runs after onDestroyView; by then the tasks are already cancelled or finished, so the
    // status checks make this a no-op.
    stopLoadAllVerses();
    stopLoadSurahInfo();
  }

  @Override
  public void onDestroyView(){
    super.onDestroyView();

    // Stops pending callbacks from touching views that are about to be released.
    stopLoadAllVerses();
    stopLoadSurahInfo();
  }

  /**
   * Turns raw touches on the list into item callbacks. Every event passes through the
   * GestureDetector; onSingleTapUp returns true only when a tap lifts, so onClick fires once per
   * tap for the child under the finger. Long presses are delivered separately through onLongPress.
   */
  static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
      this.clickListener = clickListener;
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
          View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
          if (child != null && clickListener != null) {
            // The position is the one the RecyclerView reports for the child under the press
            // point, and is only looked up when a child is found there.
            clickListener.onLongClick(child, recyclerView.getChildPosition(child));
          }
        }
      });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      View child = rv.findChildViewUnder(e.getX(), e.getY());
      if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
        clickListener.onClick(child, rv.getChildPosition(child));
      }
      // Always returning false lets the RecyclerView keep scrolling and lets children receive
      // their own touches.
      return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
  }

  /**
   * Callbacks receive the touched item's view and its list position.
   */
  public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
  }
}
