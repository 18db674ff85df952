/*
 * Base activity that hides the action bar's home icon and up arrow. It lets subclasses turn up
 * navigation back on, sets the title in the light typeface, and handles a camera menu item. The
 * photo flow runs in order. takePhoto picks an output Uri into mUri and starts the camera with
 * REQUEST_PHOTO. onActivityResult with RESULT_OK then runs PostUserImage, which reads and decodes
 * the file at mUri and posts it through ImagePoster. The outcome is reported with toasts. mUri is
 * saved under "photoUri" so the upload still finds the file after the activity is recreated.
 */
package nl.sydabex.coastwatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

import nl.sydabex.coastwatch.http.ImagePoster;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.CustomTypefaceSpan;
import nl.sydabex.coastwatch.util.HelpUtils;
import nl.sydabex.coastwatch.util.TypefaceLoader;

/**
 * Base activity providing action bar setup, a styled action bar title and
 * taking and uploading a photo with the camera.
 */
public class BaseActivity extends SherlockFragmentActivity {

    /**
     * The camera's output location. takePhoto sets it, PostUserImage reads it on a background
     * thread, and the saved state carries it across recreation.
     */
    private Uri mUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this instance; the photo's location comes back with the state.
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable("photoUri");
        }
        // Both are off by default; subclasses call setHomeAsUp to show the up arrow.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", mUri);
    }

    protected void setHomeAsUp(final Boolean homeAsUp) {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * The span runs from 0 to the title's length, so the light typeface covers every character.
     * For "Map" it spans 0 to 3. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
     * the span.
     */
    protected void setActionBarTitle(final String title) {
        Typeface tfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan("", tfLight), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret;
        // Home closes this activity and the camera item starts a capture; both report the event as
        // handled. Other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // action bar 'up' button
                finish();
                ret = true;
                break;
            case R.id.menu_camera:
                takePhoto();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_PHOTO is the one takePhoto starts the camera with. A cancelled capture uploads
        // nothing.
        switch (requestCode) {
            case Constant.REQUEST_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    new PostUserImage().execute();
                }
                break;
        }
    }

    /**
     * Starts a camera intent. Opens the camera to take a photo. The photo will
     * be uploaded afterwards.
     */
    protected void takePhoto() {
        // create a file to save the image in
        mUri = HelpUtils.getOutputMediaFileUri(HelpUtils.MEDIA_TYPE_IMAGE);
        // A null Uri means no output file could be prepared. An error toast is shown and the
        // camera is not started.
        if (mUri == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_photo_error), Toast.LENGTH_LONG).show();
            return;
        }
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo to mUri. The upload therefore reads that
        // location rather than the result intent's data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        // start the image capture Intent
        startActivityForResult(cameraIntent, Constant.REQUEST_PHOTO);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_photo), Toast.LENGTH_LONG).show();
    }

    /**
     * An AsyncTask to post the image to the server.
     */
    private class PostUserImage extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_photo_loading), Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread. It opens mUri, decodes the whole image with default options,
            // closes the stream once decoded, then posts the bitmap. An IOException yields false.
            Boolean imagePosted;
            try {
                InputStream is = getContentResolver().openInputStream(
                        mUri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                Bitmap image = BitmapFactory.decodeStream(is, null, opts);
                is.close();

                // send bitmap to the server.
                ImagePoster imagePoster = new ImagePoster();
                imagePosted = imagePoster.post(image);
            } catch (IOException e) {
                imagePosted = false;
                e.printStackTrace();
            }
            return imagePosted;
        }

        @Override
        protected void onPostExecute(Boolean imagePosted) {
            // Runs on the UI thread, so it can show the toast: the done message when the post
            // succeeded, otherwise the error message.
            if (imagePosted) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_photo_done), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_photo_error), Toast.LENGTH_LONG).show();

            }
        }
    }
}
