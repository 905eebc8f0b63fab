/*
 * Main screen: the user picks a country, runs a phone-number analysis in the background, reviews
 * the results in a checkbox list and converts the checked ones. process starts a ProcessOperation
 * task that calls PhoneInternationalizer.Analyse and stores the returned list in numbers, which is
 * the same list the ListViewAdapter displays. convert passes the checked entries to
 * PhoneInternationalizer.update and then removes them from that shared list.
 * updateAccordingToCounter then shows either the list with its buttons or the no-items text. The
 * chosen country is kept in shared preferences, a checkbox enables or disables
 * ChargingBroadcastReceiver, and the screen also loads ads, reports to analytics and requires
 * Google Play services.
 */
package ru.evlalia.phoneinternationalizer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.acra.ACRA;

public class MainActivity extends Activity {

    /**
     * Tag for the verbose log written by ListViewAdapter.getView.
     */
    private String LOG_TAG = "PhoneInternationalizer";
    /**
     * Set only in onPostExecute. The ArrayAdapter built in onCreate for the country spinner is a
     * local variable of the same name, not this field.
     */
    private ListViewAdapter adapter = null;
    /**
     * Holds the activity itself so that the background task and the list adapter can pass it on as
     * a Context.
     */
    Context context;
    /**
     * Passed to the Play services error dialog so that onActivityResult can tell its result apart
     * from other results.
     */
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Null until the first analysis finishes. After that it is the same list object the
     * ListViewAdapter shows, so removing or reselecting entries here changes what the list
     * displays once notifyDataSetChanged is called.
     */
    ArrayList<PhoneAnalysisResult> numbers = null;
    private InterstitialAd interstitial;

