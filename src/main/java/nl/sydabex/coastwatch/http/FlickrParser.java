package nl.sydabex.coastwatch.http;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;

import nl.sydabex.coastwatch.model.FlickrModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Looks up the newest shared photo in the photo feed and downloads it.
 */
public class FlickrParser extends DefaultHandler {
    private String mPhotoUrl;
    private String mDateUpload;

    /**
     * Always returns a model. Its photo stays null without a connection, without a photo in the
     * feed, or on any failure; when the photo is set, so is the date.
     */
    public FlickrModel getPhoto(Context ctx) {
	String url = HelpUtils.serverUrl(
		"https://api.flickr.com/services/rest/?method=flickr.photos.search&tags=strandtelling&sort=date-posted-desc&extras=date_upload,url_m&per_page=1");
	FlickrModel flickrModel = new FlickrModel();
	if (HelpUtils.hasInternet(ctx) != Constant.RESPONSE_OK)
	    return flickrModel;
	try {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpResponse response = httpclient.execute(new HttpGet(url));
	    if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
		return flickrModel;
	    HelpUtils.parseXml(response.getEntity().getContent(), this);

	    // An empty feed has no photo element.
	    if (mPhotoUrl != null) {
		// url_m is used as the feed gives it, since it names the host that serves it. A
		// new client, as the feed's connection may not be released yet.
		response = new DefaultHttpClient().execute(new HttpGet(mPhotoUrl));
		// The date is set first, so a photo never comes without one.
		flickrModel.setDate(Long.valueOf(mDateUpload));
		flickrModel.photo = BitmapFactory.decodeStream(response.getEntity().getContent());
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return flickrModel;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	// Only the first photo element, the newest photo, counts.
	if (mPhotoUrl == null && qName.equalsIgnoreCase("photo")) {
	    mPhotoUrl = attributes.getValue("url_m");
	    mDateUpload = attributes.getValue("dateupload");
	}
    }
}
