package nl.sydabex.coastwatch.http;

import android.content.Context;

import java.net.HttpURLConnection;

import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the account's timeline and keeps the text of the newest post.
 */
public class TwitterParser extends DefaultHandler {
    private String mTweet;
    private StringBuilder mBuilder = new StringBuilder();

    /**
     * Never null: without a connection, on a non-200 reply or on any failure it returns "".
     */
    public String getLatestTweet(Context ctx) {
	String url = HelpUtils.serverUrl(
		"https://api.twitter.com/1/statuses/user_timeline.xml?screen_name=example_account&count=1");
	String tweet = "";
	if (HelpUtils.hasInternet(ctx) != Constant.RESPONSE_OK)
	    return tweet;
	try {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(url);
	    HttpResponse response = httpclient.execute(httpget);
	    if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
		return tweet;
	    HelpUtils.parseXml(response.getEntity().getContent(), this);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return tweet;
	}
	if (mTweet != null)
	    tweet = mTweet;
	return tweet;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	// The first text element is the one of the first, newest status.
	if (mTweet == null && qName.equalsIgnoreCase("text")) {
	    mTweet = mBuilder.toString().trim();
	}
	mBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length)
		throws SAXException {
	mBuilder.append(ch, start, length);
    }
}