    @Override
    public void onStart() {
        super.onStart();
        // Must be paired with activityStop in onStop so analytics sees the screen's visible
        // period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not just at creation, so returning to the screen after Play
        // services was disabled or removed triggers the dialog or closes the activity again.
        checkPlayServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            // The user backed out of the Play services recovery dialog, so the activity closes
            // instead of running without the services.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.googleplayservices), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returns true only when Play services reports SUCCESS. A recoverable status shows the system
     * dialog, whose outcome comes back through onActivityResult. Any other status shows a toast
     * and finishes the activity.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Toast.makeText(this, getResources().getString(R.string.devicenotsupported), Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, this,
                REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Set the layout for this activity.
        setContentView(R.layout.activity_main);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Show the interstitial as soon as it has loaded
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // Each entry is a two-letter country code, then " - ", then the name. process takes the
        // first two characters as the code and the preference lookup matches on the leading code,
        // so new entries must keep that shape.
        ArrayList<String> SpinnerArray = new ArrayList<String>();
        SpinnerArray.addAll(Arrays.asList(
        "AF - AFGHANISTAN",
        "AX - \u0415LAND ISLANDS",
        "AL - ALBANIA",
        "DZ - ALGERIA",
        "AS - AMERICAN SAMOA",
        "AD - ANDORRA",
        "AO - ANGOLA",
        "AI - ANGUILLA",
        "AQ - ANTARCTICA",
        "AG - ANTIGUA AND BARBUDA",
        "AR - ARGENTINA",
        "AM - ARMENIA",
        "AW - ARUBA",
        "AU - AUSTRALIA",
        "AT - AUSTRIA",
        "AZ - AZERBAIJAN",
        "BS - BAHAMAS",
        "BH - BAHRAIN",
        "BD - BANGLADESH",
        "BB - BARBADOS",
        "BY - BELARUS",
        "BE - BELGIUM",
        "BZ - BELIZE",
        "BJ - BENIN",
        "BM - BERMUDA",
        "BT - BHUTAN",
        "BO - BOLIVIA, PLURINATIONAL STATE OF",
        "BQ - BONAIRE, SINT EUSTATIUS AND SABA",
        "BA - BOSNIA AND HERZEGOVINA",
        "BW - BOTSWANA",
        "BV - BOUVET ISLAND",
        "BR - BRAZIL",
        "IO - BRITISH INDIAN OCEAN TERRITORY",
        "BN - BRUNEI DARUSSALAM",
        "BG - BULGARIA",
        "BF - BURKINA FASO",
        "BI - BURUNDI",
        "KH - CAMBODIA",
        "CM - CAMEROON",
        "CA - CANADA",
        "CV - CAPE VERDE",
        "KY - CAYMAN ISLANDS",
        "CF - CENTRAL AFRICAN REPUBLIC",
        "TD - CHAD",
        "CL - CHILE",
        "CN - CHINA",
        "CX - CHRISTMAS ISLAND",
        "CC - COCOS (KEELING) ISLANDS",
        "CO - COLOMBIA",
        "KM - COMOROS",
        "CG - CONGO",
        "CD - CONGO, THE DEMOCRATIC REPUBLIC OF THE",
        "CK - COOK ISLANDS",
        "CR - COSTA RICA",
        "CI - C\u0424TE D'IVOIRE",
        "HR - CROATIA",
        "CU - CUBA",
        "CW - CURA\u0417AO",
        "CY - CYPRUS",
        "CZ - CZECH REPUBLIC",
        "DK - DENMARK",
        "DJ - DJIBOUTI",
        "DM - DOMINICA",
        "DO - DOMINICAN REPUBLIC",
        "EC - ECUADOR",
        "EG - EGYPT",
        "SV - EL SALVADOR",
        "GQ - EQUATORIAL GUINEA",
        "ER - ERITREA",
        "EE - ESTONIA",
        "ET - ETHIOPIA",
        "FK - FALKLAND ISLANDS (MALVINAS)",
        "FO - FAROE ISLANDS",
        "FJ - FIJI",
        "FI - FINLAND",
        "FR - FRANCE",
        "GF - FRENCH GUIANA",
        "PF - FRENCH POLYNESIA",
        "TF - FRENCH SOUTHERN TERRITORIES",
        "GA - GABON",
        "GM - GAMBIA",
        "GE - GEORGIA",
        "DE - GERMANY",
        "GH - GHANA",
        "GI - GIBRALTAR",
        "GR - GREECE",
        "GL - GREENLAND",
        "GD - GRENADA",
        "GP - GUADELOUPE",
        "GU - GUAM",
        "GT - GUATEMALA",
        "GG - GUERNSEY",
        "GN - GUINEA",
        "GW - GUINEA - BISSAU",
        "GY - GUYANA",
        "HT - HAITI",
        "HM - HEARD ISLAND AND MCDONALD ISLANDS",
        "VA - HOLY SEE (VATICAN CITY STATE)",
        "HN - HONDURAS",
        "HK - HONG KONG",
        "HU - HUNGARY",
        "IS - ICELAND",
        "IN - INDIA",
        "ID - INDONESIA",
        "IR - IRAN, ISLAMIC REPUBLIC OF",
        "IQ - IRAQ",
        "IE - IRELAND",
        "IM - ISLE OF MAN",
        "IL - ISRAEL",
        "IT - ITALY",
        "JM - JAMAICA",
        "JP - JAPAN",
        "JE - JERSEY",
        "JO - JORDAN",
        "KZ - KAZAKHSTAN",
        "KE - KENYA",
        "KI - KIRIBATI",
        "KP - KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF",
        "KR - KOREA, REPUBLIC OF",
        "KW - KUWAIT",
        "KG - KYRGYZSTAN",
        "LA - LAO PEOPLE'S DEMOCRATIC REPUBLIC",
        "LV - LATVIA",
        "LB - LEBANON",
        "LS - LESOTHO",
        "LR - LIBERIA",
        "LY - LIBYA",
        "LI - LIECHTENSTEIN",
        "LT - LITHUANIA",
        "LU - LUXEMBOURG",
        "MO - MACAO",
        "MK - MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF",
        "MG - MADAGASCAR",
        "MW - MALAWI",
        "MY - MALAYSIA",
        "MV - MALDIVES",
        "ML - MALI",
        "MT - MALTA",
        "MH - MARSHALL ISLANDS",
        "MQ - MARTINIQUE",
        "MR - MAURITANIA",
        "MU - MAURITIUS",
        "YT - MAYOTTE",
        "MX - MEXICO",
        "FM - MICRONESIA, FEDERATED STATES OF",
        "MD - MOLDOVA, REPUBLIC OF",
        "MC - MONACO",
        "MN - MONGOLIA",
        "ME - MONTENEGRO",
        "MS - MONTSERRAT",
        "MA - MOROCCO",
        "MZ - MOZAMBIQUE",
        "MM - MYANMAR",
        "NA - NAMIBIA",
        "NR - NAURU",
        "NP - NEPAL",
        "NL - NETHERLANDS",
        "NC - NEW CALEDONIA",
        "NZ - NEW ZEALAND",
        "NI - NICARAGUA",
        "NE - NIGER",
        "NG - NIGERIA",
        "NU - NIUE",
        "NF - NORFOLK ISLAND",
        "MP - NORTHERN MARIANA ISLANDS",
        "NO - NORWAY",
        "OM - OMAN",
        "PK - PAKISTAN",
        "PW - PALAU",
        "PS - PALESTINE, STATE OF",
        "PA - PANAMA",
        "PG - PAPUA NEW GUINEA",
        "PY - PARAGUAY",
        "PE - PERU",
        "PH - PHILIPPINES",
        "PN - PITCAIRN",
        "PL - POLAND",
        "PT - PORTUGAL",
        "PR - PUERTO RICO",
        "QA - QATAR",
        "RE - R\u0419UNION",
        "RO - ROMANIA",
        "RU - RUSSIAN FEDERATION",
        "RW - RWANDA",
        "BL - SAINT BARTH\u0419LEMY",
        "SH - SAINT HELENA, ASCENSION AND TRISTAN DA CUNHA",
        "KN - SAINT KITTS AND NEVIS",
        "LC - SAINT LUCIA",
        "MF - SAINT MARTIN (FRENCH PART)",
        "PM - SAINT PIERRE AND MIQUELON",
        "VC - SAINT VINCENT AND THE GRENADINES",
        "WS - SAMOA",
        "SM - SAN MARINO",
        "ST - SAO TOME AND PRINCIPE",
        "SA - SAUDI ARABIA",
        "SN - SENEGAL",
        "RS - SERBIA",
        "SC - SEYCHELLES",
        "SL - SIERRA LEONE",
        "SG - SINGAPORE",
        "SX - SINT MAARTEN (DUTCH PART)",
        "SK - SLOVAKIA",
        "SI - SLOVENIA",
        "SB - SOLOMON ISLANDS",
        "SO - SOMALIA",
        "ZA - SOUTH AFRICA",
        "GS - SOUTH GEORGIA AND THE SOUTH SANDWICH ISLANDS",
        "SS - SOUTH SUDAN",
        "ES - SPAIN",
        "LK - SRI LANKA",
        "SD - SUDAN",
        "SR - SURINAME",
        "SJ - SVALBARD AND JAN MAYEN",
        "SZ - SWAZILAND",
        "SE - SWEDEN",
        "CH - SWITZERLAND",
        "SY - SYRIAN ARAB REPUBLIC",
        "TW - TAIWAN, PROVINCE OF CHINA",
        "TJ - TAJIKISTAN",
        "TZ - TANZANIA, UNITED REPUBLIC OF",
        "TH - THAILAND",
        "TL - TIMOR - LESTE",
        "TG - TOGO",
        "TK - TOKELAU",
        "TO - TONGA",
        "TT - TRINIDAD AND TOBAGO",
        "TN - TUNISIA",
        "TR - TURKEY",
        "TM - TURKMENISTAN",
        "TC - TURKS AND CAICOS ISLANDS",
        "TV - TUVALU",
        "UG - UGANDA",
        "UA - UKRAINE",
        "AE - UNITED ARAB EMIRATES",
        "GB - UNITED KINGDOM",        
        "US - UNITED STATES",
        "UM - UNITED STATES MINOR OUTLYING ISLANDS", 
        "UY - URUGUAY",
        "UZ - UZBEKISTAN",
        "VU - VANUATU",
        "VE - VENEZUELA, BOLIVARIAN REPUBLIC OF",
        "VN - VIET NAM",
        "VG - VIRGIN ISLANDS, BRITISH",
        "VI - VIRGIN ISLANDS, U.S.",
        "WF - WALLIS AND FUTUNA",
        "EH - WESTERN SAHARA",
        "YE - YEMEN",
        "ZM - ZAMBIA",
        "ZW - ZIMBABWE"));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner Items = (Spinner) findViewById(R.id.country);
        Items.setAdapter(adapter);
        // Both the restore loop below and the selection listener use this preferences file and the
        // key selectedCountry.
        final SharedPreferences preferences = getSharedPreferences("PhoneInternationalizer", Context.MODE_PRIVATE);
        // Defaults to US when nothing has been saved yet.
        String country = preferences.getString("selectedCountry", "US");
        // Selects the first entry whose text starts with the saved value, compared without regard
        // to case. The saved value can be a bare code such as "US" or the full text "RU - RUSSIAN
        // FEDERATION" written by the listener, and both match their own entry. If nothing matches,
        // the spinner keeps its first item.
        for (int i = 0; i < SpinnerArray.size(); i++) {
            if (SpinnerArray.get(i).toLowerCase().startsWith(country.toLowerCase())) {
                Items.setSelection(i);
                break;
            }
        }
        Items.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the whole item text, not just the two-letter code. The prefix match above
                // still finds the same entry on the next start.
                editor.putString("selectedCountry", parentView.getItemAtPosition(position).toString());
                // commit writes synchronously, so the choice is saved before the handler returns.
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selectedCountry", "US");
                editor.commit();
            }
        });
        // Automatic fixing is toggled by enabling or disabling the charging receiver
        final PackageManager pm = getPackageManager();
        // This component's enabled state is the only record of the automatic-fixing setting; the
        // checkbox only reflects and changes it.
        final ComponentName compName = new ComponentName(getApplicationContext(), ChargingBroadcastReceiver.class);
        CheckBox cb = (CheckBox) findViewById(R.id.fixAutomatically);
        // A component that has never been explicitly enabled reports the default state rather than
        // ENABLED, so the box starts unchecked until the user ticks it.
        cb.setChecked(pm.getComponentEnabledSetting(compName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // DONT_KILL_APP keeps the app's process alive while the component state changes.
                pm.setComponentEnabledSetting(compName,
                        isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        });
        // The banner ad gets a fresh request; the variable built earlier for the interstitial is
        // reused only as a holder.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private static final long DOUBLE_PRESS_INTERVAL = 1000; // in millis
    private long lastPressTime;

    @Override
    public void onBackPressed() {
        // lastPressTime starts at 0, so the first press always falls into the else branch.
        // Example: a press at 5000 ms stores 5000 and shows the toast. A second press at 5800 ms
        // gives 800 <= 1000 and opens the home screen; one at 6200 ms gives 1200 and starts a new
        // interval instead.
        long pressTime = System.currentTimeMillis();

        // If the user pressed back twice within the interval, go to the home screen
        if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
            // Sends the user to the home screen instead of finishing the activity, so the task and
            // its state stay in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

        } else {

            lastPressTime = pressTime;

            // Tell the user to press back again to get out of here
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.quit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on numbers and adapter having been set by a finished analysis; the convert button is
     * only made visible by updateAccordingToCounter once a result exists.
     */
    public void convert(View v) {
        // Collects only the entries whose checkbox is ticked; unticked entries stay in the list
        // for a later run.
        ArrayList<PhoneAnalysisResult> lst = new ArrayList<PhoneAnalysisResult>();

        for (int i = 0; i < numbers.size(); i++) {
            PhoneAnalysisResult par = numbers.get(i);
            if (par.getSelected()) {
                lst.add(par);
            }
        }
        try {
            PhoneInternationalizer analyzer = new PhoneInternationalizer();
            // Removal and refresh happen only after update returns, so if it throws, the entries
            // stay listed and the failure goes to ACRA's error reporter.
            analyzer.update(this, lst);
            // Because the adapter wraps this same list, removing here removes the rows;
            // notifyDataSetChanged then redraws them, and the counter check hides the list once it
            // is empty.
            numbers.removeAll(lst);
            adapter.notifyDataSetChanged();
            updateAccordingToCounter();
        } catch (RemoteException e) {
            ACRA.getErrorReporter().handleException(e);
        } catch (OperationApplicationException e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }

    // Shows the list and its controls if there are numbers left, otherwise the "no items" text
    private void updateAccordingToCounter() {
        // Any non-empty list shows the list, convert button and selection buttons; an empty one
        // shows only the no-items text.
        Boolean found = numbers.size() > 0;
        ListView listView = (ListView) findViewById(R.id.result);
        TextView noItems = (TextView) findViewById(R.id.noItems);
        Button convert = (Button) findViewById(R.id.convert);
        LinearLayout selectionButtons = (LinearLayout) findViewById(R.id.selectionButtons);

        convert.setVisibility(found ? View.VISIBLE : View.GONE);
        listView.setVisibility(found ? View.VISIBLE : View.GONE);
        noItems.setVisibility(found ? View.GONE : View.VISIBLE);
        selectionButtons.setVisibility(found ? View.VISIBLE : View.GONE);
    }

    /**
     * Bound to a view in the layout. The progress bar's visibility acts as the running flag:
     * onPreExecute shows it and onPostExecute hides it, so taps while an analysis is running start
     * no second task.
     */
    public void process(View v) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);

        if (pb.getVisibility() != View.VISIBLE) {
            Spinner Items = (Spinner) findViewById(R.id.country);
            // Takes the two-letter code from the selected item, for example "RU - RUSSIAN
            // FEDERATION" gives "RU".
            String country = Items.getSelectedItem().toString().substring(0, 2);
            ProcessOperation po = new ProcessOperation();
            po.execute(country);
        }
    }

    /**
     * doInBackground runs the analysis off the UI thread; onPreExecute and onPostExecute run on
     * the UI thread, so only they touch views and the numbers field.
     */
    private class ProcessOperation extends AsyncTask<String, Void, ArrayList<PhoneAnalysisResult>> {

        @Override
        protected ArrayList<PhoneAnalysisResult> doInBackground(String... params) {
            String country = params[0];
            PhoneInternationalizer analyzer = new PhoneInternationalizer();
            // Uses the activity's context field because this task is an inner class with no
            // context of its own.
            return analyzer.Analyse(context, country);
        }

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<PhoneAnalysisResult> result) {
            // Replaces the previous result, so rows from an earlier run are dropped.
            numbers = result;
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            ListView listView = (ListView) findViewById(R.id.result);
            // Must come after numbers is assigned, since it reads the new list's size.
            updateAccordingToCounter();
            Boolean found = numbers.size() > 0;
            // A new adapter is created only for a non-empty result; for an empty one the list view
            // has just been hidden by updateAccordingToCounter.
            if (found) {
                adapter = new ListViewAdapter(context, R.layout.row_xml, numbers);
                listView.setAdapter(adapter);
        }}

    }

    /**
     * Changes the flags on the shared list and then notifies the adapter so getView redraws every
     * checkbox from the new flags.
     */
    public void selectAll(View v) {
        for (int i = 0; i < numbers.size(); i++) {
            numbers.get(i).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as selectAll, but clears every flag; convert will then find nothing to send.
     */
    public void selectNone(View v) {
        for (int i = 0; i < numbers.size(); i++) {
            numbers.get(i).setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the activity's numbers list directly, so changes made to that list through the
     * activity show up after notifyDataSetChanged.
     */
    private class ListViewAdapter extends ArrayAdapter<PhoneAnalysisResult> {
        private ArrayList<PhoneAnalysisResult> result;

        public ListViewAdapter(Context context, int textViewResourceId, ArrayList<PhoneAnalysisResult> result) {
            super(context, textViewResourceId, result);
            this.result = result;
        }

        /**
         * Caches a row's child views in the row's tag so that a recycled row is not searched with
         * findViewById again.
         */
        private class ViewHolder {
            CheckBox selected;
            TextView name, desc;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v(LOG_TAG, String.valueOf(position));
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.row_xml, null);

                holder = new ViewHolder();

                holder.selected = (CheckBox) convertView.findViewById(R.id.selected);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);

                // Attached once per inflated row. It finds its item through the checkbox tag
                // rather than a captured position, so it stays correct when the row is recycled
                // for another item.
                holder.selected.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v ;
                        PhoneAnalysisResult par = (PhoneAnalysisResult) cb.getTag();
                        // Copies the checkbox state into the item, which is what convert later
                        // reads to decide what to update.
                        par.setSelected(cb.isChecked());
                    }
                });
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhoneAnalysisResult par = result.get(position);
            // setChecked does not fire the OnClickListener, so binding a recycled row does not
            // overwrite the item's flag.
            holder.selected.setChecked(par.getSelected());
            // The tag must be updated on every bind so the click listener above acts on the item
            // now shown in this row.
            holder.selected.setTag(par);

            holder.name.setText(par.getDisplayName());
            // descTemplate is filled with the number as found and its formatted version, in that
            // order.
            holder.desc.setText(getResources().getString(R.string.descTemplate, par.getOriginal() ,par.getFormatted()));

            return convertView;
        }
    }
}
