/*
 * Keeps chat history and friend lists in one private SQLite file, valriren.db, with one message
 * table per friend id and one friend table per username. Every public method first runs CREATE
 * TABLE IF NOT EXISTS on the table it touches, so callers may use any method first and no separate
 * schema setup is needed. All table names pass through tableName, which quotes the prefixed id so
 * it can be spliced into SQL text. The constructor opens a single SQLiteDatabase handle, every
 * method shares it, and close releases it.
 */
package com.valriren.smartphone.im.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valriren.smartphone.im.bean.ChatMsgEntity;
import com.valriren.smartphone.im.bean.FriendsInfor;
import com.valriren.smartphone.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: MessageDB.java
 * @Package com.valriren.smartphone.im.util
 * @Description: 数据库处理类
 */
public class MessageDB {
    /**
     * Handle opened once by the constructor and shared by every method; close releases it but
     * leaves the field set.
     */
    private SQLiteDatabase db;

    /**
     * openOrCreateDatabase creates the file in the app's private storage on first use and reopens
     * it on later calls.
     */
    public MessageDB(Context context) {
       	db = context.openOrCreateDatabase("valriren.db", Context.MODE_PRIVATE, null);
    }

	/**
	 * @Title: saveMsg
	 * @Description: 保存聊天数据库内容
	 * @param Fromid			//好友id
	 * @param entity			//保存聊天内容
	 * @return long  :db.insert("_"+Fromid, null, values)
	 */
    public long saveMsg(String Fromid, ChatMsgEntity entity) {
       
        // Messages for friend Fromid go to table "_"+Fromid, so id 42 gives "_42", and the table
        // is created here if this is the first message. Every column has TEXT affinity, so the
        // numeric flags below are stored as text.
        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");
        // The boolean from getMsgType is stored as 1 for true and 0 for false, and getMsg maps 1
        // back to true.
        int isCome = 0;
        if (entity.getMsgType()) {
            isCome = 1;
        }

        ContentValues values = new ContentValues();
        values.put("fromuid", entity.getFromuid());
        values.put("touid", entity.getToUid());
        values.put("img", entity.getImg());
        values.put("date", entity.getDate());
        values.put("isCome", isCome);
        values.put("message", entity.getMessage());
        values.put("fileName", entity.getFileName());
        values.put("filePath", entity.getFilePath());
        values.put("fileType", entity.getFileType());
        values.put("command", entity.getCommand());
        values.put("isRead", entity.isRead());
        values.put("isOfflineFile", entity.getIsOffLineFile());
        values.put("isSending", entity.getIsSending());
        values.put("messageType", entity.getMessageType());
        
		// SQLiteDatabase.insert returns the new _id, or -1 when the insert fails.
		return db.insert(tableName("_", Fromid), null, values);
    }

    public int getUnreadMsgCount(String Fromid) {

        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");

        // Counts rows addressed to the local user (Constant.FROMUID) whose isRead is 1. In these
        // tables 1 marks an unread message, since updateMsgStatus turns 1 into 0.
        Cursor c = db.rawQuery("SELECT * from " + tableName("_", Fromid) + " where touid=? and isRead=1",
                new String[] { Constant.FROMUID });
        int count = c.getCount();
        c.close();
        return count;

    }

    public void deleteOfflineMsg(String Fromid) {

        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");

        // Removes every row in this friend's table whose isOfflineFile flag is 1, whichever
        // direction the message went.
        db.execSQL("delete from " + tableName("_", Fromid) + " where isOfflineFile=1");
    }

    /**
     * Returns messages addressed to the local user, newest first by _id. With readState null it
     * returns all such rows; otherwise it returns only rows whose isRead equals readState, e.g.
     * "1" for unread ones.
     */
    public List<ChatMsgEntity> getMsg(String Fromid, String readState) {

        List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
        String toUid = Constant.FROMUID;
        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,"
                + "fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");

