/*
 * Loads Roboto fonts from the app assets on first request and caches them in a static array, so
 * later calls reuse the loaded typeface.
 */
package nl.sydabex.coastwatch.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceLoader {
	
	private static SparseArray<Typeface> sLoadedFonts = new SparseArray<Typeface>();
	
	private static String[] sAvailableFonts = {
		"font/roboto_thin.ttf",
		"font/roboto_light.ttf",
		"font/roboto_regular.ttf",
		"font/roboto_medium.ttf"
	};
	
	public static final int THIN = 0;
	public static final int LIGHT = 1;
	public static final int REGULAR = 2;
	public static final int MEDIUM = 3;
	
	/**
	 * key must be THIN, LIGHT, REGULAR or MEDIUM, because it indexes sAvailableFonts, which has
	 * four entries.
	 */
	public static Typeface get(Context ctx, int key) {
		Typeface f = sLoadedFonts.get(key);
		if(f == null) {
			AssetManager assets = ctx.getAssets();
			f = Typeface.createFromAsset(assets, sAvailableFonts[key]);
			sLoadedFonts.put(key, f);
		}
		return f;
	}
	
}
