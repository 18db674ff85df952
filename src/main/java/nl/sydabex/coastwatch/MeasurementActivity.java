/*
 * Runs one beach observation: it stacks four tiles (current location, stopwatch, bio list, trash
 * list) into a container and builds up a measurement from the location, the elapsed time and the
 * item counts, then stores it and can post it to a server. The location comes either from the
 * location helper's first fix, matched to the nearest stored area, or from the user's pick in a
 * location dialog; a locationId of 0 means none is set yet. Item counts live in the static
 * StaticItemCountModel, which the list tiles' child activity works on and onResume reads back.
 * Saving is a two-step flow held together by mShowSaveDialog: a location dialog first if needed,
 * then the save dialog, whose onSave callback writes to the database and finishes the activity.
 */
package nl.sydabex.coastwatch;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.http.MeasurementPoster;
import nl.sydabex.coastwatch.model.LocationModel;
import nl.sydabex.coastwatch.model.MeasurementModel;
import nl.sydabex.coastwatch.model.StaticItemCountModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.LocationHelper;
import nl.sydabex.coastwatch.util.StopWatch;
import nl.sydabex.coastwatch.util.TypefaceLoader;

/**
 * Receives three kinds of callback: location fixes from LocationHelper, a chosen location from
 * LocationDialog, and the filled-in save form from SaveDialog.
 */
