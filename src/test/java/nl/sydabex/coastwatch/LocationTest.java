/*
 * Robolectric tests of choosing a location: each test starts the stub server and stops it
 * afterwards, and pick taps a view, clicks a row of the dialog that opens and follows the app into
 * LocationActivity. The assertions check the page text against the stub server's data.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The location dialog and the location page, with the stub server's locations. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.startStub();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopStub();
    }

    /** Taps the tile, then the location at the given place in the dialog's list (by name). */
    private static LocationActivity pick(Activity host, View tile, int position) {
        tile.performClick();
        // The tap shows the dialog through the main looper, so the looper is idled before reading
        // it; the second idle lets the click start the activity.
        Harness.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(position);
        Harness.idle();
        return Harness.next(host, LocationActivity.class);
    }

    @Test
    public void chosenLocationOpensItsPage() {
        DashboardActivity dashboard = Harness.launch();

        View picker = dashboard.findViewById(R.id.tile_location_picker);
        // The dialog lists names in sorted order, so position 0 is Egmond aan Zee, 1 Scheveningen
        // Noord and 2 Zandvoort Centrum.
        String page = Harness.text(pick(dashboard, picker, 2));
        assertTrue(page, page.contains("Zandvoort Centrum"));
        // The trailing space makes the number end at a space in the page text, so a value such as
        // 70 does not satisfy 7.
        assertTrue(page, page.contains("7 "));
        assertTrue(page, page.contains("25 "));
        assertTrue(page, page.contains("Strandpaal 68"));

        LocationActivity first = pick(dashboard, picker, 0);
        page = Harness.text(first);
        assertTrue(page, page.contains("Egmond aan Zee"));
        assertTrue(page, page.contains(first.getString(R.string.mybeach_location_empty)));

        // The location page's own picker, found by tag, opens the dialog with first as host;
        // choosing starts a new page and first finishes.
        page = Harness.text(pick(first, first.findViewById(R.id.container).findViewWithTag(
                first.getString(R.string.tag_current_location)), 1));
        assertTrue(page, page.contains("Scheveningen Noord"));
        assertTrue(page, page.contains("Strandpaal 101, Strandpaal 102"));
        assertTrue(page, page.contains("Strandpaal 103"));
        assertTrue(first.isFinishing());
    }

    @Test
    public void lastLocationTileOpensServersLastLocation() {
        DashboardActivity dashboard = Harness.launch();

        dashboard.findViewById(R.id.tile_last_location).performClick();
        String page = Harness.text(Harness.next(dashboard, LocationActivity.class));
        assertTrue(page, page.contains("Scheveningen Noord"));
        assertTrue(page, page.contains("12 "));
        assertTrue(page, page.contains("40 "));
    }
}
