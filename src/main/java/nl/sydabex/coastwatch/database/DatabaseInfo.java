/*
 * Holds the string constants that name each SQLite table and its columns, so the CREATE statements
 * in DatabaseHelper and every query or ContentValues key use the same text.
 */
package nl.sydabex.coastwatch.database;

public class DatabaseInfo {
    /**
     * Table names used by CREATE, DROP and the wrapper calls; renaming one without raising
     * dbVersion leaves existing installs with only the old table, since onCreate does not run
     * again.
     */
    public class Table {
	public static final String USER = "user";
	public static final String GLOBAL = "global";
	public static final String LOCATION = "location";
	public static final String MYBEACH = "myBeach";
	public static final String ITEM = "item";
	public static final String ITEM_COUNT = "itemCount";
	public static final String CATEGORY = "category";
	public static final String MEASURED_CATEGORY = "measuredCategory";
	public static final String MEASUREMENT = "measurement";
	public static final String FAQ = "faq";
    }

    /**
     * Columns of the user table; NAME's text is "user", the same string as the table name and as
     * MeasurementColumn.USER.
     */
    public class UserColumn {
	/**
	 * Every table with an id uses _id, the column name Android's CursorAdapter requires of a
	 * cursor it displays.
	 */
	public static final String ID = "_id";
	public static final String NAME = "user";
	public static final String EMAIL = "email";
	public static final String EXPIRY_DATE = "expiryDate";
    }
    
    /**
     * The global table has no _id column; LAST_LOCATION_ID is its primary key. Its count column
     * names match LocationColumn's, so a join of the two needs table prefixes.
     */
    public class GlobalColumn {
	public static final String LAST_LOCATION_ID = "lastLocationId";
	public static final String TRASH_COUNT = "trashCount";
	public static final String BIO_COUNT = "bioCount";
    }

    public class LocationColumn {
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String LAT_START = "latStart";
	public static final String LON_START = "lonStart";
	public static final String LAT_END = "latEnd";
	public static final String LON_END = "lonEnd";
	public static final String BIO_COUNT = "bioCount";
	public static final String TRASH_COUNT = "trashCount";
    }

    public class MyBeachColumn {
	public static final String ID = "_id";
	public static final String LOCATION_ID = "locationId";
	public static final String NAME = "name";
    }

    /**
     * Item column names carry an item prefix, so they stay distinct from the plain name columns of
     * other tables.
     */
    public class ItemColumn {
	public static final String ID = "_id";
	public static final String CATEGORY_ID = "itemCategoryId";
	public static final String NAME = "itemName";
	public static final String DESCRIPTION = "itemDescription";
    }
    
    /**
     * Each row ties a measurementId to an itemId with the count recorded for it.
     */
    public class ItemCountColumn {
	public static final String ID = "_id";
	public static final String MEASUREMENT_ID = "measurementId";
	public static final String ITEM_ID = "itemId";
	public static final String COUNT = "count";
    }

    public class CategoryColumn {
	public static final String ID = "_id";
	public static final String LIST_TYPE = "listType";
	public static final String NAME = "categoryName";
    }

    public class MeasuredCategoryColumn {
	public static final String ID = "_id";
	public static final String MEASUREMENT_ID = "measurementId";
	public static final String CATEGORY_ID = "categoryId";
    }

    /**
     * LOCATION_ID's text is "location", the same string as Table.LOCATION.
     */
    public class MeasurementColumn {
	public static final String ID = "_id";
	public static final String USER = "user";
	public static final String EMAIL = "email";
	public static final String TIME = "time";
	public static final String DATE = "date";
	public static final String SENT = "sent";
	public static final String LOCATION_ID = "location";
	public static final String ANONYMOUS = "anonymous";
	public static final String GROUP_SIZE = "groupSize";
	public static final String TRASH_COUNT = "trashCount";
	public static final String BIO_COUNT = "bioCount";
    }

    public class FaqColumn {
	public static final String ID = "_id";
	public static final String QUESTION = "question";
	public static final String ANSWER = "answer";
    }
}
