/*
 * Fills each row of a measurement list straight from the cursor columns bioCount, trashCount, date
 * and sent. newView inflates a row and sets its fonts once per created view, and bindView fills a
 * view, new or reused, from the current cursor row, setting text, background colour and icon.
 * Because views are reused, bindView sets each of these in both branches of its checks.
 */
package nl.sydabex.coastwatch;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class MeasurementListAdapter extends SimpleCursorAdapter {
    
    private Context mContext;
    private Resources mResources;

    public MeasurementListAdapter(Context context, Cursor c) {
        // Layout 0 and the empty column mappings are never used, because newView and bindView are
        // overridden and do all inflating and binding.
        super(context, 0, c, new String[]{}, new int[]{}, 0);
        
        mContext = context;
        mResources = context.getResources();
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View view = inflater.inflate(R.layout.list_measurement, parent, false);
        
        // Fonts are set once here, since a reused view keeps them across bindView calls.
        Typeface tfLight = TypefaceLoader.get(context.getApplicationContext(), TypefaceLoader.LIGHT);
        Typeface tfMedium = TypefaceLoader.get(context.getApplicationContext(), TypefaceLoader.MEDIUM);
        
        ((TextView) view.findViewById(R.id.text1)).setTypeface(tfMedium);
        ((TextView) view.findViewById(R.id.text2)).setTypeface(tfLight);
        ((TextView) view.findViewById(R.id.button1)).setTypeface(tfLight);
        return view;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // set the measurement count
        int bioCount = cursor.getInt(cursor.getColumnIndex("bioCount"));
        int trashCount = cursor.getInt(cursor.getColumnIndex("trashCount"));
        
        // setup the string to display the bioCount and trashCount values
        String pre = mResources.getString(R.string.list_count_personal);
        String bio = mResources.getQuantityString(R.plurals.list_bio_count, bioCount, bioCount);
        String trash = mResources.getQuantityString(R.plurals.list_trash_count, trashCount, trashCount);
        
        // insert the string
        TextView viewCount = (TextView) view.findViewById(R.id.text2);
        viewCount.setText(HelpUtils.makeBold(mContext, pre + bio + trash));
        
        // set the measurement date
        Calendar date = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the stored millis show as a
        // local date.
        date.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
        
        // The date is always formatted in Dutch medium style, whatever the device locale.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("nl", "NL"));
        ((TextView) view.findViewById(R.id.text1)).setText(formatter.format(date.getTime()));
        
        // set the button text
        boolean sent = cursor.getInt(cursor.getColumnIndex("sent")) > 0;
        // The sent column is an integer and any positive value counts as sent; sent rows get a
        // blue background, unsent rows pink.
        if (sent) {
            ((TextView) view.findViewById(R.id.button1)).setText(R.string.measurement_list_show);
            view.findViewById(R.id.container1).setBackgroundColor(mResources.getColor(R.color.blue));
        } else {
            ((TextView) view.findViewById(R.id.button1)).setText(R.string.measurement_list_show_unsent);
            view.findViewById(R.id.container1).setBackgroundColor(mResources.getColor(R.color.pink));
        }
        
        // Ties show the trash icon, e.g. 3 bio and 3 trash.
        if (bioCount > trashCount) {
            ((ImageView) view.findViewById(R.id.image1)).setImageResource(R.drawable.ic_bio);
        } else {
            ((ImageView) view.findViewById(R.id.image1)).setImageResource(R.drawable.ic_trash);
        }
    }
}
