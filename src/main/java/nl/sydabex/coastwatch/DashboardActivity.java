/*
 * Builds the app's home screen as a column of tiles, each filled from the local DataAccessObject
 * or from a background network fetch, and sends taps on them to other screens. onCreate fills the
 * tiles declared in the layout, appends two tiles built from layouts at runtime, and starts the
 * Twitter and Flickr tasks, whose results arrive on the main thread after onCreate returns. The
 * login tile moves between three containers (prompt, form, signed-in card). A form submit either
 * saves the user at once or checks a code over the network first, then rebuilds the tile. onResume
 * re-reads measurement counts and login state, so changes made on other screens show on return.
 */
package nl.sydabex.coastwatch;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Random;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.http.FlickrParser;
import nl.sydabex.coastwatch.http.LoginParser;
import nl.sydabex.coastwatch.http.TwitterParser;
import nl.sydabex.coastwatch.model.FlickrModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.ImageWorker;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class DashboardActivity extends BaseActivity implements LocationDialog.DialogListener {

    /**
     * Database helper read by every tile method; it is created in onCreate before any tile is
     * filled.
     */
    private DataAccessObject mDao;
    /**
     * Light is the face for body and button text, medium for headers; both are loaded once and
     * reused by every tile and async callback.
     */
    private Typeface mTfLight, mTfMedium;
    /**
     * Loads drawable backgrounds scaled to the normal tile height for the last-location and list
     * tiles.
     */
    private ImageWorker mImageWorker;

    /**
     * Column of tiles; the Flickr and user-photo tiles are appended to it at runtime, and the
     * Flickr task later finds its tile here by tag.
     */
    private LinearLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mContainer = (LinearLayout) findViewById(R.id.tile_container);

        mImageWorker = new ImageWorker(getApplicationContext());
        mTfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);
        mTfMedium = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.MEDIUM);

        setActionBarTitle(getResources().getString(R.string.title_dashboard));

        mDao = new DataAccessObject(getApplicationContext());

        // The synchronous tiles are filled in place. The Flickr tile is inflated here, before its
        // task's result can arrive, because onPostExecute looks it up by tag. initUserPhotoTile
        // runs after it, so the photo tile sits below the Flickr tile.
        initLoginTile();
        initLastLocationTile();
        new InitTwitterTile().execute();
        initMeasurementCountTile();
        initListTile();
        initLocationPickerTile();
        initUserPhotoFlickrTile();
        new GetUserImage().execute();
        initUserPhotoTile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    /**
     * The info item opens InfoActivity; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_info:
                Intent i = new Intent(this, InfoActivity.class);
                startActivity(i);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Chooses the login tile's state. With no user it shows the prompt. A stored user the DAO
     * reports as expired is deleted, and the prompt returns with a toast. Otherwise the signed-in
     * card shows. It is also called after a save and on every resume, so each branch must cope
     * with running again on a tile that is already shown.
     */
    private void initLoginTile() {
        if (!mDao.userExists()) {
            showPreLogin();
        } else {
            if (mDao.userExpired()) {
                mDao.removeUser();
                showPreLogin();
                Toast.makeText(
                        getApplicationContext(), R.string.login_expired, Toast.LENGTH_LONG)
                        .show();
            } else {
                showPostLogin();
            }
        }
    }

    /**
     * Styles the prompt and the form and wires their taps; tapping the prompt hides it and reveals
     * the form.
     */
    private void showPreLogin() {
        // A user who expires while signed in leaves the post-login card showing; swap it back.
        if (findViewById(R.id.login_post_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.login_post_container).setVisibility(View.GONE);
            findViewById(R.id.login_pre_container).setVisibility(View.VISIBLE);
        }
        TextView preLoginHeader = (TextView) findViewById(R.id.login_pre_header);
        preLoginHeader.setTypeface(mTfMedium);

        TextView preLoginText = (TextView) findViewById(R.id.login_pre_text1);
        preLoginText.setTypeface(mTfLight);

        TextView preLoginButton = (TextView) findViewById(R.id.login_pre_button);
        preLoginButton.setTypeface(mTfLight);

        findViewById(R.id.login_pre_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.login_pre_container).setVisibility(View.GONE);
                findViewById(R.id.login_container).setVisibility(View.VISIBLE);
                findViewById(R.id.login_post_container).setVisibility(View.GONE);
            }
        });

        //Log in form
        TextView loginHeader = (TextView) findViewById(R.id.login_header);
        loginHeader.setTypeface(mTfMedium);

        TextView loginText = (TextView) findViewById(R.id.login_text1);
        loginText.setTypeface(mTfLight);

        EditText usernameInput = (EditText) findViewById(R.id.login_input_name);
        usernameInput.setTypeface(mTfLight);

        EditText emailInput = (EditText) findViewById(R.id.login_input_email);
        emailInput.setTypeface(mTfLight);

        TextView loginButton = (TextView) findViewById((R.id.login_button));
        loginButton.setTypeface(mTfLight);

        // The whole form container is the click target, so a tap anywhere on it, not only on the
        // button text, starts validation.
        findViewById(R.id.login_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSaveUser();
            }
        });
    }

    /**
     * Shows only the signed-in card, greeting the user by stored name and saying how long ago the
     * last measurement was; tapping the card opens MeasurementActivity.
     */
    private void showPostLogin() {
        findViewById(R.id.login_pre_container).setVisibility(View.GONE);
        findViewById(R.id.login_container).setVisibility(View.GONE);
        findViewById(R.id.login_post_container).setVisibility(View.VISIBLE);

        TextView loginPostHeader = (TextView) findViewById(R.id.login_post_header);
        loginPostHeader.setTypeface(mTfMedium);
        loginPostHeader.setText(getResources().getString(R.string
                .login_post_header, mDao.getUsername()));

        TextView loginPost = (TextView) findViewById(R.id.login_post_text1);
        loginPost.setTypeface(mTfLight);
        Long date = mDao.getLastMeasurementDate();
        // Null or zero means no measurement has been recorded, so the prompt text is reused
        // instead of a day count.
        if (date == null || date == 0)
            loginPost.setText(R.string.login_pre_text1);
        else {
            // The division is done on longs, so 36 hours (129,600,000 ms) gives 1 and anything
            // under 24 hours gives 0, which selects the "today" string.
            int day = (int) Math.ceil((System.currentTimeMillis() - date) / 86400000);
            if (day == 0)
                loginPost.setText(R.string.login_post_time_today);
            else
                loginPost.setText(getResources().getQuantityString(R.plurals.login_post_time, day,
                        day));
        }

        TextView loggedInButton = (TextView) findViewById((R.id.login_post_button));
        loggedInButton.setTypeface(mTfLight);
        findViewById(R.id.login_post_container).setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    newMeasurement();
                }
            });
    }

    /**
     * Validates the form and takes one of three paths. An empty name or email shows errors and
     * stops. Input that is not an email address is treated as a code and checked by UserLoginTask.
     * A valid email address is saved at once.
     */
    private void attemptSaveUser() {
        // Reset errors.
        EditText mNameView = (EditText) findViewById(R.id.login_input_name);
        EditText mEmailView = (EditText) findViewById(R.id.login_input_email);

        mNameView.setError(null);
        mEmailView.setError(null);

        // Store values at the time of the login attempt.
        String username = mNameView.getText().toString();
        String email = mEmailView.getText().toString();

        // Both fields are checked before bailing out, so each gets its own error; focusView ends
        // on the last failing field, which is the email when both are empty.
        boolean cancel = false;
        View focusView = null;

        // Check for empty fields.
        if (TextUtils.isEmpty(username)) {
            mNameView.setError(getString(R.string.login_name_required));
            focusView = mNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.login_email_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Anything that fails the email pattern, such as a short code, goes to the network
            // check.
            new UserLoginTask().execute(email);
        } else {
            // Email users are stored with expiry 0L and no network round trip.
            mDao.saveUser(username, email, 0L);
            showUserSavedItems();
        }
    }

    /**
     * Checks a code off the main thread through LoginParser, which yields an expiry time in
     * milliseconds or null.
     */
    public class UserLoginTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... groupCode) {
            // Only the first argument is used.
            return new LoginParser().parse(groupCode[0]);
        }

        @Override
        protected void onPostExecute(Long expiryDate) {
            EditText mNameView = (EditText) findViewById(R.id.login_input_name);
            EditText mEmailView = (EditText) findViewById(R.id.login_input_email);

            // Null means the code was not accepted. An expiry already in the past is refused with
            // its own message. Otherwise the user is saved with that expiry and the login tile is
            // rebuilt. Name and email are read from the fields at this point, so edits made while
            // the request ran are what get stored.
            if (expiryDate == null) {
                mEmailView.setError(getString(R.string.login_email_invalid));
                mEmailView.requestFocus();
            } else if (System.currentTimeMillis() > expiryDate) {
                mEmailView.setError(getString(R.string.login_code_expired));
                mEmailView.requestFocus();
            } else {
                String username = mNameView.getText().toString();
                String email = mEmailView.getText().toString();

                mDao.saveUser(username, email, expiryDate);

                showUserSavedItems();
            }
        }
    }

    /**
     * Refreshes the login tile; initLoginTile now finds the saved user and shows the signed-in
     * card.
     */
    private void showUserSavedItems() {
        initLoginTile();
    }

    private void newMeasurement() {
        Intent i = new Intent(this, MeasurementActivity.class);
        startActivity(i);
    }

    /**
     * Shows the most recently used location with a tap-through to LocationActivity, or an error
     * text and no button when there is none.
     */
    private void initLastLocationTile() {
        final int lastLocationId = mDao.getLastLocationId();
        final String lastLocationName = mDao.getLocation(lastLocationId);
        final Resources res = getResources();

        TextView text1 = (TextView) findViewById(R.id.text1);
        text1.setTypeface(mTfLight);
        // Id 0 counts as no last location; a name the DAO cannot find also falls to the error
        // branch.
        if (lastLocationId != 0 && lastLocationName != null) {
            text1.setText(HelpUtils.makeBold(getApplicationContext(), res.getString(R.string
                    .location_last_text1, lastLocationName)));
            TextView button1 = (TextView) findViewById(R.id.button);
            button1.setTypeface(mTfLight);

            findViewById(R.id.tile_last_location).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(DashboardActivity.this, LocationActivity.class);
                            i.putExtra(LocationActivity.LOCATION_ID, lastLocationId);
                            startActivity(i);
                        }
                    });
        } else {
            text1.setText(R.string.location_last_error);
            findViewById(R.id.button).setVisibility(View.GONE);
        }

        // The background image loads in both branches.
        ImageView image1 = (ImageView) findViewById(R.id.location_image1);
        mImageWorker.loadBitmap(R.drawable.bg_location, image1, res.getDimensionPixelSize(R.dimen
                .tile_normal_height));
    }

    /**
     * Builds the count sentence from total and unsent measurements; this runs in onCreate and
     * again on every resume.
     */
    private void initMeasurementCountTile() {
        findViewById(R.id.tile_measurement_count).setVisibility(View.VISIBLE);

        Resources res = getResources();

        int measurementCount = mDao.getMeasurementCount();
        int measurementUnsentCount = mDao.getMeasurementUnsentCount();

        String text = "";

        TextView button1 = (TextView) findViewById(R.id.measurement_count_button);
        // With no measurements the button is hidden and no click listener is set here.
        if (measurementCount == 0) {
            text = getString(R.string.measurement_count_none);
            button1.setVisibility(View.GONE);
        } else {

            button1.setVisibility(View.VISIBLE);
            text = res.getQuantityString(R.plurals.measurement_count, measurementCount,
                    measurementCount);
            button1.setTypeface(mTfLight);

            findViewById(R.id.tile_measurement_count).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(DashboardActivity.this, MeasurementListActivity
                                    .class);
                            startActivity(i);
                        }
                    });
        }
        // The unsent note is appended to whichever sentence was chosen and receives both counts;
        // for example, 5 total with 2 unsent formats the unsent string with 2 and 5.
        if (measurementUnsentCount >= 1)
            text += res.getString(R.string.measurement_count_unsent, measurementUnsentCount,
                    measurementCount);

        TextView text1 = (TextView) findViewById(R.id.measurement_count_text1);
        text1.setTypeface(mTfLight);
        text1.setText(HelpUtils.makeBold(getApplicationContext(), text));
    }

    /**
     * Summarises the global counts of the bio and trash lists and picks the tile image from
     * whichever is larger.
     */
    private void initListTile() {
        int bioCount = mDao.getGlobalCount(Constant.LIST_BIO);
        int trashCount = mDao.getGlobalCount(Constant.LIST_TRASH);

        Resources res = getResources();

        // The lead-in plural is chosen by the trash count alone and takes no format arguments.
        String preText = res.getQuantityString(R.plurals.list_count, trashCount);
        String bioText = res.getQuantityString(R.plurals.list_bio_count, bioCount, bioCount);
        String trashText = res.getQuantityString(R.plurals.list_trash_count, trashCount,
                trashCount);

        TextView text1 = (TextView) findViewById(R.id.list_text1);
        text1.setTypeface(mTfLight);
        text1.setText(HelpUtils.makeBold(getApplicationContext(), preText + bioText + trashText));

        ImageView image1 = (ImageView) findViewById(R.id.image1);
        int resId;
        // More bio picks the bio image and more trash picks the trash image. A tie, including 0
        // and 0, flips a coin, so the image can change between launches.
        if (bioCount > trashCount)
            resId = R.drawable.bg_bio;
        else if (bioCount < trashCount)
            resId = R.drawable.bg_trash;
        else {
            Random randomGen = new Random();
            if (randomGen.nextBoolean())
                resId = R.drawable.bg_bio;
            else
                resId = R.drawable.bg_trash;
        }
        mImageWorker.loadBitmap(resId, image1, res.getDimensionPixelSize(R.dimen
                .tile_normal_height));

        TextView button1 = (TextView) findViewById(R.id.list_button);
        button1.setTypeface(mTfLight);

        findViewById(R.id.tile_list).setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DashboardActivity.this, ItemListActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * When locations exist, tapping opens LocationDialog, whose choice comes back through
     * onLocationSelected; with none, an empty message shows and the button is hidden.
     */
    private void initLocationPickerTile() {
        int locationCount = mDao.getLocationCount();
        Resources res = getResources();

        TextView mLocationText1 = (TextView) findViewById(R.id.location_picker_text1);
        mLocationText1.setTypeface(mTfLight);

        if (locationCount != 0) {
            String s = res.getQuantityString(R.plurals.location_picker_text, locationCount,
                    locationCount);

            mLocationText1.setText(HelpUtils.makeBold(getApplicationContext(), s));

            TextView locationPickerButton = (TextView) findViewById(R.id.location_picker_button);
            locationPickerButton.setTypeface(mTfLight);
            findViewById(R.id.tile_location_picker).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocationDialog dialog = LocationDialog.newInstance();
                            dialog.show(getSupportFragmentManager().beginTransaction(), "dialog");
                        }
                    });
        } else {
            mLocationText1.setText(R.string.location_picker_empty);
            findViewById(R.id.location_picker_button).setVisibility(View.GONE);
        }
    }
    /**
     * DialogListener callback from LocationDialog; it opens the chosen location the same way the
     * last-location tile does.
     */
    @Override
    public void onLocationSelected(int id) {
        Intent i = new Intent(this, LocationActivity.class);
        i.putExtra(LocationActivity.LOCATION_ID, id);
        startActivity(i);
    }

    /**
     * Inflates the Flickr tile with a loading text, a placeholder image and no button; the tag set
     * here is the only link GetUserImage has to this view.
     */
    private void initUserPhotoFlickrTile() {
        // Passing the container with attachToRoot false applies its layout params without
        // attaching; the view is added explicitly below.
        View v = getLayoutInflater().inflate(R.layout.tile_image, mContainer, false);

        v.setTag(getResources().getString(R.string.tag_user_photo_flickr));
        v.findViewById(R.id.button1).setVisibility(View.GONE);

        TextView text1 = (TextView) v.findViewById(R.id.text1);
        text1.setText(R.string.user_photo_flickr_text_loading);
        text1.setTypeface(mTfLight);

        ImageView image1 = (ImageView) v.findViewById(R.id.image1);
        image1.setImageDrawable(getResources().getDrawable(R.drawable.bg_cw));

        mContainer.addView(v);
    }

    /**
     * Fetches a photo off the main thread and fills the tagged Flickr tile when the fetch is done.
     */
    private class GetUserImage extends AsyncTask<Void, Void, FlickrModel> {

        @Override
        protected FlickrModel doInBackground(Void... params) {
            return new FlickrParser().getPhoto(getApplicationContext());
        }

        @Override
        protected void onPostExecute(FlickrModel flickrModel) {
            // Looked up by the same tag string resource set in initUserPhotoFlickrTile; the two
            // must stay in step.
            View v = mContainer.findViewWithTag(getResources().getString(
                    R.string.tag_user_photo_flickr));

            TextView text1 = (TextView) v.findViewById(R.id.text1);

            Resources res = getResources();
            Bitmap photo = flickrModel.photo;
            // A model without a bitmap keeps the placeholder and shows an error text; with one,
            // the image and its date replace the loading state.
            if (photo != null) {
                ImageView image1 = (ImageView) v.findViewById(R.id.image1);
                image1.setImageBitmap(photo);
                text1.setText(HelpUtils.makeBold(
                            getApplicationContext(),
                            res.getString(
                                    R.string.user_photo_flickr_text,
                                    flickrModel.getDate())));
            } else {
                text1.setText(res.getString(R.string.user_photo_flickr_text_error));
            }
        }
    }

    /**
     * Adds a pink tile that calls takePhoto when tapped anywhere on it.
     */
    private void initUserPhotoTile() {
        View v = getLayoutInflater().inflate(R.layout.tile, mContainer, false);

        v.setTag(getResources().getString(R.string.tag_user_photo));

        v.findViewById(R.id.container1).setBackgroundColor(
                getResources().getColor(R.color.pink));

        v.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                    }
                }
        );

        TextView text1 = (TextView) v.findViewById(R.id.text1);
        text1.setText(HelpUtils.makeBold(getApplicationContext(), getString(R.string.user_photo_text)));
        text1.setTypeface(mTfLight);

        TextView button1 = (TextView) v.findViewById(R.id.button1);
        button1.setText(R.string.user_photo_button);
        button1.setTypeface(mTfLight);

        mContainer.addView(v);
    }

    /**
     * Fetches the latest tweet in the background, then hides the spinner, reveals the button and
     * makes the tile open the account page in a browser.
     */
    private class InitTwitterTile extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return new TwitterParser().getLatestTweet(getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            TextView twitterText = (TextView) findViewById(R.id.twitter_text1);
            twitterText.setTypeface(mTfLight);

            TextView twitterButton = (TextView) findViewById(R.id.twitter_button1);
            twitterButton.setTypeface(mTfLight);

            findViewById(R.id.twitter_progress).setVisibility(View.GONE);
            findViewById(R.id.twitter_button1).setVisibility(View.VISIBLE);
            findViewById(R.id.twitter_container).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = "https://twitter.com/example_account";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

            // An empty string means the fetch gave nothing, so the error text shows instead.
            if (s.length() != 0)
                twitterText.setText(s);
            else
                twitterText.setText(getResources().getString(R.string.twitter_error));
        }
    }

    /**
     * Re-reads counts and login state each time the screen returns, so a measurement saved
     * elsewhere or a user who expired while the screen was away shows up; on first start this
     * repeats what onCreate just did.
     */
    @Override
    public void onResume() {
        super.onResume();
        initMeasurementCountTile();
        initLoginTile();
    }
}
