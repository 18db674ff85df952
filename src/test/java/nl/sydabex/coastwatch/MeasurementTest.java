/*
 * Takes one measurement from the signed-in dashboard through location, timer, item lists and the
 * save dialog, then checks what was stored and sent. setUp starts the stub, grants fine location
 * and switches location and the GPS provider on through the shadow LocationManager. It also stores
 * a user so that the login tile leads to the measurement screen. The tests feed positions with
 * fix, tap counts with count and answer dialogs with clickSaveDialog; some change the GPS, the
 * stub or the network first. tearDown winds down any opened measurement activity before stopping
 * the stub.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import nl.sydabex.coastwatch.database.DataAccessObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Counting a measurement: location, item lists, save and send. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    private DataAccessObject mDao;
    /**
     * Shadow of the system LocationManager; it switches providers and pushes simulated positions
     * to the app.
     */
    private ShadowLocationManager mGps;
    /**
     * Set only by open; it stays null in any test that never opens the measurement screen, which
     * is why tearDown checks it.
     */
    private ActivityController<MeasurementActivity> mController;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.startStub();
        Context app = RuntimeEnvironment.getApplication();
        // Granted on the application before any activity exists, so the measurement screen finds
        // it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION);
        mGps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both the overall location switch and the GPS provider are turned on; the GPS test
        // switches the provider off again before opening the screen.
        mGps.setLocationEnabled(true);
        mGps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mDao = new DataAccessObject(app);
        // With this user stored, the dashboard shows the signed-in container that open clicks.
        mDao.saveUser("Jan", "jan@example.org", 0L);
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            // Steps the activity down in lifecycle order, but only when open has run.
            mController.pause().stop().destroy();
        }
        Harness.stopStub();
    }

    /** Opens the measurement screen from the signed-in login tile. */
    private MeasurementActivity open() {
        DashboardActivity dashboard = Harness.launch();
        // This click on the signed-in container starts MeasurementActivity, and Harness.start then
        // builds that activity from the dashboard.
        dashboard.findViewById(R.id.login_post_container).performClick();
        mController = Harness.start(dashboard, MeasurementActivity.class);
        return mController.get();
    }

    private static View tile(MeasurementActivity measurement, int tag) {
        // The lookup matches the view tag against the text of the given string resource. It
        // returns null when no tile carries that tag, and tileText would then throw a
        // NullPointerException.
        return measurement.findViewById(R.id.container).findViewWithTag(measurement.getString(tag));
    }

    private static String tileText(MeasurementActivity measurement, int tag) {
        return ((TextView) tile(measurement, tag).findViewById(R.id.text1)).getText().toString();
    }

    private void fix(double lat, double lon) {
        // Only latitude and longitude are set. The idle afterwards lets work posted by location
        // listeners finish before the caller reads the tiles.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        mGps.simulateLocation(location);
        Harness.idle();
    }

    /** Taps + on the first item of the given page of the item list, the given number of times. */
    private static void count(SherlockFragmentActivity list, int page, int times) {
        // FragmentPagerAdapter tags its pages as "android:switcher:" + pager id + ":" + position,
        // so page 1 is found as "android:switcher:<pager id>:1".
        ListView view = ((ItemListFragment) list.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)).getListView();
        // The row for position 0 is built without a view to recycle, and each click on its image3
        // counts as one tap on +.
        View row = view.getAdapter().getView(0, null, view);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.image3).performClick();
        }
    }

    private static void clickSaveDialog(int button) {
        // The idle runs first so the dialog exists before it is read, and again afterwards so the
        // save and send results have landed before assertions.
        Harness.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Harness.idle();
    }

    @Test
    public void countedMeasurementIsSavedAndSent() {
        MeasurementActivity measurement = open();
        // This position is expected to resolve to the location named Zandvoort Centrum.
        fix(52.37, 4.52);
        assertTrue(tileText(measurement, R.string.tag_current_location).contains("Zandvoort Centrum"));

        // The first tap starts the timer, and text2 offers timer_pause; the second tap pauses it,
        // and text2 offers timer_resume.
        tile(measurement, R.string.tag_timer).performClick();
        assertEquals(measurement.getString(R.string.timer_pause), ((TextView) tile(measurement,
                R.string.tag_timer).findViewById(R.id.text2)).getText().toString());
        tile(measurement, R.string.tag_timer).performClick();
        assertEquals(measurement.getString(R.string.timer_resume), ((TextView) tile(measurement,
                R.string.tag_timer).findViewById(R.id.text2)).getText().toString());

        tile(measurement, R.string.tag_bio_list).performClick();
        // peek leaves the intent queued for Harness.next and keeps it for the receiveResult call
        // below.
        Intent listIntent = shadowOf(measurement).peekNextStartedActivity();
        ItemListActivity list = Harness.next(measurement, ItemListActivity.class);
        // Two taps on page 0 and three on page 1 should show up as "2" on the bio tile and "3" on
        // the trash tile.
        count(list, 0, 2);
        count(list, 1, 3);
        shadowOf(list).clickMenuItem(R.id.menu_save);
        assertTrue(list.isFinishing());
        // The list's result is handed back by hand with the peeked intent.
        shadowOf(measurement).receiveResult(listIntent, ItemListActivity.RESULT_OK, null);
        // The pause and resume make the tiles reread the counts before they are checked.
        mController.pause().resume();
        assertTrue(tileText(measurement, R.string.tag_bio_list).contains("2"));
        assertTrue(tileText(measurement, R.string.tag_trash_list).contains("3"));

        clickSaveDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(measurement.getString(R.string.response_measurement_ok),
                ShadowToast.getTextOfLatestToast());
        // One stored measurement with nothing left unsent means the send went through.
        assertEquals(1, mDao.getMeasurementCount().intValue());
        assertEquals(0, mDao.getMeasurementUnsentCount().intValue());
        assertEquals(200, mDao.update());
        assertEquals(9, mDao.getCount(0, 2).intValue());
        assertEquals(28, mDao.getCount(1, 2).intValue());
        assertEquals(2, mDao.getLastLocationId().intValue());
    }

    @Test
    public void gpsOffOffersSettingsAndFixTakesNearestLocation() {
        // The provider is switched off before the screen opens, so the no-GPS dialog is already
        // showing when the test reads it.
        mGps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MeasurementActivity measurement = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(measurement.getString(R.string.response_location_no_gps),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        // The positive button must start the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(measurement).getNextStartedActivity().getAction());

        mGps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once the provider is back on, this position is expected to resolve to Egmond aan Zee.
        fix(52.66, 4.63);
        assertTrue(tileText(measurement, R.string.tag_current_location).contains("Egmond aan Zee"));
    }

    @Test
    public void fixWithoutStoredLocationsLeavesTheLocationToChoose() throws Exception {
        // The stub is stopped before the screen opens. After a position fix, saving must fall back
        // to the LocationDialog shown under the tag "dialog".
        Harness.stopStub();
        MeasurementActivity measurement = open();
        fix(52.37, 4.52);

        shadowOf(measurement).clickMenuItem(R.id.menu_save);
        Harness.idle();
        assertTrue(measurement.getSupportFragmentManager().findFragmentByTag("dialog")
                instanceof LocationDialog);
    }

    @Test
    public void sendWithoutConnectionSaysSoAndKeepsItUnsent() {
        MeasurementActivity measurement = open();
        // A null active network reads as no connection.
        shadowOf((ConnectivityManager) measurement.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        shadowOf(measurement).clickMenuItem(R.id.menu_save);
        Harness.idle();
        // The first item of the list dialog is chosen before the confirmation dialog is answered.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        clickSaveDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(measurement.getString(R.string.response_measurement_connection),
                ShadowToast.getTextOfLatestToast());
        // The measurement stays stored, counted as unsent.
        assertEquals(1, mDao.getMeasurementUnsentCount().intValue());
    }
}
