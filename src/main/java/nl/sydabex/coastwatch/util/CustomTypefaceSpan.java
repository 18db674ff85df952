package nl.sydabex.coastwatch.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text in the given Typeface rather than in a family
 * looked up by name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface mTypeface;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		mTypeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setTypeface(mTypeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(mTypeface);
	}

}
