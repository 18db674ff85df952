package nl.sydabex.coastwatch.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uploads a photo to the server as a JPEG body.
 */
public class ImagePoster {

    /**
     * True on a 200 reply; false otherwise or on any failure, also when image is null.
     */
    public Boolean post(Bitmap image) {
	String url = HelpUtils.serverUrl(
		"http://api.beachcount.example/index.php?id=1113&action=foto_upload");
	Boolean posted = false;
	try {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 90, bos);

	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray());
	    entity.setContentType("image/jpeg");
	    httppost.setEntity(entity);
	    HttpResponse response = httpclient.execute(httppost);
	    posted = response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return posted;
    }
}
