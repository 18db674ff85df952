/*
 * Shows two swipeable pages, About and FAQ, in a ViewPager under an action bar that has an up
 * arrow. The bar title and both page titles are wrapped in a span that sets the light typeface.
 * That typeface is loaded in onCreate before the adapter is created, because getPageTitle reads
 * it.
 */
package nl.sydabex.coastwatch;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import nl.sydabex.coastwatch.util.CustomTypefaceSpan;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class InfoActivity extends SherlockFragmentActivity {

    private Typeface mTfLight;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_pager);

        mTfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);

        ActionBar ab = getSupportActionBar();

        SpannableString s = new SpannableString(getResources().getString(R.string.title_info));
        // The span covers the whole title, from 0 to its length, with exclusive bounds.
        s.setSpan(new CustomTypefaceSpan("", mTfLight), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ab.setTitle(s);
        // The icon is hidden but the up arrow is shown; pressing it is handled in
        // onOptionsItemSelected.
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // Up finishes the activity, returning to whatever screen started it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Supplies page 0 as AboutFragment and page 1 as FaqFragment; getItem, getCount and
     * getPageTitle must agree on these two positions.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are built, and getCount limits the pager to those.
            Fragment fragment = null;
            switch(position) {
                case 0:
                    fragment = new AboutFragment();
                    break;
                case 1:
                    fragment = new FaqFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Resources res = getResources();
            SpannableString s = null;
            switch(position) {
                case 0:
                    s = new SpannableString(res.getString(R.string.title_about));
                    s.setSpan(new CustomTypefaceSpan("", mTfLight), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    s = new SpannableString(res.getString(R.string.title_faq));
                    s.setSpan(new CustomTypefaceSpan("", mTfLight), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
            return s;
        }
    }
}