public class MeasurementActivity extends BaseActivity
    implements LocationHelper.LocationChangedListener, LocationDialog.DialogListener, SaveDialog.DialogListener {


    /**
     * Light typeface applied to the text views on every tile.
     */
    private Typeface mTfLight;

    private DataAccessObject mDao;

    /**
     * Measurement being built; locationId stays 0 until a location is found or chosen, and time
     * and item counts are only copied in at onSave.
     */
    private MeasurementModel mMeasurement;
    private LocationHelper mLocationHelper;

    /**
     * Created in initTimerTile, so that tile has to be built before the list tiles, whose click
     * handlers also use it.
     */
    private StopWatch mStopWatch;

    /**
     * Drives the once-a-second display refresh; a new Timer is made on every start because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimer;
    private TextView mTimerButton;
    private TextView mTimerText;
    private ImageView mTimerImage;

    private LinearLayout mContainer;
    /**
     * True while a save request is waiting for a location choice, or after a list activity
     * returned RESULT_OK; saveMeasurement clears it once the save dialog is shown.
     */
    private boolean mShowSaveDialog = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tiles are inflated into this container, so it must be looked up before any init*Tile
        // call.
        setContentView(R.layout.container_tile);

        mContainer = (LinearLayout) findViewById(R.id.container);

        mTfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);

        setActionBarTitle(getResources().getString(R.string.title_measurement));
        setHomeAsUp(true);

        // Instantiate measurement (observation) object, data access object
        // and location helper
        mDao = new DataAccessObject(getApplicationContext());
        // The DAO, helper and model are created before the tiles because tile listeners and later
        // callbacks use them.
        mLocationHelper = new LocationHelper(this);
        mMeasurement = new MeasurementModel();

        // Tiles are appended in this order, which is their order on screen; later code finds them
        // by tag, not by position.
        initLocationCurrentTile();
        initTimerTile();
        initBioListTile();
        initTrashListTile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.measurement_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item, including home-as-up, goes to the
        // base class.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.menu_save:
                saveMeasurement();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        switch (requestCode) {
            // Both list tiles pass REQUEST_SAVE to startActivityForResult.
            // onActivityResult runs before onResume, so a RESULT_OK here makes onResume continue
            // into the save flow.
            case Constant.REQUEST_SAVE:
                if (resultCode == RESULT_OK) {
                    mShowSaveDialog = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // If no location is set yet, connect to location helper
        if (mMeasurement.locationId == 0) {
            // Connects only while no location is known, so coming back after a fix or a manual
            // choice does not search again.
            mLocationHelper.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both list counts each time the activity comes back, for example after
        // ItemListActivity has changed StaticItemCountModel.
        updateListCount();

        // Continue saving if the user wants to save the measurement
        if (mShowSaveDialog) {
            saveMeasurement();
        }
    }

    @Override
    public void onStop() {
        // Stops location updates while the activity is hidden; onStart reconnects only if a
        // location is still missing.
        mLocationHelper.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the stopwatch and cancels any scheduled task so no display update is posted after
        // the activity is gone.
        if (mStopWatch != null) {
            mStopWatch.stopTimer();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        // The counts are static and would otherwise carry over into the next measurement.
        StaticItemCountModel.clearItemCount();
        super.onDestroy();
    }



    /** Create tile to display current location */
    private void initLocationCurrentTile() {

        // The tag set below is how setLocationText finds this tile again.
        View tile = getLayoutInflater().inflate(R.layout.tile, mContainer, false);
        tile.setTag(getResources().getString(R.string.tag_current_location));
        tile.findViewById(R.id.container1)
            .setBackgroundColor(getResources().getColor(R.color.aqua));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tile lets the user replace the detected location by hand.
                LocationDialog dialog = LocationDialog.newInstance();
                dialog.show(
                        getSupportFragmentManager().beginTransaction(),
                        "dialog");
            }
        });

        TextView tv = (TextView) tile.findViewById(R.id.text1);
        // Loading text stays until onLocationChanged or onLocationSelected replaces it.
        tv.setText(R.string.location_current_loading);
        tv.setTypeface(mTfLight);

        tv = (TextView) tile.findViewById(R.id.button1);
        tv.setText(R.string.location_current_button);
        tv.setTypeface(mTfLight);

        mContainer.addView(tile);
    }

    /** Callback function for location helper, get closest location when
      * new location is found */
    @Override
    public void onLocationChanged(Location location) {
        // Query the local database to find the closest area
        LocationModel locationModel = mDao.getLocation(location);
        // Update UI
        setLocationText(locationModel.name);
        // Set location id in measurement
        mMeasurement.locationId = locationModel.id;
        // Disconnect location helper
        mLocationHelper.disconnect();
    }

    /** Callback function for location selection, get selected location,
    *  update measurement and disconnect location helper */
    @Override
    public void onLocationSelected(int locationIndex) {
        // The index from the dialog serves both to look up the name and as the measurement's
        // locationId.
        setLocationText(mDao.getLocation(locationIndex));
        mMeasurement.locationId = locationIndex;
        mLocationHelper.disconnect();

        Log.d("", "test1");
        // If 'save' button has been pressed, save measurement
        if (mShowSaveDialog) {
            // If saveMeasurement opened the dialog, the pending save now goes on: a non-zero index
            // leads to the save dialog, while an index of 0 would open the location dialog again.
            saveMeasurement();
        }
    }

    /** Update UI for current location */
    private void setLocationText(String locationText) {
        // The string resource holds a placeholder filled with the location name; the tile is found
        // by its tag, so initLocationCurrentTile must have run.
        Resources res = getResources();
        // Set name of location in text
        String string = String.format(res.getString(
                R.string.location_current_text), locationText);
        // Set text in view
        ((TextView) mContainer
                .findViewWithTag(res.getString(R.string.tag_current_location))
                .findViewById(R.id.text1))
                .setText(HelpUtils.makeBold(getApplicationContext(), string));
    }




    /** Initialize timer stopwatch and timer tile */
    private void initTimerTile() {
        View tile = getLayoutInflater().inflate(R.layout.tile_timer, mContainer, false);
        tile.setTag(getResources().getString(R.string.tag_timer));

        // Instantiate stopwatch
        mStopWatch = new StopWatch();

        // Get views of timer tile
        mTimerImage = (ImageView) tile.findViewById(R.id.icon1);
        mTimerText = (TextView) tile.findViewById(R.id.text1);
        mTimerText.setTypeface(mTfLight);
        mTimerButton = (TextView) tile.findViewById(R.id.text2);
        mTimerButton.setTypeface(mTfLight);

        // One tap toggles between running and paused, going by the stopwatch's own running state.
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStopWatch.isTimerRunning()) {
                    stopTimer();
                } else {
                    startTimer();
                }
            }
        });

        mContainer.addView(tile);
    }

    private void startTimer() {
        mStopWatch.startTimer();
        mTimer = new Timer();
        // The first update runs at once (delay 0), then every 1000 ms on the Timer's background
        // thread.
        mTimer.schedule(new UpdateUiTimerTask(), 0, 1000);
        mTimerButton.setText(R.string.timer_pause);
        mTimerImage.setImageResource(R.drawable.ic_pause);
    }

    private void stopTimer() {
        mStopWatch.stopTimer();
        // cancel stops further runs and purge drops the cancelled task from the Timer's queue;
        // startTimer makes a fresh Timer for the next run.
        mTimer.cancel();
        mTimer.purge();
        mTimerButton.setText(R.string.timer_resume);
        mTimerImage.setImageResource(R.drawable.ic_play);
    }

    private void updateTimerView() {
        // The elapsed time comes back as a Calendar, so its hour, minute and second fields are
        // read straight off it; HOUR_OF_DAY only runs from 0 to 23.
        Calendar now = mStopWatch.getReadableElapsedTime();

        // Section the time
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);

        // Get formatted string
        String formatted;
        // With hours at 0 the shorter format is used: a reading of 0 h 4 m 7 s passes 4 and 7 to
        // timer_time, while 1 h 4 m 7 s passes 1, 4 and 7 to timer_time_hour.
        if (hours == 0) {
            formatted = getResources().getString(R.string.timer_time, minutes, seconds);
        } else {
            formatted = getResources().getString(R.string.timer_time_hour, hours, minutes, seconds);
        }

        // Update view
        mTimerText.setText(HelpUtils.makeBold(getApplicationContext(), formatted));
    }
    /**
     * TimerTask runs off the main thread, so the view update is posted through runOnUiThread.
     */
    private class UpdateUiTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateTimerView();
                }
            });
        }
    }





    /** Initialize tile for bio list */
    private void initBioListTile() {
        Resources res = getResources();
        View tile = getLayoutInflater().inflate(R.layout.tile_image_small, mContainer, false);
        tile.setTag(res.getString(R.string.tag_bio_list));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a list starts the stopwatch if it is paused or not yet started, so time
                // spent counting items is included.
                if (!mStopWatch.isTimerRunning()) {
                    startTimer();
                }
                Intent i = new Intent(MeasurementActivity.this, ItemListActivity.class);
                // The extras select the bio list in edit mode; the REQUEST_SAVE code is what lets
                // onActivityResult continue a save.
                i.putExtra(ItemListActivity.LIST_SHOW, Constant.LIST_BIO);
                i.putExtra(ItemListActivity.EDIT_LIST, true);
                startActivityForResult(i, Constant.REQUEST_SAVE);
            }
        });

        TextView tv = (TextView) tile.findViewById(R.id.text1);
        // Starts with the empty text; updateListCount in onResume swaps in the real count.
        tv.setText(res.getString(R.string.list_bio_count_personal_empty));
        tv.setTypeface(mTfLight);

        tv = (TextView) tile.findViewById(R.id.button1);
        tv.setText(R.string.list_bio_button);
        tv.setTypeface(mTfLight);

        ImageView iv = (ImageView) tile.findViewById(R.id.image1);
        iv.setImageDrawable(res.getDrawable(R.drawable.bg_bio));

        mContainer.addView(tile);
    }

    /** Initialize tile for trash list */
    private void initTrashListTile() {
        Resources res = getResources();
        View tile= getLayoutInflater().inflate(R.layout.tile_image_small, mContainer, false);
        tile.setTag(res.getString(R.string.tag_trash_list));
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mStopWatch.isTimerRunning()) {
                    startTimer();
                }
                Intent i = new Intent(MeasurementActivity.this, ItemListActivity.class);
                // Same flow as the bio tile, but opening the trash list.
                i.putExtra(ItemListActivity.LIST_SHOW, Constant.LIST_TRASH);
                i.putExtra(ItemListActivity.EDIT_LIST, true);
                startActivityForResult(i, Constant.REQUEST_SAVE);
            }
        });

        TextView tv = (TextView) tile.findViewById(R.id.text1);
        tv.setText(res.getString(R.string.list_trash_count_personal_empty));
        tv.setTypeface(mTfLight);

        tv = (TextView) tile.findViewById(R.id.button1);
        tv.setText(R.string.list_trash_button);
        tv.setTypeface(mTfLight);

        ImageView iv = (ImageView) tile.findViewById(R.id.image1);
        iv.setImageDrawable(res.getDrawable(R.drawable.bg_trash));

        mContainer.addView(tile);
    }

    /** Update counter UI of item list */
    private void updateListCount() {
        Resources res = getResources();

        // Get UI for bio counter
        View tile = mContainer.findViewWithTag(res.getString(R.string.tag_bio_list));
        // Tiles are found by the tags given when they were created; onCreate builds them before
        // onResume first calls this.
        TextView tv = (TextView) tile.findViewById(R.id.text1);

        // Get number of bio items from static item count
        int count = StaticItemCountModel.getCount(Constant.LIST_BIO);
        if (count > 0) {
            // The count serves as both plural quantity and format argument: a count of 3 picks the
            // plural form and fills in 3, while a count of 0 takes the empty-text branch instead.
            String string = String.format(res.getQuantityString(R.plurals.list_bio_count_personal,
                    count, count));
            // Make text bold and set
            Spannable s = HelpUtils.makeBold(getApplicationContext(), string);
            tv.setText(s);
        } else {
            tv.setText(res.getString(R.string.list_bio_count_personal_empty));
        }

        // Get UI for trash count
        tv = (TextView) mContainer.findViewWithTag(res.getString(R.string.tag_trash_list))
                .findViewById(R.id.text1);

        // Get number of trash items from static item count
        count = StaticItemCountModel.getCount(Constant.LIST_TRASH);
        if (count > 0) {
            String string = String.format(res.getQuantityString(R.plurals.list_trash_count_personal,
                    count, count));
            // Make text bold and set
            Spannable s = HelpUtils.makeBold(getApplicationContext(), string);
            tv.setText(s);
        } else {
            tv.setText(res.getString(R.string.list_trash_count_personal_empty));
        }
    }


    /** Callback function for SaveDialog */
    @Override
    public void onSave(HashMap<Integer, Boolean> measuredCategoryMap,
        int groupSize, boolean anonymous, boolean postImmediate) {

        // Set measured data to measurement
        mMeasurement.time = mStopWatch.getElapsedTime();
        // Elapsed time and item counts are read only now, at save time; the stopwatch itself is
        // not stopped here.
        mMeasurement.addMeasuredItemList(StaticItemCountModel.getItemMap(),
                0);
        mMeasurement.addMeasuredCategoryList(measuredCategoryMap, 0);
        mMeasurement.groupSize = groupSize;
        mMeasurement.anonymous = anonymous;

        // Save measurement
        int measurementId = mDao.saveMeasurement(mMeasurement);

        // If post immediate was checked send the measurement to the server
        if (postImmediate) {
            // The stored row is reloaded by the id the DAO returned and posted in the background;
            // the activity finishes without waiting for the result.
            new PostMeasurement()
                .execute(mDao.getMeasurementNew(measurementId));
        }

        // Finish activity
        this.finish();
    }

    /** Save current measurement, show dialog to choose location (if not already done)
      * or show dialog to specify measurement query */
    public void saveMeasurement() {
        // Called from the menu, from onResume after a list returns RESULT_OK, and from
        // onLocationSelected; a location found by onLocationChanged does not itself continue a
        // pending save.
        if (mMeasurement.locationId == 0) {
            // Show location dialog, remember that the save dialog is wanted
            mShowSaveDialog = true;
            LocationDialog dialog = LocationDialog.newInstance();
            dialog.show(
                    getSupportFragmentManager().beginTransaction(),
                    "dialog");
        } else {
            // Show save dialog, reset mShowSaveDialog
            mShowSaveDialog = false;
            SaveDialog dialog = SaveDialog.newInstance();
            dialog.show(
                    getSupportFragmentManager().beginTransaction(),
                    "dialog");
        }
    }


    /**
     * Posts one stored measurement off the main thread and reports the outcome with a toast.
     */
    public class PostMeasurement extends AsyncTask<MeasurementModel, Void, Integer[]> {
        /**
         * Set in doInBackground and read in onPostExecute to mark that measurement as sent.
         */
        private int mMeasurementId;

        @Override
        protected Integer[] doInBackground(MeasurementModel... measurement) {
            // Send measurement to server
            mMeasurementId = measurement[0].id;
            // Returns the poster's result array, which onPostExecute reads as status codes.
            return new MeasurementPoster(
                    ).postMeasurement(getApplicationContext(), measurement[0]);
        }

        @Override
        protected void onPostExecute(Integer[] errorCode) {
            // A one-element array holding the connection error means the server was not reached.
            if (errorCode.length == 1 && errorCode[0] == Constant.RESPONSE_ERROR_CONNECTION) {
                Toast.makeText(getApplicationContext(), R.string.response_measurement_connection,
                        Toast.LENGTH_SHORT).show();
            } else if (errorCode[0] == Constant.RESPONSE_OK && errorCode[1] == Constant.RESPONSE_OK) {
                // Only when both status codes are RESPONSE_OK is the measurement marked as sent;
                // any other result shows the generic message and leaves it unsent.
                Toast.makeText(getApplicationContext(), R.string.response_measurement_ok,
                        Toast.LENGTH_SHORT).show();

                // Update measurement as being sent
                mDao.setMeasurementSent(mMeasurementId);
            } else {
                Toast.makeText(getApplicationContext(), R.string.response_measurement_generic,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
