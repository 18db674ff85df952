/*
 * Checks what a launch leaves in the database and on the dashboard, once with the stub running and
 * once without it. A third test checks what a schema upgrade does to data that is already stored.
 * Each test begins with Harness.reset and ends with stopStub, and only the first test starts the
 * stub.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starting the app: the splash updates the local data and opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopStub();
    }

    @Test
    public void splashFillsDataFromServerAndOpensDashboard() throws Exception {
        Harness.startStub();
        DashboardActivity dashboard = Harness.launch();

        DataAccessObject dao = new DataAccessObject(RuntimeEnvironment.getApplication());
        // With the stub running, the launch must load 3 locations, non-zero global counts and a
        // non-empty FAQ.
        assertEquals(3, dao.getLocationCount());
        assertTrue(dao.getGlobalCount(0) > 0);
        assertTrue(dao.getFaqList().size() > 0);
        String lastLocation = dao.getLocation(dao.getLastLocationId());
        String tile = ((TextView) dashboard.findViewById(R.id.text1)).getText().toString();
        assertTrue(tile, tile.contains(lastLocation));
        String picker = dashboard.getResources().getQuantityString(R.plurals.location_picker_text, 3, 3);
        // The plural resource contains <b> markup that the view displays without the tags, so the
        // tags are removed from the expected text.
        assertEquals(picker.replace("<b>", "").replace("</b>", ""),
                ((TextView) dashboard.findViewById(R.id.location_picker_text1)).getText().toString());
        String totals = ((TextView) dashboard.findViewById(R.id.list_text1)).getText().toString();
        // Each global count must appear followed by a space; for example, a count of 12 must
        // appear as "12 ".
        assertTrue(totals, totals.contains(dao.getGlobalCount(0) + " ")
                && totals.contains(dao.getGlobalCount(1) + " "));
    }

    @Test
    public void updateWithoutServerKeepsBundledDataAndStillOpensDashboard() throws Exception {
        DashboardActivity dashboard = Harness.launch();

        // Without the stub, the launch must show the connection toast, and the dashboard must
        // still open.
        assertEquals(dashboard.getString(R.string.response_splash_connection),
                ShadowToast.getTextOfLatestToast());
        DataAccessObject dao = new DataAccessObject(RuntimeEnvironment.getApplication());
        // No locations arrive, but lists 0 and 1 and the categories are still non-empty.
        assertEquals(0, dao.getLocationCount());
        assertTrue(dao.getList(0).getCount() > 0);
        assertTrue(dao.getList(1).getCount() > 0);
        assertTrue(dao.getCategoryList().size() > 0);
        assertEquals(dashboard.getString(R.string.location_last_error),
                ((TextView) dashboard.findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void upgradeRebuildsTheCurrentTablesEmpty() throws Exception {
        DataAccessObject dao = new DataAccessObject(RuntimeEnvironment.getApplication());
        // update and a stored user come before the upgrade, so the test can show that both are
        // gone afterwards.
        dao.update();
        dao.saveUser("Jan", "jan@example.org", 0L);
        DatabaseHelper helper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // onUpgrade is called directly on the writable database, going from version 1 to 2.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);

        assertFalse(dao.userExists());
        assertEquals(0, dao.getList(0).getCount());
        // A new update must fill list 0 again after the upgrade has emptied it.
        dao.update();
        assertTrue(dao.getList(0).getCount() > 0);
    }
}
