/*
 * Binds cursor rows of items into list rows with a thumbnail, a name and, on the first row of each
 * category, a category header. The header decision compares each row's categoryName with the row
 * before it and records header positions in a sparse array, so later rebinds of that position skip
 * the cursor step. When editable, each row shows plus and minus buttons that change a per-item
 * count held in a map keyed by the row's _id; otherwise the count controls are hidden.
 */
package nl.sydabex.coastwatch;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import nl.sydabex.coastwatch.model.StaticItemCountModel;
import nl.sydabex.coastwatch.util.Formatter;
import nl.sydabex.coastwatch.util.ImageWorker;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class ItemListAdapter extends SimpleCursorAdapter {

	private boolean mEditable = false;

	private ImageWorker mImageWorker;
	/**
	 * Cursor positions known to start a category; entries are only ever added, as true.
	 */
	private SparseBooleanArray mHeaderArray;
	private Resources mResources;
	/**
	 * Counts keyed by item _id, created only when editable; an item with no entry is shown as
	 * zero.
	 */
	private HashMap<Integer, Integer> mItemCount;

	public ItemListAdapter(Context context, Cursor c, boolean editable, Integer type) {
		// Layout id 0 and empty column mappings are passed because newView and bindView below do
		// all inflating and binding themselves.
		super(context, 0, c, new String[] {}, new int[] {}, 0);

		mEditable = editable;
		mImageWorker = new ImageWorker(context.getApplicationContext());
		mHeaderArray = new SparseBooleanArray();
		mResources = context.getResources();

		if (editable)
			mItemCount = StaticItemCountModel.getMap(type);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.list_item, parent, false);

		Typeface tfLight = TypefaceLoader.get(context.getApplicationContext(), TypefaceLoader.LIGHT);
		Typeface tfRegular = TypefaceLoader.get(context.getApplicationContext(), TypefaceLoader.REGULAR);

		((TextView) view.findViewById(R.id.text1)).setTypeface(tfLight);
		((TextView) view.findViewById(R.id.text2)).setTypeface(tfLight);
		((TextView) view.findViewById(R.id.text3)).setTypeface(tfRegular);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.text1)).setText(cursor.getString(
			cursor.getColumnIndex("itemName")));

		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// The thumbnail drawable is found by name from the item id, e.g. _id 12 looks up
		// drawable/item_12 in this package.
		final int resId = mResources.getIdentifier("drawable/item_" + id, null, mContext.getPackageName());

		final ImageView imageView = (ImageView) view.findViewById(R.id.image1);
		mImageWorker.loadBitmap(resId, imageView,
			mResources.getDimensionPixelSize(R.dimen.list_item_thumbnail));

		String thisCategory = cursor.getString(cursor.getColumnIndex("categoryName"));
		String previousCategory = "";

		// Show a category header on the first row of each category
		if (mHeaderArray.get(cursor.getPosition())) {
			((TextView) view.findViewById(R.id.text3)).setText(thisCategory);
			view.findViewById(R.id.container1).setVisibility(View.VISIBLE);
		}
		else {

			// Step back to read the previous row's category, then step forward again so the cursor
			// stays on the row being bound. The first row has no previous row, but the step back
			// still leaves it.
			if (cursor.moveToPrevious()) {
				previousCategory = cursor.getString(cursor.getColumnIndex("categoryName"));
			}
			cursor.moveToNext();

			// Case is ignored, so a row in "Glass" right after one in "glass" gets no header.
			if (!thisCategory.equalsIgnoreCase(previousCategory)) {
				((TextView) view.findViewById(R.id.text3)).setText(thisCategory);
				view.findViewById(R.id.container1).setVisibility(View.VISIBLE);
				mHeaderArray.put(cursor.getPosition(), true);
			}
			else {
				view.findViewById(R.id.container1).setVisibility(View.GONE);
			}

		}

		if (mEditable) {
			final TextView countView = (TextView) view.findViewById(R.id.text2);

			// Rows without a map entry show an empty field with the hint 0 rather than the text 0.
			if (mItemCount.containsKey(id)) {
				int count = mItemCount.get(id);
				countView.setText(String.valueOf(count));
			} else {
				countView.setText("");
				countView.setHint("0");
			}

			View subtractView = view.findViewById(R.id.image2);
			View addView = view.findViewById(R.id.image3);

			subtractView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both buttons read the count back from the text field, not the map, so they
					// act on what the row currently shows.
					String currentValue = countView.getText().toString();
					int count = Formatter.stringToInt(currentValue);

					if (count > 0) {
						--count;

						// Going from 1 to 0 removes the item's map entry and restores the empty
						// field with hint, matching how items without an entry are shown.
						if (count != 0) {
							countView.setText(String.valueOf(count));
							mItemCount.put(id, count);
						} else {
							mItemCount.remove(id);
							countView.setText("");
							countView.setHint("0");
						}

					}
				}
			});

			addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String currentValue = countView.getText().toString();
					int count = Formatter.stringToInt(currentValue);

					// Counts are capped at 999: at 998 a press gives 999, and at 999 nothing
					// changes.
					if (count < 999) {
						++count;
						countView.setText(String.valueOf(count));
						mItemCount.put(id, count);
					}
				}
			});
		}
		else {
			// Read-only lists hide the whole count controls container.
			view.findViewById(R.id.container3).setVisibility(View.GONE);
		}

	}

}
