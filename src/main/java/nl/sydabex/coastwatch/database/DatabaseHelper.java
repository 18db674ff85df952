/*
 * Owns the app's single SQLite connection to coastwatch.db: getHelper builds one helper, opens it
 * writable and keeps that handle in a static field that every wrapper method uses. onCreate builds
 * ten tables whose names and columns come from DatabaseInfo constants, and onUpgrade discards
 * everything and builds them again. Callers reach the database through getHelper and then the thin
 * wrappers, which pass straight to SQLiteDatabase. beginTransaction and endTransaction must be
 * called in pairs, and endTransaction always commits.
 */
package nl.sydabex.coastwatch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import nl.sydabex.coastwatch.database.DatabaseInfo.CategoryColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.FaqColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.GlobalColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.ItemColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.ItemCountColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.LocationColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.MeasuredCategoryColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.MeasurementColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.MyBeachColumn;
import nl.sydabex.coastwatch.database.DatabaseInfo.Table;
import nl.sydabex.coastwatch.database.DatabaseInfo.UserColumn;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set once by getHelper and then returned on each later call; the Context passed on later
     * calls is ignored.
     */
    private static DatabaseHelper mInstance;
    private static final String dbName = "coastwatch.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * wipes all stored data.
     */
    private static final int dbVersion = 2;
    /**
     * The one writable handle shared by every instance method; it stays null until getHelper has
     * run, so getHelper must be called before any wrapper is used.
     */
    private static SQLiteDatabase mSqlDb;

    public DatabaseHelper(Context ctx) {
	super(ctx, dbName, null, dbVersion);
    }

    /**
     * Synchronized on the class so two threads calling at once cannot each build a helper.
     */
    public synchronized static DatabaseHelper getHelper(Context ctx) {
	if (mInstance == null) {
	    mInstance = new DatabaseHelper(ctx);
	    mSqlDb = mInstance.getWritableDatabase();
	    // enable foreign keys
	    mSqlDb.execSQL("PRAGMA foreign_keys=ON;");
	}
	return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// Each statement joins DatabaseInfo constants into SQL; the first yields CREATE TABLE user(_id
	// INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,email TEXT,expiryDate TEXT);
	db.execSQL("CREATE TABLE " + Table.USER + "(" + UserColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT," + UserColumn.NAME
		+ " TEXT," + UserColumn.EMAIL + " TEXT,"
		+ UserColumn.EXPIRY_DATE + " TEXT);");
	db.execSQL("CREATE TABLE " + Table.GLOBAL + "("
		+ GlobalColumn.LAST_LOCATION_ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
		+ GlobalColumn.TRASH_COUNT + " INTEGER,"
		+ GlobalColumn.BIO_COUNT + " INTEGER);");
	db.execSQL("CREATE TABLE " + Table.LOCATION + "(" + LocationColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT," + LocationColumn.NAME
		+ " TEXT," + LocationColumn.LAT_START + " REAL,"
		+ LocationColumn.LON_START + " REAL," + LocationColumn.LAT_END
		+ " REAL," + LocationColumn.LON_END + " REAL,"
		+ LocationColumn.BIO_COUNT + " INTEGER,"
		+ LocationColumn.TRASH_COUNT + " INTEGER);");
	db.execSQL("CREATE TABLE " + Table.MYBEACH + "(" + MyBeachColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ MyBeachColumn.LOCATION_ID + " INTEGER,"
		+ MyBeachColumn.NAME + " TEXT);");
	db.execSQL("CREATE TABLE " + Table.ITEM + "(" + ItemColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ ItemColumn.CATEGORY_ID + " INTEGER,"
		+ ItemColumn.NAME + " TEXT," + ItemColumn.DESCRIPTION + " TEXT);");
	db.execSQL("CREATE TABLE " + Table.ITEM_COUNT + "(" + ItemCountColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ ItemCountColumn.MEASUREMENT_ID + " INTEGER,"
		+ ItemCountColumn.ITEM_ID + " INTEGER,"
		+ ItemCountColumn.COUNT + " INTEGER);");
	db.execSQL("CREATE TABLE " + Table.CATEGORY + "(" + CategoryColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ CategoryColumn.LIST_TYPE + " INTEGER,"
		+ CategoryColumn.NAME + " TEXT);");
	db.execSQL("CREATE TABLE " + Table.MEASURED_CATEGORY
		+ "(" + MeasuredCategoryColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ MeasuredCategoryColumn.MEASUREMENT_ID + " INTEGER,"
		+ MeasuredCategoryColumn.CATEGORY_ID + " INTEGER);");
	// SQLite has no separate boolean type, so the SENT and ANONYMOUS columns declared BOOLEAN get
	// numeric affinity and hold integers such as 0 and 1.
	db.execSQL("CREATE TABLE " + Table.MEASUREMENT+ "(" + MeasurementColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ MeasurementColumn.USER + " TEXT,"
		+ MeasurementColumn.EMAIL + " TEXT,"
		+ MeasurementColumn.TIME + " INTEGER,"
		+ MeasurementColumn.DATE + " INTEGER,"
		+ MeasurementColumn.SENT + " BOOLEAN,"
		+ MeasurementColumn.LOCATION_ID + " INTEGER,"
		+ MeasurementColumn.ANONYMOUS + " BOOLEAN,"
		+ MeasurementColumn.GROUP_SIZE + " INTEGER);");
	db.execSQL("CREATE TABLE " + Table.FAQ + "(" + FaqColumn.ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ FaqColumn.QUESTION + " TEXT,"
		+ FaqColumn.ANSWER + " TEXT);");
    }

    /**
     * Keeps no data: whatever oldVersion is, it drops the old and the current tables and then
     * rebuilds through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
		int newVersion) {
	// None of these names is in DatabaseInfo, so onCreate never makes them; IF EXISTS lets each
	// drop pass silently when the table is absent.
	db.execSQL("DROP TABLE IF EXISTS account");
	db.execSQL("DROP TABLE IF EXISTS meting");
	db.execSQL("DROP TABLE IF EXISTS aantalAfval");
	db.execSQL("DROP TABLE IF EXISTS aantalDieren");
	db.execSQL("DROP TABLE IF EXISTS afval");
	db.execSQL("DROP TABLE IF EXISTS categorieAfval");
	db.execSQL("DROP TABLE IF EXISTS categorieDieren");
	db.execSQL("DROP TABLE IF EXISTS dieren");
	db.execSQL("DROP TABLE IF EXISTS gemetenCategorieAfval");
	db.execSQL("DROP TABLE IF EXISTS gemetenCategorieDieren ");
	db.execSQL("DROP TABLE IF EXISTS tempAantalAfval");
	db.execSQL("DROP TABLE IF EXISTS tempAantalDieren");
	// onCreate issues plain CREATE TABLE, so the current tables go as well.
	for (String table : new String[] {Table.USER, Table.GLOBAL, Table.LOCATION, Table.MYBEACH,
		Table.ITEM, Table.ITEM_COUNT, Table.CATEGORY, Table.MEASURED_CATEGORY,
		Table.MEASUREMENT, Table.FAQ}) {
	    db.execSQL("DROP TABLE IF EXISTS " + table);
	}
	// SQLiteOpenHelper runs onUpgrade inside one transaction, so a failing CREATE here also undoes
	// the drops above.
	onCreate(db);
    }

    /**
     * Starts an exclusive transaction on the shared handle; it must be closed by endTransaction on
     * the same thread.
     */
    public void beginTransaction() {
	mSqlDb.beginTransaction();

    }

    /**
     * Marks the transaction successful before ending it, so each call commits everything run since
     * beginTransaction; this helper offers no way to roll back.
     */
    public void endTransaction() {
	mSqlDb.setTransactionSuccessful();
	mSqlDb.endTransaction();
    }

    /**
     * Returns the new row id, or -1 when the insert fails, because SQLiteDatabase.insert reports
     * errors that way instead of throwing.
     */
    public long insert(String table, ContentValues values) {
	return mSqlDb.insert(table, null, values);
    }

    public int update(String table, ContentValues values,
		String whereClause, String[] whereArgs) {
	return mSqlDb.update(table, values, whereClause, whereArgs);
    }

    /**
     * REPLACE deletes any row that clashes on a unique key such as _id and then inserts the new
     * one; returns the row id or -1.
     */
    public long replace(String table, ContentValues values) {
	return mSqlDb.replace(table, null, values);
    }

    /**
     * A null whereClause deletes every row of the table; the result is the number of rows removed.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
	return mSqlDb.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection,
		String[] selectionArgs, String groupBy, String having, String orderBy) {
	return mSqlDb.query(table, columns, selection, selectionArgs, groupBy, having,
		    orderBy);
    }

    /**
     * selectionArgs bind to the ? placeholders in sql in order.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
	return mSqlDb.rawQuery(sql, selectionArgs);
    }

    public void execSql(String sql) {
	mSqlDb.execSQL(sql);
    }

    public SQLiteStatement compileStatement(String query) {
	return mSqlDb.compileStatement(query);
    }

    /**
     * Counts rows with a single SELECT COUNT(*) through DatabaseUtils instead of reading them.
     */
    public long getRowCount(String table) {
        return DatabaseUtils.queryNumEntries(mSqlDb, table);
    }
}
