/*
 * Turns an XML asset into ItemModel objects: parse passes the stream and this handler to
 * HelpUtils.parseXml, characters buffers text, and endElement writes the trimmed text to the
 * current item's field chosen by tag name, adding the item to the list when its item tag closes.
 */
package nl.sydabex.coastwatch.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.sydabex.coastwatch.model.ItemModel;
import nl.sydabex.coastwatch.util.Formatter;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads the bundled item list. One instance holds the parse state, so it should
 * parse one document at a time.
 */
public class ItemParser extends DefaultHandler {
    private List<ItemModel> mItemList;
    private ItemModel mItem;
    private StringBuilder mBuilder = new StringBuilder();

    /**
     * Never null: on a failure the items read so far are returned.
     */
    public List<ItemModel> parse(Context ctx, String assetPath) {
	mItemList = new ArrayList<ItemModel>();
	try {
	    HelpUtils.parseXml(ctx.getAssets().open(assetPath), this);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return mItemList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	if (qName.equalsIgnoreCase("item")) {
	    mItem = new ItemModel();
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	// The buffer is emptied after every end tag, so value holds only the text since the previous
	// end tag, which for a leaf tag is its own text.
	String value = mBuilder.toString().trim();
	// Tags before the first item start are skipped, as no item exists yet.
	if (mItem != null) {
	    if (qName.equalsIgnoreCase("id")) {
		mItem.id = Formatter.stringToInt(value);
	    } else if (qName.equalsIgnoreCase("categorie")) {
		// Here categorie is a child holding the item's category id, not a wrapper element.
		mItem.categoryId = Formatter.stringToInt(value);
	    } else if (qName.equalsIgnoreCase("naam")) {
		mItem.name = value;
	    } else if (qName.equalsIgnoreCase("omschrijving")) {
		mItem.description = value;
	    } else if (qName.equalsIgnoreCase("item")) {
		mItemList.add(mItem);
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
