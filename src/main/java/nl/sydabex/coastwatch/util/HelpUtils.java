package nl.sydabex.coastwatch.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HelpUtils {
	
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * RESPONSE_OK only for an active Wi-Fi or mobile network; any other type, or none, gives
	 * RESPONSE_ERROR_CONNECTION.
	 */
	public static int hasInternet(Context ctx) {
		ConnectivityManager conManager = 
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		int status;
		if(netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI 
				|| netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			status = Constant.RESPONSE_OK;
		} else {
			status = Constant.RESPONSE_ERROR_CONNECTION;
		}
		return status;
	}
	
	/**
	 * Options must carry outWidth and outHeight from a prior decode. Picks the smaller rounded
	 * ratio, e.g. 4000x3000 to 1000x1000: ratios 4 and 3, giving 3. Images within both bounds keep
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, 
			int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height / reqHeight);
	        final int widthRatio = Math.round((float) width / reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Outside addresses go through here: the system property coastwatch.server, when set, takes the
	 * place of the scheme and host, so that runs and tests reach a server on this machine.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("coastwatch.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}
	
	/**
	 * Reads the stream with a SAX parser into the given handler; external entities are never
	 * loaded.
	 */
	public static void parseXml(InputStream in, DefaultHandler handler) throws Exception {
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		xr.parse(new InputSource(in));
	}
	
	/** Create a file Uri for saving an image or video; null when no file could be made */
	public static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file == null ? null : Uri.fromFile(file);
	}
	
	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

	    File mediaStorageDir;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	    	mediaStorageDir = new File(Environment.getExternalStorageDirectory()+"/dcim/Strandscanner");
	    	Log.d("", "Environment.getExternalStorageDirectory()");
	    } else {
	    	mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	    			Environment.DIRECTORY_PICTURES), "Strandscanner");
	    }
	    
	    // Create the storage directory if it does not exist
	    File mediaFile = null;
	    // mkdirs returns false when the directory already exists, so exists() separates that case
	    // from a real failure.
	    if (mediaStorageDir != null && !mediaStorageDir.mkdirs() && !mediaStorageDir.exists()) {
	        Log.d("CameraSample", "failed to create directory");
	    } else {
		    // Create a media file name
		    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		    String mImageName = "IMG_"+ timeStamp + "_";
		    
		    try {
		    	// createTempFile adds a unique part to the name, so two photos in the same second
		    	// do not clash.
		    	mediaFile = File.createTempFile(mImageName, ".jpg", mediaStorageDir);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    
	    }

	    // Null when the directory cannot be made or file creation fails.
	    return mediaFile;
	}
	
	/**
	 * Strips each <b>...</b> pair and sets the enclosed text in the medium font. Tags must be
	 * balanced and not nested.
	 */
	public static Spannable makeBold(Context ctx, String msg) {
		Typeface f = TypefaceLoader.get(ctx, TypefaceLoader.MEDIUM);
		HashMap<Integer, Integer> boldMap = new HashMap<Integer, Integer>();
		while (msg.contains("<b>") || msg.contains("</b>")) {
			// End index is "</b>" minus 3 because "<b>" is removed first: "a<b>cd</b>" gives span
			// 1 to 3 over "acd", covering "cd".
			boldMap.put(msg.indexOf("<b>"), msg.indexOf("</b>")-3);
			msg = msg.replaceFirst("<b>", "").replaceFirst("</b>", "");
		}
		Spannable spannable = new SpannableString(msg);
		for (Map.Entry<Integer, Integer> entry : boldMap.entrySet()) {
			spannable.setSpan(new CustomTypefaceSpan("", f), entry.getKey(), 
					entry.getValue(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spannable;
	}

}
