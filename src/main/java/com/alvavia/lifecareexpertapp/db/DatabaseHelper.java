/*
 * Keeps a local SQLite copy of the app's data in a database named Expert_db, at schema version 1.
 * Writer methods take string maps and turn each map into one row, where every key is a column
 * name. Many writers first empty the target table, so afterwards it holds only the latest list.
 * Reader methods run a query and copy each cursor row into a map from column name to string value,
 * then return a list of maps, one map, or one string. The instance field db holds whichever
 * connection the last method opened, and most methods close it before returning.
 */
package com.alvavia.lifecareexpertapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper calls onCreate the first time the database file is opened. It calls onUpgrade
 * only after the version passed to super is raised above the version stored in the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds the connection from the most recent method call, since each method reassigns it.
	 * closedb closes whatever it holds at that moment.
	 */
	SQLiteDatabase db;
	private Context context;
	public DatabaseHelper(Context context) {
		// The name and the version together fix the database file and its schema version. Raising
		// the 1 makes existing installs go through onUpgrade, which rebuilds every table.
		super(context, "Expert_db", null, 1);
		this.context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is dropped before it is created, so this method also works on a file that
		// already has the tables, as it does when onUpgrade calls it.
		db.execSQL("DROP TABLE IF EXISTS user;");
		// Every column except _id is text, so numbers and times are stored and compared as
		// strings. _id is the autoincrement key that deleteAll(tableName, list) uses to remove
		// single rows.
		db.execSQL("create table user (_id integer primary key autoincrement,"
				+ "areaId text, "
				+ "areaName text , "
				+ "birthday text , "
				+ "departmentId text , "
				+ "email text , "
				+ "engName text, "
				+ "expertLevel text , "
				+ "exptId text , "
				+ "exptName text, "
				+ "headimageUrl text , "
				+ "hospital text, "
				+ "stat text, "
				+ "identifyCard text, "
				+ "intro text , "
				+ "mobilePhone text, "
				+ "registerTime text  , "
				+ "centerId text, "
				+ "sex text , "
				+ "skilled text, "
				+ "updateTime text" + ");");

		db.execSQL("DROP TABLE IF EXISTS last_user;");
		// Has exactly the same columns as user, but is a separate table.
		db.execSQL("create table last_user (_id integer primary key autoincrement,"
				+ "areaId text, "
				+ "areaName text , "
				+ "birthday text , "
				+ "departmentId text , "
				+ "email text , "
				+ "engName text, "
				+ "expertLevel text , "
				+ "exptId text , "
				+ "exptName text, "
				+ "headimageUrl text , "
				+ "hospital text, "
				+ "stat text, "
				+ "identifyCard text, "
				+ "intro text , "
				+ "mobilePhone text, "
				+ "registerTime text  , "
				+ "centerId text, "
				+ "sex text , "
				+ "skilled text, "
				+ "updateTime text" + ");");

		db.execSQL("DROP TABLE IF EXISTS department;");
		// selectDepartmentByParentId filters on parentId, and selectDepartmentById looks a name up
		// by departmentId.
		db.execSQL("create table department (_id integer primary key autoincrement,"
				+ "departmentId text, "
				+ "departmentName text , "
				+ "introduction text , "
				+ "parentId text , "
				+ "seq text) ;");

		db.execSQL("DROP TABLE IF EXISTS patient;");
		// selectPatientById filters on LinkManId. The name and head-image lookups use
		// openIMAccount as their key.
		db.execSQL("create table patient (_id integer primary key autoincrement,"
				+ "LinkManId text, "
				+ "age text , "
				+ "headImageUrl text, "
				+ "mobilePhone text ,"
				+ "notTubeExptId text, "
				+ "notTubeExptName text , "
				+ "patientStat text , "
				+ "servBeginTime text , "
				+ "servLevel text , "
				+ "servRelation text , "
				+ "servStartTime text , "
				+ "sex text  , "
				+ "nextReportTime text, "
				+ "trusteeFlag text , "
				+ "userName text , "
				+ "openIMAccount text , "
				+ "openIMPwd text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS advice;");
		// Rows are read back by linkManId. selectAdvicetOrderById sorts them by adviceTime as
		// text, which is chronological only when every adviceTime uses the same zero-padded
		// format.
		db.execSQL("create table advice (_id integer primary key autoincrement,"
				+ "adviceId text, "
				+ "adviceTime text ,"
				+ "patientName text, "
				+ "content text, "
				+ "exptId text ,"
				+ "linkManId text ,"
				+ "attachSize text ,"
				+ "attach text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS template;"); 
		// insertTime defaults to SQLite's local time as text in the form YYYY-MM-DD HH:MM:SS, so
		// string order matches time order. Both template readers sort on it, newest first. seq is
		// the key that deleteTemplate and updateTemplate1 match on.
		db.execSQL("create table template (_id integer primary key autoincrement,"
				+ "title text, "
				+ "content text ,"
				+ "seq text DEFAULT 0 , "
				+ "userName text," 
				+ "insertTime DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))"
				+ ") ;");
		
		db.execSQL("DROP TABLE IF EXISTS trusExpt;");
		db.execSQL("create table trusExpt (_id integer primary key autoincrement,"
				+ "exptId text, "
				+ "exptName text , "
				+ "departmentId text ,"
				+ "departmentName text ) ;");
		
		db.execSQL("DROP TABLE IF EXISTS newNum;");
		// Holds the counters for one exptId. insertAllNewMsgNum writes it as a single row, and
		// updateNewMsgNum and selectAllNewMsgNum find it by exptId.
		db.execSQL("create table newNum (_id integer primary key autoincrement,"
				+ "exptId text, "
				+ "suggest text, "
				+ "agentMsg text , "
				+ "bulletin text, "
				+ "trusPass text ,"
				+ "trusObjection  text,"
				+ "trusWait  text,"
				+ "sevReq  text,"
				+ "myPatient text, "
				+ "personalAppr  text ,"
				+ "msgFlag text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS bulletin;");
		// insertbulletin adds rows without clearing the table, so earlier bulletins stay until a
		// deleteAll call removes them.
		db.execSQL("create table bulletin (_id integer primary key autoincrement,"
				+ "bulletinId text, "
				+ "centerId text, "
				+ "content text , "
				+ "groupId text, "
				+ "messageType text ,"
				+ "orgId  text,"
				+ "sendTime  text,"
				+ "sendUser  text,"
				+ "title  text ,"
				+ "url  text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS cureLog;");
		// log_amount is the column that the filter in selectAllcureLog compares against the
		// checked values.
		db.execSQL("create table cureLog (_id integer primary key autoincrement,"
				+ "log_species text, "
				+ "log_time text,"
				+ "log_amount text ,"
				+ "log_date text,"
				+ "log_other text,"
				+ "linkManId text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS notice;");
		// selectNotice reads only the rows of one messageType.
		db.execSQL("create table notice (_id integer primary key autoincrement,"
				+ "messageType text, "
				+ "noticeId text, "
				+ "content text , "
				+ "readTime text, "
				+ "readFlag text ,"
				+ "sendUser text,"
				+ "sendTime  text,"
				+ "userId  text,"
				+ "title  text ,"
				+ "url  text) ;");
		
		db.execSQL("DROP TABLE IF EXISTS mediRecordAttach;");
		// selectAllMediRecordAttach finds rows by linkManId and can narrow them further by
		// mediHistId.
		db.execSQL("create table mediRecordAttach (_id integer primary key autoincrement,"
				+ "linkManId text, "
				+ "mediHistId text, "// 病例Id
				+ "attachPath text , "
				+ "attachName text) ;");	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because onCreate drops and recreates every table, an upgrade migrates nothing and leaves
		// all tables empty.
		onCreate(db);
	}

	/**
	 * 插入一个用户
	 */
	public void insertAllUser(String tableName,
			HashMap<String, String> user) {
		// deleteAll opens and closes the database itself, so it has to run before the connection
		// below is opened. After a successful insert the table holds just this one row.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Each key must name a column of tableName. With an unknown key, SQLiteDatabase.insert
		// logs an error and returns -1 instead of throwing, and no row is added.
		Iterator iterator = user.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = user.get(key);
			cv.put(key, value);
		}
		db.insert(tableName, null, cv);
		db.close();

	}
	
	/**
	 * 添加公告
	 * @param tableName
	 * @param bulletin
	 */
	public void insertbulletin(String tableName,List<HashMap<String, String>> bulletin){
		// Adds rows without deleting any first, so calling it twice with the same list stores each
		// bulletin twice. One connection is used for the whole list and closed after the last
		// insert.
		db = this.getWritableDatabase();
		for (int i = 0; i < bulletin.size(); i++) {
			HashMap<String, String> map = bulletin.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 添加附件
	 * @param tableName
	 * @param mediRecord
	 */
	public void insertMediRecordAttach(String tableName,List<HashMap<String, String>> mediRecord){
		// Uses the same pattern as insertbulletin: one attachment row per map, added to what the
		// table already holds.
		db = this.getWritableDatabase();
		for (int i = 0; i < mediRecord.size(); i++) {
			HashMap<String, String> map = mediRecord.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 添加通知
	 */
	public void insertNotice(String tableName,List<HashMap<String, String>> notice){
		// Adds one notice row per map and does not clear the table first.
		db = this.getWritableDatabase();
		for (int i = 0; i < notice.size(); i++) {
			HashMap<String, String> map = notice.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 添加日志
	 * @param tableName
	 * @param curelog
	 */
	public void insertCureLog(String tableName,List<HashMap<String, String>> curelog){
		// Clears the whole table first, so afterwards it holds only this list. An empty list
		// leaves the table empty.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		for (int i = 0; i < curelog.size(); i++) {
			HashMap<String, String> map = curelog.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
			
	/**
	 * 插入所有新消息数
	 */
	public void insertAllNewMsgNum(String tableName,
			HashMap<String, String> newMsgNum) {
		// Empties the table and then inserts one row built from the map, so exactly one row of
		// counts is left when the insert succeeds.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Iterator iterator = newMsgNum.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = newMsgNum.get(key);
			cv.put(key, value);
		}
		db.insert(tableName, null, cv);
		db.close();

	}
	
	/**
	 * 更新所有新消息数
	 */
	public void updateNewMsgNum(String tableName,String exptId,
			HashMap<String, String> newMsgNum) {
		// Only the columns named in the map change; every other column of the matched rows keeps
		// its value.
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Iterator iterator = newMsgNum.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = newMsgNum.get(key);
			cv.put(key, value);
		}
		// Every row with that exptId gets the new values.
		db.update(tableName, cv, "exptId=?", new String[]{exptId});
		db.close(); 
	}
	
	
	/**
	 * 更新用户状态
	 */
	public void updateUserStat(String tableName,String userId,
			HashMap<String, String> stat) {
		// The userId argument is compared with the exptId column, so it must hold the expert id
		// stored in the row.
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Iterator iterator = stat.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = stat.get(key);
			cv.put(key, value);
		}
		db.update(tableName, cv, "exptId=?", new String[]{userId});
		db.close(); 
	}

	/**
	 * 插入的所有科室信息
	 */
	public void insertAllDepartment(String tableName,
			List<HashMap<String, String>> departmentMap) {
		// Rows are deleted and inserted again, so every department gets a new _id on each call.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		for (int i = 0; i < departmentMap.size(); i++) {
			HashMap<String, String> map = departmentMap.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();

	}

	/**
	 * 插入患者
	 */
	public void insertAllPatient(String tableName,
			List<HashMap<String, String>> patients) {
		// The patient table is replaced by the given list, following the same delete-then-insert
		// steps.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		for (int i = 0; i < patients.size(); i++) {
			HashMap<String, String> map = patients.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 插入所有诊断信息
	 */
	public void insertAllAdvice(String tableName,
			List<HashMap<String, String>> adviceInfo) {
		// The advice table is replaced by the given list. Maps may carry any subset of the advice
		// columns.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		for (int i = 0; i < adviceInfo.size(); i++) {
			HashMap<String, String> map = adviceInfo.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 插入所有报告模板
	 */
	public void insertAllReportTemplate(String tableName,
			List<HashMap<String, String>> templateInfo) {
		deleteAll(tableName);
		db = this.getWritableDatabase();
		// One insertTime for all rows, so a rewrite that spans a second keeps the given order.
		Cursor now = db.rawQuery("select datetime(CURRENT_TIMESTAMP,'localtime')", null);
		// A new cursor starts before its first row, so this move is needed before getString(0) can
		// read the timestamp.
		now.moveToFirst();
		for (int i = 0; i < templateInfo.size(); i++) {
			HashMap<String, String> map = templateInfo.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			// Put after the map's own keys, so it overrides any insertTime the map carries.
			cv.put("insertTime", now.getString(0));
			db.insert(tableName, null, cv);
		}
		// The cursor stays open until the loop ends because each pass reads the timestamp from it.
		now.close();
		db.close();
	}
	
	/**
	 * 插入模板信息
	 */
	public void insertNewReportTemplate(String tableName,
			List<HashMap<String, String>> templateInfo) {
		// Adds templates without clearing the table. Unless a map supplies insertTime, the column
		// default stamps the current time, so these rows sort ahead of older ones in the template
		// readers.
		db = this.getWritableDatabase();
		for (int i = 0; i < templateInfo.size(); i++) {
			HashMap<String, String> map = templateInfo.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}
	
	/**
	 * 插入所有专家
	 */
	public void insertAllTrusExpt(String tableName,
			List<HashMap<String, String>> trustorList) {
		// The trusExpt table is replaced by the given list.
		deleteAll(tableName);
		db = this.getWritableDatabase();
		for (int i = 0; i < trustorList.size(); i++) {
			HashMap<String, String> map = trustorList.get(i);	
			ContentValues cv = new ContentValues();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				cv.put(key, value);
			}
			db.insert(tableName, null, cv);
		}
		db.close();
	}

	/**
	 * 查询所有诊断信息
	 */
	public List<HashMap<String, String>> selectAllAdviceInfo(String tableName) { 
		// Returns an empty list when the table has no rows. Each row gets its own new map, so the
		// list entries are independent.
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		db = this.getReadableDatabase();
		 
		// Null columns select every column, including _id, so the returned maps can be passed to
		// deleteAll(tableName, list).
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// 2.得到Cursor中由遍历取出MAP
		if (cur.moveToFirst()) {  
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					// getString returns null for a NULL column, and that null is stored in the map
					// under the column name.
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				// Every row is logged at debug level under the tag MAP.
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		// 3.关闭Cursor及db
		cur.close();
		db.close(); 
		return map_list; 
	}
	
	/**
	 * 查询所有患者
	 */
	public List<HashMap<String, String>> selectAllPatientInfo(String tableName) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		db = this.getReadableDatabase();
		 
		// Reads every patient row with all columns, in table order.
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// 2.得到Cursor中由遍历取出MAP
		if (cur.moveToFirst()) {  
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		// 3.关闭Cursor及db
		cur.close();
		db.close(); 
		return map_list; 
	}

	/**
	 * 查询所有专家
	 */
	public List<HashMap<String, String>> selectAllTrusExpt(String tableName) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		db = this.getReadableDatabase();
		 
		// Reads every expert row with all columns, in table order.
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// 2.得到Cursor中由遍历取出MAP
		if (cur.moveToFirst()) {  
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		// 3.关闭Cursor及db
		cur.close();
		db.close(); 
		return map_list; 
	}

	/**
	 * 查询所有科室
	 */
	public List<HashMap<String, String>> selectAllDepartmentInfo(String tableName) {
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		db = this.getReadableDatabase(); 
		// Reads every department row. Unlike the neighbouring readers, it does not log the rows.
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// 2.得到Cursor中由遍历取出MAP
		if (cur.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
		}
		// 3.关闭Cursor及db
		cur.close();
		db.close();
		return map_list;
	}

	/**
	 * 由departmentId查询departmentName
	 */
	public String selectDepartmentById(String tableName,String departmentId) {
		// Returns "" when no department matches. When several rows match, only the first row's
		// name is returned.
		String departmentName = "";
		db = this.getReadableDatabase();
		// The table name is joined into the SQL text, while departmentId is passed as a bound
		// argument.
		Cursor cur = db.rawQuery("select departmentName from " + tableName
				+ " where departmentId=?", new String[] { departmentId });
		if (cur.moveToFirst()) {
			departmentName = cur.getString(cur.getColumnIndex("departmentName"));
		}
		// 关闭Cursor及db
		cur.close();
		db.close();
		return departmentName;
	}	
	
	/**
	 * 由LinkManId查询诊断
	 * @param tableName
	 * @param linkManId
	 * @return
	 */
	public List<HashMap<String, String>> selectAdvicetById(String tableName,String linkManId) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		// Only the eight listed columns are read, so these maps have no _id and cannot be used
		// with deleteAll(tableName, list).
		Cursor cur = db.query(tableName,new String[] { "adviceId", "adviceTime", "content", "patientName", "exptId" , "linkManId", "attachSize","attach"}, " linkManId =?", new String[] {linkManId},null, null, null);
		if (cur.moveToFirst()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close(); 
		return map_list; 
	}
	
	/**
	 * 查询所有模板
	 * @param tableName
	 * @param userName
	 * @return
	 */
	public List<HashMap<String, String>> selectAllTemplate(String tableName,String userName) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		// Each map holds only seq, content and title, newest insertTime first. A userName with no
		// templates gives an empty list.
		Cursor cur = db.query(tableName,new String[] { "seq", "content", "title"}, " userName =?", new String[] {userName},null, null, "insertTime desc");
		if (cur.moveToFirst()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close(); 
		return map_list; 
	}
	
	/**
	 * 查询所有模板
	 * @param tableName
	 * @param userName
	 * @return
	 */
	public JSONArray selectJSONTemplate(String tableName,String userName) { 
		JSONArray map_list = new JSONArray();
		JSONObject map = new JSONObject(); 
		db = this.getReadableDatabase();
		// Runs the same query as selectAllTemplate, but builds JSONObjects in a JSONArray instead
		// of maps.
		Cursor cur = db.query(tableName,new String[] { "seq", "content", "title"}, " userName =?", new String[] {userName},null, null, "insertTime desc");
		if (cur.moveToFirst()) {
			cur.moveToFirst();
			do {
				map = new JSONObject();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					try {
						// In org.json, put with a null value removes the key, so a NULL column is
						// left out of the object rather than stored as null.
						map.put(cur.getColumnName(i), cur.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.d("MAP", map + "");
				map_list.put(map);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close(); 
		return map_list; 
	}
	
	/**
	 * 删除模板
	 * @param tableName
	 * @param position
	 */
	public void deleteTemplate(String tableName, int position){ 
		db = this.getWritableDatabase();
		// For example, position 2 becomes "2" and deletes every row whose seq text is "2",
		// whatever its userName.
		String[] key = { String.valueOf(position) };
		db.delete(tableName, "seq=?", key);
		db.close();
	}
	
	/**
	 * 更新模板
	 * @param tableName
	 * @param seq
	 * @param template
	 */
	public void updateTemplate1(String tableName,String seq,HashMap<String, String> template) {
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Iterator iterator = template.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = template.get(key);
			cv.put(key, value);
		}
		// For example, seq "1" with the map {title: "x"} sets the title of every row whose seq is
		// "1" and leaves content and the other columns as they are.
		db.update(tableName, cv, "seq=?", new String[]{seq});
		db.close(); 
	}
	
	/**
	 * 更新建议
	 * @param tableName
	 * @param seq
	 * @param template
	 */
	public void updateAdvice(String tableName,String seq,HashMap<String, String> template) {
		db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		Iterator iterator = template.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = template.get(key);
			cv.put(key, value);
		}
		// Matches rows by the seq column of tableName and replaces only the columns named in the
		// map.
		db.update(tableName, cv, "seq=?", new String[]{seq});
		db.close(); 
	}
	
	/**
	 * 由LinkManId查询诊断,时间进行排序
	 * @param tableName
	 * @param linkManId
	 * @return
	 */
	public List<HashMap<String, String>> selectAdvicetOrderById(String tableName,String linkManId) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		// Returns the same columns as selectAdvicetById, but sorted by adviceTime in ascending
		// order.
		Cursor cur = db.query(tableName,new String[] { "adviceId", "adviceTime", "patientName", "content", "exptId" , "linkManId", "attachSize","attach"}, " linkManId =?", new String[] {linkManId},null, null, "adviceTime asc");
		if (cur.moveToFirst()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				Log.d("MAP", map + "");
				map_list.add(map);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close(); 
		return map_list;  
	}

	/**
	 * 由parentId查询科室
	 */
	public List<HashMap<String, String>> selectDepartmentByParentId(
			String tableName, String parentId) {
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		db = this.getReadableDatabase();
		// Returns the departments whose parentId equals the argument. parentId is bound as an
		// argument; the table name is joined into the SQL text.
		Cursor cur = db.rawQuery("select * from " + tableName + " where parentId = ?",new String[] { parentId });
		cur.moveToFirst();
		if (cur.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
		}
		// 3.关闭Cursor及db
		cur.close();
		db.close();
		return map_list;
	}

	/**
	 * 由LinkManId查询患者详细信息
	 */
	public List<HashMap<String, String>> selectPatientById(String tableName,
			String linkManId) {
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		db = this.getReadableDatabase();
		// Selects all columns of the patients whose LinkManId equals the argument, usually one
		// row.
		Cursor cur = db.rawQuery("select * from " + tableName
				+ " where LinkManId = ?", new String[] { linkManId });
		cur.moveToFirst();
		if (cur.moveToFirst()) {
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		return map_list;
	}
	
	/**
	 * 由openIMAccount 查询患者userName
	 */
	public String selectPatientNameById(String tableName,String openIMAccount) {
		String patientName = "";
		db = this.getReadableDatabase();
		// Returns "" when no patient has this openIMAccount, the first match when several do, and
		// null when the match's userName is NULL.
		Cursor cur = db.rawQuery("select userName from " + tableName + " where openIMAccount=?", new String[] { openIMAccount });
		if (cur.moveToFirst()) {
			patientName = cur.getString(cur.getColumnIndex("userName"));
		} 
		cur.close();
		db.close();
		return patientName;
	}
	
	/**
	 * 由openIMAccount 查询头像
	 */
	public String selectHeadImageUrlById(String tableName,String openIMAccount) {
		String headImageUrl = "";
		db = this.getReadableDatabase();
		// Uses the same lookup as selectPatientNameById, but reads headImageUrl, with "" returned
		// when nothing matches.
		Cursor cur = db.rawQuery("select headImageUrl from " + tableName + " where openIMAccount=?", new String[] { openIMAccount });
		if (cur.moveToFirst()) {
			headImageUrl = cur.getString(cur.getColumnIndex("headImageUrl"));

		}
		// 3.关闭Cursor及db
		cur.close();
		db.close();
		return headImageUrl;
	}
	
	/**
	 * 查找用户
	 */
	public HashMap<String, String> selectAllUserInfo(String tableName) { 
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// Only the first row is read. Checking getCount keeps an empty table from reading a cursor
		// that has no row, and in that case an empty map is returned.
		cur.moveToFirst();
		if(cur.getCount()>0){
			for (int i = 0; i < cur.getColumnCount(); i++) {
				map.put(cur.getColumnName(i), cur.getString(i));
			}
		}
		cur.close();
		db.close(); 
		return map;  
	}
	
	/**
	 * 查询公告信息
	 */
	public List<HashMap<String, String>> selectAllBulletin(String tableName) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		Cursor cur = db.query(tableName, null, null, null, null, null,null);
		// A new cursor starts before its first row, so moveToNext lands on row one and returns
		// false only when the result is empty. The moveToFirst that follows stays on that same
		// row.
		if (cur.moveToNext()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
			cur.close();
			db.close(); 
			return map_list; 
		}
		cur.close();
		db.close();
		return map_list;
	}
	
	/**
	 * 查询通知信息
	 */
	public List<HashMap<String, String>> selectNotice(String tableName,String messageType) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		// Selects only the notices whose messageType equals the argument, with all columns.
		Cursor cur = db.query(tableName, null, "messageType=?", new String[] {messageType}, null, null,null);
		if (cur.moveToNext()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
			cur.close();
			db.close(); 
			return map_list; 
		}
		cur.close();
		db.close();
		return map_list;
	}
	
	/**
	 * 查询日志信息
	 */
	public List<HashMap<String, String>> selectAllcureLog(String tableName,List<String> check) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		Cursor cur =null ;

		// For example, check ["1","3"] builds " log_amount=? or log_amount=?" with the arguments
		// {"1","3"} and selects rows whose log_amount is either value. An empty list selects every
		// row with all columns.
		if(check.size()!=0){
			String []checkArgs = new String[check.size()];
			StringBuffer sb = new StringBuffer();  
			for(int i = 0;i<check.size();i++){
				// The last term leaves out " or" so that the WHERE clause does not end with an
				// operator.
				if(i==check.size()-1){
					sb.append(" log_amount=?");
				}else{
					sb.append(" log_amount=? or");
				}
				checkArgs[i]=check.get(i);
			} 
			cur = db.query(tableName,new String[]{" _id","log_species"," log_time","log_amount "," log_date","log_other ","linkManId "}, sb.toString(), checkArgs,null, null,null);
		}else{
			cur = db.query(tableName, null, null, null, null, null,null);
		}
		if (cur.moveToNext()) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
			cur.close();
			db.close(); 
			return map_list; 
		}
		return map_list;
	} 
	
	/**
	 * 查询附件
	 */
	public List<HashMap<String, String>> selectAllMediRecordAttach(String tableName,String linkManId,String mediHistId) { 
		List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		Cursor cur = null;
		// When mediHistId is null, that condition is dropped and every attachment of the linkManId
		// is returned.
		if(mediHistId!=null){
			cur = db.query(tableName, null, " linkManId =? and mediHistId = ?", new String[] {linkManId,mediHistId}, null, null,null);
		}else{
			cur = db.query(tableName, null, " linkManId =?", new String[] {linkManId}, null, null,null);
		}
		if ((cur!=null)&&(cur.moveToNext())) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					map.put(cur.getColumnName(i), cur.getString(i));
				}
				map_list.add(map);
			} while (cur.moveToNext());
			cur.close();
			db.close(); 
			return map_list; 
		}
		return map_list;
	}
	
	/**
	 * 由exptId查所有新消息
	 * @param tableName
	 * @param exptId
	 * @return
	 */
	public HashMap<String, String> selectAllNewMsgNum(String tableName,String exptId) { 
		HashMap<String, String> map = new HashMap<String, String>(); 
		db = this.getReadableDatabase();
		// Reads only the first row with this exptId. An empty map comes back when no row matches.
		Cursor cur = db.query(tableName, null, "exptId = ?", new String[] { exptId }, null, null,null);
		cur.moveToFirst();
		if(cur.getCount()>0){
			for (int i = 0; i < cur.getColumnCount(); i++) {
				map.put(cur.getColumnName(i), cur.getString(i));
			}
		}    
		cur.close();
		db.close(); 
		return map;  
	} 
	
	/**
	 * 删除表中所有数据
	 */
	public void deleteAll(String tableName) { 
		db = this.getWritableDatabase(); 
		// A null where clause deletes every row. Many writers call this before opening their own
		// connection.
		db.delete(tableName, null, null);   
		Log.i("test", tableName+"delete all data ok!");
		db.close();   
	}
	
	/**
	 * 按列表中的_id删除数据
	 */
	public void deleteAll(String tableName,List<HashMap<String, String>> list) { 
		db = this.getWritableDatabase(); 
		for(int i=0;i<list.size();i++){
			// Deletes one row per map, using the _id value that a query selecting all columns put
			// into the map.
			db.delete(tableName, "_id=?", new String[]{list.get(i).get("_id")});  
		}
		Log.i("test", tableName+"delete all data ok!");
		db.close();   
	}
	
	/**
	 * 关闭数据库
	 */
	public void closedb() {
		// Closes only the connection that the most recent method stored in db.
		if (db != null) {
			db.close();
		}
	}
	
}
