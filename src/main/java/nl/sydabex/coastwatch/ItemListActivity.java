/*
 * Shows two swipeable pages of item lists, bio first and trash second, each an ItemListFragment
 * built by the inner pager adapter. Two intent extras configure it before any page exists:
 * EDIT_LIST switches the fragments and the action bar menu into edit mode, and LIST_SHOW picks the
 * page shown first. In edit mode the save action returns RESULT_OK to the caller and closes the
 * screen.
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.CustomTypefaceSpan;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class ItemListActivity extends BaseActivity {

	public static final String EDIT_LIST = "edit";
	public static final String LIST_SHOW = "list_show";

	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;

	private Typeface mTfLight;

	/**
	 * Set once in onCreate before the adapter is built, so every fragment and the menu see the
	 * same mode.
	 */
	private boolean mEditList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_pager);

		mTfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);

		setActionBarTitle(getResources().getString(R.string.title_list));
		setHomeAsUp(true);

		int showList = 0;

		// Both extras are read only when the intent carries a non-empty bundle; otherwise the list
		// opens read-only on page 0.
		if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
			mEditList = getIntent().getExtras().getBoolean(EDIT_LIST, false);
			showList  = getIntent().getExtras().getInt(LIST_SHOW, 0);
		}

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// LIST_SHOW is a page index: 0 opens the bio list and 1 the trash list.
		mViewPager.setCurrentItem(showList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu choice depends on mEditList, so onCreate must have read the extras first.
		if (mEditList)
			getSupportMenuInflater().inflate(R.menu.measurement_menu, menu);
		else
			getSupportMenuInflater().inflate(R.menu.list_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.menu_save:
			// Only the save action ends the screen with RESULT_OK; every other item goes to
			// BaseActivity.
			setResult(RESULT_OK);
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			// FragmentPagerAdapter calls this only when a page's fragment is not already held by
			// the fragment manager; positions other than 0 and 1 give null, and the count of 2
			// keeps them out of reach.
			switch (position) {
				case 0:
					fragment = ItemListFragment.newInstance(Constant.LIST_BIO, mEditList);
					break;
				case 1:
					fragment = ItemListFragment.newInstance(Constant.LIST_TRASH, mEditList);
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			SpannableString s;
			Resources res = getResources();

			switch (position) {
				case 0:
					s = new SpannableString(res.getString(R.string.title_bio));
					// The light typeface spans the whole title, from 0 to its length, so the tab
					// label is drawn entirely in it.
					s.setSpan(new CustomTypefaceSpan("", mTfLight), 0, s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					title = s;
					break;

				case 1:
					s = new SpannableString(res.getString(R.string.title_trash));
					s.setSpan(new CustomTypefaceSpan("", mTfLight), 0, s.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					title = s;
					break;
			}

			return title;
		}

	}

}
