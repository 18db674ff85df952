/*
 * Builds a location overview screen from four tiles appended to one container in order: the
 * current location, the bio and trash counts, the user's beaches and a map link. Each tile reads
 * the location id from the LOCATION_ID intent extra, defaulting to 0, and fetches its data through
 * a DataAccessObject. Picking another place in the LocationDialog restarts this activity with the
 * new id, so all tiles are rebuilt from the database.
 */
package nl.sydabex.coastwatch;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.List;
import java.util.Random;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.ImageWorker;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class LocationActivity extends BaseActivity implements LocationDialog.DialogListener {

	public static final String LOCATION_ID = "locationId";

	private DataAccessObject mDao;
	private Typeface mTfLight;

	private LinearLayout mContainer;
	private ImageWorker mImageWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_tile);

		mContainer = (LinearLayout) findViewById(R.id.container);
		// These helpers must exist before the init methods run, since each tile uses the typeface,
		// the image worker or the data access object.
		mImageWorker = new ImageWorker(getApplicationContext());
		mTfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);
		mDao = new DataAccessObject(getApplicationContext());

		setActionBarTitle(getResources().getString(R.string.title_location));
		setHomeAsUp(true);

		// The call order sets the order of the tiles in the container.
		initLocationCurrentTile();
		initListTile();
		initMyBeachTile();
		initMapTile();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.list_menu, menu);

		return true;
	}

	private void initLocationCurrentTile() {
		View view = getLayoutInflater().inflate(R.layout.tile, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_current_location));

		view.findViewById(R.id.container1).setBackgroundColor(
			getResources().getColor(R.color.aqua));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog reports its choice back through onLocationSelected, which this
				// activity implements as its DialogListener.
				LocationDialog dialog = LocationDialog.newInstance();
				dialog.show(getSupportFragmentManager().beginTransaction(), "dialog");
			}

		});

		// The location name for the id is formatted into the location_page_current string, and the
		// result is passed to HelpUtils.makeBold.
		String location = mDao.getLocation(getIntent().getIntExtra(LOCATION_ID, 0));
		String text = getResources().getString(R.string.location_page_current, location);

		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(HelpUtils.makeBold(getApplicationContext(), text));
		textView.setTypeface(mTfLight);

		TextView buttonView = (TextView) view.findViewById(R.id.button1);
		buttonView.setText(R.string.location_page_button);
		buttonView.setTypeface(mTfLight);

		mContainer.addView(view);
	}

	@Override
	public void onLocationSelected(int id) {
		Intent i = new Intent(this, LocationActivity.class);
		i.putExtra(LOCATION_ID, id);
		// Starting a fresh instance and finishing this one rebuilds every tile for the new id
		// instead of updating the views in place.
		startActivity(i);
		finish();
	}

	private void initListTile() {
		Resources res = getResources();

		View view = getLayoutInflater().inflate(R.layout.tile_image_small, mContainer, false);
		view.setTag(res.getString(R.string.tag_list));

		// Bio and trash are counted separately for the same location id.
		int bioCount = mDao.getCount(Constant.LIST_BIO, getIntent().getIntExtra(LOCATION_ID, 0));
		int trashCount = mDao.getCount(Constant.LIST_TRASH, getIntent().getIntExtra(LOCATION_ID, 0));

		// The lead-in phrase's plural form follows the trash count, not the bio count; the three
		// pieces are joined with no separators.
		String preText = res.getQuantityString(R.plurals.list_count_local, trashCount);
		String bioText = res.getQuantityString(R.plurals.list_bio_count, bioCount, bioCount);
		String trashText = res.getQuantityString(R.plurals.list_trash_count, trashCount, trashCount);

		TextView countView = ((TextView) view.findViewById(R.id.text1));
		countView.setTypeface(mTfLight);
		countView.setText(HelpUtils.makeBold(getApplicationContext(), preText + bioText + trashText));

		ImageView	imageView = (ImageView) view.findViewById(R.id.image1);

		int resId;

		// The background follows the larger list: 3 bio and 5 trash give bg_trash; on a tie,
		// including 0 and 0, a coin flip chooses.
		if (bioCount > trashCount) {
			resId = R.drawable.bg_bio;
		} else if (bioCount < trashCount) {
			resId = R.drawable.bg_trash;
		} else {
			Random randomGen = new Random();

			if (randomGen.nextBoolean())
				resId = R.drawable.bg_bio;
			else
				resId = R.drawable.bg_trash;
		}

		mImageWorker.loadBitmap(resId, imageView, res.getDimensionPixelSize(R.dimen.tile_normal_height));

		// This tile has no button, only the count text and the image.
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		mContainer.addView(view);
	}

	private void initMyBeachTile() {
		View view = getLayoutInflater().inflate(R.layout.tile, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_mybeach));
		view.findViewById(R.id.container1).setBackgroundColor(
			getResources().getColor(R.color.blue));

		// This tile is display-only: its button is hidden and no click listener is set.
		view.findViewById(R.id.button1).setVisibility(View.GONE);

		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setTypeface(mTfLight);

		List<String> myBeachArray = mDao.getMyBeach(getIntent().getIntExtra(LOCATION_ID, 0));

		String text;

		// Zero, one and several beaches use different strings; with several, all but the last are
		// joined and the last is passed separately, e.g. A, B, C gives "A, B" and "C".
		if (myBeachArray.size() == 0)
			text = getResources().getString(R.string.mybeach_location_empty);
		else if (myBeachArray.size() == 1)
			text = getResources().getQuantityString(R.plurals.mybeach_location, myBeachArray.size(),
				myBeachArray.get(0));
		else {
			String locations = "";

			for (String myBeach : myBeachArray.subList(0, myBeachArray.size() - 1)) {
				locations += myBeach;
				// A comma follows each name except the one just before the last, which ends the
				// joined part.
				if (myBeachArray.indexOf(myBeach) < myBeachArray.size() - 2)
					locations += ", ";
			}

			text = getResources().getQuantityString(R.plurals.mybeach_location, myBeachArray.size(),
				locations, myBeachArray.get(myBeachArray.size() - 1));
		}

		textView.setText(HelpUtils.makeBold(getApplicationContext(), text));

		mContainer.addView(view);
	}

	private void initMapTile() {
		View view = getLayoutInflater().inflate(R.layout.tile, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_map));
		view.findViewById(R.id.container1).setBackgroundColor(
			getResources().getColor(R.color.pink));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web page in whichever app handles ACTION_VIEW for that address.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.shoreline.example/index.php?id=1043"));
				startActivity(i);
			}

		});

		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(HelpUtils.makeBold(getApplicationContext(), getString(R.string.map_text)));
		textView.setTypeface(mTfLight);

		TextView buttonView = (TextView) view.findViewById(R.id.button1);
		buttonView.setText(R.string.map_button);
		buttonView.setTypeface(mTfLight);

		mContainer.addView(view);
	}

}
