package nl.sydabex.coastwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start. Launches the app as a launcher would, against the server that
 * -Dcoastwatch.server names, prints what the dashboard shows and draws it to target/dashboard.png.
 * Then it taps the photo tile and plays the camera, a device: it writes a JPEG to the app's output
 * file and returns RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.reset();
        DashboardActivity dashboard = Harness.launch();
        System.out.println("Dashboard:");
        for (String text : Harness.texts(dashboard.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        draw(dashboard, "target/dashboard.png");
        System.out.println("Picture: target/dashboard.png");

        dashboard.findViewById(R.id.tile_container).findViewWithTag(
                dashboard.getString(R.string.tag_user_photo)).performClick();
        Intent camera = shadowOf(dashboard).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 144, 200));
        OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(
                MediaStore.EXTRA_OUTPUT)).getPath());
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(dashboard).receiveResult(camera, Activity.RESULT_OK, null);
        Harness.idle();
        System.out.println("Camera: photo taken; " + ShadowToast.getTextOfLatestToast());
    }

    private static void draw(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
