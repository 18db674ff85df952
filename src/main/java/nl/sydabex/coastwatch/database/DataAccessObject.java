/*
 * Stores and reads the app's SQLite data for beach measurements. This covers item, category and
 * FAQ tables seeded from bundled XML, location data taken from LocationParser only when HelpUtils
 * reports a connection, a single user row, and saved measurements with their item counts and
 * checked categories. Every method goes through the DatabaseHelper obtained from the context. Most
 * reads run a one-value statement or a query and close it before returning, while getLocationList,
 * getList and getMeasurementList hand open cursors to the caller. Measurement totals join
 * itemCount to item and category, so they only count items whose item and category rows were
 * seeded by update.
 */
package nl.sydabex.coastwatch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.sydabex.coastwatch.http.CategoryParser;
import nl.sydabex.coastwatch.http.FaqParser;
import nl.sydabex.coastwatch.http.ItemParser;
import nl.sydabex.coastwatch.http.LocationParser;
import nl.sydabex.coastwatch.model.CategoryModel;
import nl.sydabex.coastwatch.model.FaqModel;
import nl.sydabex.coastwatch.model.ItemModel;
import nl.sydabex.coastwatch.model.LocationModel;
import nl.sydabex.coastwatch.model.LocationSetModel;
import nl.sydabex.coastwatch.model.MeasuredItemModel;
import nl.sydabex.coastwatch.model.MeasurementDetailModel;
import nl.sydabex.coastwatch.model.MeasurementModel;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.HelpUtils;

public class DataAccessObject {

	/**
	 * Helper obtained once in the constructor; every query, insert and delete in this class goes
	 * through it.
	 */
	private DatabaseHelper mDb;
	/**
	 * Kept for the XML parsers, which read bundled assets, and for the connectivity check in
	 * update.
	 */
	private Context mContext;
	
	public DataAccessObject(Context ctx) {
		mDb = DatabaseHelper.getHelper(ctx);
		mContext = ctx;
	}
	
	/**
	 * Returns RESPONSE_OK when the location data was refreshed. Returns RESPONSE_ERROR_CONNECTION
	 * when hasInternet is not RESPONSE_OK or the location parser returned null. Item, category and
	 * faq rows are seeded from the bundled XML only while their table is empty, so existing rows
	 * are never overwritten.
	 */
	public int update() {
		// One ContentValues is reused for every insert below and cleared after each one, so keys
		// from one row never carry into the next.
		ContentValues values = new ContentValues();
		int response = Constant.RESPONSE_OK;
		
		// insert item, if empty
		mDb.beginTransaction();
		// The row-count checks are evaluated after beginTransaction, so seeding and the location
		// refresh all run between the same begin and end calls on the helper.
		if (mDb.getRowCount("item") == 0) {
			ItemParser parser = new ItemParser();
			List<ItemModel>itemList = parser.parse(mContext, "data/item.xml");
			
			for (ItemModel item : itemList) {
				values.put("_id", item.id);
				values.put("itemName", item.name);
				values.put("itemDescription", item.description);
				values.put("itemCategoryId", item.categoryId);
				mDb.insert("item", values);
				values.clear();
			}
		}
		
		// insert category, if empty
		if (mDb.getRowCount("category") == 0) {
			CategoryParser catParser = new CategoryParser();
			List<CategoryModel>catList = catParser.parse(mContext, "data/category.xml");
			
			for (CategoryModel cat : catList) {
				values.put("_id", cat.id);
				values.put("listType", cat.listType);
				values.put("categoryName", cat.name);
				mDb.insert("category", values);
				values.clear();
			}
		}
		
		// insert faq, if empty
		if (mDb.getRowCount("faq") == 0) {
			FaqParser faqParser = new FaqParser();
			List<FaqModel>faqList = faqParser.parse(mContext, "data/faq.xml");
			
			// FAQ rows get no _id here, so their ids come from the table itself. getFaqList
			// returns them in the order the query gives.
			for (FaqModel faq : faqList) {
				values.put("question", faq.question);
				values.put("answer", faq.answer);
				mDb.insert("faq", values);
				values.clear();
			}
		}
		
		// insert location, if connection
		if (HelpUtils.hasInternet(mContext) == Constant.RESPONSE_OK) {
			LocationParser locParser = new LocationParser();
			LocationSetModel locSet = locParser.parse();
			
			if (locSet == null) {
				response = Constant.RESPONSE_ERROR_CONNECTION;
			} else {
				// replace main data
				mDb.delete("global", null, null);
				
				values.put("lastLocationId", locSet.lastLocationId);
				values.put("bioCount", locSet.globalBioCount);
				values.put("trashCount", locSet.globalTrashCount);
				mDb.insert("global", values);
				values.clear();
				
				// refresh location and mybeach
				mDb.delete("location", null, null);
				mDb.delete("myBeach", null, null);
				
				List<LocationModel> locList = locSet.getLocationList();
				for (LocationModel loc : locList) {
					values.put("_id", loc.id);
					values.put("name", loc.name);
					values.put("latStart", loc.latStart);
					values.put("lonStart", loc.lonStart);
					values.put("latEnd", loc.latEnd);
					values.put("lonEnd", loc.lonEnd);
					values.put("bioCount", loc.bioCount);
					values.put("trashCount", loc.trashCount);
					
					// The id returned by this insert, not loc.id, is stored as the myBeach
					// locationId, linking each beach name to the row just written.
					long locationId = mDb.insert("location", values);
					values.clear();
					
					for (String beach : loc.myBeach) {
						values.put("locationId", locationId);
						values.put("name", beach);
						mDb.insert("myBeach", values);
						values.clear();
					}
				}
			}
		} else {
			response = Constant.RESPONSE_ERROR_CONNECTION;
		}
		mDb.endTransaction();
		
		return response;
	}
	
