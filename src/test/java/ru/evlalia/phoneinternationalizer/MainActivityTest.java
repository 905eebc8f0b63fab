/*
 * Robolectric tests of the main screen that drive it as a user would: they fill ContactsProvider
 * through Device, start MainActivity with Play services installed, click buttons found by their
 * label text and read rows through the list's adapter. Background work is held in a paused
 * executor set before each test, so a test chooses when processing ends by running it and then
 * idling the main looper. Tracker and ad calls are checked through their log lines, and toasts,
 * dialogs and started activities through Robolectric's shadows.
 */
package ru.evlalia.phoneinternationalizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two US numbers in national form; after conversion they are expected as +16502530000 and
     * +12127365000.
     */
    private static final String ANN = "(650) 253-0000";
    private static final String DAN = "(212) 736-5000";
    /**
     * Holds AsyncTask work until runAll, so a test can look at the screen while processing is
     * still pending.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void runAsyncTasksOnDemand() {
        // Has to happen before any activity starts a task, so that every task lands in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = start();

        // With no saved choice the spinner shows the United States, the same region the service
        // falls back to.
        assertEquals("US - UNITED STATES", ((Spinner) activity.findViewById(R.id.country)).getSelectedItem());
        assertFalse(((CheckBox) activity.findViewById(R.id.fixAutomatically)).isChecked());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // The first log lines show that the tracker and the interstitial were used during start,
        // and ACRA has logged at least once.
        assertEquals("activityStart MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
        assertEquals("Interstitial shown", ShadowLog.getLogsForTag("Ads").get(0).msg);
        assertFalse(ShadowLog.getLogsForTag("ACRA").isEmpty());
    }

    @Test
    public void chosenCountryIsSavedAndPreselectedOnTheNextStart() {
        Spinner spinner = (Spinner) start().findViewById(R.id.country);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("RU - RUSSIAN FEDERATION"));
        // Idling lets the spinner's selection listener run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("RU - RUSSIAN FEDERATION", RuntimeEnvironment.getApplication()
                .getSharedPreferences("PhoneInternationalizer", Context.MODE_PRIVATE).getString("selectedCountry", null));
        // start() builds a new activity, which must preselect the saved value.
        assertEquals("RU - RUSSIAN FEDERATION", ((Spinner) start().findViewById(R.id.country)).getSelectedItem());
    }

    @Test
    public void processListsTheNumbersToConvert() {
        // Bob's number starts with + and Cid's "12" is not valid for the US, so only Ann is
        // expected in the list.
        Device.fillContacts(ContactsProvider.class, "Ann", ANN, "Bob", "+44 20 7946 0958", "Cid", "12");
        MainActivity activity = start();

        click(activity, R.string.process);
        // The bar stays visible while the paused executor still holds the analysis.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        finishProcessing();

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(1, list(activity).getCount());
        View row = row(activity, 0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The description is descTemplate filled with the stored number and its E.164 form.
        assertEquals(activity.getString(R.string.descTemplate, ANN, "+16502530000"),
                ((TextView) row.findViewById(R.id.desc)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.selected)).isChecked());
    }

    @Test
    public void selectNoneAndSelectAllUntickAndTickEveryRow() {
        Device.fillContacts(ContactsProvider.class, "Ann", ANN, "Dan", DAN);
        MainActivity activity = start();
        process(activity);

        click(activity, R.string.selectNone);
        assertFalse(ticked(activity, 0) || ticked(activity, 1));
        click(activity, R.string.selectAll);
        assertTrue(ticked(activity, 0) && ticked(activity, 1));
    }

    @Test
    public void convertWritesTheTickedNumbersBackAndTakesThemOffTheList() {
        long[] ids = Device.fillContacts(ContactsProvider.class, "Ann", ANN, "Dan", DAN);
        MainActivity activity = start();
        process(activity);
        // Unticks Dan through a row view the adapter makes afresh; the assertions after convert
        // show the change reached the data convert uses.
        row(activity, 1).findViewById(R.id.selected).performClick();

        click(activity, R.string.convert);
        assertEquals("+16502530000", Device.number(ids[0]));
        assertEquals(DAN, Device.number(ids[1]));
        // Converted rows leave the list; Dan remains, so the empty-list text stays hidden.
        assertEquals(1, list(activity).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noItems).getVisibility());

        click(activity, R.string.selectAll);
        click(activity, R.string.convert);
        assertEquals("+12127365000", Device.number(ids[1]));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItems).getVisibility());
        // Once nothing is left, the list, the selection buttons and the convert button are all
        // hidden.
        for (int id : new int[] { R.id.result, R.id.selectionButtons, R.id.convert }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void fixAutomaticallyEnablesAndDisablesTheChargingReceiver() {
        MainActivity activity = start();
        CheckBox box = (CheckBox) activity.findViewById(R.id.fixAutomatically);
        PackageManager pm = activity.getPackageManager();
        ComponentName receiver = new ComponentName(activity, ChargingBroadcastReceiver.class);

        box.performClick();
        // Ticking enables the receiver and saves the choice, which a newly started activity shows
        // ticked; unticking disables the receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        assertTrue(((CheckBox) start().findViewById(R.id.fixAutomatically)).isChecked());
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void backOnceWarnsAndTwiceGoesHome() {
        MainActivity activity = start();

        // The first back press only shows the quit toast and starts nothing; the second starts an
        // intent with the home category.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.quit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void missingPlayServicesAskForThemAndFinishWhenRefused() {
        // Built without installPlayServices, so the availability check reports SERVICE_MISSING and
        // the activity shows the error dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's startActivityForResult be recorded before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Sends back a cancelled result, as when the Play Store returns without installing.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);

        assertEquals(activity.getString(R.string.googleplayservices), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // A contacts provider that refuses every batch
    public static class RefusingContacts extends ContactsProvider {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                throws OperationApplicationException {
            // Fails before any operation runs, so no stored number changes.
            throw new OperationApplicationException("refused");
        }
    }

    @Test
    public void failedConvertIsReportedWithTheCrashDialog() throws InterruptedException {
        // ACRA keeps its application for the life of the JVM: start it anew, as a new process would
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        // Runs the application's onCreate again, which this test relies on to start ACRA afresh.
        RuntimeEnvironment.getApplication().onCreate();
        // Analyse still reads Ann through the ordinary query, but convert's batch is refused.
        Device.fillContacts(RefusingContacts.class, "Ann", ANN);
        MainActivity activity = start();
        process(activity);

        click(activity, R.string.convert);
        // The failed convert must leave exactly one .stacktrace report in the app's files
        // directory.
        File[] reports = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, reports.length);
        // ACRA asks once its toast has had three seconds of the device's clock
        Intent dialog = null;
        // At most 100 rounds: each gives ACRA's own thread 100 ms of real time and moves the
        // device clock on one second, so the wait ends after about 10 s real or 100 s device time.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());
        // Reports are set to go to an https address.
        assertTrue(ACRA.getConfig().formUri().startsWith("https://"));
    }

    // Starts the main screen with Google Play services installed
    private static MainActivity start() {
        Device.installPlayServices();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void process(MainActivity activity) {
        click(activity, R.string.process);
        finishProcessing();
    }

    private void finishProcessing() {
        // runAll runs the held background work, then idle delivers its results on the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int label) {
        // Takes the first Button in tree order whose text equals the label's string, hidden or
        // not; get() throws NoSuchElementException if there is none.
        Device.views(activity.getWindow().getDecorView()).stream()
                .filter(view -> view instanceof Button && activity.getString(label).contentEquals(((Button) view).getText()))
                .findFirst().get().performClick();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.result);
    }

    private static View row(Activity activity, int position) {
        // Asks the adapter for a new view at that position rather than the on-screen child, so it
        // works whether or not the list has laid the row out.
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static boolean ticked(Activity activity, int position) {
        return ((CheckBox) row(activity, position).findViewById(R.id.selected)).isChecked();
    }
}
