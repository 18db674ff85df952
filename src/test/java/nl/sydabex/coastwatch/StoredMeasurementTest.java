/*
 * Seeds two stored measurements and tests the measurement list, the detail screen, sending later,
 * item totals and the share tile. setUp stores a user and runs update, then saves a measurement
 * marked as sent (location 1, item 1 counted 4) and, after a short pause, an unsent one (location
 * 2, item 10 counted 2). openList first checks that the dashboard counts these two and then opens
 * the list. Detail tiles are reached by their child index in the container, and the status tile by
 * its tag.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.model.MeasuredItemModel;
import nl.sydabex.coastwatch.model.MeasurementDetailModel;
import nl.sydabex.coastwatch.model.MeasurementModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stored measurements: the list, the detail, sending later and sharing. */
@RunWith(RobolectricTestRunner.class)
public class StoredMeasurementTest {

    private DataAccessObject mDao;
    /**
     * Ids returned by saveMeasurement for the sent and the unsent measurement.
     */
    private int mSent, mUnsent;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.startStub();
        mDao = new DataAccessObject(RuntimeEnvironment.getApplication());
        mDao.saveUser("Jan", "jan@example.org", 0L);
        // update runs before any measurement is saved or any item is looked up.
        mDao.update();
        mSent = save(1, 1, 4);
        mDao.setMeasurementSent(mSent);
        // The pause keeps the two saves from sharing a millisecond, so mUnsent is the newer
        // measurement and appears first in the list.
        Thread.sleep(5);
        mUnsent = save(2, 10, 2);
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopStub();
    }

    /** Stores a measurement at the given location with a count of one trash item. */
    private int save(int locationId, int itemId, int count) {
        MeasurementModel measurement = new MeasurementModel();
        measurement.locationId = locationId;
        HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();
        items.put(itemId, count);
        // The items go in under page 0, and the categories are derived by the DAO from the same
        // map.
        measurement.addMeasuredItemList(items, 0);
        measurement.addMeasuredCategoryList(mDao.getMeasuredCategoryList(items), 0);
        return mDao.saveMeasurement(measurement);
    }

    private MeasurementListActivity openList() {
        DashboardActivity dashboard = Harness.launch();
        String count = ((TextView) dashboard.findViewById(R.id.measurement_count_text1)).getText().toString();
        // The dashboard must report two measurements, one of them unsent.
        assertTrue(count, count.contains("2 metingen") && count.contains("1 van de 2"));
        dashboard.findViewById(R.id.tile_measurement_count).performClick();
        return Harness.next(dashboard, MeasurementListActivity.class);
    }

    private static String row(ListView list, int position) {
        // The row view is built fresh for the given position, and its texts are joined through
        // toString.
        return Harness.texts(list.getAdapter().getView(position, null, list)).toString();
    }

    private static MeasurementDetailActivity openDetail(MeasurementListActivity list, int position) {
        ListView view = list.getListView();
        // Clicking the row must start the detail activity, which Harness.next returns.
        shadowOf(view).performItemClick(position);
        return Harness.next(list, MeasurementDetailActivity.class);
    }

    /** The detail's tiles in their order: location, totals and items, status, sharing. */
    private static View tile(MeasurementDetailActivity detail, int index) {
        // The lookup is by position, so reordering the detail tiles changes what each index refers
        // to.
        return ((ViewGroup) detail.findViewById(R.id.container)).getChildAt(index);
    }

    private static TextView status(MeasurementDetailActivity detail) {
        return (TextView) detail.findViewById(R.id.container).findViewWithTag(
                detail.getString(R.string.tag_sent)).findViewById(R.id.text1);
    }

    @Test
    public void listShowsNewestFirstAndOpensDetail() {
        MeasurementListActivity list = openList();
        ListView view = list.getListView();
        assertEquals(2, view.getAdapter().getCount());
        // Row 0 is the newer, unsent measurement, and row 1 is the sent one.
        assertTrue(row(view, 0), row(view, 0).contains(list.getString(R.string.measurement_list_show_unsent)));
        assertTrue(row(view, 1), row(view, 1).contains(list.getString(R.string.measurement_list_show)));

        MeasurementDetailActivity detail = openDetail(list, 0);
        // The detail receives the clicked row's id; 0 is returned only if the extra is missing.
        assertEquals(mUnsent, detail.getIntent().getIntExtra(MeasurementDetailActivity.MEASUREMENT_ID, 0));
        String page = Harness.text(detail);
        // The unsent measurement's location 2 is expected to display as Zandvoort Centrum.
        assertTrue(page, page.contains("Zandvoort Centrum"));
        assertEquals(detail.getString(R.string.measurement_detail_send), status(detail).getText().toString());

        View tile = tile(detail, 1);
        View info = tile.findViewById(R.id.container3);
        assertEquals(View.GONE, info.getVisibility());
        // Tapping tile 1 expands container3 from GONE to VISIBLE, and the expanded part lists item
        // 10 by name.
        tile.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(Harness.texts(info).contains(mDao.getItem(10).name));
    }

    @Test
    public void unsentMeasurementIsSentFromDetail() {
        MeasurementListActivity list = openList();
        MeasurementDetailActivity detail = openDetail(list, 0);

        // Tile 2 is the status tile, and a tap on it sends the measurement.
        tile(detail, 2).performClick();
        Harness.idle();

        assertEquals(detail.getString(R.string.response_measurement_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(detail.getString(R.string.measurement_detail_sent), status(detail).getText().toString());
        assertEquals(0, mDao.getMeasurementUnsentCount().intValue());
        assertEquals(200, mDao.update());
        // After the send, the last location becomes 2, the unsent measurement's location.
        assertEquals(2, mDao.getLastLocationId().intValue());
    }

    @Test
    public void failedSendLeavesTheStatusTileForAnotherTry() throws Exception {
        MeasurementDetailActivity detail = openDetail(openList(), 0);
        ConnectivityManager manager =
                (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored for the second attempt.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);

        // With no network, the connection toast must show and the tile must stay enabled.
        network.setActiveNetworkInfo(null);
        tile(detail, 2).performClick();
        Harness.idle();
        assertEquals(detail.getString(R.string.response_measurement_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(tile(detail, 2).isEnabled());

        network.setActiveNetworkInfo(connected);
        // With the network back but the stub stopped, the generic toast must show, the tile must
        // stay enabled and the measurement must stay unsent.
        Harness.stopStub();
        tile(detail, 2).performClick();
        Harness.idle();
        assertEquals(detail.getString(R.string.response_measurement_generic), ShadowToast.getTextOfLatestToast());
        assertTrue(tile(detail, 2).isEnabled());
        assertEquals(1, mDao.getMeasurementUnsentCount().intValue());
    }

    @Test
    public void detailListsItemsCountedOnlyElsewhereAsZero() {
        // A third measurement at location 2 counts only item 2. Its detail must still list item 1,
        // with 0, because item 1 was counted in another measurement.
        int other = save(2, 2, 1);
        MeasurementDetailModel detail = mDao.getMeasurement(other);
        String items = "";
        for (MeasuredItemModel item : detail.getMeasuredItemList()) {
            items += " " + item.name + "=" + item.count + " ";
        }
        // The spaces around each "name=count" keep, for example, "=1 " from matching inside "=10
        // ".
        assertTrue(items, items.contains(" " + mDao.getItem(1).name + "=0 ")
                && items.contains(" " + mDao.getItem(2).name + "=1 "));
    }

    @Test
    public void facebookTileShowsShareTexts() {
        // Position 1 is the older measurement, the one marked as sent.
        MeasurementDetailActivity detail = openDetail(openList(), 1);

        // container1 of tile 3 opens a dialog whose texts must include the share name and
        // description; after dismiss and idle, the dialog must no longer be showing.
        tile(detail, 3).findViewById(R.id.container1).performClick();
        Harness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = Harness.texts(dialog.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(detail.getString(R.string.share_facebook_name)));
        assertTrue(shown, shown.contains(detail.getString(R.string.share_facebook_description)));
        dialog.dismiss();
        Harness.idle();
        assertFalse(dialog.isShowing());
    }
}
