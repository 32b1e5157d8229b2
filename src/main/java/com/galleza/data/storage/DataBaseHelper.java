/*
 * Keeps a local SQLite database of schedule memos, offline lecture and section lists, bookmarks,
 * queued lecture-rating URLs, per-section playlist and key records, and JSON-serialized drawing
 * strokes. Nearly every public method opens a database through the helper, runs parameterized SQL,
 * and closes the handle before it returns, so calls share no open connection or cursor between
 * them. Most reads catch and log any exception and return whatever they had built so far, or a
 * default. The lecture readers join the LECTURE and CONTENT tables and rebuild lecture objects
 * that hold their sections. onCreate builds the tables for new installs, and onUpgrade migrates
 * older ones.
 */
package com.galleza.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galleza.android.graphics.ActionQuadTo;
import com.galleza.android.graphics.ActionQuadToSerializer;
import com.galleza.android.graphics.PaintStroke;
import com.galleza.android.graphics.PathAction;
import com.galleza.android.graphics.PathActionDeserializer;
import com.galleza.data.BookmarkListItem;
import com.galleza.data.LectureListItem;
import com.galleza.data.MainLectureItem;
import com.galleza.data.MainSectionItem;
import com.galleza.data.ScheduleMemoListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.helper.Logger;
import com.galleza.player.m3u8.LspInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets its Context from the AppInitialize singleton, so it can be built with no arguments, and it
 * passes no CursorFactory.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	// 데이터 베이스 이름 및 버전을 지정
	private static final String DATABASE_NAME = "mlearning.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on existing
	 * installs; new installs go straight to onCreate at this version.
	 */
	private static final int DATABASE_VERSION = 3;
	
	/**
	 * Version limits that onUpgrade compares oldVersion against; each migration block runs for
	 * every install at or below its limit.
	 */
	private static final int VERSION1 = 1;
	private static final int VERSION3= 3;
	
	private static final String TAG = DataBaseHelper.class.getSimpleName();
	
	/**
	 * Created on first use by getGsonInstanceForPaintStroke and reused for every later stroke read
	 * and write.
	 */
	private Gson gsonForPaintStroke = null;
	
	public DataBaseHelper() {
		super(AppInitialize.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	private Gson getGsonInstanceForPaintStroke(){
		if(gsonForPaintStroke == null){
			PathActionDeserializer pathActionDeserializer = new PathActionDeserializer();
			ActionQuadToSerializer actionQuadToSerializer = new ActionQuadToSerializer();
			gsonForPaintStroke = new GsonBuilder()
					.registerTypeAdapter(PathAction.class, pathActionDeserializer)
					.registerTypeAdapter(ActionQuadTo.class, actionQuadToSerializer)
					.excludeFieldsWithoutExposeAnnotation()
					.create();
			// The deserializer gets the finished Gson only after create(), because the instance it
			// needs is the one it was registered into, and that instance can't exist before the
			// builder runs.
			pathActionDeserializer.init(gsonForPaintStroke);
		}
		return gsonForPaintStroke;
	}
	
	/**
	 * Turns each argument into a bind string with String.valueOf. For example, (userId, 5) becomes
	 * {userId, "5"}, and a null argument becomes the four-character text "null" rather than SQL
	 * NULL.
	 */
	private static String[] toArgs(Object... values) {
		final String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// Each table uses an AUTOINCREMENT _id and scopes its rows by a USERID text column; SECNO
		// is declared TEXT in every table, so numeric section numbers are stored and compared as
		// text.
		db.execSQL("CREATE TABLE SCHEDULE (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, GUBUN TEXT, TITLE TEXT, WRITEDATE TEXT, WRITEWEEK TEXT, STARTTIME TEXT, ENDTIME TEXT, MEMO TEXT)");
		db.execSQL("CREATE TABLE LECTURE (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, CRSNAME TEXT, CRSTERM TEXT, OPENCRSCODE TEXT, APPLYSEQ INTEGER, CRSCODE TEXT, CRSPROGRESS INTEGER, CRSINFOURL TEXT, CRSLIMITTIME TEXT, PROFIMAGEURL TEXT)");
		db.execSQL("CREATE TABLE CONTENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, CRSCODE TEXT, SECNO TEXT, SECNAME TEXT, SECTIME INTEGER, SECURL TEXT, SECPROCTYPE TEXT, SECSTUDYDURATION INTEGER, SECURLDL TEXT, SECLECPLAN TEXT, LECTURELISTMODE INTEGER)");
		
		// Column order matters: getBookmarkList reads SELECT * results by position, with _id at 0
		// and VIDEOFILEPATH at 8.
		db.execSQL("CREATE TABLE BOOKMARK (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, CRSCODE TEXT, SECNO TEXT, SECNAME TEXT, BOOKMARKTIME TEXT, BOOKMARK_WRITEDATETIME TEXT, BOOKMARK_TEXT TEXT, VIDEOFILEPATH TEXT)");
		
		db.execSQL("CREATE TABLE LECTURE_RATE (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, SAVEURL TEXT)");
		
		// Holds one playlist record per user, course and section; insertLspInfo deletes the old
		// row before it inserts a new one.
		db.execSQL("CREATE TABLE LSPINFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, CRSCODE TEXT, SECNO TEXT, PLAYLIST TEXT, ENCTYPE INTEGER, KEY TEXT, NOUNCE TEXT)");
		
		// STROKE holds the whole PaintStroke as JSON, while TIMESTAMP and RECTYPE are copied out
		// into their own columns so they can be filtered without parsing.
		db.execSQL("CREATE TABLE STROKES (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, RECTYPE INTEGER, CRSCODE TEXT, SECNO TEXT, TIMESTAMP INTEGER, STROKE TEXT)");
	}
	
	/**
	 * 버전이 새로울때 변수를 확인해서 수행유무를 판단하지 않으면 계속 수행 될 수 있으니 반드시 생각해서 구현해야 함.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only installs at version 1 lack LECTURELISTMODE; existing rows are backfilled with 1 so
		// later readers get a value instead of NULL.
		if(oldVersion <= VERSION1){
			db.execSQL("ALTER TABLE CONTENT ADD COLUMN LECTURELISTMODE INTEGER");
			db.execSQL("UPDATE CONTENT SET LECTURELISTMODE = '1'");
		}
		
		// Upgrades run only when the stored version is below DATABASE_VERSION, so oldVersion here
		// is 1 or 2 and this block runs on every upgrade. A version-1 install therefore runs both
		// blocks in order.
		if (oldVersion <= VERSION3) {
			db.execSQL("CREATE TABLE STROKES (_id INTEGER PRIMARY KEY AUTOINCREMENT, USERID TEXT, RECTYPE INTEGER, CRSCODE TEXT, SECNO TEXT, TIMESTAMP INTEGER, STROKE TEXT)");
			db.execSQL("ALTER TABLE LECTURE ADD COLUMN PROFIMAGEURL TEXT");
		}
	}
	
	/**
	 * Writes one stroke row and marks the stroke as recorded only if SQLite returned a row id.
	 * SQLiteDatabase.insert returns -1 on failure, and then the stroke stays unrecorded.
	 */
	public long insertPaintStroke(String userId, int recType, LectureListItem lecture, SectionListItem section, PaintStroke stroke){
		final SQLiteDatabase db = getWritableDatabase();
		final long id = db.insert("STROKES", null, getContentValuesForPaintStroke(userId, recType, lecture.CrsCode, section.SecNo, stroke));
		db.close();
		stroke.setRecorded(id > 0 ? true : false);
		return id;
	}
	
	/**
	 * SECNO is put as an int, but the TEXT column stores it as text, such as "7". That is why
	 * getPaintStrokes binds String.valueOf(section.SecNo) and still matches.
	 */
	private ContentValues getContentValuesForPaintStroke(String userId, int recType, String crsCode, int secNo, PaintStroke stroke) {
		final ContentValues values = new ContentValues(8);
		values.put("USERID", userId);
		values.put("RECTYPE", recType);
		values.put("CRSCODE", crsCode);
		values.put("SECNO", secNo);
		values.put("TIMESTAMP", stroke.getTimestamp());
		values.put("STROKE", getGsonInstanceForPaintStroke().toJson(stroke));
		return values;
	}
	
	/**
	 * Returns every stroke saved for this user, course and section, in no set order, because the
	 * query has no ORDER BY. RECTYPE is not filtered, so strokes of every record type come back
	 * together.
	 */
	public List<PaintStroke> getPaintStrokes(String userId, LectureListItem lecture, SectionListItem section){
		final SQLiteDatabase db = getReadableDatabase();
		final List<PaintStroke> strokes = new ArrayList<PaintStroke>();
		Cursor cursor = null;
		try {
			cursor = db.query("STROKES", new String[] { "STROKE" }, "USERID=? AND CRSCODE=? AND SECNO=?", new String[] {
				userId, lecture.CrsCode, String.valueOf(section.SecNo)
			}, null, null, null);
			while(cursor.moveToNext()){
				// Each row is parsed with the same Gson that wrote it, so the @Expose and adapter
				// rules match on both sides.
				final PaintStroke stroke = getGsonInstanceForPaintStroke().fromJson(cursor.getString(0), PaintStroke.class);
				stroke.setRecorded(true);
				strokes.add(stroke);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// On any failure, such as malformed JSON, the list is emptied rather than returned
			// partly filled, so callers get all strokes or none.
			strokes.clear();
		} finally {
			if(cursor != null)
				cursor.close();			
			db.close();
		}
		return strokes;
	}
	
	/**
	 * Unlike getPaintStrokes, this matches RECTYPE too, so only strokes of one record type are
	 * removed. It returns the number of rows deleted, 0 when none matched, or -1 if SQLite threw.
	 */
	public int deleteStrokes(String userId, LectureListItem lecture, SectionListItem section, int recType){
		int deleted = -1;
		SQLiteDatabase db = getReadableDatabase();
		try {
			deleted = db.delete("STROKES", "USERID=? AND CRSCODE=? AND SECNO=? AND RECTYPE=?", 
					new String[] { userId, lecture.CrsCode, String.valueOf(section.SecNo), String.valueOf(recType) });
		} catch (android.database.SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
		return deleted;
	}
	
	
//  Schedule Begin
	public void ScheduleDataDelete(String UserID, int id)
	{
		// No try block here, so an SQLException reaches the caller and the close below is skipped.
		SQLiteDatabase db = getReadableDatabase();
        String deleteQuery = "DELETE FROM SCHEDULE WHERE USERID = ? AND _id = ?";

        Logger.d(TAG, "ScheduleDataDelete : "+deleteQuery);
        // The row must match both the user and the _id, so an id that belongs to a different user
        // deletes nothing.
        db.execSQL(deleteQuery, toArgs(UserID, id));
        db.close();
	}
	
	/**
	 * Overwrites every editable field of one schedule row, picked by user and _id. GUBUN and
	 * USERID are left unchanged, and a row that matches nothing is a silent no-op.
	 */
	public void ScheduleDataUpdate(String UserID, int id, String Title, String WriteDate, String WriteWeek, String StartTime, String EndTime, String Memo)
	{
		SQLiteDatabase db = getWritableDatabase();
        String updateQuery = "UPDATE SCHEDULE SET "+
        		"TITLE = ?, "+
        		"WRITEDATE = ?, "+
        		"WRITEWEEK = ?, "+
        		"STARTTIME = ?, "+
				"ENDTIME = ?, "+
        		"MEMO = ? "+
        		"WHERE USERID = ? AND _id=?";

        Logger.d(TAG, "ScheduleDataUpdate : "+updateQuery);
        try {
			db.execSQL(updateQuery, toArgs(Title, WriteDate, WriteWeek, StartTime, EndTime, Memo, UserID, id));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}	
	}

    // 등록된 정보가 없을때만 등록
	public void ScheduleDataInsert(String UserID, String Gubun, String Title, String WriteDate, String WriteWeek, String StartTime, String EndTime, String Memo)
	{
		// A duplicate is a row with the same user, GUBUN, WRITEDATE and TITLE; if one exists, the
		// call does nothing. The check and the insert use separate database handles.
		if (getScheduleDataExist(UserID, Gubun, WriteDate, Title) <= 0)
		{
			SQLiteDatabase db = getReadableDatabase();
	        String insertQuery = "INSERT INTO SCHEDULE("+
	        		"USERID, GUBUN, TITLE, WRITEDATE, WRITEWEEK, STARTTIME, ENDTIME, MEMO) "+
	        		"VALUES(?, ?, ?, "+
	        		"?, ?, ?, ?, ?)";
	
	        Logger.d(TAG, "ScheduleDataInsert : "+insertQuery);
	        try {
				db.execSQL(insertQuery, toArgs(UserID, Gubun, Title, WriteDate, WriteWeek, StartTime, EndTime, Memo));
			} catch (SQLException e) {
				Logger.printStackTrace(e);
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * Returns how many rows share the four key fields, or 0 if the query failed. The moveToFirst
	 * result is not used; only getCount matters.
	 */
	private int getScheduleDataExist(String userID, String selectGubun, String selectDate, String selectTitle) {
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        int return_value = 0;
        
        try {
        	String selectQuery = "SELECT * FROM SCHEDULE WHERE USERID = ? AND GUBUN = ? AND WRITEDATE = ? AND TITLE = ?";
            cursor = db.rawQuery(selectQuery, toArgs(userID, selectGubun, selectDate, selectTitle));
            
            if (cursor != null) {
            	cursor.moveToFirst();
            	return_value = cursor.getCount();
            	
            }
        } catch(Exception e) {
        	Logger.e(e.getMessage(), e);
        } finally {
        	if (cursor != null) cursor.close();
            db.close();
        }
        
        return return_value;
	}
	
	/**
	 * Same count as getScheduleDataExist but without the title, so it gives the number of entries
	 * of one GUBUN on one date for the user.
	 */
	public int getScheduleDataCount(String userID, String selectGubun, String selectDate) {
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        int return_value = 0;
        
        try {
        	String selectQuery = "SELECT * FROM SCHEDULE WHERE USERID = ? AND GUBUN = ? AND WRITEDATE = ?";
            cursor = db.rawQuery(selectQuery, toArgs(userID, selectGubun, selectDate));
            
            if (cursor != null) {
            	cursor.moveToFirst();
            	return_value = cursor.getCount();
            	
            }
        } catch(Exception e) {
        	Logger.e(e.getMessage(), e);
        } finally {
        	if (cursor != null) cursor.close();
            db.close();
        }
        
        return return_value;
	}
	
	public ArrayList<ScheduleMemoListItem> getScheduleMemoList(String UserID, String SelectedDate) // 리스트 조회
	{
		ArrayList<ScheduleMemoListItem> ScheduleMemoListArray = new ArrayList<ScheduleMemoListItem>();
				
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        
        try {
        	// Rows come back sorted by STARTTIME as text, so times sort correctly only if they are
        	// written in a fixed-width form such as "09:00".
        	String selectQuery = "SELECT _id, GUBUN, TITLE, MEMO, WRITEDATE, STARTTIME, ENDTIME FROM SCHEDULE WHERE USERID = ? AND WRITEDATE = ? ORDER BY STARTTIME";
            cursor = db.rawQuery(selectQuery, toArgs(UserID, SelectedDate));
            
            if (cursor != null)
            {
            	cursor.moveToFirst();
            	for (int i=0; i<cursor.getCount(); i++)
            	{
            		ScheduleMemoListItem memo = new ScheduleMemoListItem();
            		
            		memo.Id = cursor.getInt(0);

            		String guBun = cursor.getString(1);
            		// A GUBUN of "R" maps to class 1 and anything else to class 2. A null GUBUN
            		// throws here; the catch below logs it and the list keeps only the rows built
            		// before it.
            		memo.MemoClass = (guBun.equals("R")) ? 1 : 2;  //1: repeat, 2: booking

            		memo.MemoTitle = cursor.getString(2);
            		memo.Memo = cursor.getString(3);
            		String date = cursor.getString(4);
            		// Only "B" rows show a time range. For example, a WRITEDATE of D with 09:00
            		// and 10:00 gives SetTime "D, 09:00 ~ 10:00", while other rows show just the
            		// date.
            		if (guBun.equals("B"))
            		{
            			String sTime = cursor.getString(5);
            			String eTime = cursor.getString(6);
            			date = String.format("%s, %s ~ %s", date, sTime, eTime);
            		}
            		memo.SetTime = date;
            		            		
            		ScheduleMemoListArray.add(memo);
            		cursor.moveToNext();
            	}
            }
        } catch(Exception e) {
        	Logger.e(e.getMessage(), e);
        } finally {
        	if (cursor != null) cursor.close();
            db.close();
        }
        
        return ScheduleMemoListArray;
	}
//  Schedule End	

	
//	init Data Begin
//  LectureListItem Begin
    public void insertLectureListItem(String UserID, LectureListItem item) {
		// Uses positional bind arguments rather than toArgs; only CrsProgress is bound without
		// String.valueOf, so it keeps its own type.
		SQLiteDatabase db = getWritableDatabase();
        String insertQuery = "INSERT INTO LECTURE("+
        		"USERID, CRSNAME, CRSTERM, OPENCRSCODE, APPLYSEQ, CRSCODE, CRSPROGRESS, CRSINFOURL, CRSLIMITTIME, PROFIMAGEURL) "+
        		"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        final Object[] bindArgs = new Object[] {
        		String.valueOf(UserID),
        		String.valueOf(item.CrsName),
        		String.valueOf(item.CrsTerm),
        		String.valueOf(item.OpenCrsCode),
        		String.valueOf(item.ApplySeq),
        		String.valueOf(item.CrsCode),
        		item.CrsProgress,
        		String.valueOf(item.CrsInfoUrl),
        		String.valueOf(item.CrsLimitTime),
        		String.valueOf(item.ProfImageUrl)
        };

        Logger.d(TAG, "insertLectureListItem : "+insertQuery);
        try {
			db.execSQL(insertQuery, bindArgs);
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}
    
    public void updateLectureListItem(String UserID, LectureListItem item) {
    	SQLiteDatabase db = getWritableDatabase();
        // Matches on USERID and CRSCODE, so CRSCODE acts as the key and is never changed by this
        // update. Any matching row gets all eight fields overwritten.
        String updateQuery = "UPDATE LECTURE SET "+
        		"CRSNAME = ?, "+
        		"CRSTERM = ?, "+
        		"OPENCRSCODE = ?, "+
        		"APPLYSEQ = ?, "+
        		"CRSPROGRESS = ?, "+
        		"CRSINFOURL = ?, "+
        		"CRSLIMITTIME = ?, "+
        		"PROFIMAGEURL = ? "+
        		"WHERE USERID = ? AND "+
        		"CRSCODE = ?";

        Logger.d(TAG, "updateLectureListItem : "+updateQuery);
        try {
			db.execSQL(updateQuery, toArgs(item.CrsName, item.CrsTerm, item.OpenCrsCode, item.ApplySeq, item.CrsProgress,
					item.CrsInfoUrl, item.CrsLimitTime, item.ProfImageUrl, UserID, item.CrsCode));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
    }
            
    public void insertSectionListItem(String USERID, String CRSCODE, SectionListItem item) {
		SQLiteDatabase db = getWritableDatabase();
        // SECLECPLAN always gets an empty literal, and the tenth placeholder fills LECTURELISTMODE
        // from item.LectureType. Nine values come before the literal and one after it.
        String insertQuery = "INSERT INTO CONTENT("+
        		"USERID, CRSCODE, SECNO, SECNAME, SECTIME, SECURL, SECPROCTYPE, SECSTUDYDURATION, SECURLDL, SECLECPLAN, LECTURELISTMODE) "+
        		"VALUES(?, ?, ?, "+
        		"?, "+
        		"?, "+
        		"?, "+
        		"?, "+
        		"?, "+
        		"?, "+
        		"'', "+
				"?)";

        Logger.d(TAG, "insertSectionItem : "+insertQuery);
        try {
			// The ten toArgs values line up one to one with the ten placeholders; adding a column
			// means keeping both lists in the same order.
			db.execSQL(insertQuery, toArgs(USERID, CRSCODE, item.SecNo, item.SecName, item.SecTime, item.SecUrl,
					item.SecProcType, item.SecStudyDuration, item.SecUrlDL, item.LectureType));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Clears offline sections and lectures for every user at once. Bookmarks, strokes, playlist
	 * records and schedule rows are left in place.
	 */
	public void deleteAllOffline() {
    	SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM CONTENT");
		db.execSQL("DELETE FROM LECTURE");
		db.close();
	}
	
	/**
	 * Removes the course's sections only for UserID, then removes its LECTURE row for either
	 * UserID or FreeID.
	 */
	public void deleteSectionList(String UserID, String FreeID, String CRSCODE) {
		SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM CONTENT WHERE USERID = ? AND CRSCODE = ?";

        Logger.d(TAG, "deleteSectionList : "+deleteQuery);
        // The handle is closed before deleteLectureListItem runs, because that call opens its own
        // database.
        db.execSQL(deleteQuery, toArgs(UserID, CRSCODE));
        db.close();
        
        // 섹션아이템들이 삭제되면 강좌아이템도 삭제해 준다.
        deleteLectureListItem(UserID, FreeID, CRSCODE);
	}
	
	/**
	 * Deletes one section for either user id. If no sections of that course remain for either id,
	 * the lecture row goes too, so a LECTURE row is not left without sections after this call.
	 */
	public void deleteSectionListItem(String UserID, String FreeID, String CRSCODE, int SECNO) {
		SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM CONTENT WHERE (USERID = ? OR USERID = ?) AND CRSCODE = ? AND SECNO = ?";

        Logger.d(TAG, "deleteSectionListItem : "+deleteQuery);
        db.execSQL(deleteQuery, toArgs(UserID, FreeID, CRSCODE, SECNO));
        db.close();
        
        // Counts after the delete; a failed count returns 0, which also leads to the lecture row
        // being deleted.
        int itemCount = getSectionListItemCount(UserID, FreeID, CRSCODE);
        if (itemCount<=0) deleteLectureListItem(UserID, FreeID, CRSCODE);
	}
	
	/**
	 * Matches either user id, so a course stored under the shared id is removed along with the
	 * user's own copy.
	 */
	private void deleteLectureListItem(String UserID, String FreeID, String CRSCODE) {
		SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM LECTURE WHERE (USERID = ? OR USERID = ?) AND CRSCODE = ?";

        Logger.d(TAG, "deleteLectureListItem : "+deleteQuery);
        db.execSQL(deleteQuery, toArgs(UserID, FreeID, CRSCODE));
        db.close();
	}
	
	/**
	 * Returns the number of LECTURE rows for this user and course; a value above 0 means the
	 * course is already stored. It returns 0 if the query fails.
	 */
	public int getLectureListItemCount(String userID, String CrsCode) {
	    SQLiteDatabase db = getWritableDatabase();
	    Cursor cursor = null;
	    int return_value = 0;
	    
	    try {
	    	String selectQuery = "SELECT * FROM LECTURE WHERE USERID = ? AND CRSCODE = ?";
	    	Logger.d(TAG, "getLectureListItemCount : "+selectQuery);
	        cursor = db.rawQuery(selectQuery, toArgs(userID, CrsCode));
	        
	        if (cursor != null) {
	            return_value = cursor.getCount();	            	
	        }
	    } catch(Exception e) {
	    	Logger.e(e.getMessage(), e);
	    } finally {
	    	if (cursor != null) cursor.close();
            db.close();
	    }
	    
	    return return_value;
	}
	
	/**
	 * Counts a course's sections across both user ids; deleteSectionListItem relies on this to
	 * decide whether the lecture row should go.
	 */
	private int getSectionListItemCount(String UserID, String FreeID, String CrsCode) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
	    int return_value = 0;
	    
	    try {
	    	String selectQuery = "SELECT * FROM CONTENT WHERE (USERID = ? OR USERID = ?) AND CRSCODE = ?";
	    	Logger.d(TAG, "getSectionListItemCount : "+selectQuery);
	        cursor = db.rawQuery(selectQuery, toArgs(UserID, FreeID, CrsCode));
	        
	        if (cursor != null) {
	            return_value = cursor.getCount();	            	
	            Logger.d(TAG, "getSectionListItemCount cursor.getCount() : "+cursor.getCount());
	        }
	    } catch(Exception e) {
	    	Logger.e(e.getMessage(), e);
	    } finally {
	    	if (cursor != null) cursor.close();
            db.close();
	    }
	    
	    return return_value;
	}
	
    /**
     * Public overload that counts one section for one user id only. A result above 0 means that
     * section is stored.
     */
    public int getSectionListItemCount(String userID, String CrsCode, int SecNo) {
	    SQLiteDatabase db = getWritableDatabase();
	    Cursor cursor = null;
	    int return_value = 0;
	    
	    try {
	    	String selectQuery = "SELECT * FROM CONTENT WHERE USERID = ? AND CRSCODE = ? AND SECNO = ?";
	    	Logger.d(TAG, "getSectionListItemCount : "+selectQuery);
	        cursor = db.rawQuery(selectQuery, toArgs(userID, CrsCode, SecNo));
	        
	        if (cursor != null) {
	            return_value = cursor.getCount();	            	
	            Logger.d(TAG, "getSectionListItemCount cursor.getCount() : "+cursor.getCount());
	        }
	    } catch(Exception e) {
	    	Logger.e(e.getMessage(), e);
	    } finally {
	    	if (cursor != null) cursor.close();
            db.close();
	    }
	    
	    return return_value;
	}
	
    /**
     * Returns every stored lecture for either user id, with its sections inside. Newest lecture
     * rows come first, and sections are in numeric SECNO order because the CAST turns "10" into a
     * number, so it sorts after "9".
     */
    public ArrayList<MainLectureItem> getLectureMain(String UserID, String FreeID) {
		final String selectQuery = "SELECT S.*, OPENCRSCODE, CRSNAME, APPLYSEQ, CRSTERM, CRSLIMITTIME, PROFIMAGEURL FROM CONTENT S " +
				"INNER JOIN LECTURE L ON L.CRSCODE == S.CRSCODE " +
				"WHERE (S.USERID = ? OR S.USERID = ?) " +
				"ORDER BY L._id DESC, CAST(S.SECNO as INTEGER)";
    	// Both bind values fill the S.USERID check only; LECTURE rows are joined by CRSCODE alone.
    	return getLectureMainByQuery(selectQuery, toArgs(UserID, FreeID));
    }
    
    /**
     * @param selectQuery
     * @return 강의 및 섹션 목록
     */
    private ArrayList<MainLectureItem> getLectureMain(String selectQuery) {
    	return getLectureMainByQuery(selectQuery, null);
    }
    
    /**
     * Shared reader for both getLectureMain variants. It needs rows of one course to arrive next
     * to each other and with the LECTURE columns present, so any new query passed here must join
     * CONTENT and LECTURE and sort by course first.
     */
    private ArrayList<MainLectureItem> getLectureMainByQuery(String selectQuery, String[] selectionArgs) {
		final ArrayList<MainLectureItem> mainLectures = new ArrayList<MainLectureItem>();
		final SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;				
		try {
			Logger.d(TAG, "getLectureMain : "+selectQuery);
			cursor = db.rawQuery(selectQuery, selectionArgs);
			
			// The column indexes are looked up once here and reused for every row. An empty result
			// skips the block and returns an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				//내부적으로 관리하는 ID+CrsCode를 매번 찾기 비효율적이므로 인덱스 미리구해두고 사용..
				final int CRSCODE = cursor.getColumnIndex("CRSCODE");
				final int OPENCRSCODE = cursor.getColumnIndex("OPENCRSCODE");
				final int CRSNAME = cursor.getColumnIndex("CRSNAME");
				final int APPLYSEQ = cursor.getColumnIndex("APPLYSEQ");
				final int CRSTERM = cursor.getColumnIndex("CRSTERM");
				final int CRSLIMITTIME = cursor.getColumnIndex("CRSLIMITTIME");
				final int PROFIMAGEURL = cursor.getColumnIndex("PROFIMAGEURL");
				
				final int SECNO = cursor.getColumnIndex("SECNO");
				final int SECNAME = cursor.getColumnIndex("SECNAME");				
				final int SECTIME = cursor.getColumnIndex("SECTIME");
				final int SECURL = cursor.getColumnIndex("SECURL");
				final int SECSTUDYDURATION = cursor.getColumnIndex("SECSTUDYDURATION");
				final int LECTURETYPE = cursor.getColumnIndex("LECTURELISTMODE");
				
				String oldCrsCode = "";
				MainLectureItem mainLecture = null;
				for(int i = 0; i < cursor.getCount(); i++){
					final String crsCode = cursor.getString(CRSCODE);
					// A new MainLectureItem starts whenever CRSCODE differs from the previous row.
					// For example, rows with codes A, A, B give two lectures, with two sections
					// and one section. If A showed up again later, a third lecture object would be
					// made.
					if(!crsCode.equals(oldCrsCode)){
						//강의가 변경된 시점. 강의 설정
						oldCrsCode = crsCode;
						
						mainLecture = new MainLectureItem();
						mainLecture.CrsCode = crsCode;
						mainLecture.OpenCrsCode = cursor.getString(OPENCRSCODE);
						mainLecture.CrsName = cursor.getString(CRSNAME);
						mainLecture.ApplySeq = cursor.getInt(APPLYSEQ);
						mainLecture.CrsTerm = cursor.getString(CRSTERM);
						// CRSLIMITTIME is a TEXT column read with getInt, so SQLite converts it;
						// text that is not numeric reads as 0.
						mainLecture.CrsLimitTime = cursor.getInt(CRSLIMITTIME);
						mainLecture.LectureType = cursor.getInt(LECTURETYPE);
						mainLecture.ProfImageUrl = cursor.getString(PROFIMAGEURL);
						
						mainLectures.add(mainLecture);
					}
					// Each section points back to its lecture and copies the lecture's
					// LECTURELISTMODE, which comes from the first row of that course.
					if(mainLecture != null){
						final MainSectionItem mainSection = new MainSectionItem();
						// A SECNO that isn't an integer throws NumberFormatException; the outer
						// catch then returns the lectures built so far.
						mainSection.SecNo = Integer.valueOf(cursor.getString(SECNO));
						mainSection.SecName = cursor.getString(SECNAME);
						mainSection.SecPosition = cursor.getInt(SECTIME);
						mainSection.SecStudyDuration = cursor.getInt(SECSTUDYDURATION);
						mainSection.SecUrl = cursor.getString(SECURL);
						mainSection.setDownloadComplete();
						mainSection.LectureType = mainLecture.LectureType;
						mainSection.Lecture = mainLecture;
						
						mainLecture.SectionsList.add(mainSection);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}finally {
			if(cursor != null) cursor.close();
			db.close();
		}
		return mainLectures;		
    }

    /**
     * 로드 제한이 필요할 경우 이 메소드로..
     * @param lectureCount - 가져올 강의 개수. 
     * @param sectionCount - 가져올 섹션 개수
     * @param crsCodes - 제외할 강좌코드 배열
     * @return MainLectureItem 리스트
     */
    public ArrayList<MainLectureItem> getLectureMain(String UserID, String FreeID, int lectureCount, int sectionCount, String[] crsCodes) {
    	/*crsCodes는 배열크기가 항상 3이다.*/
    	final String QueryFormat = "SELECT S.*, OPENCRSCODE, CRSNAME, APPLYSEQ, CRSTERM, CRSLIMITTIME, PROFIMAGEURL FROM " +
    			"(SELECT * FROM LECTURE WHERE (CRSCODE != ? AND CRSCODE != ? AND CRSCODE != ?) AND (USERID = ? OR USERID = ?) ORDER BY _id DESC LIMIT %d) L " +
    			"JOIN CONTENT S " +
    			"ON L.CRSCODE == S.CRSCODE " +
    			"WHERE (SELECT COUNT(*) FROM CONTENT S2 WHERE S2._id >= S._id AND S2.CRSCODE = S.CRSCODE) <= %d " +
    			"ORDER BY L.CRSCODE, CAST(S.SECNO as INTEGER) DESC";
    	// The inner select keeps at most lectureCount LECTURE rows, newest first, leaving out the
    	// three codes in crsCodes. The correlated COUNT keeps a section only if no more than
    	// sectionCount CONTENT rows of the same course have an _id at or above its own. For
    	// example, with ids 10, 11 and 12 and sectionCount 2, id 12 counts 1 and id 11 counts 2,
    	// so both stay, while id 10 counts 3 and is dropped.
    	final String selectQuery = String.format(QueryFormat, lectureCount, sectionCount);
    	// crsCodes must hold at least three entries, or the indexing here throws
    	// ArrayIndexOutOfBoundsException. The counts go in with String.format while the codes and
    	// user ids are bound as arguments.
    	return getLectureMainByQuery(selectQuery, toArgs(crsCodes[0], crsCodes[1], crsCodes[2], UserID, FreeID));
	}
    
	/**
	 * Lectures stored under exactly this user id, in no set order.
	 */
	public ArrayList<LectureListItem> getLectureList(String userID) {
	    String selectQuery = "SELECT * FROM LECTURE WHERE USERID = ?";
		return getLectureListByQuery(selectQuery, toArgs(userID));
	}
	
	/**
	 * Lectures stored under either id, so lectures saved under the shared id are included.
	 */
	public ArrayList<LectureListItem> getLectureList(String UserID, String FreeId) {
		String selectQuery = "SELECT * FROM LECTURE WHERE (USERID = ? OR USERID = ?)";
		return getLectureListByQuery(selectQuery, toArgs(UserID, FreeId));
	}
	
	private ArrayList<LectureListItem> getLectureListByQuery(String selectQuery) {
		return getLectureListByQuery(selectQuery, null);
	}
	
	/**
	 * Builds one LectureListItem per LECTURE row. A failure partway through is logged, and the
	 * rows read so far are returned.
	 */
	private ArrayList<LectureListItem> getLectureListByQuery(String selectQuery, String[] selectionArgs) {
		ArrayList<LectureListItem> lectureList = new ArrayList<LectureListItem>();		
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			Logger.d(TAG, "getLectureList : "+selectQuery);
			cursor = db.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				final int INDEX_USERID = cursor.getColumnIndex("USERID");
				final int INDEX_CRSNAME = cursor.getColumnIndex("CRSNAME");
				final int INDEX_CRSTERM = cursor.getColumnIndex("CRSTERM");
				final int INDEX_CRSPROGRESS = cursor.getColumnIndex("CRSPROGRESS");				
				final int INDEX_APPLYSEQ = cursor.getColumnIndex("APPLYSEQ");
				final int INDEX_OPENCRSCODE = cursor.getColumnIndex("OPENCRSCODE");				
				final int INDEX_CRSCODE = cursor.getColumnIndex("CRSCODE");				
				final int INDEX_CRSINFOURL = cursor.getColumnIndex("CRSINFOURL");				
				final int INDEX_CRSLIMITTIME = cursor.getColumnIndex("CRSLIMITTIME");		
				final int INDEX_PROFIMAGEURL = cursor.getColumnIndex("PROFIMAGEURL");				
				for (int i = 0; i < cursor.getCount(); i++) {
					// CRSLIMITTIME goes through Integer.parseInt, so a NULL or non-numeric value,
					// including the text "null" that String.valueOf writes for a null field,
					// throws. The catch then stops the loop.
					final LectureListItem lecture = new LectureListItem(cursor.getString(INDEX_CRSNAME),
							cursor.getString(INDEX_CRSTERM),
							cursor.getInt(INDEX_CRSPROGRESS),
							cursor.getInt(INDEX_APPLYSEQ),
							cursor.getString(INDEX_OPENCRSCODE),
							cursor.getString(INDEX_CRSCODE),
							cursor.getString(INDEX_CRSINFOURL),
							Integer.parseInt(cursor.getString(INDEX_CRSLIMITTIME)));
					// LectureType is worked out from the row's USERID here rather than read from a
					// column: rows whose user is the literal "mltests" get 0 and every other row
					// gets 1.
					lecture.LectureType = (!cursor.getString(INDEX_USERID).equals("mltests")) ? 1 : 0;
					lecture.ProfImageUrl = cursor.getString(INDEX_PROFIMAGEURL);
					lectureList.add(lecture);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		} finally {
			if(cursor != null) cursor.close();
			db.close();
		}
		return lectureList;
	}
	
	/**
	 * Every section row for all users and courses, in no set order.
	 */
	public ArrayList<SectionListItem> getAllSectionList(){
		String selectQuery = "SELECT * FROM CONTENT";
		return getSectionListByQuery(selectQuery);
	}
	
	/**
	 * Sections of one course for either user id, sorted by SECNO as a number.
	 */
	public ArrayList<SectionListItem> getSectionList(String UserID, String FreeID, String CrsCode) {				
	    String selectQuery = "SELECT * FROM CONTENT WHERE (USERID = ? OR USERID = ?) AND CRSCODE = ? ORDER BY cast(SECNO as integer)";
	    return getSectionListByQuery(selectQuery, toArgs(UserID, FreeID, CrsCode));
	}
	
	/**
	 * A section counts as stored offline if a CONTENT row exists for either user id; this builds
	 * the full list and only checks whether it is empty.
	 */
	public boolean isSectionAvailableOffline(String UserID, String FreeID, LectureListItem lecture, SectionListItem section){
		final String selectQuery = "SELECT * FROM CONTENT WHERE (USERID = ? OR USERID = ?) AND CRSCODE = ? AND SECNO = ?";
		List<SectionListItem> items = getSectionListByQuery(selectQuery, toArgs(UserID, FreeID, lecture.CrsCode, section.SecNo));
		return items.size() > 0;
	}
	
	private ArrayList<SectionListItem> getSectionListByQuery(String selectQuery){
		return getSectionListByQuery(selectQuery, null);
	}
	
	/**
	 * Turns CONTENT rows into SectionListItem objects marked download-complete. On an error, the
	 * rows converted so far are returned.
	 */
	private ArrayList<SectionListItem> getSectionListByQuery(String selectQuery, String[] selectionArgs){
		ArrayList<SectionListItem> sectionList = new ArrayList<SectionListItem>();    
	    SQLiteDatabase db = getWritableDatabase();
	    Cursor cursor = null;
	    try {
	    	Logger.d(TAG, "getSectionList : "+selectQuery);
	        cursor = db.rawQuery(selectQuery, selectionArgs);
	        if (cursor != null && cursor.moveToFirst()) {
	        	//인덱스 미리 구해둠..
	        	final int INDEX_LECTURELISTMODE = cursor.getColumnIndex("LECTURELISTMODE");
	        	final int INDEX_CRSCODE = cursor.getColumnIndex("CRSCODE");
	        	final int INDEX_SECNO = cursor.getColumnIndex("SECNO");
	        	final int INDEX_SECNAME = cursor.getColumnIndex("SECNAME");
	        	final int INDEX_SECTIME = cursor.getColumnIndex("SECTIME");
	        	final int INDEX_SECURL = cursor.getColumnIndex("SECURL");
	        	final int INDEX_SECPROCTYPE = cursor.getColumnIndex("SECPROCTYPE");
	        	final int INDEX_SECSTUDYDURATION = cursor.getColumnIndex("SECSTUDYDURATION");
	        	final int INDEX_SECURLDL = cursor.getColumnIndex("SECURLDL");
	        	
	            for (int i = 0; i < cursor.getCount(); i++) {
	            	// Same rule as the main reader: a SECNO that can't be parsed as an integer
	            	// ends the loop through the catch block.
	            	final SectionListItem sectionListItem = new SectionListItem(
	            			Integer.valueOf(cursor.getString(INDEX_SECNO)),
	            			cursor.getString(INDEX_SECNAME),
	            			cursor.getInt(INDEX_SECTIME),
	            			cursor.getString(INDEX_SECPROCTYPE),
	            			cursor.getInt(INDEX_SECSTUDYDURATION),
	            			cursor.getString(INDEX_SECURL),
	            			cursor.getString(INDEX_SECURLDL),
	            			""); // 교안 및 자료실 문구는 필요없으므로 공백으로 처리한다.
	
	            	sectionListItem.CrsCode = cursor.getString(INDEX_CRSCODE);
	            	// LectureType comes from the stored LECTURELISTMODE column, unlike
	            	// getLectureListByQuery, which works it out from USERID.
	            	sectionListItem.LectureType = cursor.getInt(INDEX_LECTURELISTMODE);
	            	sectionListItem.setDownloadComplete();
	            	sectionList.add(sectionListItem);
	
	                cursor.moveToNext();
	            }	    
	        }
	    } catch(Exception e) {
	    	Logger.e(e.getMessage(), e);
	    } finally {
	    	if(cursor != null) cursor.close();
	    	db.close();
	    }
	    
	    return sectionList;		
	}
//	init Data End
	
	
//	BOOKMAEK Begin
	public void insertBookmarkListItem(String UserID, LectureListItem lecture, SectionListItem section, String BOOKMARKTIME, String BOOKMARK_WRITEDATETIME, String BOOKMARK_TEXT) {
		// The section's SecUrl is stored as VIDEOFILEPATH, and the section name is copied in so a
		// bookmark can be shown without reading CONTENT.
		SQLiteDatabase db = getWritableDatabase();
        String insertQuery = "INSERT INTO BOOKMARK("+
        		"USERID, CRSCODE, SECNO, SECNAME, BOOKMARKTIME, BOOKMARK_WRITEDATETIME, BOOKMARK_TEXT, VIDEOFILEPATH) "+
        		"VALUES(?, ?, ?, "+
        		"?, " +
        		"?, "+
        		"?, "+
        		"?, "+
        		"?)";

        Logger.d(TAG, "insertBookmarkListItem : "+insertQuery);
        try {
			// section.SecNo becomes text through toArgs, matching the TEXT column and the string
			// compare in getBookmarkList.
			db.execSQL(insertQuery, toArgs(UserID, lecture.CrsCode, section.SecNo, section.SecName,
					BOOKMARKTIME, BOOKMARK_WRITEDATETIME, BOOKMARK_TEXT, section.SecUrl));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}
	
	/**
	 * All six fields, including _id, must match, so a bookmark whose time or path was changed in
	 * memory after it was read deletes nothing. SQL errors are not caught here.
	 */
	public void deleteBookmarkListItem(String UserID, BookmarkListItem bookmark) {
    	SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM BOOKMARK WHERE USERID = ? AND CRSCODE = ? AND SECNO = ? AND "+
        		"BOOKMARKTIME = ? AND VIDEOFILEPATH = ? AND _id=?";

        Logger.d(TAG, "deleteBookmarkListItem : "+deleteQuery);
        db.execSQL(deleteQuery, toArgs(UserID, bookmark.CrsCode, bookmark.SecNo, bookmark.BookmarkTime, bookmark.VideoFilePath, bookmark.Id));
        db.close();
	}
	
	/**
	 * Reads columns by position and skips column 1 (USERID), so the constructor gets CRSCODE at 2
	 * through VIDEOFILEPATH at 8. This depends on the column order in onCreate.
	 */
	public ArrayList<BookmarkListItem> getBookmarkList(String UserID, String CRSCODE, int SECNO) // 리스트 조회
	{
		ArrayList<BookmarkListItem> CBookmarkListItemArray = new ArrayList<BookmarkListItem>();
				
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        
        try {
        	String selectQuery = "SELECT * FROM BOOKMARK WHERE USERID = ? AND CRSCODE = ? AND SECNO = ?";
        	Logger.d(TAG, "getBookmarkList : "+selectQuery);
            cursor = db.rawQuery(selectQuery, toArgs(UserID, CRSCODE, SECNO));
            
            if (cursor != null)
            {
            	cursor.moveToFirst();
            	
            	for (int i=0; i<cursor.getCount(); i++)
            	{
            		// The leading false is passed first for every bookmark read here.
            		BookmarkListItem bookmark = new BookmarkListItem(false,
            				cursor.getInt(0), //Id
            				cursor.getString(2),
            				cursor.getString(3),
            				cursor.getString(4),
            				cursor.getString(5),
            				cursor.getString(6),
            				cursor.getString(7),
            				cursor.getString(8));

            		CBookmarkListItemArray.add(bookmark);
            		cursor.moveToNext();
            	}
            }
        } catch(Exception e) {
        	Logger.e(e.getMessage(), e);
        } finally {
        	if (cursor != null) cursor.close();
            db.close();
        }
        
        return CBookmarkListItemArray;
	}
	
//	BOOKMAEK End
	
	
//	강의평가 Begin
	public void insertLectureRate(String UserID, String requestUrl) {
		// Queues a URL for the user; the same URL can be queued more than once, since nothing
		// checks for duplicates.
		SQLiteDatabase db = getWritableDatabase();
        String insertQuery = "INSERT INTO LECTURE_RATE("+
        		"USERID, SAVEURL) "+
        		"VALUES(?, ?)";

        Logger.d(TAG, "insertLectureRate : "+insertQuery);
        try {
			db.execSQL(insertQuery, toArgs(UserID, requestUrl));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}
	
	// 저장된 URL 하나를 꺼내고 삭제한다.
	public String getLectureRate(String UserID)
	{
		// Works as a pop: it takes one queued URL and deletes it before returning it. It returns
		// null when the queue is empty or a query fails.
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        String requestUrl = null;
        
        try {
        	// LIMIT 1 without ORDER BY, so SQL sets no order for which queued row comes back
        	// first.
        	String selectQuery = "SELECT SAVEURL FROM LECTURE_RATE WHERE USERID = ? LIMIT 1";
        	Logger.d(TAG, "getLectureRateList : "+selectQuery);
            cursor = db.rawQuery(selectQuery, toArgs(UserID));
            
            if (cursor != null && cursor.moveToFirst()) {        		
        		requestUrl = cursor.getString(0);
        		// Deletes by user and URL text, so every queued copy of that same URL is removed
        		// at once, not just the row that was read.
        		deleteLectureRate(UserID, requestUrl);
            }
        } catch(Exception e) {
        	Logger.e(e.getMessage(), e);
        	// The finally block still closes the cursor and database before this null is returned.
        	return null;
        } finally {
        	if (cursor != null) cursor.close();
            db.close();
        }        
        return requestUrl;
	}
	
	/**
	 * Called only from getLectureRate, while that method's cursor is still open.
	 */
	private void deleteLectureRate(String UserID, String requestUrl) {
		SQLiteDatabase db = getWritableDatabase();
        String deleteQuery = "DELETE FROM LECTURE_RATE WHERE USERID = ? AND SAVEURL = ?";

        Logger.d(TAG, "deleteLectureRate : "+deleteQuery);
        db.execSQL(deleteQuery, toArgs(UserID, requestUrl));
        db.close();
	}
//	강의평가 End	

	
//	LSPINFO Begin
	public void insertLspInfo(LspInfo lspInfo) {
		// Replaces rather than adds: any earlier row for the same user, course and section is
		// deleted first, so lookups by that key find at most the newest record.
		SQLiteDatabase db = getWritableDatabase();
		String deleteQuery = "DELETE FROM LSPINFO WHERE USERID=? AND CRSCODE=? AND SECNO=?";

        Logger.d(TAG, "deleteLspInfo : "+deleteQuery);
        
        String insertQuery = "INSERT INTO LSPINFO(USERID, CRSCODE, SECNO, PLAYLIST, ENCTYPE, KEY, NOUNCE) "+
        		"VALUES(?, ?, ?, ?, "+
        		"?, ?, ?)";

        // 키와 nounce는 로그에 남기지 않는다.
        Logger.d(TAG, "insertLspInfo : CRSCODE="+lspInfo.getCrsCode()+", SECNO="+lspInfo.getSecNo());
        try {
            // Delete and insert run as two separate statements on one handle; if the delete
            // throws, the insert is skipped because both are in the same try.
            db.execSQL(deleteQuery, toArgs(lspInfo.getUserId(), lspInfo.getCrsCode(), lspInfo.getSecNo()));
			db.execSQL(insertQuery, toArgs(lspInfo.getUserId(), lspInfo.getCrsCode(), lspInfo.getSecNo(), lspInfo.getPlaylist(),
					lspInfo.getEncryptionType(), lspInfo.getKey(), lspInfo.getNounce()));
		} catch (SQLException e) {
			Logger.printStackTrace(e);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Looks up by course and section only, not by USERID, and takes the first matching row. userID
	 * is just copied into the LspInfo that is returned, and null is returned when nothing matches
	 * or the query fails.
	 */
	public LspInfo getLspInfo(String userID, LectureListItem lecture, SectionListItem section) {
		SQLiteDatabase db = getWritableDatabase();		
		LspInfo lspInfo = null;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT ENCTYPE, PLAYLIST, KEY, NOUNCE FROM LSPINFO WHERE CRSCODE = ? AND SECNO = ?";

	        cursor = db.rawQuery(selectQuery, toArgs(lecture.CrsCode, section.SecNo));
	        
	        if (cursor != null && cursor.moveToFirst()) {
	        	int encType = cursor.getInt(0);
	        	// ENCTYPE 0 means no encryption, so only the playlist is used; any other value
	        	// builds the encrypted form with the key and nonce columns.
	        	if(encType != 0){
	        		//암호화 된 경우 
	        		lspInfo = new LspInfo(userID, lecture.CrsCode, section.SecNo,
	        				cursor.getInt(0), //enc type
	    					cursor.getString(1), //playlist
	    					cursor.getString(2), //key
	    					cursor.getString(3)  //nounce
	    				);
	        	}else {
	        		//암호화가 되지 않은 경우
	        		lspInfo = new LspInfo(userID, lecture.CrsCode, section.SecNo, cursor.getString(1)); //playlist url
	        	}
	        }
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		} finally {
			if(cursor != null) cursor.close();
			db.close();
		}
		return lspInfo;
	}
//	LSPINFO End
}
