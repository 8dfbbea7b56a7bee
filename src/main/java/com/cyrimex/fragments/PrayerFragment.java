/*
 * Shows the prayer times for a chosen day in the stored city, together with the Gregorian and
 * Hijri dates, a live countdown to today's next prayer, and controls to step between days, change
 * city, set per-prayer offsets and toggle alarms. Every change goes through startPrayerTimeTask.
 * It cancels any unfinished task, draws the dates on the UI thread, computes the five times in the
 * background with PrayTime (using preference-driven method, offsets and time zone), then fills the
 * list. Only results for day 0 replace todayPrayerTimeArrayList, restart the countdown and are
 * handed to PrayAlarm. getDefaultLocation must run before a task starts, because the computation
 * reads currentCity and the location label is set there.
 */
package com.cyrimex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrimex.R;
import com.cyrimex.adapters.PrayerTimeAdapter;
import com.cyrimex.dialogs.OffsetPrayerDialogActivity;
import com.cyrimex.dialogs.SearchLocationDialog;
import com.cyrimex.models.City;
import com.cyrimex.models.PrayerTime;
import com.cyrimex.settings.PreferencesPrayerTime;
import com.cyrimex.utils.ArabicUtilities;
import com.cyrimex.utils.Debug;
import com.cyrimex.utils.Functions;
import com.cyrimex.utils.GlobalVariables;
import com.cyrimex.utils.PrayAlarm;
import com.cyrimex.utils.PrayTime;
import com.cyrimex.utils.PreferencesManager;
import com.cyrimex.utils.helper.DbHelperPrayer;
import com.cyrimex.utils.jobs.FunctionJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PrayerFragment extends Fragment {

    private static final String screenName = "Prayer Screen";

    /**
     * Placeholder until getDefaultLocation loads the stored city from DbHelperPrayer; the time
     * zone, coordinates and default calculation method all come from it.
     */
    private City currentCity;
    /**
     * Day shown, relative to today: 0 is today, -1 yesterday, 2 the day after tomorrow. The arrow
     * buttons change it, and city or settings changes reset it to 0.
     */
    private int currentDay;

    private TextView nextPrayerNameTextView;
    private TextView nextPrayerTimeTextView;
    private TextView nextPrayerRestTextView;
    private TextView locationTextView;
    private TextView dateTextView;
    private TextView arabicDateTextView;
    private ProgressBar prayerProgressBar;
    private ImageView leftImageView;
    private ImageView rightImageView;

    private ListView listView_prayer;
    private PreferencesManager preferencesManager;
    /**
     * Only one countdown should run; cancelTimer stops the previous one before
     * showNextPrayerDetail starts a new timer.
     */
    private CountDownTimer mCountDown;
    /**
     * Latest task only; startPrayerTimeTask cancels an unfinished one before replacing it.
     */
    private PrayerTimeTask prayerTimeTask;
    /**
     * Rebuilt on every computation with five entries (Fajr, Dohr, Asr, Maghrib, Ichae). Positions
     * in it are the indices used by setPrayerAlarm, getOffset, getPrayerName and openOffsetDialog.
     */
    private ArrayList<PrayerTime> prayerTimeArrayList;
    // Today's times, which the next-prayer countdown reads even while another day is shown.
    private ArrayList<PrayerTime> todayPrayerTimeArrayList;
    /**
     * Created with the fragment; it runs the delayed re-check posted when a countdown finishes,
     * and onDestroy clears its pending callbacks.
     */
    private Handler handler = new Handler();

    public PrayerFragment(){
        currentCity = new City();
        currentDay = 0;
    }

    /**
     * Reacts to a location change broadcast just like a successful search result: back to today,
     * reload the city, recompute, then show the active calculation settings.
     */
    private BroadcastReceiver mMessageUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("mMessageUpdateReceiver", "MainActivity,mMessageUpdateReceiver : Action : " + action);
            // An intent without an action is ignored rather than compared.
            if (action == null) {
                return;
            } else if (action.equals(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION)) {
                currentDay = 0;
                getDefaultLocation();
                startPrayerTimeTask();
                openInfoConfigDialog();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Pairs with unregisterReceiver in onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVariables.ACTION_BROADCAST_CHANGE_LOCATION);
        // Registered once when attached and unregistered in onDestroy, so a location change made
        // while another screen is in front is heard once.
        getActivity().registerReceiver(mMessageUpdateReceiver, filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesManager = new PreferencesManager(getActivity());
    }

    /**
     * Each request code is tested independently, so exactly one branch acts for a given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK counts, so a cancelled search leaves the current city and day
        // untouched.
        if (requestCode == GlobalVariables.request_code_search
                && resultCode == Activity.RESULT_OK) {
            currentDay = 0;
            getDefaultLocation();
            startPrayerTimeTask();
            openInfoConfigDialog();
        }

        // Offsets are read from preferences inside getPrayersTimes, so recomputing is enough; the
        // city and the shown day stay as they are.
        if(requestCode == GlobalVariables.request_code_offset
                && resultCode == Activity.RESULT_OK){
            startPrayerTimeTask();
        }

        // The settings screen is handled whatever its result code, so returning from it by back
        // still reloads the city and recomputes today.
        if(requestCode == GlobalVariables.request_code_settings){

            currentDay = 0;
            getDefaultLocation();
            startPrayerTimeTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prayer, container, false);

        // initLayout binds locationTextView, which getDefaultLocation writes to, and
        // getDefaultLocation must fill currentCity before the task reads it, so this order is
        // required.
        initLayout(view);
        getDefaultLocation();
        startPrayerTimeTask();

        // On first launch the city search opens straight away, while the times for the stored
        // default city are already being computed.
        if(preferencesManager.isFirstTime()){
            openSearchDialog();
        }

        setUpAdmobBanner(view);

        // These three jobs are scheduled each time the view is created.
        FunctionJob.scheduleExactFridayAlarmJob();
        FunctionJob.scheduleExactDailyQuranAlarmJob();
        FunctionJob.scheduleExactDailyDuaaJob();
        return view;

    }

    /**
     * Loads a banner into the layout's ad view; the request is built with a test device id taken
     * from GlobalVariables.
     */
    private void setUpAdmobBanner(View view) {
        // setup AdMob
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(GlobalVariables.debug_phone).build();
        final AdView adView = view.findViewById(R.id.adMobView);
        adView.loadAd(adRequest);
        // A failed load sets the view to GONE so the banner takes no space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Initialize the whole components Parent's Activity method
     *
     * @param view
     */
    public void initComponents(View view) {

        // Binds every view this fragment writes to; all later methods assume these fields are set,
        // so this must run before any task or location lookup.
        listView_prayer = view.findViewById(R.id.list_view_prayer);
        locationTextView = view.findViewById(R.id.tv_prayer_location);
        dateTextView = view.findViewById(R.id.tv_prayer_normal_date);
        arabicDateTextView = view.findViewById(R.id.tv_prayer_arabic_date);
        nextPrayerNameTextView = view.findViewById(R.id.tv_next_prayer_name);
        nextPrayerTimeTextView = view.findViewById(R.id.tv_next_prayer_time);
        nextPrayerRestTextView = view.findViewById(R.id.tv_next_prayer_rest);
        leftImageView = view.findViewById(R.id.btn_left);
        rightImageView = view.findViewById(R.id.btn_right);
        prayerProgressBar = view.findViewById(R.id.progressBar_prayer);

        initAction();
    }

    /**
     * Initialize button's actions
     */
    public void initAction() {
        // Each arrow moves one day and recomputes; only the list and dates change for other days,
        // the countdown keeps today's times.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDay--;
                startPrayerTimeTask();
            }
        });

        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDay++;
                startPrayerTimeTask();
            }
        });
    }

    /**
     * Initialize the whole layout
     */
    @SuppressWarnings("deprecation")
    public void initLayout(View view) {
        // Applies the stored language to the fragment's resources before views are bound. Strings
        // read later with getString and getStringArray (prayer names, month names, location label)
        // follow it; an empty preference resets to the device locale.
        String languageToLoad = preferencesManager.getDefaultLanguage();

        if (!languageToLoad.isEmpty()) {
            Locale locale = new Locale(languageToLoad);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        } else {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = Locale.getDefault();
            res.updateConfiguration(conf, dm);
        }

        initComponents(view);
    }

    /**
     * Get the city designed by default from the database among those proposed
     * by default and show it into the position text view
     */
    private void getDefaultLocation() {

        DbHelperPrayer dbHelperPrayer = new DbHelperPrayer(
                getActivity());
        currentCity = dbHelperPrayer.getLocationBD();

        String languageToLoad = preferencesManager.getDefaultLanguage();
        // An explicit language preference takes precedence; the device locale decides only when
        // the preference is empty.
        if (!languageToLoad.isEmpty()){

            switch (languageToLoad){
                case "ar":
                case "ur":
                case "fa":
                    if(currentCity.getNameAr() == null){
                        locationTextView.setText(getString(R.string.title_city_country, currentCity
                                .getCountryNameAr(), currentCity.getName()));
                    }else{
                        locationTextView.setText(getString(R.string.title_city_country, currentCity
                                .getCountryNameAr(), currentCity.getNameAr()));
                    }
                    break;

                case "fr":
                    locationTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity
                            .getCountryNameFr()));
                    break;

                default:
                    locationTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity
                            .getCountryName()));
            }
        }else {
            // Check if Locale now is Arabic show it in Arabic
            if (Locale.getDefault().getLanguage().equals("ar") ||
                   Locale.getDefault().getLanguage().equals("ur") ||
                   Locale.getDefault().getLanguage().equals("fa")) {
                if(currentCity.getNameAr() == null){
                    locationTextView.setText(getString(R.string.title_city_country, currentCity
                            .getCountryNameAr(), currentCity.getName()));
                }else {
                    locationTextView.setText(getString(R.string.title_city_country, currentCity
                            .getCountryNameAr(), currentCity.getNameAr()));
                }
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                locationTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity
                        .getCountryNameFr()));
            } else {
                locationTextView.setText(getString(R.string.title_city_country, currentCity.getName(), currentCity
                        .getCountryName()));
            }
        }
    }

    /**
     * Get the prayer's time by the current location and store them into
     * arrayList object
     */

    public void getPrayersTimes() {
        Debug.e("PRayerFragment", "getPrayersTimes");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The shown day is today plus currentDay, e.g. -1 gives yesterday's times.
        calendar.add(Calendar.DATE, currentDay);

        // Instance of PrayTime utils
        PrayTime prayersTime = new PrayTime();

        // With custom settings the three method preferences are integer strings parsed here.
        // Otherwise the city's own method is used, with Shafii Asr and no high-latitude
        // adjustment, matching what getCurrentConfigMessage reports.
        if(preferencesManager.isCustomPrayerSettings()){
            prayersTime.setCalcMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod()));
            prayersTime.setAsrJuristic(Integer.parseInt(preferencesManager.getDefaultJuristicMethod()));
            prayersTime.setAdjustHighLats(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()));
        }else {
            prayersTime.setCalcMethod(currentCity.getMethod());
            prayersTime.setAsrJuristic(prayersTime.getShafii());
            prayersTime.setAdjustHighLats(prayersTime.getNone());
        }

        // The format preference is an integer string; the countdown code treats "2" as the 12-hour
        // setting.
        prayersTime.setTimeFormat(Integer.parseInt(preferencesManager.getDefaultTimeFormat()));

        int offsetFajr = preferencesManager.getOffsetFajr();
        int offsetDohr = preferencesManager.getOffsetDohr();
        int offsetAsr = preferencesManager.getOffsetAsr();
        int offsetMaghrib = preferencesManager.getOffsetMaghrib();
        int offsetIchae = preferencesManager.getOffsetIchae();

        // tune(fajr, sunrise, dohr, asr, sunset, maghrib, isha)
        int[] offsetTime = {offsetFajr, 0, offsetDohr, offsetAsr, 0, offsetMaghrib, offsetIchae};
        prayersTime.tune(offsetTime);

        // get  time zones
        double timeZone = currentCity.getTimeZone();

        // We check if the day will change DST or not
        int DST_OFFSET = calendar.get(Calendar.DST_OFFSET);
        Log.e("DST_OFFSET", DST_OFFSET+"");
        try {
            DST_OFFSET =
                    DST_OFFSET/(60*60*1000);
            timeZone = timeZone + DST_OFFSET;
            Log.e("tZone", timeZone+"");
        }catch (ArithmeticException e){
        }

        // check if Default DST is selected in the setting dialog
        if (preferencesManager.isDefaultDstSettings()){
            // This extra hour is added even when a DST offset was already applied above.
            timeZone = timeZone + 1;
        }

        ArrayList<String> prayerTimes = prayersTime.getPrayerTimes(calendar,
                currentCity.getLatitude(), currentCity.getLongitude(), timeZone);

        // Indexed together with the seven-slot times and alarm lists, so listPrayersName must have
        // no more entries than those lists.
        String[] prayerName = getResources().getStringArray(
                R.array.listPrayersName);

        ArrayList<String> prayers = new ArrayList<String>();
        Collections.addAll(prayers, prayerName);

        // get prayers alarm
        ArrayList<Boolean> arrayAlarmList = getArrayAlarm();

        prayerTimeArrayList = new ArrayList<>();
        for (int i = 0; i < prayers.size(); i++) {
            // Positions 1 and 4 are skipped, the slots with no offset and a fixed false alarm,
            // leaving five entries whose positions shift down: Dohr at 2 becomes 1, Ichae at 6
            // becomes 4.
            if(i != 1 && i != 4) {
                PrayerTime prayerTime = new PrayerTime(prayers.get(i), prayerTimes
                        .get(i), arrayAlarmList.get(i));
                prayerTimeArrayList.add(prayerTime);
            }
        }
    }

    /**
     * Writes the shown day's Gregorian date and its Hijri date, both shifted by changeDate from
     * today.
     */
    private void showDateView(int changeDate){

        Functions functions = new Functions();
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, changeDate);
        date = cal.getTime();

        // Integer string, possibly negative, that moves only the Hijri date; with changeDate 1 and
        // a setting of -1 the Hijri text is today's.
        int settingsDate = Integer.valueOf(preferencesManager.getSettingIslamicDate());

        // plusDays is applied before switching to the Islamic chronology, so the shift counts
        // calendar days and the result is then shown as an Islamic date.
        DateTime dtislamic = new DateTime().plusDays(changeDate + settingsDate)
                .withChronology(
                IslamicChronology.getInstance());

        String[] arabicMonthArray = getResources().getStringArray(
                R.array.listArabicMonths);

        String languageToLoad = preferencesManager.getDefaultLanguage();

        DateTimeFormatter fmt;

        if (!languageToLoad.isEmpty()){
            fmt = DateTimeFormat.forPattern("dd MM yyyy").withLocale(
                    new Locale(languageToLoad));
        }else {
            fmt = DateTimeFormat.forPattern("dd MM yyyy").withLocale(
                    Locale.getDefault());
        }
        // The Hijri text is formatted in the chosen language, or the device locale when the
        // preference is empty.
        String dateHigri = dtislamic.toString(fmt);
        // The pattern yields three space-separated parts. Part 1 is the month number, whose name
        // is looked up in listArabicMonths.
        String[] dateHigriArray = dateHigri.split(" ");
        // A month part "09" is parsed to 9 and passed to getMonthHijri together with the
        // month-name array.
        dateHigriArray[1] = functions.getMonthHijri(arabicMonthArray, Integer
                .parseInt(dateHigriArray[1]));
        String formattedDate = "";
        // Each part is followed by a space, so the result ends with one trailing space.
        for (String aDateHigriArray : dateHigriArray) {
            formattedDate += aDateHigriArray + " ";
        }

        if (!languageToLoad.isEmpty()){

            // For ar, ur and fa both texts go through ArabicUtilities.reshape, and the Hijri text
            // also goes through getArabicNumber; other languages show them unchanged.
            switch (languageToLoad) {
                case "ar":
                case "ur":
                case "fa":
                    dateTextView.setText(ArabicUtilities.reshape(new SimpleDateFormat(
                            "EEEE dd MMM yyyy", new Locale(languageToLoad)).format(date)));
                    arabicDateTextView.setText(functions.getArabicNumber(ArabicUtilities
                            .reshape(formattedDate)));
                    break;

                default:
                    dateTextView.setText(new SimpleDateFormat(
                            "EEEE dd MMM yyyy", new Locale(languageToLoad)).format(date));
                    arabicDateTextView.setText(formattedDate);
                    break;
            }
        }else {
            dateTextView.setText(new SimpleDateFormat("EEEE dd MMM yyyy",
                    Locale.getDefault()).format(date));
            arabicDateTextView.setText(formattedDate);
        }
    }

    /**
     * Show prayer's time into the listView
     *
     * @param prayerTimeArrayList
     */
    public void showPrayersTimes(ArrayList<PrayerTime> prayerTimeArrayList) {
        // The adapter is only replaced while attached to an activity, but the list is made visible
        // in either case. The adapter receives this fragment, whose public setPrayerAlarm and
        // openOffsetDialog take positions in the same five-entry list.
        if (getActivity() != null) {
            PrayerTimeAdapter adapter = new PrayerTimeAdapter(getActivity(), this,
                    prayerTimeArrayList);
            listView_prayer.setAdapter(adapter);
        }
        listView_prayer.setVisibility(View.VISIBLE);
    }


    /**
     * Sends a plain-text chooser with the app name as subject and a store page address built from
     * the package name as body.
     */
    public void shareAction() {
        String shareBody;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        shareBody = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items still fall through to the superclass call, as does any other item.
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchDialog();
                break;
            case R.id.action_share:
                shareAction();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_prayer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Seven entries aligned with the PrayTime slots; positions 1 and 4 are fixed false because
     * getPrayersTimes drops those slots.
     */
    private ArrayList<Boolean> getArrayAlarm() {
        ArrayList<Boolean> arrayList = new ArrayList<>();
        arrayList.add(preferencesManager.isAlarmFajrEnable());
        arrayList.add(false);
        arrayList.add(preferencesManager.isAlarmDohrEnable());
        arrayList.add(preferencesManager.isAlarmAsrEnable());
        arrayList.add(false);
        arrayList.add(preferencesManager.isAlarmMaghrebEnable());
        arrayList.add(preferencesManager.isAlarmIchaeEnable());

        return arrayList;
    }

    /**
     * idx is a five-entry list position, e.g. 1 saves the Dohr alarm; values outside 0 to 4 change
     * no preference. The adapter is then rebuilt from the list already held, with no
     * recomputation.
     */
    public void setPrayerAlarm(int idx, Boolean alarmState){
        Log.e("setPrayerAlarm", idx+" "+alarmState);
        switch (idx){
            case 0:
                preferencesManager.setAlarmFajr(alarmState);
                break;
            case 1:
                preferencesManager.setAlarmDohr(alarmState);
                break;
            case 2:
                preferencesManager.setAlarmAsr(alarmState);
                break;
            case 3:
                preferencesManager.setAlarmMaghreb(alarmState);
                break;
            case 4:
                preferencesManager.setAlarmIchae(alarmState);
                break;
        }
        showPrayersTimes(prayerTimeArrayList);
    }

    /**
     * Same five-entry positions as setPrayerAlarm; any other index yields 0.
     */
    private int getOffset(int idx){
        switch (idx){
            case 0:
                return preferencesManager.getOffsetFajr();
            case 1:
                return preferencesManager.getOffsetDohr();
            case 2:
                return preferencesManager.getOffsetAsr();
            case 3:
                return preferencesManager.getOffsetMaghrib();
            case 4:
                return preferencesManager.getOffsetIchae();
        }
        return 0;
    }

    /**
     * Started without a request code; a picked city comes back through the location-change
     * broadcast that the receiver handles.
     */
    private void openSearchDialog(){
        Intent i = new Intent(getActivity(), SearchLocationDialog.class);
        startActivity(i);
    }

    /**
     * The dialog gets the position, its display name and the current offset. Its RESULT_OK comes
     * back under request_code_offset and triggers a recompute.
     */
    public void openOffsetDialog(int idx){

        Intent i = new Intent(getActivity(), OffsetPrayerDialogActivity.class);

        i.putExtra("prayerIndex", idx);
        i.putExtra("prayerName", getPrayerName(idx));
        i.putExtra("offsetValue", getOffset(idx));

        startActivityForResult(i, GlobalVariables.request_code_offset);
    }

    /**
     * Every way out clears the first-time flag. OK opens the search, and the dismiss that follows
     * a button press clears the flag too.
     */
    private void openFirstUseDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_first_use));
        builder.setMessage(getString(R.string.message_first_use)).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        preferencesManager.setFirstTime(false);
                        dialog.cancel();
                    }
                })

                .setPositiveButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openSearchDialog();
                    }
                })
                .setNegativeButton(getString(R.string.title_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        preferencesManager.setFirstTime(false);
                        dialog.cancel();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                preferencesManager.setFirstTime(false);
            }
        });

        builder.create().show();
    }

    /**
     * Shows the active calculation settings; the Settings button opens preferences for a result,
     * which onActivityResult handles whatever the result code.
     */
    private void openInfoConfigDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_info_config));
        builder.setMessage(getCurrentConfigMessage()).setCancelable(true)

                .setNegativeButton(getString(R.string.title_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.title_btn_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), PreferencesPrayerTime.class);
                        startActivityForResult(intent, GlobalVariables.request_code_settings);
                    }
                });

        builder.create().show();

    }

    /**
     * Chooses custom or city-derived settings with the same test as getPrayersTimes, so the
     * message matches the values used for the calculation.
     */
    private String getCurrentConfigMessage(){
        StringBuilder messageBody = new StringBuilder("");

        PrayTime prayersTime = new PrayTime();

        messageBody.append(getString(R.string.title_info_config_header));
        messageBody.append("\n");
        messageBody.append("\n");

        if(preferencesManager.isCustomPrayerSettings()){

            messageBody.append(getString(R.string.title_info_config_organization,
                    getSelectedPrayerMethod(Integer.parseInt(preferencesManager.getDefaultOrganizationMethod()))));
            messageBody.append("\n");
            messageBody.append(getString(R.string.title_info_config_asr,
                    getSelectedJuristicMethod(Integer.parseInt(preferencesManager.getDefaultJuristicMethod()))));
            messageBody.append("\n");
            messageBody.append(getString(R.string.title_info_config_latitude,
                    getSelectedLatitudeMethod(Integer.parseInt(preferencesManager.getDefaultAdjustHighLats()))));

        }else {
            messageBody.append(getString(R.string.title_info_config_organization,
                    getSelectedPrayerMethod(currentCity.getMethod())));
            messageBody.append("\n");
            messageBody.append(getString(R.string.title_info_config_asr,
                    getSelectedJuristicMethod(prayersTime.getShafii())));
            messageBody.append("\n");
            messageBody.append(getString(R.string.title_info_config_latitude,
                    getSelectedLatitudeMethod(prayersTime.getNone())));
        }

        messageBody.append("\n");
        messageBody.append("\n");
        messageBody.append(getString(R.string.title_info_config_footer));

        return messageBody.toString();
    }

    /**
     * Names for the five list positions; any other index gives an empty string.
     */
    private String getPrayerName(int idx){
        String prayerName = "";
        switch (idx){
            case 0:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_fajr);
                break;
            case 1:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_dohr);
                break;
            case 2:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_asr);
                break;
            case 3:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_maghrib);
                break;
            case 4:
                prayerName = getResources().getString(R.string.title_pref_settings_prayer_time_ichae);
                break;
            default:
                break;
        }

        return prayerName;
    }

    /**
     * Returns the array entry at selectValue, or an empty string when the index is negative or
     * past the end; the two methods below behave the same way on their own arrays.
     */
    public String getSelectedPrayerMethod(int selectValue){
        String selectedValue = "";
        String[] calculation_method_list = getResources().getStringArray(R.array.calculationMethodList);
        for(int i=0; i<calculation_method_list.length; i++){
            if(i==selectValue){
                selectedValue = calculation_method_list[i];
                break;
            }
        }
        return selectedValue;
    }

    public String getSelectedJuristicMethod(int selectValue){
        String selectedValue = "";
        String[] juristic_method_list = getResources().getStringArray(R.array.juristicMethodList);
        for(int i=0; i<juristic_method_list.length; i++){
            if(i==selectValue){
                selectedValue = juristic_method_list[i];
                break;
            }
        }
        return selectedValue;
    }

    public String getSelectedLatitudeMethod(int selectValue){
        String selectedValue = "";
        String[] latitude_method_list = getResources().getStringArray(R.array.latitudeMethodList);
        for(int i=0; i<latitude_method_list.length; i++){
            if(i==selectValue){
                selectedValue = latitude_method_list[i];
                break;
            }
        }
        return selectedValue;
    }

    /**
     * Returns the position of today's first prayer later than now, or -1 when all have passed.
     */
    private int getNextPrayerPos(){
        // Starts at -1 and is incremented before each check, so the first entry is position 0 and
        // the return value is that entry's index.
        int prayerPosition = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        for(PrayerTime prayerTime : todayPrayerTimeArrayList){
            prayerPosition++;
            try{
                // The times are read as "HH:mm"; in the 12-hour format the text carries no AM/PM
                // marker, so the parsed hour is 0 to 12.
                Date date = sdf.parse(prayerTime.getPrayerTime());
                // Starts from now, so only the time fields are replaced and the date stays today.
                Calendar calendarPrayer = Calendar.getInstance();
                calendarPrayer.set(Calendar.MINUTE, date.getMinutes());
                calendarPrayer.set(Calendar.SECOND, 0);
                // Format "2" is the 12-hour setting, whose string carries no marker. Fajr is AM,
                // Dohr is PM when it reads 1 to 5 (12 with AM is noon), and later positions are PM.
                if(preferencesManager.getDefaultTimeFormat().equals("2")){
                    // Example: Asr "03:45" at position 2 sets HOUR 3 with PM, giving 15:45; Dohr
                    // "11:50" at position 1 stays AM.
                    calendarPrayer.set(Calendar.HOUR, date.getHours());
                    if(prayerPosition > 1 || (prayerPosition == 1 && date.getHours() < 6)){
                        calendarPrayer.set(Calendar.AM_PM, Calendar.PM);
                    }else{
                        calendarPrayer.set(Calendar.AM_PM, Calendar.AM);
                    }
                }else{
                    calendarPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
                }
                // Strictly later only; a prayer at the current instant counts as passed.
                if(calendar.before(calendarPrayer)){
                    return prayerPosition;
                }
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        // No prayer left today
        return -1;
    }

    /**
     * Same conversion as getDiffInMilliSecond, but one day ahead; used for tomorrow's Fajr with
     * pos 0, so AM in the 12-hour format.
     */
    private long getTomorrowDiffInMilliSecond(String prayerTime, int pos){
        long diff = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        try{
            Date date = sdf.parse(prayerTime);
            Calendar calendarPrayer = Calendar.getInstance();
            // The day is added before the time fields are set. With now at 22:00 and Fajr "05:10",
            // the target is 05:10 tomorrow, about 7h10m away.
            calendarPrayer.add(Calendar.DAY_OF_MONTH, 1);
            calendarPrayer.set(Calendar.MINUTE, date.getMinutes());
            calendarPrayer.set(Calendar.SECOND, 0);
            if(preferencesManager.getDefaultTimeFormat().equals("2")){
                calendarPrayer.set(Calendar.HOUR, date.getHours());
                if(pos > 1 || (pos == 1 && date.getHours() < 6)){
                    calendarPrayer.set(Calendar.AM_PM, Calendar.PM);
                }else{
                    calendarPrayer.set(Calendar.AM_PM, Calendar.AM);
                }
            }else{
                calendarPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
            }
            // Stays 0 when the time cannot be parsed, so the countdown ends at once.
            diff = calendarPrayer.getTimeInMillis() - calendar.getTimeInMillis();
        }catch (ParseException e){
            e.printStackTrace();
        }

        return diff;
    }

    /**
     * Milliseconds from now to the given time today, using the same 12-hour AM/PM rule as
     * getNextPrayerPos for the given position.
     */
    private long getDiffInMilliSecond(String prayerTime, int pos){
        long diff = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        try{
            Date date = sdf.parse(prayerTime);
            Calendar calendarPrayer = Calendar.getInstance();
            calendarPrayer.set(Calendar.MINUTE, date.getMinutes());
            calendarPrayer.set(Calendar.SECOND, 0);
            if(preferencesManager.getDefaultTimeFormat().equals("2")){
                calendarPrayer.set(Calendar.HOUR, date.getHours());
                if(pos > 1 || (pos == 1 && date.getHours() < 6)){
                    calendarPrayer.set(Calendar.AM_PM, Calendar.PM);
                }else{
                    calendarPrayer.set(Calendar.AM_PM, Calendar.AM);
                }
            }else{
                calendarPrayer.set(Calendar.HOUR_OF_DAY, date.getHours());
            }
            diff = calendarPrayer.getTimeInMillis() - calendar.getTimeInMillis();
        }catch (ParseException e){
            e.printStackTrace();
        }

        return diff;
    }

    private void showNextPrayerDetail(){
        // The old timer is stopped first so two countdowns never write the same label.
        cancelTimer();
        int pos = getNextPrayerPos();
        long diff = 0;
        if(pos > -1){
            nextPrayerNameTextView.setText(todayPrayerTimeArrayList.get(pos).getPrayerName());
            nextPrayerTimeTextView.setText(todayPrayerTimeArrayList.get(pos).getPrayerTime());
            diff = getDiffInMilliSecond(todayPrayerTimeArrayList.get(pos).getPrayerTime(), pos);
            showCountDown(diff);
        }else{
            // Fajr next day
            nextPrayerNameTextView.setText(todayPrayerTimeArrayList.get(0).getPrayerName());
            nextPrayerTimeTextView.setText(todayPrayerTimeArrayList.get(0).getPrayerTime());
            diff = getTomorrowDiffInMilliSecond(todayPrayerTimeArrayList.get(0).getPrayerTime(), 0);
            showCountDown(diff);
        }
    }

    private void showCountDown(long diffInMilliSecond){
        // Ticks every 1000 ms from the given total.
        mCountDown = new CountDownTimer(diffInMilliSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Hours are not capped at 24, and minutes and seconds are the remainders;
                // 3,725,000 ms shows as 01h:02m:05s.
                String hms = String.format("%02dh:%02dm:%02ds",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                nextPrayerRestTextView.setText(hms);
            }

            @Override
            public void onFinish() {
                // After the label changes, the next prayer is looked up again 10 seconds later. By
                // then the finished prayer's zero-second mark has passed, so getNextPrayerPos
                // moves to the following one.
                nextPrayerRestTextView.setText("Athan!");
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        showNextPrayerDetail();
                    }
                };
                handler.postDelayed(r, 10*1000);
            }
        };

        mCountDown.start();
    }

    private void cancelTimer(){
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

    private void cancelPrayerTimeTask(){
        // A finished task needs no cancel; a running or pending one is cancelled.
        if (prayerTimeTask != null
                && prayerTimeTask.getStatus() != AsyncTask.Status.FINISHED) {
            // AsyncTask does not call onPostExecute for a cancelled task, so a superseded day's
            // result never replaces the list or today's times.
            prayerTimeTask.cancel(true);
        }
    }

    private void startPrayerTimeTask(){
        cancelPrayerTimeTask();
        prayerTimeTask = new PrayerTimeTask();
        prayerTimeTask.execute();
    }

    /**
     * Undoes onAttach's registration and stops the task, timer and posted re-check, so none of
     * them touches views after the fragment is gone.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(mMessageUpdateReceiver);
        cancelPrayerTimeTask();
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Recomputes the times for currentDay: views are prepared on the UI thread, the times are
     * computed on a worker thread, and the results are published back on the UI thread.
     */
    public class PrayerTimeTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts, so the dates update immediately while
            // the list is hidden behind the progress bar.
            prayerProgressBar.setVisibility(View.VISIBLE);
            listView_prayer.setVisibility(View.INVISIBLE);
            showDateView(currentDay);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads currentCity, currentDay and preferences, and writes prayerTimeArrayList.
            getPrayersTimes();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // prayerTimeArrayList is read here on the UI thread after the background step has
            // finished.
            showPrayersTimes(prayerTimeArrayList);
            prayerProgressBar.setVisibility(View.INVISIBLE);
            // Only today's result feeds the countdown and alarms, so browsing other days leaves
            // them on today's times.
            if(currentDay == 0){
                // Shares the same list object, so a later computation for day 0 replaces both
                // references together.
                todayPrayerTimeArrayList = prayerTimeArrayList;
                showNextPrayerDetail();
                // Today's five entries, alarm flags included, are handed to
                // PrayAlarm.getDateFromTime after each recompute for day 0.
                PrayAlarm prayAlarm = new PrayAlarm(getActivity());
                prayAlarm.getDateFromTime(prayerTimeArrayList);
            }
        }
    }

}
