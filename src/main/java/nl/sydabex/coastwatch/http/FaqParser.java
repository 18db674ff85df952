package nl.sydabex.coastwatch.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.sydabex.coastwatch.model.FaqModel;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads the bundled FAQ. Answers are HTML inside CDATA and are kept as they are.
 * One instance holds the parse state, so it should parse one document at a time.
 */
public class FaqParser extends DefaultHandler {
    private List<FaqModel> mFaqList;
    private FaqModel mFaq;
    private StringBuilder mBuilder = new StringBuilder();

    /**
     * Never null: on a failure the entries read so far are returned.
     */
    public List<FaqModel> parse(Context ctx, String assetPath) {
	mFaqList = new ArrayList<FaqModel>();
	try {
	    HelpUtils.parseXml(ctx.getAssets().open(assetPath), this);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return mFaqList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	if (qName.equalsIgnoreCase("faq")) {
	    mFaq = new FaqModel();
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	String value = mBuilder.toString().trim();
	if (mFaq != null) {
	    if (qName.equalsIgnoreCase("vraag")) {
		mFaq.question = value;
	    } else if (qName.equalsIgnoreCase("antwoord")) {
		mFaq.answer = value;
	    } else if (qName.equalsIgnoreCase("faq")) {
		mFaqList.add(mFaq);
	    }
	}
	mBuilder.setLength(0);
    }

    @Override
    public void characters(char ch[], int start, int length)
		throws SAXException {
	mBuilder.append(ch, start, length);
    }
}
