/*
 * Tests the dashboard's tweet tile, its two photo tiles and the camera round trip, using
 * Robolectric's native graphics so that bitmaps are really encoded and decoded. camera plays the
 * device: it takes the capture intent the activity started, writes a 64×48 red JPEG to that
 * intent's EXTRA_OUTPUT path and returns the intent for receiveResult. takePhoto chains a tile
 * tap, camera and RESULT_OK. Around that path the tests change the stub, put a file in the photo
 * folder's place or recreate the activity.
 */
package nl.sydabex.coastwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's tweet and photo tiles, and sharing a photo taken with the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        Harness.startStub();
    }

    @After
    public void tearDown() throws Exception {
        Harness.stopStub();
    }

    private static View photoTile(DashboardActivity dashboard, int tag) {
        // The tile is found by a view tag equal to the text of the given string resource, within
        // tile_container.
        return dashboard.findViewById(R.id.tile_container).findViewWithTag(dashboard.getString(tag));
    }

    /** Plays the camera that the activity started: a JPEG in the output file. */
    private static Intent camera(Activity activity) throws Exception {
        // getNextStartedActivity takes the intent off the queue; if nothing was started, the null
        // leads to a NullPointerException on the next line.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The output Uri is read through getPath and opened as a local file, so it must be a file
        // Uri.
        OutputStream out = new FileOutputStream(
                ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return camera;
    }

    /** Taps the photo tile, plays the camera and returns RESULT_OK. */
    private static void takePhoto(DashboardActivity dashboard) throws Exception {
        photoTile(dashboard, R.string.tag_user_photo).performClick();
        // The result carries no data; the photo exists only in the output file.
        shadowOf(dashboard).receiveResult(camera(dashboard), Activity.RESULT_OK, null);
        Harness.idle();
    }

    @Test
    public void tweetTileShowsNewestPost() throws Exception {
        String newest = null;
        // The path is relative to the working directory. Lines starting with "#" are skipped, and
        // only the first remaining line is kept, as its text after the first '|'. For example,
        // "a|Hi" gives "Hi", and a line without '|' gives indexOf -1 + 1 = 0, which keeps the
        // whole line.
        for (String line : Files.readAllLines(Paths.get("stubs/server/tweets.txt"),
                StandardCharsets.UTF_8)) {
            if (newest == null && !line.startsWith("#")) {
                newest = line.substring(line.indexOf('|') + 1);
            }
        }
        DashboardActivity dashboard = Harness.launch();

        assertEquals(newest,
                ((TextView) dashboard.findViewById(R.id.twitter_text1)).getText().toString());
        // With the stub stopped, a new launch must show twitter_error instead of a post.
        Harness.stopStub();
        dashboard = Harness.launch();
        assertEquals(dashboard.getString(R.string.twitter_error),
                ((TextView) dashboard.findViewById(R.id.twitter_text1)).getText().toString());
    }

    @Test
    public void photoFromCameraIsUploaded() throws Exception {
        DashboardActivity dashboard = Harness.launch();
        // No photo file can be made while a plain file stands where the photo folder belongs.
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Strandscanner");
        // The parent folders are made first so that createNewFile can put the blocking file in
        // place.
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        photoTile(dashboard, R.string.tag_user_photo).performClick();
        // Nothing may start, and the error toast must appear.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(dashboard.getString(R.string.user_photo_error), ShadowToast.getTextOfLatestToast());
        // The blocking file is removed so that the next takePhoto can create the folder.
        folder.delete();

        takePhoto(dashboard);
        assertEquals(dashboard.getString(R.string.user_photo_done), ShadowToast.getTextOfLatestToast());

        // With the stub stopped, the upload of an otherwise good photo must end in the error
        // toast.
        Harness.stopStub();
        takePhoto(dashboard);
        assertEquals(dashboard.getString(R.string.user_photo_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsUploadedWhenTheScreenWasRecreatedWhileTheCameraWasOpen() throws Exception {
        ActivityController<DashboardActivity> dashboard = Harness.launchController();
        photoTile(dashboard.get(), R.string.tag_user_photo).performClick();
        Intent camera = camera(dashboard.get());
        // The activity is rebuilt between the capture and the result; the upload can only succeed
        // if the new instance still knows the output file.
        dashboard.recreate();
        shadowOf(dashboard.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Harness.idle();
        assertEquals(dashboard.get().getString(R.string.user_photo_done), ShadowToast.getTextOfLatestToast());

        // The toasts are cleared so that the second assertion cannot pass on the dashboard's
        // earlier toast.
        ShadowToast.reset();
        ActivityController<MeasurementListActivity> list =
                Robolectric.buildActivity(MeasurementListActivity.class).setup();
        // The same recreation case, this time starting the camera from the measurement list's
        // menu.
        shadowOf(list.get()).clickMenuItem(R.id.menu_camera);
        camera = camera(list.get());
        list.recreate();
        shadowOf(list.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Harness.idle();
        assertEquals(list.get().getString(R.string.user_photo_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoTileShowsNewestSharedPhotoWithItsDate() throws Exception {
        DashboardActivity dashboard = Harness.launch();
        View tile = photoTile(dashboard, R.string.tag_user_photo_flickr);
        // Before any photo has been shared, the tile shows its error text.
        assertEquals(dashboard.getString(R.string.user_photo_flickr_text_error),
                ((TextView) tile.findViewById(R.id.text1)).getText().toString());

        takePhoto(dashboard);
        dashboard = Harness.launch();
        tile = photoTile(dashboard, R.string.tag_user_photo_flickr);

        // Today's date in the Dutch short format; the shared photo is expected to carry it.
        String date = DateFormat.getDateInstance(DateFormat.SHORT, new Locale("nl", "NL"))
                .format(new Date());
        String text = ((TextView) tile.findViewById(R.id.text1)).getText().toString();
        assertTrue(text, text.contains(date));
        Bitmap shown = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.image1))
                .getDrawable()).getBitmap();
        assertNotNull(shown);
        // A width of 64 matches the bitmap that camera wrote, so the tile shows that photo at its
        // own size.
        assertEquals(64, shown.getWidth());
    }
}
