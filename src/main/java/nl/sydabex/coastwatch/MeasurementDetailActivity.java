/*
 * Shows one stored measurement as a column of tiles and lets the user send it to the server or
 * share it on Facebook or Twitter. onCreate loads the measurement by the id passed in the intent,
 * then each init method inflates one tile and appends it to mContainer in call order: location,
 * counts with item details, send status, social media. Sending runs PostMeasurement off the main
 * thread, and its result updates the status tile, found again by its tag. Facebook sharing spans
 * callbacks: shareFacebook raises mShowPublishFeedDialog and opens the session, and the feed
 * dialog appears only once statusCallback reports an opened session while that flag is set.
 */
package nl.sydabex.coastwatch;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.http.MeasurementPoster;
import nl.sydabex.coastwatch.model.CategoryModel;
import nl.sydabex.coastwatch.model.MeasuredItemModel;
import nl.sydabex.coastwatch.model.MeasurementDetailModel;
import nl.sydabex.coastwatch.model.MeasurementModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class MeasurementDetailActivity extends BaseActivity {
	
	/**
	 * Intent extra key holding the database id of the measurement; every read of it here falls
	 * back to 0 when the extra is absent.
	 */
	public static final String MEASUREMENT_ID = "measurement_id";
	
	private LinearLayout mContainer;
	private DataAccessObject mDao;
	/**
	 * Loaded once in onCreate; every tile reads its values from it, so it must be set before any
	 * init method runs.
	 */
	private MeasurementDetailModel mMeasurement;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.container_tile);
		mContainer = (LinearLayout) findViewById(R.id.container);
		setActionBarTitle(getResources().getString(R.string.title_measurement_detail));
		setHomeAsUp(true);
		
		mDao = new DataAccessObject(getApplicationContext());
		// The same id is read again from the intent when posting and when marking the measurement
		// sent.
		mMeasurement = mDao.getMeasurement(getIntent().getIntExtra(MEASUREMENT_ID, 0));
		
		// Each init method appends its tile to mContainer, so this call order is the order on
		// screen.
		initLocationTile();
		initMeasurementInfoTile();
		initStatusTile();
		initSocialMediaTile();
		// Gets savedInstanceState so a session stored by onSaveInstanceState can be restored.
		initFacebook(savedInstanceState);
	}
	
	private void initLocationTile() {
	    // create the tile
		View view = getLayoutInflater().inflate(R.layout.tile, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_current_location));
		view.findViewById(R.id.container1).setBackgroundColor(getResources().getColor(R.color.blue));
		
		String text = getResources().getString(R.string.measurement_detail_location, mMeasurement.location);
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setText(HelpUtils.makeBold(getApplicationContext(), text));
		textView.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		
		mContainer.addView(view);
	}
	
	private void initMeasurementInfoTile() {
	    Resources res = getResources();
	    
	    // create the tile
		View view = getLayoutInflater().inflate(R.layout.tile_detail, mContainer, false);
		view.setTag(res.getString(R.string.tag_current_location));
		view.findViewById(R.id.container1).setBackgroundColor(getResources().getColor(R.color.pink));
		// Tapping anywhere on the tile toggles container3 between GONE and VISIBLE and swaps the
		// button icon to match.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // expand or contract details
                View details = v.findViewById(R.id.container3);
                if (details.getVisibility() == View.GONE) {
                    details.setVisibility(View.VISIBLE);
                    
                    // change the icon
                    TextView button = (TextView) v.findViewById(R.id.button1);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, MeasurementDetailActivity.this.getResources().getDrawable(R.drawable.ic_contract), null);
                } else {
                    details.setVisibility(View.GONE);
                    
                    // change the icon
                    TextView button = (TextView) v.findViewById(R.id.button1);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, null, MeasurementDetailActivity.this.getResources().getDrawable(R.drawable.ic_expand), null);
                }
			}
        });
		
		// set the icon
		if (mMeasurement.bioCount > mMeasurement.trashCount) {
            ImageView image = (ImageView) view.findViewById(R.id.image1);
            image.setImageResource(R.drawable.ic_bio);
        } else {
            // Ties land here too, so 4 bio and 4 trash show the trash icon.
            ImageView image = (ImageView) view.findViewById(R.id.image1);
            image.setImageResource(R.drawable.ic_trash);
        }
		
		// setup the string to display the bioCount and trashCount values
		String preText = res.getString(R.string.list_count_personal);
		// getQuantityString uses the count both to pick the plural form and as the format
		// argument, hence it is passed twice.
		String bioText = res.getQuantityString(R.plurals.list_bio_count, mMeasurement.bioCount, mMeasurement.bioCount);
		String trashText = res.getQuantityString(R.plurals.list_trash_count, mMeasurement.trashCount, mMeasurement.trashCount);
		
		// insert the string
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		// The three parts are joined with no separator, so any spacing has to come from the string
		// resources.
		textView.setText(HelpUtils.makeBold(getApplicationContext(), preText + bioText + trashText));
		
		// The stored time is split as a duration: reading it in GMT adds no zone offset, so
		// 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds.
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		time.setTimeInMillis(mMeasurement.time);
		int hours = time.get(Calendar.HOUR_OF_DAY);
		int minutes = time.get(Calendar.MINUTE);
		int seconds = time.get(Calendar.SECOND);
		
		String time_text;
		// Under one hour the format without hours is used, e.g. 125,000 ms shows 2 minutes and 5
		// seconds.
		if (hours == 0) {
            time_text = getResources().getString(R.string.measurement_detail_time, minutes, seconds);
        } else {
            time_text = getResources().getString(R.string.measurement_detail_time_hour, hours, minutes, seconds);
        }
		
		TextView textView2 = (TextView) view.findViewById(R.id.text3);
		textView2.setText(HelpUtils.makeBold(getApplicationContext(), time_text));
		textView2.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		
		// insert the measured items
		ArrayList<MeasuredItemModel> itemList = mMeasurement.getMeasuredItemList();
		LinearLayout itemContainer = (LinearLayout) view.findViewById(R.id.container4);
		for (MeasuredItemModel item : itemList) {
            // Inflated against mContainer only for layout parameters; the row is added to
            // itemContainer below.
            View row = getLayoutInflater().inflate(R.layout.row_simple_item, mContainer, false);
            TextView text1 = (TextView) row.findViewById(R.id.text1);
            TextView text2 = (TextView) row.findViewById(R.id.text2);
            
            // get the category ID of the previous item
            int categoryId = 0;
            // indexOf gives the item's position, so the previous item's category can be compared;
            // the first item keeps 0.
            if (itemList.indexOf(item) > 0) {
                categoryId = itemList.get(itemList.indexOf(item) - 1).categoryId;
            }
            
            // if this item is of a new category add a header
            // before inserting the item
            if (categoryId != item.categoryId) {
                // A header row goes in whenever the category differs from the previous item's, so
                // each category gets one header only if items arrive grouped by category. With
                // categoryIds 3, 3, 5, headers go before the first and third items; the first gets
                // one because the previous id starts at 0.
                View subRow = getLayoutInflater().inflate(R.layout.row_simple_item, mContainer, false);
                TextView subText1 = (TextView) subRow.findViewById(R.id.text1);
                TextView subText2 = (TextView) subRow.findViewById(R.id.text2);
                
                subText1.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.REGULAR));
                subText2.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.REGULAR));
                
                CategoryModel category = mMeasurement.getMeasuredCategory(item.categoryId);
                subText1.setText(category.name);
                subText2.setText(String.valueOf(category.count));
                // setPadding takes pixels, so each category block gets 20 pixels of space above
                // its header.
                subRow.setPadding(0, 20, 0, 0);
                itemContainer.addView(subRow);
            }
            
            // set the fonts
            text1.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
            text2.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
            
            text1.setText(item.name);
            text2.setText(String.valueOf(item.count));
            itemContainer.addView(row);
        }
		
		// set the button text
		TextView button = (TextView) view.findViewById(R.id.button1);
		button.setText(R.string.measurement_detail_button);
		button.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		
		mContainer.addView(view);
	}
	
	private void initStatusTile() {
		View view = getLayoutInflater().inflate(R.layout.tile_status, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_sent));
		view.findViewById(R.id.container1).setBackgroundColor(getResources().getColor(R.color.aqua));
		
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		
		// A sent measurement gets no click listener, so its tile cannot start another post.
		if (mMeasurement.sent) {
            textView.setText(R.string.measurement_detail_sent);
        } else {
            textView.setText(R.string.measurement_detail_send);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the tile stops repeat taps while the post runs; onPostExecute
                    // re-enables it only on failure.
                    v.setEnabled(false);
                    
                    // The model to post is loaded fresh at tap time through getMeasurementNew
                    // instead of reusing mMeasurement.
                    new PostMeasurement().execute(mDao.getMeasurementNew(getIntent().getIntExtra(MEASUREMENT_ID, 0)));
                }
            });
        }
		
		mContainer.addView(view);
	}
	
	private void initSocialMediaTile() {
		View view = getLayoutInflater().inflate(R.layout.tile_social_media, mContainer, false);
		view.setTag(getResources().getString(R.string.tag_current_location));
		view.findViewById(R.id.container1).setBackgroundColor(getResources().getColor(R.color.blue));
		// container1 starts the Facebook share and container2 the Twitter share.
		view.findViewById(R.id.container1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFacebook();
			}
        });
		
		view.findViewById(R.id.container2).setBackgroundColor(getResources().getColor(R.color.blue));
		view.findViewById(R.id.container2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter();
            }
        });
		
		// set the textview
		TextView textView = (TextView) view.findViewById(R.id.text1);
		textView.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
		textView.setText(HelpUtils.makeBold(getApplicationContext(), getResources().getString(R.string.measurement_detail_facebook)));
		
		TextView textView1 = (TextView) view.findViewById(R.id.text2);
        textView1.setTypeface(TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT));
        textView1.setText(HelpUtils.makeBold(getApplicationContext(), getResources().getString(R.string.measurement_detail_twitter)));
		
		mContainer.addView(view);
	}
	
	/**
	 * Sends the share text only through an activity named com.twitter.android.PostActivity; if no
	 * resolved activity has that name, the loop ends and nothing is started.
	 */
	public void shareTwitter() {
		final Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
	    mIntent.setType("text/plain");
	    mIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_twitter_text));
	    
	    // share through the official Twitter app if it is found
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(mIntent, 0);
        for (ResolveInfo info : matches) {
            if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
                ActivityInfo activity = info.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Setting the component makes the intent explicit, so the chooser is skipped and
                // that activity opens directly.
                mIntent.setComponent(name);
                startActivity(mIntent);
                break;
            }
        }
	}
	
	// Facebook
	private boolean mShowPublishFeedDialog = false;
	
	/**
	 * Makes sure an active Facebook session exists: an existing one is kept; otherwise one saved
	 * in savedInstanceState is restored, and failing that a new one is created. A new or restored
	 * session in CREATED_TOKEN_LOADED, meaning a cached token was found, is opened at once without
	 * showing login.
	 */
	private void initFacebook(Bundle savedInstanceState) {
	    Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	    Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(null));
            }
        }
	}
	
	/**
	 * Only flags that the feed dialog is wanted and opens a session; the dialog is shown later
	 * from onSessionStateChange. A session neither opened nor closed is opened in place; otherwise
	 * openActiveSession is called with login UI allowed.
	 */
	private void shareFacebook() {
	    mShowPublishFeedDialog = true;
	    Session session = Session.getActiveSession();
	    if (!session.isOpened() && !session.isClosed()) {
	        session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(null));
	    } else {
	        Session.openActiveSession(this, true, statusCallback);
	    }
	}
	
	/**
	 * Builds the feed dialog from five string resources on the active session. The listener toasts
	 * success only when a post_id comes back, shows nothing when the user cancels or closes the
	 * dialog, and toasts a generic error for any other failure.
	 */
	private void publishFeedDialog() {
        Resources res = getResources();
        
        Bundle params = new Bundle();
        params.putString("name", res.getString(R.string.share_facebook_name));
        params.putString("caption", res.getString(R.string.share_facebook_caption));
        params.putString("description", res.getString(R.string.share_facebook_description));
        params.putString("link", res.getString(R.string.share_facebook_link));
        params.putString("picture", res.getString(R.string.share_facebook_picture));

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(this,Session.getActiveSession(),params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error == null) {
                        // When the story is posted, show a success message
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(getApplicationContext(), R.string.response_facebook_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            // User clicked the Cancel button
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                    } else {
                        // Generic, ex: network error
                        Toast.makeText(getApplicationContext(), R.string.response_facebook_generic, Toast.LENGTH_SHORT).show();
                    }
                }

            })
            .build();
        feedDialog.show();
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the active session so it can finish opening and
        // report through statusCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

	/**
	 * One shared instance, because the removeCallback in onStop must get the same object that
	 * onStart added.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Clearing the flag after showing stops later state changes of the open session from
        // showing the dialog again.
        if (session.isOpened() && mShowPublishFeedDialog) {
            // post to the user's wall
            publishFeedDialog();
            mShowPublishFeedDialog = false;
        }
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Registered only between onStart and onStop, so session changes are handled only in that
	    // span.
	    Session.getActiveSession().addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stored here and read back by initFacebook when the activity is recreated.
        Session.saveSession(session, outState);
    }

    /**
     * Posts one measurement in the background and handles the two returned response codes on the
     * main thread.
     */
    public class PostMeasurement extends AsyncTask<MeasurementModel, Void, Integer[]> {
        
        @Override
        protected Integer[] doInBackground(MeasurementModel... params) {
            MeasurementPoster poster = new MeasurementPoster();
            // Only params[0] is posted; execute is given a single model.
            return poster.postMeasurement(getApplicationContext(), params[0]);
        }
        
        @Override
        protected void onPostExecute(Integer[] result) {
            // Success requires both codes to be RESPONSE_OK, and anything but a connection failure
            // counts as a generic error.
            if (result[0] == Constant.RESPONSE_ERROR_CONNECTION) {
                // show a connection error message
                Toast.makeText(getApplicationContext(), R.string.response_measurement_connection, Toast.LENGTH_LONG).show();
                // The status tile is found again by its tag and re-enabled so the user can retry.
                mContainer.findViewWithTag(getResources().getString(R.string.tag_sent)).setEnabled(true);
            } else if (result[0] == Constant.RESPONSE_OK && result[1] == Constant.RESPONSE_OK) {
                // show a message that the measurement was posted
                Toast.makeText(getApplicationContext(), R.string.response_measurement_ok, Toast.LENGTH_SHORT).show();
                
                // mark the measurement as sent and update the status text
                mDao.setMeasurementSent(getIntent().getIntExtra(MEASUREMENT_ID, 0));
                // Only the status text changes here; the tile stays disabled from the tap, so it
                // cannot post again.
                TextView button = (TextView) mContainer.findViewWithTag(getResources().getString(R.string.tag_sent)).findViewById(R.id.text1);
                button.setText(R.string.measurement_detail_sent);
            } else {
                // show a generic error message
                Toast.makeText(getApplicationContext(), R.string.response_measurement_generic, Toast.LENGTH_LONG).show();
                
                // enable the status tile again so sending can be retried
                mContainer.findViewWithTag(getResources().getString(R.string.tag_sent)).setEnabled(true);
            }
        }
    }
}
