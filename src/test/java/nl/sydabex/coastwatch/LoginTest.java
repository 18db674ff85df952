/*
 * Drives the dashboard's login tile under Robolectric, then checks both the screen and what the
 * DataAccessObject reports afterwards. Every test begins with Harness.reset and a new
 * DataAccessObject on the application context, and every test ends with Harness.stopStub,
 * including tests that never started it. submit fills in the form the way a user would. Other
 * tests skip the form and seed a user directly through saveUser, then launch the dashboard to see
 * how that stored user and its third argument shape the tile.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.database.DatabaseHelper;
import nl.sydabex.coastwatch.model.MeasurementModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in on the dashboard's login tile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Rebuilt in setUp after Harness.reset; used both to seed users and measurements and to read
     * back what the screen stored.
     */
    private DataAccessObject mDao;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        mDao = new DataAccessObject(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test whether or not that test called startStub.
        Harness.stopStub();
    }

    /**
     * The cast requires the id to name an EditText, otherwise a ClassCastException ends the test;
     * the field is returned after its text is set.
     */
    private static EditText field(DashboardActivity dashboard, int id, String text) {
        EditText field = (EditText) dashboard.findViewById(id);
        field.setText(text);
        return field;
    }

    /**
     * The first click on login_pre_container has to reveal the form, which is asserted before
     * typing. The second click, on the form container itself, submits the values. Harness.idle
     * then lets posted work finish before callers read the DAO or the field errors.
     */
    private static DashboardActivity submit(String name, String email) {
        DashboardActivity dashboard = Harness.launch();
        dashboard.findViewById(R.id.login_pre_container).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.login_container).getVisibility());
        field(dashboard, R.id.login_input_name, name);
        field(dashboard, R.id.login_input_email, email);
        dashboard.findViewById(R.id.login_container).performClick();
        Harness.idle();
        return dashboard;
    }

    @Test
    public void nameAndEmailAreSavedAndTileTurnsSignedIn() {
        // A name and a well-formed address should be stored, leave the user unexpired and swap the
        // form for the signed-in container.
        DashboardActivity dashboard = submit("Jan", "jan@example.org");

        assertEquals("Jan", mDao.getUsername());
        assertFalse(mDao.userExpired());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.login_post_container).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.login_container).getVisibility());
        // The header is the login_post_header format filled with the stored name; with no
        // measurement saved, text1 carries the login_pre_text1 string.
        assertEquals(dashboard.getString(R.string.login_post_header, "Jan"),
                ((TextView) dashboard.findViewById(R.id.login_post_header)).getText().toString());
        assertEquals(dashboard.getString(R.string.login_pre_text1),
                ((TextView) dashboard.findViewById(R.id.login_post_text1)).getText().toString());
    }

    @Test
    public void signedInTileTellsDaysSinceLastMeasurement() {
        mDao.saveUser("Jan", "jan@example.org", 0L);
        // This empty measurement, with no items and no categories, exists only so that
        // getLastMeasurementDate has a row to read.
        MeasurementModel measurement = new MeasurementModel();
        measurement.addMeasuredItemList(new HashMap<Integer, Integer>(), 0);
        measurement.addMeasuredCategoryList(new HashMap<Integer, Boolean>(), 0);
        mDao.saveMeasurement(measurement);
        DashboardActivity dashboard = Harness.launch();
        TextView since = (TextView) dashboard.findViewById(R.id.login_post_text1);
        // The measurement was saved moments before the launch, so the tile shows the "today" text
        // rather than a day count.
        assertEquals(dashboard.getString(R.string.login_post_time_today), since.getText().toString());

        ContentValues earlier = new ContentValues();
        // The date moves back by 3 × 86,400,000 + 3,600,000 = 262,800,000 ms, which is three days
        // and one hour, and the tile is then expected to show the plural for 3.
        earlier.put("date", mDao.getLastMeasurementDate() - 3 * 86400000L - 3600000L);
        // A null where clause rewrites the date on every row of the measurement table, and this
        // test has just one row.
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).update("measurement", earlier, null, null);
        // The dashboard is launched again so the tile is built from the changed date.
        dashboard = Harness.launch();
        since = (TextView) dashboard.findViewById(R.id.login_post_text1);
        // The first 3 selects the plural form and the second 3 fills the format argument.
        assertEquals(dashboard.getResources().getQuantityString(R.plurals.login_post_time, 3, 3),
                since.getText().toString());
    }

    @Test
    public void emptyFieldsShowErrorsAndSaveNothing() {
        // Both empty fields must get their own "required" error, and no user may be stored.
        DashboardActivity dashboard = submit("", "");

        assertFalse(mDao.userExists());
        assertEquals(dashboard.getString(R.string.login_name_required),
                ((EditText) dashboard.findViewById(R.id.login_input_name)).getError().toString());
        assertEquals(dashboard.getString(R.string.login_email_required),
                ((EditText) dashboard.findViewById(R.id.login_input_email)).getError().toString());
    }

    @Test
    public void groupCodeIsRefusedByTheServer() throws Exception {
        // The email field holds a code instead of an address, and with the stub running the
        // expected result is login_email_invalid on that field and no stored user.
        Harness.startStub();
        DashboardActivity dashboard = submit("Klas 3b", "STRAND2013");

        assertFalse(mDao.userExists());
        assertEquals(dashboard.getString(R.string.login_email_invalid),
                ((EditText) dashboard.findViewById(R.id.login_input_email)).getError().toString());
    }

    @Test
    public void expiredUserIsRemovedWithToast() {
        // Used here as a millisecond expiry time, 1L lies long in the past, so the launch alone
        // must delete the user and show the login_expired toast.
        mDao.saveUser("Klas 3b", "STRAND2013", 1L);

        DashboardActivity dashboard = Harness.launch();

        assertFalse(mDao.userExists());
        assertNull(mDao.getUsername());
        assertEquals(dashboard.getString(R.string.login_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.findViewById(R.id.login_pre_container).getVisibility() == View.VISIBLE);

        // An expiry one minute ahead keeps the user valid while the activity is created.
        mDao.saveUser("Klas 3b", "STRAND2013", System.currentTimeMillis() + 60000L);
        // The controller is kept so the same activity instance can be paused and resumed without
        // launching a new one.
        ActivityController<DashboardActivity> controller = Harness.launchController();
        dashboard = controller.get();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.login_post_container).getVisibility());
        // The user expires while the activity is still running.
        mDao.saveUser("Klas 3b", "STRAND2013", 1L);
        // The pause and resume alone must detect the expiry, delete the user and switch the tile
        // back to the form.
        controller.pause().resume();
        assertFalse(mDao.userExists());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.login_pre_container).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.login_post_container).getVisibility());
    }
}
