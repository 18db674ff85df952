/*
 * Downloads the beach location list as XML with one HTTP POST and parses it with SAX into a
 * LocationSetModel, using this object as the content handler. startDocument creates the set,
 * startElement opens a new LocationModel or raises the global and myBeach flags, and characters
 * gathers text. endElement stores that text into the set or the current location depending on the
 * flags. Because the fields carry state between callbacks, one instance serves one parse at a
 * time.
 */
package nl.sydabex.coastwatch.http;

import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nl.sydabex.coastwatch.model.LocationModel;
import nl.sydabex.coastwatch.model.LocationSetModel;
import nl.sydabex.coastwatch.util.Formatter;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LocationParser extends DefaultHandler {
    /**
     * Created fresh in startDocument and returned by parse.
     */
    private LocationSetModel mLocationSet;
    /**
     * The location being filled; it stays set after its closing tag until the next strandlocatie
     * opens.
     */
    private LocationModel mLocation;
    /**
     * True between the global start and end tags; while set, count tags fill the set-wide totals
     * instead of a location.
     */
    private boolean mGlobal;
    private boolean mMyBeach;
    /**
     * Collects the text of the current element, since SAX may split one text node across several
     * characters calls.
     */
    private StringBuilder mBuilder = new StringBuilder();
    /**
     * Trimmed copy of mBuilder that endElement reads as the text of the tag that just closed.
     */
    private String mValue;

    /**
     * Returns null when the server answers with any status other than 200 or when the request or
     * the parse throws; otherwise returns the set built during parsing.
     */
    public LocationSetModel parse() {
	String url = HelpUtils.serverUrl("http://api.beachcount.example/index.php?id=1113&action=locaties");
	try {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    HttpResponse response = httpclient.execute(httppost);
	    if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
		return null;
	    HttpEntity entity = response.getEntity();
	    InputSource is = new InputSource(entity.getContent());
	    SAXParserFactory spf = SAXParserFactory.newInstance();
	    SAXParser sp = spf.newSAXParser();
	    XMLReader xr = sp.getXMLReader();
	    // Registering this object means the callbacks below fill mLocationSet while xr.parse runs.
	    xr.setContentHandler(this);
	    // never load external entities
	    xr.setEntityResolver(new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
		    return new InputSource(new StringReader(""));
		}
	    });
	    xr.parse(is);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    return null;
	}
	return mLocationSet;
    }

    @Override
    public void startDocument() {
	mLocationSet = new LocationSetModel();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	// Tags are matched on qName ignoring case, so Global and GLOBAL are treated alike.
	if (qName.equalsIgnoreCase("global")) {
	    mGlobal = true;
	} else if (qName.equalsIgnoreCase("strandlocatie")) {
	    mLocation = new LocationModel();
	} else if (qName.equalsIgnoreCase("mybeachlocaties")) {
	    mMyBeach = true;
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	// Clearing the flag first means the closing global tag itself falls through to the location
	// branch, where it matches nothing.
	if (qName.equalsIgnoreCase("global")) {
	    mGlobal = false;
	}
	// Inside global, aantal_dieren and aantal_afval fill the set-wide totals; the same tags
	// outside it go to the current location below.
	if (mGlobal) {
	    if (qName.equalsIgnoreCase("locatie_laatste_meting")) {
		mLocationSet.lastLocationId = Formatter.stringToInt(mValue);
	    } else if (qName.equalsIgnoreCase("aantal_dieren")) {
		mLocationSet.globalBioCount = Formatter.stringToInt(mValue);
	    } else if (qName.equalsIgnoreCase("aantal_afval")) {
		mLocationSet.globalTrashCount = Formatter.stringToInt(mValue);
	    }
	}
	// Location fields are filled only after a strandlocatie has started, since mLocation is null
	// before that.
	if (!mGlobal && mLocation != null) {
	    if (qName.equalsIgnoreCase("locatieID")) {
		mLocation.id = Formatter.stringToInt(mValue);
	    } else if (qName.equalsIgnoreCase("blok_naam")) {
		mLocation.name = mValue;
	    } else if (qName.equalsIgnoreCase("aantal_dieren")) {
		mLocation.bioCount = Formatter.stringToInt(mValue);
	    } else if (qName.equalsIgnoreCase("aantal_afval")) {
		mLocation.trashCount = Formatter.stringToInt(mValue);
	    } else if (qName.equalsIgnoreCase("x_start")) {
		// x_ tags fill longitude and y_ tags latitude, so x_start 4.5 and y_start 52.1 give
		// lonStart 4.5 and latStart 52.1.
		mLocation.lonStart = Formatter.stringToDouble(mValue);
	    } else if (qName.equalsIgnoreCase("y_start")) {
		mLocation.latStart = Formatter.stringToDouble(mValue);
	    } else if (qName.equalsIgnoreCase("x_eind")) {
		mLocation.lonEnd = Formatter.stringToDouble(mValue);
	    } else if (qName.equalsIgnoreCase("y_eind")) {
		mLocation.latEnd = Formatter.stringToDouble(mValue);
	    } else if (qName.equalsIgnoreCase("mybeachlocaties")) {
		mMyBeach = false;
	    } else if (qName.equalsIgnoreCase("strandlocatie")) {
		// The location is added when its closing tag arrives, after its child fields have been
		// set.
		mLocationSet.addLocation(mLocation);
	    }
	}
	// A naam tag closing inside mybeachlocaties adds its text to the current location's myBeach
	// list; blok_naam is a different tag and sets the name instead.
	if (mMyBeach && mLocation != null) {
	    if (qName.equalsIgnoreCase("naam")) {
		mLocation.myBeach.add(mValue);
	    }
	}
	// Reset so the next element's text does not run on from this one's.
	mBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length)
		throws SAXException {
	// Appends instead of replacing because one element's text can arrive in chunks: " 52." then "1
	// " builds " 52.1 ", which trims to "52.1".
	mBuilder.append(ch, start, length);
	mValue = mBuilder.toString().trim();
    }
}
