/*
 * Sends one measurement to the server once for each list type in Constant.LIST_TYPE, each time as
 * a form field named xml that holds an XML document built for that list. postMeasurement runs the
 * loop and collects the status codes, and getMeasurementXml builds each document through the small
 * write helpers. Those helpers all write to the mSerializer field, which getMeasurementXml sets
 * first. The posts run one after another on the calling thread and block it until each answer
 * arrives.
 */
package nl.sydabex.coastwatch.http;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import nl.sydabex.coastwatch.model.MeasurementModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlSerializer;

public class MeasurementPoster {
    /**
     * Replaced at the start of each getMeasurementXml call; the write helpers use whatever
     * serializer it holds, so they work only within that call.
     */
    private XmlSerializer mSerializer;

    /**
     * Index i holds the HTTP status for Constant.LIST_TYPE[i], or 0 when that post threw.
     * Without a connection the result is instead the one-element array
     * {RESPONSE_ERROR_CONNECTION}, so callers must check the length before indexing by list type.
     */
    public Integer[] postMeasurement(Context ctx,
		MeasurementModel m) {
	String url = HelpUtils.serverUrl(
		"http://api.beachcount.example/index.php?id=1113&action=lijst_submit&versie=2");
	// Sized to the list types so that index i lines up with Constant.LIST_TYPE[i].
	Integer[] responseCode = new Integer[Constant.LIST_TYPE.length];
	if (HelpUtils.hasInternet(ctx) != HttpURLConnection.HTTP_OK) {
	    responseCode = new Integer[] {Constant.RESPONSE_ERROR_CONNECTION};
	} else {
	    // Each list type gets its own client, request and XML, so a failed post does not stop the
	    // next one.
	    for (int i = 0; i < Constant.LIST_TYPE.length; i++) {
		// Set before the request so a post that throws leaves 0 here instead of null.
		responseCode[i] = 0;
		try {
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url);
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		    nameValuePairs.add(new BasicNameValuePair("xml",
				getMeasurementXml(m, Constant.LIST_TYPE[i])));
		    // UrlEncodedFormEntity sends the XML as a form-encoded body, escaping it as the value
		    // of the xml field.
		    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    HttpResponse response = httpClient.execute(httpPost);
		    responseCode[i] = response.getStatusLine().getStatusCode();
		    Log.d("", "response " + response.getStatusLine().getStatusCode());
		    // Reading the body consumes the response entity; the body is only logged, and the
		    // status code alone is returned.
		    Log.d("", "body " + EntityUtils.toString(response.getEntity()));
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	return responseCode;
    }

    private String getMeasurementXml(MeasurementModel m, int listType) {
	// A new serializer for each call, so no state from an earlier document carries over.
	mSerializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	try {
	    mSerializer.setOutput(writer);
	    startDocument();
	    writeStartElement("xml");
	    	writeStartElement("header");
	    	// Any list type other than LIST_BIO and LIST_TRASH writes no api_lijst_naam.
	    	switch (listType) {
		    case Constant.LIST_BIO:
			writeSimpleElement("api_lijst_naam", "biologische_lijst");
	    		break;
		    case Constant.LIST_TRASH:
			writeSimpleElement("api_lijst_naam", "afval_lijst");
    			break;
    		}
		writeSimpleElement("naam", m.name);
		writeSimpleElement("groepscode", m.email);
		// Calendar.getInstance and SimpleDateFormat use the device's default time zone, so the day
		// written is the local day of m.date: m.date 0 gives 1970-01-01 in UTC but 1969-12-31 in a
		// zone behind UTC.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(m.date);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		writeSimpleElement("invoerdatum", df.format(cal.getTime()));
		// The overload is chosen by the static type of each value, and non-String values become
		// text through String.valueOf, so a null boxed value is written as the text null.
		writeSimpleElement("strandpaal_id", m.locationId);
		if (m.anonymous) {
		    writeSimpleElement("anoniem", "ja");
		} else {
		    writeSimpleElement("anoniem", "nee");
		}
		writeSimpleElement("groeps_grootte", m.groupSize);
	    	writeEndElement("header");
	    
	    	writeStartElement("lijst");
		// Each measured item becomes a tag named l plus its key: key 12 with count 3 writes
		// <l12>3</l12>.
		for (Map.Entry<Integer, Integer> entry: m.getMeasuredItemList(listType
			    ).entrySet()) {
		    writeSimpleElement("l" + String.valueOf(entry.getKey()), entry.getValue());
		}
	    	writeEndElement("lijst");
	    
	    	writeStartElement("gemeten_cat");
		// Categories follow the same pattern with a c prefix: key 4 marked measured writes
		// <c4>true</c4>.
		for (Map.Entry<Integer, Boolean> entry: m.getMeasuredCategoryList(listType
			    ).entrySet()) {
		    writeSimpleElement("c" + String.valueOf(entry.getKey()), entry.getValue());
		}
	    	writeEndElement("gemeten_cat");
	    writeEndElement("xml");
	    endDocument();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	Log.d("", writer.toString());
	return writer.toString();
    }

    // write methods
    private void writeSimpleElement(String tag, Boolean text) throws IOException {
	writeSimpleElement(tag, String.valueOf(text));
    }
    private void writeSimpleElement(String tag, Double text) throws IOException {
	writeSimpleElement(tag, String.valueOf(text));
    }
    private void writeSimpleElement(String tag, Integer text) throws IOException {
	writeSimpleElement(tag, String.valueOf(text));
    }
    /**
     * Every typed overload ends here; an empty namespace gives plain unprefixed tags, and text
     * escapes characters such as < and &.
     */
    private void writeSimpleElement(String tag, String text) throws IOException {
	mSerializer.startTag("", tag);
	mSerializer.text(text);
	mSerializer.endTag("", tag);
    }
    private void writeStartElement(String tag) throws IOException {
	mSerializer.startTag("", tag);
    }
    private void writeEndElement(String tag) throws IOException {
	mSerializer.endTag("", tag);
    }

    private void startDocument() throws IOException {
	// Writes the XML declaration with encoding UTF-8 and standalone set to yes.
	mSerializer.startDocument("UTF-8", true);
    }

    private void endDocument() throws IOException {
	mSerializer.endDocument();
    }
}
