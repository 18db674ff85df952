/*
 * Robolectric tests that open the item lists from the dashboard's list tile and the info pages
 * from the menu, then compare what the pages show with the DataAccessObject data. No stub server
 * runs, so the app's server address points at a closed port and only local data is used.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.model.FaqModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Browsing the item lists read-only, and the info pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.stopStub();
    }

    /**
     * Finds a ViewPager page by the tag format FragmentPagerAdapter gives its fragments,
     * android:switcher:<pager id>:<position>; the result is null for a page not yet created.
     */
    private static Fragment page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void listTileShowsBothListsReadOnlyUnderCategories() {
        DashboardActivity dashboard = Harness.launch();
        dashboard.findViewById(R.id.tile_list).performClick();
        ItemListActivity list = Harness.next(dashboard, ItemListActivity.class);
        DataAccessObject dao = new DataAccessObject(RuntimeEnvironment.getApplication());

        // Types 0 and 1 are the two list pages, at pager positions 0 and 1.
        for (int type = 0; type < 2; type++) {
            ListView view = ((ItemListFragment) page(list, type)).getListView();
            assertEquals(dao.getList(type).getCount(), view.getAdapter().getCount());
            // Passing null as the convert view makes the adapter build a fresh row, so the row is
            // read without being laid out on screen.
            View first = view.getAdapter().getView(0, null, view);
            // container1 is expected visible on row 0 and, at the end of the loop, gone on row 1,
            // so each list must have at least two rows.
            assertEquals(View.VISIBLE, first.findViewById(R.id.container1).getVisibility());
            assertEquals(View.GONE, first.findViewById(R.id.container3).getVisibility());
            android.database.Cursor items = dao.getList(type);
            items.moveToFirst();
            assertEquals(items.getString(items.getColumnIndex("categoryName")),
                    ((TextView) first.findViewById(R.id.text3)).getText().toString());
            assertEquals(items.getString(items.getColumnIndex("itemName")),
                    ((TextView) first.findViewById(R.id.text1)).getText().toString());
            assertEquals(View.GONE, view.getAdapter().getView(1, null, view)
                    .findViewById(R.id.container1).getVisibility());
        }
    }

    @Test
    public void infoMenuShowsAboutTilesAndFaq() {
        DashboardActivity dashboard = Harness.launch();
        shadowOf(dashboard).clickMenuItem(R.id.menu_info);
        InfoActivity info = Harness.next(dashboard, InfoActivity.class);

        // Page 0 holds four about tiles; child 1 is the one whose dialog must show about_cw_text.
        ViewGroup about = (ViewGroup) page(info, 0).getView().findViewById(R.id.container);
        assertEquals(4, about.getChildCount());
        about.getChildAt(1).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        Harness.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(dialog.getWindow().getDecorView())
                .contains(info.getString(R.string.about_cw_text)));

        List<FaqModel> faqs = new DataAccessObject(RuntimeEnvironment.getApplication()).getFaqList();
        ViewGroup faq = (ViewGroup) page(info, 1).getView().findViewById(R.id.container);
        // One view per FAQ entry; each entry's answer, text2, starts hidden and a tap on the entry
        // shows it.
        assertEquals(faqs.size(), faq.getChildCount());
        View entry = faq.getChildAt(0);
        assertEquals(faqs.get(0).question, ((TextView) entry.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.text2).getVisibility());
        entry.performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.text2).getVisibility());
    }
}