	/**
	 * Always writes _id 0, so repeated saves target the same key and the table is meant to hold
	 * one user. extra lands in the email column, and time is the expiry in milliseconds.
	 */
	public void saveUser(String user, String extra, Long time) {
		ContentValues values = new ContentValues();
		values.put("_id", 0);
		values.put("user", user);
		values.put("email", extra);
		values.put("expiryDate", time);
		
		mDb.replace("user", values);
	}
	
	/**
	 * True as soon as any user row exists; expiry is checked separately by userExpired.
	 */
	public boolean userExists() {
		boolean userExists = mDb.getRowCount("user") != 0;
		
		return userExists;
	}
	
	/**
	 * An expiry of 0 means the user never expires. Otherwise the user is expired once the current
	 * time in milliseconds passes it: with expiry 1000 and a clock of 2000 the result is true, and
	 * with a clock of 500 it is false.
	 */
	public boolean userExpired() {
		String sql = "Select expiryDate FROM user LIMIT 1";
		SQLiteStatement statement = mDb.compileStatement(sql);
		long expiry = statement.simpleQueryForLong();
		statement.close();
		
		return (expiry != 0L && System.currentTimeMillis() > expiry);
	}
	
	/*****************************************************************/
	/** User retrieval 																									 **/
	/*****************************************************************/
	public String getUsername() {
		// simpleQueryForString throws SQLiteDoneException when the table has no row; the catch
		// turns that into a null return.
		String sql = "SELECT user FROM user";
		SQLiteStatement statement = mDb.compileStatement(sql);
		String user = null;

		try {
			user = statement.simpleQueryForString();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return user;
	}

	/**
	 * Same pattern as getUsername but reads the email column that saveUser fills from its extra
	 * argument; null when no user row exists.
	 */
	public String getUserExtra() {
		String sql = "SELECT email FROM user";
		SQLiteStatement statement = mDb.compileStatement(sql);
		String email = null;

		try {
			email = statement.simpleQueryForString();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return email;
	}
	
	public Long getLastMeasurementDate() {
		// Returns the newest saved measurement date as epoch milliseconds, the value
		// saveMeasurement writes from System.currentTimeMillis.
		String sql = "Select MAX(date) FROM measurement";
		SQLiteStatement statement = mDb.compileStatement(sql);
		Long time = null;
		
		try {
			time = statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return time;
	}
	
	/**
	 * Deletes every user row, after which userExists returns false and getUsername and
	 * getUserExtra return null.
	 */
	public void removeUser() {
		mDb.delete("user", null, null);
	}
	
	/*****************************************************************/
	/** Info acquisition 																						 **/
	/*****************************************************************/
	public Integer getMeasurementCount() {
		// Counts every saved measurement, whether sent or not.
		String sql = "SELECT COUNT(_id) FROM measurement";
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer measureCount = 0;

		try {
			measureCount = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return measureCount;
	}

	public Integer getMeasurementUnsentCount() {
		// sent is written as false by saveMeasurement and as true by setMeasurementSent, so this
		// counts measurements not yet marked as sent.
		String sql = "SELECT COUNT(_id) FROM measurement WHERE sent=0";
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer measureCount = 0;

		try {
			measureCount = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return measureCount;
	}

	/*****************************************************************/
	/** Database retrieval 																						 **/
	/*****************************************************************/
	// total of all item counts for a list type
	public Integer getCount(int listType) {
		// Sums counts across all saved measurements, keeping only items whose category has the
		// given listType; listType is appended directly as a number.
		String sql = "SELECT SUM(itemCount.count) FROM itemCount,item,category " + 
								 "WHERE itemCount.itemId=item._id " + 
								 "AND item.itemCategoryId=category._id " + 
								 "AND category.listType="+ listType;
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer count = 0;
		
		try {
			count = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}
		
		statement.close();		
		return count;
	}
	
	/**
	 * Reads the per-location counter delivered with the location data in update, not a sum of
	 * local measurements.
	 */
	public Integer getCount(int listType, int locationId) {
		String column = "";
		
		// Only LIST_BIO and LIST_TRASH pick a column. Any other value leaves column empty.
		switch (listType) {
		case Constant.LIST_BIO:
			column = "bioCount";
			break;
		case Constant.LIST_TRASH:
			column = "trashCount";
			break;
		}
		
		String sql = "SELECT " + column + " FROM location " +
				         "WHERE _id=" + locationId;
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer count = 0;

		try {
			count = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();		
		return count;
	}
	
	/**
	 * Reads the global counters from the single global row written by update.
	 */
	public Integer getGlobalCount(int listType) {
		String column = "";

		switch (listType) {
		case Constant.LIST_BIO:
			column = "bioCount";
			break;
		case Constant.LIST_TRASH:
			column = "trashCount";
			break;
		}

		String sql = "SELECT " + column + " FROM global";
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer count = 0;

		try {
			count = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();		
		return count;		
	}
	
	public int getLocationCount() {
		return (int) mDb.getRowCount("location");
	}
	
	/**
	 * The cursor is returned open, sorted by name, and the caller must close it.
	 */
	public Cursor getLocationList() {
		Cursor cursor = mDb.query("location", new String[] {
										"_id",
										"name"
									},
									null, null, null, null, "name ASC");
		
		return cursor;
	}
	
	public String getLocation(int locationId) {
		// Looks up a location name by id; null when no location row has that id.
		String sql = "SELECT name FROM location WHERE _id="+locationId;
		SQLiteStatement statement = mDb.compileStatement(sql);
		String location = null;

		try {
			location = statement.simpleQueryForString();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return location;
	}
	
	public Integer getLastLocationId() {
		// Returns 0 when the global table is empty, for example before the first successful
		// location refresh.
		String sql = "SELECT lastLocationId FROM global";
		SQLiteStatement statement = mDb.compileStatement(sql);
		Integer locationId = 0;

		try {
			locationId = (int)statement.simpleQueryForLong();
		} catch (SQLiteDoneException sde) {}

		statement.close();
		return locationId;
	}
	
	public LocationModel getLocation(Location locationHere) {
		LocationModel location = new LocationModel();
		// Coordinates are appended into the SQL, so the first query finds a location whose lat/lon
		// box contains the point. The bounds are tested as latStart..latEnd and lonStart..lonEnd,
		// so start values at or below end values match.
		Double myLat = locationHere.getLatitude();
		Double myLon = locationHere.getLongitude();
		
		Cursor c = mDb.rawQuery("SELECT _id,name " +
								"FROM location " +
								"WHERE " + myLat + " BETWEEN latStart AND latEnd " +
								"AND " + myLon + " BETWEEN lonStart AND lonEnd"
								, null);
		
		if (c.moveToFirst()) {
			location.id = c.getInt(c.getColumnIndex("_id"));
			location.name = c.getString(c.getColumnIndex("name"));
		} else {
			c.close();
			// not inside any location: take the one with the nearest start or end point
			Location locationThere = new Location("location");
			// distanceTo returns metres, so only points closer than 500 km can replace the initial
			// position. If every point is farther away, locPosition stays 0 and the first row of
			// the union is used.
			float minDistance = 500000;
			int locPosition = 0;
			
			// Each location appears twice, once with its start and once with its end point, so
			// cursor positions run over 2N rows. For 3 locations a best match at position 4 is the
			// second location's end point.
			c = mDb.rawQuery("SELECT _id,name,latStart AS latitude,lonStart AS longitude " +
					 "FROM location " +
					 "UNION ALL " + 
					 "SELECT _id,name,latEnd AS latitude,lonEnd AS longitude " +
					 "FROM location", null);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				locationThere.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
				locationThere.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
				float dist = locationHere.distanceTo(locationThere);
				
				if (dist < minDistance) {
					minDistance = dist;
					locPosition = c.getPosition();
				}
				c.moveToNext();
			}
			// With no stored locations there is no row, and the id stays 0.
			if (c.moveToPosition(locPosition)) {
				location.id = c.getInt(c.getColumnIndex("_id"));
				location.name = c.getString(c.getColumnIndex("name"));
			}
		}
		c.close();
		
		return location;
	}
	
	/**
	 * Collects the beach names stored for one location in cursor order; the list is empty when
	 * none exist. The whole-table query after it is only dumped and closed and does not affect the
	 * result.
	 */
	public List<String> getMyBeach(int locationId) {
		Cursor cursor = mDb.query("myBeach", new String[] {
				"*"
			},
			"locationId=?",
			new String[] {String.valueOf(locationId)},
			null, null, null);
		DatabaseUtils.dumpCursor(cursor);
		
		List<String> mybeach = new ArrayList<String>();
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mybeach.add(cursor.getString(cursor.getColumnIndex("name")));
			cursor.moveToNext();
		}
		cursor.close();
		
		Cursor cursor2 = mDb.query("myBeach", new String[] {
				"*"
			},
			null,
			null,
			null, null, null);
		DatabaseUtils.dumpCursor(cursor2);
		cursor2.close();
		
		return mybeach;
	}
	
	public Cursor getList(int listType) {
		// The WHERE on category.listType drops items without a matching category, so the LEFT JOIN
		// acts like an inner join here. Rows are grouped by category id for list display, and the
		// caller must close the returned cursor.
		final String sql = "SELECT item.*,category.categoryName " +
											 "FROM item " +
											 "LEFT JOIN category ON item.itemCategoryId=category._id " +
											 "WHERE category.listType=? " +
											 "ORDER BY category._id ASC";
		Cursor cursor = mDb.rawQuery(sql, new String[] {String.valueOf(listType)});
		
		return cursor;
	}
	
	public Cursor getMeasurementList() {
		// Each row carries per-measurement totals from two correlated subqueries, listType 0 as
		// bioCount and 1 as trashCount, newest date first. The caller owns and closes the cursor.
		final String sql = "SELECT measurement._id,measurement.date,measurement.sent," + 
											 "(SELECT SUM(count) FROM itemCount,item,category WHERE measurement._id=itemCount.measurementId AND itemCount.itemId=item._id AND item.itemCategoryId=category._id AND category.listType=0) AS bioCount," + 
											 "(SELECT SUM(count) FROM itemCount,item,category WHERE measurement._id=itemCount.measurementId AND itemCount.itemId=item._id AND item.itemCategoryId=category._id AND category.listType=1) AS trashCount " + 
											 "FROM measurement " +
											 "GROUP BY measurement._id " + 
											 "ORDER BY measurement.date DESC";
		
		Cursor cursor = mDb.rawQuery(sql, null);
		
		return cursor;
	}
	
	public HashMap<Integer,String> getCategoryList() {
		// Maps every category id to its name. Ids are unique keys in a HashMap, so iteration order
		// is not the id order.
		HashMap<Integer, String> categoryList = new HashMap<Integer, String>();
		Cursor cursor = mDb.query("category", new String[] {
				"_id",
				"categoryName"
			},
			null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoryList.put(cursor.getInt(
					cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("categoryName")));
			cursor.moveToNext();
		}
		cursor.close();
		
		return categoryList;
	}
	
	/**
	 * Builds a comma-separated id list from the map keys, for example keys 3 and 7 give "3,7". It
	 * returns each distinct category of those items mapped to true, so items sharing a category
	 * yield one entry.
	 */
	public HashMap<Integer, Boolean> getMeasuredCategoryList(HashMap<Integer, Integer> measuredItems) {
		HashMap<Integer, Boolean> catList = new HashMap<Integer, Boolean>();
		
		// create list of item IDs
		StringBuilder sItems = new StringBuilder();
		
		for (Map.Entry<Integer,Integer> item : measuredItems.entrySet()) {
			sItems.append(String.valueOf(item.getKey()) + ",");
		}
		
		// Drops the trailing comma added after the last id.
		if (sItems.length() > 0)
			sItems.deleteCharAt(sItems.length()-1);
		
		Cursor cursor = mDb.rawQuery("SELECT _id, itemCategoryId FROM item WHERE _id IN (" + sItems.toString() + ")", null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			catList.put(cursor.getInt(cursor.getColumnIndex("itemCategoryId")), true);
			cursor.moveToNext();
		}
		cursor.close();
		
		return catList;
	}
	
	/**
	 * When no item has that id, an ItemModel with its default field values is returned instead of
	 * null.
	 */
	public ItemModel getItem(int itemId) {
		Cursor cursor = mDb.query(
			"item", new String[] {
					"*"
				},
				"_id=?",
				new String[] {
					String.valueOf(itemId)
				},
			null, null, null);
		
		ItemModel item = new ItemModel();
		if (cursor.moveToFirst()) {
			item.id = cursor.getInt(cursor.getColumnIndex("_id"));
			item.name  = cursor.getString(cursor.getColumnIndex("itemName"));
			item.description  = cursor.getString(cursor.getColumnIndex("itemDescription"));
			item.categoryId = cursor.getInt(cursor.getColumnIndex("itemCategoryId"));
		}
		cursor.close();
		
		return item;
	}
	
	/**
	 * Returns all FAQ rows in cursor order as new FaqModel objects, or an empty list when the
	 * table is empty.
	 */
	public List<FaqModel> getFaqList() {
		List<FaqModel> faqs = new ArrayList<FaqModel>();
		
		Cursor cursor = mDb.query(
			"faq",
			new String[] {
					"*"
				},
				null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FaqModel faq = new FaqModel();
			faq.question = cursor.getString(cursor.getColumnIndex("question"));
			faq.answer = cursor.getString(cursor.getColumnIndex("answer"));
			faqs.add(faq);
			cursor.moveToNext();
		}
		cursor.close();
		
		return faqs;		
	}
	
	/*****************************************************************/
	/** Database management																					 **/
	/*****************************************************************/
	public void setMeasurementSent(int measurementId) {
		// The sent flag is stored via ContentValues as true, which getMeasurementUnsentCount's
		// sent=0 filter excludes and getMeasurementNew reads back with a greater-than-zero check.
		// The queries before and after the update only dump the row to the log.
		Cursor cursor = mDb.query(
				"measurement",
				new String[] {
						"*"
				},
				"_id=?",
				new String[] {String.valueOf(measurementId)},
				null, null, null);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
		
		ContentValues cv = new ContentValues();
		cv.put("_id", measurementId);
		cv.put("sent", true);
		mDb.update("measurement", cv, "_id=?",
				new String[] {String.valueOf(measurementId)});
		
		cursor = mDb.query(
				"measurement",
				new String[] {
						"*"
				},
				"_id=?",
				new String[] {String.valueOf(measurementId)},
				null, null, null);
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
	}
	
	/**
	 * Writes one measurement row plus its itemCount and measuredCategory rows between the helper's
	 * begin and end calls, returning the new row id that the other measurement methods take as
	 * input.
	 */
	public int saveMeasurement(MeasurementModel measurementData) {
		mDb.beginTransaction();
		
		/*
		 * Save main measurement record
		 */
		ContentValues values = new ContentValues();
		// The user name and email are copied into the measurement row at save time, so later user
		// changes do not alter saved measurements.
		values.put("user", getUsername());
		values.put("email", getUserExtra());
		values.put("location", measurementData.locationId);
		values.put("sent", false);
		values.put("date", System.currentTimeMillis());
		values.put("time", measurementData.time);
		values.put("anonymous", measurementData.anonymous);
		values.put("groupSize", measurementData.groupSize);
		
		// insert returns the new row id as a long; it is narrowed to int because every reader here
		// takes an int measurement id.
		int measurementId = (int)mDb.insert("measurement", values);
		values.clear();
		
		/*
		 * Save measured item detail
		 */
		// Save measured items
		HashMap<Integer, Integer> measuredItems = measurementData.getMeasuredItemList();
		
		for (Map.Entry<Integer, Integer> item : measuredItems.entrySet()) {
			values.put("measurementId", measurementId);
			values.put("itemId", item.getKey());
			values.put("count", item.getValue());
			mDb.insert("itemCount", values);
			values.clear();
		}
		
		// Save checklist check boxes
		HashMap<Integer, Boolean> measuredCategories = measurementData.getMeasuredCategoryList();
		
		// Only categories whose flag is true get a measuredCategory row, so an unchecked category
		// is stored as absent rather than as false.
		for (Map.Entry<Integer, Boolean> item : measuredCategories.entrySet()) {
			if (item.getValue()) {
				values.put("measurementId", measurementId);
				values.put("categoryId", item.getKey());
				mDb.insert("measuredCategory", values);
				values.clear();
			}
		}
		
		mDb.endTransaction();
		return measurementId;
	}
	
	public MeasurementModel getMeasurementNew(int measurementId) {
		// Rebuilds a MeasurementModel from saved rows, splitting checked categories and item
		// counts per list type. The loop index doubles as the listType value passed to each query.
		MeasurementModel measurementData = new MeasurementModel();
		
		// measurement data
		Cursor cursor = mDb.query("measurement", new String[] {
				"*"
			},
			"_id=?",
			new String[] {String.valueOf(measurementId)},
			null, null, null);
		
			if (cursor.moveToFirst()) {
				measurementData.id = cursor.getInt(cursor.getColumnIndex("_id"));
				measurementData.name = cursor.getString(cursor.getColumnIndex("user"));
				measurementData.email = cursor.getString(cursor.getColumnIndex("email"));
				measurementData.date  = cursor.getLong(cursor.getColumnIndex("date"));
				measurementData.time = cursor.getLong(cursor.getColumnIndex("time"));
				measurementData.locationId  = cursor.getInt(cursor.getColumnIndex("location"));
				measurementData.groupSize = cursor.getInt(cursor.getColumnIndex("groupSize"));
				// Booleans are stored as integers, so any value above 0 reads as true.
				measurementData.anonymous = cursor.getInt(cursor.getColumnIndex("anonymous")) > 0;
				measurementData.sent  = cursor.getInt(cursor.getColumnIndex("sent")) > 0;
			}
		DatabaseUtils.dumpCursor(cursor);
		cursor.close();
		
		// measured checklists 0 = bio, 1 = trash
		for (int i=0; i<Constant.LIST_TYPE.length; i++) {
			cursor = mDb.rawQuery("SELECT measuredCategory.categoryId FROM measuredCategory,category " +
					"WHERE measuredCategory.categoryId=category._id " +
					"AND measuredCategory.measurementId=? AND category.listType=?", 
					new String[] {String.valueOf(measurementId), String.valueOf(i)});
	
			HashMap<Integer,Boolean> categoriesMeasured = new HashMap<Integer,Boolean>();
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categoriesMeasured.put(cursor.getInt(cursor.getColumnIndex("categoryId")), true);
				cursor.moveToNext();
			}
			// Each list type gets its own map, possibly empty, added under index i.
			measurementData.addMeasuredCategoryList(categoriesMeasured, i);
			DatabaseUtils.dumpCursor(cursor);
			cursor.close();
		}
		
		// measured totals
		for (int i=0; i<Constant.LIST_TYPE.length; i++) {
			cursor = mDb.rawQuery("SELECT itemCount.itemId,itemCount.count " +
					"FROM itemCount,item,category " +
					"WHERE itemCount.measurementId=? " +
					"AND itemCount.itemId=item._id " +
					"AND item.itemCategoryId=category._id " +
					"AND category.listType=?", 
					new String[] {String.valueOf(measurementId), String.valueOf(i)});
	
			HashMap<Integer,Integer> itemsMeasured = new HashMap<Integer,Integer>();
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				itemsMeasured.put(cursor.getInt(cursor.getColumnIndex("itemId")),
								  cursor.getInt(cursor.getColumnIndex("count")));
				cursor.moveToNext();
			}
			
			measurementData.addMeasuredItemList(itemsMeasured, i);
			DatabaseUtils.dumpCursor(cursor);
			cursor.close();
		}
		return measurementData;
	}

	/**
	 * Builds the detail view: location name, time and sent flag from the measurement row, bio and
	 * trash totals, and per-item and per-category breakdowns.
	 */
	public MeasurementDetailModel getMeasurement(int measurementId) {
		MeasurementDetailModel measurementData = new MeasurementDetailModel();
		
		// measurement data
		Cursor cursor = mDb.query("measurement", new String[] {
				"*"
			},
			"_id=?",
			new String[] {String.valueOf(measurementId)},
			null, null, null);
		
			if (cursor.moveToFirst()) {
				// Resolves the stored location id to its name through getLocation(int), so a
				// location deleted by a later refresh yields null.
				measurementData.location = getLocation(cursor.getInt(cursor.getColumnIndex("location")));
				measurementData.time = cursor.getLong(cursor.getColumnIndex("time"));
				measurementData.sent = cursor.getInt(cursor.getColumnIndex("sent")) > 0;
			}
		cursor.close();
		
		// listType 0 sums bio items and listType 1 sums trash items, matching the split used by
		// getMeasurementList.
		String sql = "SELECT SUM(count) FROM itemCount,item,category "+
				         "WHERE itemCount.measurementId="+measurementId+" "+
				         "AND itemCount.itemId=item._id " +
				         "AND item.itemCategoryId=category._id "+
				         "AND category.listType=0";
		SQLiteStatement statement = mDb.compileStatement(sql);
		measurementData.bioCount = (int)statement.simpleQueryForLong();
		statement.close();
		
		sql = "SELECT SUM(count) FROM itemCount,item,category "+
		         "WHERE itemCount.measurementId="+measurementId+" "+
		         "AND itemCount.itemId=item._id " +
		         "AND item.itemCategoryId=category._id "+
		         "AND category.listType=1";
		statement = mDb.compileStatement(sql);
		measurementData.trashCount = (int)statement.simpleQueryForLong();
		statement.close();
		
		// Lists every item of each checked category. Items without an itemCount row of this
		// measurement get a count of 0.
		cursor = mDb.rawQuery("SELECT item.itemName,item.itemCategoryId," +
						         "IFNULL(itemCount.count,0) AS count " +
						         "FROM item,measuredCategory " +
						         "LEFT JOIN itemCount ON item._id=itemCount.itemId " +
						         "AND itemCount.measurementId=? " +
						         "WHERE item.itemCategoryId=measuredCategory.categoryId " +
							     "AND measuredCategory.measurementId=? " +
							     "ORDER BY item.itemCategoryId ASC",
							     new String[] {String.valueOf(measurementId), 
							    						  String.valueOf(measurementId)});
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			MeasuredItemModel measuredItem = new MeasuredItemModel();
			measuredItem.name = cursor.getString(cursor.getColumnIndex("itemName"));
			measuredItem.categoryId = cursor.getInt(cursor.getColumnIndex("itemCategoryId"));
			measuredItem.count = cursor.getInt(cursor.getColumnIndex("count"));
			
			measurementData.addMeasuredItem(measuredItem);
			cursor.moveToNext();
		}
		cursor.close();
		
		// For each checked category this sums this measurement's counts of items in that category.
		// Categories with no counted items still appear because of the LEFT JOINs.
		cursor = mDb.rawQuery("SELECT measuredCategory.categoryId,category.categoryName, SUM(itemCount.count) AS count " + 
											"FROM measuredCategory,item " +
											"LEFT JOIN category ON measuredCategory.categoryId=category._id " +
											"LEFT JOIN itemCount ON category._id=item.itemCategoryId AND item._id=itemCount.itemId AND itemCount.measurementId=? " +
											"WHERE measuredCategory.measurementId=? " +
											"GROUP BY category._id",
											new String[] {String.valueOf(measurementId), 
																	 String.valueOf(measurementId)});
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CategoryModel category = new CategoryModel();
			category.id = cursor.getInt(cursor.getColumnIndex("categoryId"));
			category.name = cursor.getString(cursor.getColumnIndex("categoryName"));
			category.count = cursor.getInt(cursor.getColumnIndex("count"));
			measurementData.addMeasuredCategory(category);		
			
			cursor.moveToNext();
		}
		
		cursor.close();
		return measurementData;
	}
}
