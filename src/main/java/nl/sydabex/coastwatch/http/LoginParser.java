package nl.sydabex.coastwatch.http;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks a group code with the server and reads the code's expiry time.
 */
public class LoginParser extends DefaultHandler {
    private Long mExpiryDate;
    private StringBuilder mBuilder = new StringBuilder();

    /**
     * Returns the expiry time in ms, or null on a non-200 reply or on any failure during the
     * request or parse.
     */
    public Long parse(String code) {
	String url = HelpUtils.serverUrl(
		"http://api.beachcount.example/index.php?id=1113&action=groepscode");
	try {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    nameValuePairs.add(new BasicNameValuePair("code", code));
	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    HttpResponse response = httpclient.execute(httppost);
	    if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
		return null;
	    HelpUtils.parseXml(response.getEntity().getContent(), this);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return null;
	}
	return mExpiryDate;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	if (qName.equalsIgnoreCase("vervaldatum")) {
	    // A value that is not a number ends the parse, and parse returns null.
	    mExpiryDate = Long.valueOf(mBuilder.toString().trim());
	}
	mBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length)
		throws SAXException {
	mBuilder.append(ch, start, length);
    }
}
