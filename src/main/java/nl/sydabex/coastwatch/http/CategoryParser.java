package nl.sydabex.coastwatch.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.sydabex.coastwatch.model.CategoryModel;
import nl.sydabex.coastwatch.util.Formatter;
import nl.sydabex.coastwatch.util.HelpUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads the bundled category list. One instance holds the parse state, so it
 * should parse one document at a time.
 */
public class CategoryParser extends DefaultHandler {
    private List<CategoryModel> mCategoryList;
    private CategoryModel mCategory;
    private StringBuilder mBuilder = new StringBuilder();

    /**
     * Never null: on a failure the categories read so far are returned.
     */
    public List<CategoryModel> parse(Context ctx, String assetPath) {
	mCategoryList = new ArrayList<CategoryModel>();
	try {
	    HelpUtils.parseXml(ctx.getAssets().open(assetPath), this);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return mCategoryList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException {
	if (qName.equalsIgnoreCase("categorie")) {
	    mCategory = new CategoryModel();
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
		throws SAXException {
	String value = mBuilder.toString().trim();
	if (mCategory != null) {
	    if (qName.equalsIgnoreCase("id")) {
		mCategory.id = Formatter.stringToInt(value);
	    } else if (qName.equalsIgnoreCase("lijst")) {
		// 0 is the bio list, 1 the trash list.
		mCategory.listType = Formatter.stringToInt(value);
	    } else if (qName.equalsIgnoreCase("naam")) {
		mCategory.name = value;
	    } else if (qName.equalsIgnoreCase("categorie")) {
		mCategoryList.add(mCategory);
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