        Cursor c = null;
        if(readState == null) {
        	c = db.rawQuery("SELECT * from " + tableName("_", Fromid) + " where touid=?"
                    +" ORDER BY _id DESC", new String[] { toUid });
		}else {
			c = db.rawQuery("SELECT * from " + tableName("_", Fromid) + " where touid=?"
                    +" and isRead=? ORDER BY _id DESC", new String[] { toUid, readState });
		}
        while (c.moveToNext()) {
            String fromuid = c.getString(c.getColumnIndex("fromuid"));
            String touid = c.getString(c.getColumnIndex("touid"));
            int img = c.getInt(c.getColumnIndex("img"));
            String date = c.getString(c.getColumnIndex("date"));
            int isCome = c.getInt(c.getColumnIndex("isCome"));
            String message = c.getString(c.getColumnIndex("message"));
            String fileName = c.getString(c.getColumnIndex("fileName"));
            String filePath = c.getString(c.getColumnIndex("filePath"));
            // Integer.parseInt throws NumberFormatException when the stored text is null or not a
            // number. So fileType, isOfflineFile, isSending and messageType must have been saved
            // with numeric values, and only isRead gets a fallback.
            Integer fileType = Integer.parseInt(c.getString(c.getColumnIndex("fileType")));
            String isReadStr = c.getString(c.getColumnIndex("isRead"));
            Integer isOfflineFile = Integer.parseInt(c.getString(c.getColumnIndex("isOfflineFile")));
            String command = c.getString(c.getColumnIndex("command"));
            String isSending = c.getString(c.getColumnIndex("isSending"));
            // 未保存已读状态时按 0 处理
            Integer isRead = 0;
            if (isReadStr != null) {
                isRead = Integer.parseInt(isReadStr);
            }
            boolean isComMsg = false;
            if (isCome == 1) {
                isComMsg = true;
            }
            int messageType = Integer.parseInt(c.getString(c.getColumnIndex("messageType")));

            // fromuid, touid, date, message, img, isComMsg, fileName, filePath and isRead go
            // through the constructor, and the remaining columns are applied with setters
            // afterwards.
            ChatMsgEntity entity = new ChatMsgEntity(fromuid, touid, date, message, img, isComMsg, fileName, filePath,
                    isRead);
            entity.setFileType(fileType);
            entity.setCommand(command);
            entity.setIsOffLineFile(isOfflineFile);
            entity.setIsSending(Integer.parseInt(isSending));
            entity.setMessageType(messageType);
            list.add(entity);

        }
        c.close();
        return list;
    }

    public void updateMsgStatus(String Fromid) {
        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");
        // Marks every unread row (isRead 1) in the friend's table as read (0), whatever its touid.
        db.execSQL("update " + tableName("_", Fromid) + " set isRead=0 where isRead=1");
    }

    public void updateSendingStatus(String Fromid, String fileName) {
        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");
        // Clears the sending flag on every row whose fileName matches, so two messages sharing a
        // file name both change. fileName is bound as a parameter rather than spliced into the
        // SQL.
        db.execSQL("update " + tableName("_", Fromid) + " set isSending=0 where fileName=?", new Object[] { fileName });
    }

    public void setFailedStatus(String Fromid) {
        
        db.execSQL("CREATE table IF NOT EXISTS "
                + tableName("_", Fromid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, fromuid TEXT, touid TEXT, img TEXT,date TEXT,isCome TEXT,message TEXT,fileName TEXT,filePath TEXT, fileType TEXT, command TEXT, isRead TEXT, isOfflineFile TEXT, isSending TEXT, messageType TEXT)");
         // Rows still flagged isSending=1 are deleted outright instead of being kept with a
         // separate failed mark.
         db.execSQL("delete from " + tableName("_", Fromid)
         + " where isSending=1");
        
    }

	public void saveFriendsInfo(String username, List<FriendsInfor> friendinfos) {
		// The friend list for a username lives in table "friendInfos_"+username, with coordinates
		// kept as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+tableName("friendInfos_", username)
                +" (userId TEXT, realName TEXT, phoneNumber TEXT, longitude TEXT, latitude TEXT)");	 
		// The delete and all inserts run in one transaction, so the stored list is replaced as a
		// whole. If anything throws, setTransactionSuccessful is skipped, endTransaction rolls
		// back, and the previous rows remain.
		db.beginTransaction();	//手动设置开始事务
		try {
			db.delete(tableName("friendInfos_", username),null,null);
	        for (FriendsInfor info : friendinfos) {
	        	String userid = info.getUserId();
	        	String realName = info.getRealName();
	        	String phoneNum = info.getPhoneNumber();
	        	// Coordinates become text by concatenation, e.g. 116.4 becomes "116.4", and
	        	// getFriendsInfo parses them back with Double.parseDouble.
	        	String longitude = info.getLongitude()+"";
	        	String latitude = info.getLatitude()+"";
	
	            ContentValues values = new ContentValues();
	            values.put("userId", userid);
	            values.put("realName", realName);
	            values.put("phoneNumber", phoneNum);
	            values.put("longitude", longitude);
	            values.put("latitude", latitude);
	            db.insert(tableName("friendInfos_", username), null, values);
	        }
			db.setTransactionSuccessful();	//设置事务处理成功，不设置会自动回滚不提交
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			db.endTransaction();			//处理完成
		}
	}
	
	public List<FriendsInfor> getFriendsInfo(String username) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+tableName("friendInfos_", username)
                +" (userId TEXT, realName TEXT, phoneNumber TEXT, longitude TEXT, latitude TEXT)");	
		
		List<FriendsInfor> friendInfos = new ArrayList<FriendsInfor>();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		String sql = "Select * from " + tableName("friendInfos_", username);
		Cursor cursor = db.rawQuery(sql, null);
		
		while(cursor.moveToNext()) {
			String userid = cursor.getString(cursor.getColumnIndex("userId"));
			String realName = cursor.getString(cursor.getColumnIndex("realName"));
			String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
			String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
			String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			
			FriendsInfor friendsInfor = new FriendsInfor();
			friendsInfor.setUserId(userid);
			friendsInfor.setRealName(realName);
			friendsInfor.setPhoneNumber(phoneNumber);
			// Double.parseDouble throws on null or non-numeric text, so every stored coordinate
			// must be a number written as text.
			friendsInfor.setLongitude(Double.parseDouble(longitude));
			friendsInfor.setLatitude(Double.parseDouble(latitude));

			friendInfos.add(friendsInfor);			
		}
		cursor.close();
		
		return friendInfos;
	}
	

    /**
     * Builds a quoted SQL identifier by joining prefix and id, doubling any embedded double quote
     * and wrapping the result in double quotes. For example, prefix "_" and id ab"c give "_ab""c",
     * which SQLite reads as the name _ab"c.
     */
    private static String tableName(String prefix, String id) {
        return "\"" + (prefix + id).replace("\"", "\"\"") + "\"";
    }

    /**
     * Closes the shared handle, after which the other methods fail because SQLiteDatabase rejects
     * use of a closed database.
     */
    public void close() {
        if (db != null) {
            db.close();
        }
    }
}
