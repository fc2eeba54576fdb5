/*
 * Stores device event messages in a local SQLite table, DevMessageTable, keyed by the identify
 * column, and answers per-device queries for lists, counts, the latest entry and pages around a
 * given time. Callers reach it through getInstance, which builds one helper on DevMessage.db at
 * schema version 1 on first use and returns that same helper afterwards. Each method opens the
 * database through getWritableDatabase and turns rows into zalnelio_DevMessageModel objects
 * through initWithCursor. Inserted rows start with readflag and delflag at 0; most reads skip rows
 * whose delflag is not 0, and readMessages and newMsgCountForDevid work together through readflag.
 */
package com.zalnelio.mykj.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LuDevMessageSQLite extends SQLiteOpenHelper {

	public String TAG = getClass().getName();
	public String sqliteDBName = null;

	public int mVersion = 0;//数据库版本号0
	private Context mContext = null;

	private static LuDevMessageSQLite g_localFileDB;
	/**
	 * The first context passed is kept for the helper's whole life; later calls ignore ctx and
	 * return the existing instance.
	 */
	public static  LuDevMessageSQLite getInstance(Context ctx){

		if(g_localFileDB == null){
			g_localFileDB = new LuDevMessageSQLite(ctx, "DevMessage.db", null, 1);
		}
		return g_localFileDB;
	}

	/**
	 * A null or empty name leaves sqliteDBName null; the context is kept so query results can
	 * build models with it.
	 */
	public LuDevMessageSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		if (name != null && !name.equals("")) {
			sqliteDBName = name;
		}
		mVersion = version;
		mContext = context;
		initDatabase();
	}

	public LuDevMessageSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		if (name != null && !name.equals("")) {
			sqliteDBName = name;
		}
		mVersion = version;
		mContext = context;
		initDatabase();
	}

	/**
	 * Shortens TAG to the simple class name, e.g. "com.zalnelio.mykj.Tools.LuDevMessageSQLite"
	 * becomes "LuDevMessageSQLite".
	 */
	public void initDatabase() {
		String classname = this.getClass().getName();
		if ((classname.lastIndexOf(".")) > 0) {
			TAG = classname.substring(classname.lastIndexOf(".") + 1);
		}
	}

	/**
	 * Only the listed model fields are written; the alarmpath column is never filled here, and
	 * readflag and delflag start at 0 so the row counts as unread and visible.
	 */
	public void insertModel(zalnelio_DevMessageModel devMessageModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("identify", devMessageModel.identify);
		values.put("datetime", devMessageModel.datetimeStr);
		values.put("devid", devMessageModel.devid);
		values.put("channel", devMessageModel.channel);
		values.put("maineventtype", devMessageModel.mainEventtype);
		values.put("eventtype", devMessageModel.eventtype);

		values.put("resourcetype", devMessageModel.resourcetype);
		values.put("resourceid", devMessageModel.resourceid);
		values.put("spsfilename", devMessageModel.spsFilename);
		values.put("locargs", devMessageModel.locargs);

		values.put("readflag", 0);
		values.put("delflag", 0);

		db.insert("DevMessageTable", null, values);
	}

	/**
	 * Matches on identify alone, so it removes the row for that key whatever its devid.
	 */
	public void deleteMessage(String identify) {
		SQLiteDatabase db = this.getWritableDatabase();

		String tSql ="identify=?";
		String[] argArray={identify};
		db.delete("DevMessageTable",tSql,argArray);
	}

	public void deleteMessages(List<zalnelio_DevMessageModel> devMessageModelList) {
		SQLiteDatabase db = this.getWritableDatabase();

		String tSql ="identify=? and devid=?";
		// Running all deletes in one transaction commits them together; each delete must match
		// both identify and devid.
		db.beginTransaction();
		for (int i=0;i<devMessageModelList.size();i++) {
			zalnelio_DevMessageModel devMessageModel = devMessageModelList.get(i);
			LuLog.d(TAG,"will delete identify "+devMessageModel.identify);
			String[] argArray={devMessageModel.identify,devMessageModel.devid};
			db.delete("DevMessageTable",tSql,argArray);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void deleteAllForDevid(String devid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("DevMessageTable","devid=?", new String[]{devid});
	}

	/**
	 * Marks each listed message as read, which removes it from the newMsgCountForDevid count.
	 */
	public void readMessages(List<zalnelio_DevMessageModel> devMessageModelList) {
		SQLiteDatabase db = this.getWritableDatabase();

		String tSql ="identify=? and devid=?";
		db.beginTransaction();
		for (int i=0;i<devMessageModelList.size();i++) {
			zalnelio_DevMessageModel devMessageModel = devMessageModelList.get(i);
			String[] argArray={devMessageModel.identify,devMessageModel.devid};
			ContentValues values = new ContentValues();
			values.put("readflag", "1");
			db.update("DevMessageTable", values, tSql, argArray);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public zalnelio_DevMessageModel latestMessageFroDevid(String devid){
		SQLiteDatabase db = this.getWritableDatabase();
		List<zalnelio_DevMessageModel> devMessageModelList = new ArrayList<>();
		// The limit is appended to the orderBy text, giving "datetime desc limit 1", so at most
		// one row, the greatest datetime string, comes back; with no rows the method returns null.
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and delflag=0", new String[]{devid}, null, null, "datetime desc limit 1");
		while (cursor.moveToNext()) {
			zalnelio_DevMessageModel devMessageModel = new zalnelio_DevMessageModel(mContext);
			devMessageModel.initWithCursor(cursor);
			cursor.close();
            return devMessageModel;
		}
		cursor.close();
		return null;
	}

	/**
	 * Returns every visible message for the device, newest first, despite the name suggesting only
	 * new ones.
	 */
	public List<zalnelio_DevMessageModel> queryNewMessageIdentifyForDevid(String devid) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<zalnelio_DevMessageModel> devMessageModelList = new ArrayList<>();
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and delflag=0", new String[]{devid}, null, null, "datetime desc");
		while (cursor.moveToNext()) {
			zalnelio_DevMessageModel devMessageModel = new zalnelio_DevMessageModel(mContext);
			devMessageModel.initWithCursor(cursor);
			devMessageModelList.add(devMessageModel);
		}
		cursor.close();
		return devMessageModelList;
	}

	/**
	 * 根据给定时间 正向 || 逆向加载数据
	 * @param devid
	 * @param strDateTime 时间字符串
	 * @param limitNumber	加载条数
	 * @param direction		正向加载(1 <)  逆向加载(0 >)
	 * @return
	 */
	public List<zalnelio_DevMessageModel> queryMessageFromTime(String devid, String strDateTime, int limitNumber,int direction) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<zalnelio_DevMessageModel> devMessageModelList = new ArrayList<>();
		String sql;
		// Direction 1 selects rows with datetime before strDateTime, any other value rows after
		// it; datetime is TEXT, so both the comparison and the sort are string comparisons.
		if(direction==1){
			sql ="devid=? and delflag=0 and %s";
			sql = String.format(Locale.ENGLISH,sql,"datetime < ?");
		}else{
			sql ="devid=? and delflag=0 and %s";
			sql = String.format(Locale.ENGLISH,sql,"datetime > ?");
		}
		// Both directions sort descending before the limit, so with direction 0 and limitNumber 20
		// the result is the 20 greatest datetimes after strDateTime, not the 20 nearest to it.
		Cursor cursor = db.query("DevMessageTable", null,sql, new String[]{devid,strDateTime}, null, null, "datetime desc limit "+limitNumber);
		while (cursor.moveToNext()) {
			zalnelio_DevMessageModel devMessageModel = new zalnelio_DevMessageModel(mContext);
			devMessageModel.initWithCursor(cursor);
			devMessageModelList.add(devMessageModel);
		}
		cursor.close();
		return devMessageModelList;
	}

	public int msgCountForDevid(String devid) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and delflag=0", new String[]{devid}, null, null, null);
		// The count comes from the size of a full-row cursor rather than a COUNT query.
		int nMsgCount = cursor.getCount();
		cursor.close();
		return nMsgCount;
	}

	public int newMsgCountForDevid(String devid) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and delflag=0 and readflag = 0", new String[]{devid}, null, null, null);
		int nMsgCount = cursor.getCount();
		cursor.close();
		return nMsgCount;
	}

	/**
	 * 获取指定设备消息
	 * @param devid
	 * @return
	 */
	public List<zalnelio_DevMessageModel> queryMessageForDevid(String devid,int limit) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<zalnelio_DevMessageModel> devMessageModelList = new ArrayList<>();
		String sortOrder = "datetime desc";
		// A limit of 0 or less leaves the query unbounded; a limit of 10 yields "datetime desc
		// limit 10".
		if(limit>0){
			sortOrder = "datetime desc limit "+limit;
		}
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and delflag=0", new String[]{devid}, null, null, sortOrder);
		while (cursor.moveToNext()) {
			zalnelio_DevMessageModel devMessageModel = new zalnelio_DevMessageModel(mContext);
			devMessageModel.initWithCursor(cursor);
			devMessageModelList.add(devMessageModel);
		}
		cursor.close();

		return devMessageModelList;
	}

	public zalnelio_DevMessageModel queryMessageForDevid(String devid,String strDateTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Unlike the other reads this does not filter on delflag, and it returns only the first
		// matching row or null.
		Cursor cursor = db.query("DevMessageTable", null,"devid=? and datetime=?", new String[]{devid,strDateTime}, null, null, "datetime desc");
		while (cursor.moveToNext()) {
			zalnelio_DevMessageModel devMessageModel = new zalnelio_DevMessageModel(mContext);
			devMessageModel.initWithCursor(cursor);
			cursor.close();

			return devMessageModel;
		}
		cursor.close();

		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps this harmless when onUpgrade calls it again after dropping the
		// table.
		String sql = "CREATE TABLE IF NOT EXISTS DevMessageTable ("
				+ "identify TEXT PRIMARY KEY,"
				+ "datetime TEXT,"
				+ "devid TEXT,"
				+ "alarmpath TEXT,"
				+ "spsfilename TEXT,"
				+ "locargs TEXT,"
				+ "channel INTEGER,"
				+ "maineventtype INTEGER,"
				+ "eventtype INTEGER,"
				+ "resourcetype INTEGER,"
				+ "resourceid INTEGER,"
				+ "readflag INTEGER,"
				+ "delflag INTEGER"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//数据库升级
		db.execSQL("DROP TABLE IF EXISTS DevMessageTable");
		// An upgrade drops the table before recreating it, so every stored message is lost on a
		// version change.
		onCreate(db);
	}

}
