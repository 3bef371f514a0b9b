/*
 * Wraps the SQLite file PopManage.db, which holds four tables, and offers generic insert, update,
 * delete and query helpers that take table and column names from the caller. open() must run
 * before any other method, since it builds the helper and the mDb and rDb handles those methods
 * use; close() closes the helper. Conditions are built as "column=?" with the values bound
 * separately, while table names, column names and raw SQL are concatenated as given. The insert,
 * update and delete helpers print exceptions and return -1; the query helpers hand back cursors
 * that the caller must close.
 */
package cn.com.ixvelor.popmanage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter {
	private static final String DATABASE_NAME = "PopManage.db";

	/**
	 * Raising this makes onUpgrade drop all four tables and recreate them empty, so stored rows
	 * are lost.
	 */
	private static final int DATABASE_VERSION = 1;
	//表名
	public static final String HISTORY_TABLE = "history";	
	public static final String XUHISTORY_TABLE = "xuhistory";	
	public static final String MSGINFO_TABLE = "msginfo";	
	public static final String TONGXUNLU_TABLE = "tongxunlu";	

	public static final String HISTORY_CREATE = 
		"create table " + HISTORY_TABLE + "(id text,msgid text,createtime text,state text,content text,prompt text,picpath text,audiopath text,video text)";
	/**
	 * The last column, historyid, is declared without a type.
	 */
	public static final String XUHISTORY_CREATE = 
		"create table " + XUHISTORY_TABLE + "(id text,msgid text,createtime text,state text,content text,prompt text,picpath text,audiopath text,video text, historyid)";
	public static final String MSGINFO_CREATE = 
		"create table " + MSGINFO_TABLE + "(id text,msgid text,historyid text,createtime text,content text,issend text,type text)";
	public static final String TONGXUNLU_CREATE = 
		"create table " + TONGXUNLU_TABLE + "(name text,telephone text,cardid text)";
	private SQLiteDatabase mDb;
	private SQLiteDatabase rDb;
	private DatabaseHelper mDbHelper;
	public final Context mCtx;

	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(HISTORY_CREATE);
			db.execSQL(MSGINFO_CREATE);
			db.execSQL(TONGXUNLU_CREATE);
			db.execSQL(XUHISTORY_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + MSGINFO_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TONGXUNLU_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + XUHISTORY_TABLE);
			onCreate(db);
		}

	}

	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		rDb = mDbHelper.getReadableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void exeSql(String tempsql) {
		mDb.execSQL(tempsql);
	}

	/**
	 * The statements have no IF NOT EXISTS, so this only succeeds when none of the four tables
	 * exists; otherwise execSQL throws SQLException to the caller.
	 */
	public void createalltable() {
		mDb.execSQL(HISTORY_CREATE);
		mDb.execSQL(MSGINFO_CREATE);
		mDb.execSQL(TONGXUNLU_CREATE);
		mDb.execSQL(XUHISTORY_CREATE);
	}

	/**
	 * 插入一条数据
	 * @param tabname 表名
	 * @param colname 字段名
	 * @param colvalues 字段值
	 * @return
	 */
	public long createRow(String tabname, String[] colname, String[] colvalues) {
		long ret = -1;
		try {
			ContentValues initialValues = new ContentValues();
			// colname and colvalues are parallel arrays: a shorter colvalues, or a null value
			// reaching toString, throws inside the try and the method returns -1. Otherwise the
			// result is the new row ID, or -1 if the insert fails.
			for (int i = 0; i < colname.length; i++) {
				initialValues.put(colname[i], colvalues[i].toString());
			}
			ret = mDb.insert(tabname, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}	

	/**
	 * 更新数据，条件为colname1等于colvalues1
	 * @param tabname
	 * @param colname
	 * @param colvalues
	 * @param colname1
	 * @param colvalues1
	 * @return
	 */
	public long updateDiary(String tabname, String[] colname, String[] colvalues, String colname1, String colvalues1) {
		long ret = -1;
		try {
			ContentValues args = new ContentValues();
			for (int i = 0; i < colname.length; i++) {
				args.put(colname[i], colvalues[i]);
			}
			// Example: updateDiary("history", {"state"}, {"1"}, "msgid", "42") sets state to "1"
			// in every history row whose msgid is "42" and returns how many rows changed.
			ret = mDb.update(tabname, args, colname1 + "=?", new String[] { String.valueOf(colvalues1) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long updateDiary1(String tabname, String[] colname, String[] colvalues, String colname1, String colname2, String[] colvalues1) {
		long ret = -1;
		try {
			ContentValues args = new ContentValues();
			for (int i = 0; i < colname.length; i++) {
				args.put(colname[i], colvalues[i]);
			}
			// colvalues1 supplies the two bound values, in the order colname1 then colname2.
			ret = mDb.update(tabname, args, colname1 + "=?" + " and " + colname2 + "=?", colvalues1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除记录，条件为colname等于colvalues
	 * @param tabname
	 * @param colname
	 * @param colvalues
	 * @return
	 */
	public long deleteDiary(String tabname, String colname, String colvalues) {
		long count = -1;
		try {
			// Returns the number of rows removed, which is 0 when nothing matches.
			count = mDb.delete(tabname, colname + "=?", new String[] { String.valueOf(colvalues) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public long deleteDiary1(String tabname, String colname1, String colname2, String[] colvalues) {
		long count = -1;
		try {
			count = mDb.delete(tabname, colname1 + "=?" + " and " + colname2 + "=?" , colvalues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获得history表的行数
	 * @return
	 */
	public int getCount()
	{
		// Needs open() to have run, since mDbHelper is set there; count(*) always yields one row,
		// so moveToFirst cannot leave the cursor empty.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String sql = "select count(*) from history";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();  
		int count = c.getInt(0);  
		c.close();
		return count;
	}
	/**
	 * 查询一条数据
	 * @param tabname 表名
	 * @param colname 字段名
	 * @param colname1 字段1
	 * @param colvalues1 字段值
	 * @return
	 * @throws SQLException
	 */
	public Cursor getDiary(String tabname, String[] colname, String colname1, String colvalues1) throws SQLException {
		// Passing true for distinct collapses identical result rows. When nothing matches, the
		// cursor stays before the first row, so callers should check getCount before reading.
		Cursor mCursor =mDb.query(true, tabname,colname, colname1 + "=?", new String[] { String.valueOf(colvalues1) },null, null, null, null);
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 查询一条数据
	 * @param tabname 表名
	 * @param colname 字段名
	 * @param colname1 字段1
	 * @param colvalues1 字段值
	 * @param orderby 排序字段名
	 * @return
	 * @throws SQLException
	 */
	public Cursor getDiary(String tabname, String[] colname, String colname1, String colvalues1, String orderby) throws SQLException {
		// orderby is an ORDER BY clause without the keywords, for example "createtime desc".
		Cursor mCursor =mDb.query(true, tabname,colname, colname1 + "=?", new String[] { String.valueOf(colvalues1) },null, null, orderby,null);
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * 查询所有的数据
	 * @param tabname 表名
	 * @param colname 字段名
	 * @return
	 */
	public Cursor getAllNotes(String tabname, String[] colname) {
		// There is no selection, so every row of the table is returned, in no guaranteed order.
		Cursor temCursor =mDb.query(tabname, colname, null, null, null, null, null,null);
		if (temCursor != null && temCursor.getCount()>0) {
			temCursor.moveToFirst();
		}	
		return temCursor;
	}

	/**
	 * 根据sql语句查询数据
	 * @param sql sql语句
	 * @return
	 */
	public Cursor getSomedata(String sql){
		Cursor cursor=null;
		try
		{
			// The SQL runs as given with no bound arguments; if it fails, the exception is printed
			// and null is returned.
			cursor = rDb.rawQuery(sql, null);
			if(cursor!=null&&cursor.getCount()>0)
			{
				cursor.moveToFirst();
			}
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}	

		return cursor; 
	}

	/**
	 * 检查表是否存在
	 * @param tabName
	 * @return
	 */
	public boolean tabIsExist(String tabName){

		boolean result = false;
		if(tabName == null){
			return false;
		}
		try
		{
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The trimmed name is bound as a parameter, so a name with surrounding spaces still
			// matches; a failed query leaves the result false.
			Cursor cursor = rDb.rawQuery(sql, new String[] { tabName.trim() });
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}

			}
			cursor.close();

		}
		catch(Exception E)
		{
			E.printStackTrace();
			result=false;
		}	

		return result;
	}
	/**
	 * 检查表中是否有记录
	 * @param tablename
	 * @return
	 */
	public boolean tableIsEmpty(String tablename){
		// A null name yields false, meaning not empty; if the count query fails, getSomedata
		// returns null and the result stays true.
		boolean result = true;
		if(tablename == null){
			return false;
		}
		Cursor cursor= getSomedata("select count(*) from "+tablename);
		if(cursor!=null)
		{
			if(cursor.getInt(0)>0)
			{
				result=false;
			}
			cursor.close() ;
		}

		return result;
	}

	/**
	 * 清空表数据
	 */
	public void clearDb()
	{
		// Removes every row but keeps the tables; failures propagate to the caller as
		// SQLException.
		mDb.execSQL("delete from " + HISTORY_TABLE);	
		mDb.execSQL("delete from " + MSGINFO_TABLE);	
		mDb.execSQL("delete from " + TONGXUNLU_TABLE);
		mDb.execSQL("delete from " + XUHISTORY_TABLE);
	}

	public void clearOneTable(String tablename)
	{
		// The table name is concatenated directly, so it must name an existing table.
		mDb.execSQL("delete from " + tablename);
	}

}
