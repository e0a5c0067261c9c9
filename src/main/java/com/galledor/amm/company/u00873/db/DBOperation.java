/*
 * Stores, finds, lists and deletes saved articles in the tb_storage table, where rows are matched
 * by idx and board_idx. Every method builds a fresh DBHelper, whose constructor copies the bundled
 * database into place or replaces an older stored one. Each method then opens a connection and
 * closes it before returning, so no connection is shared between calls. Failures are logged
 * through U and turned into false or null rather than thrown to the caller.
 */
package com.galledor.amm.company.u00873.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

public class DBOperation {

    private Context mContext;

    public DBOperation(Context context) {
        mContext = context;
    }

    /**
     * Opens and closes the database only for the side effects. Building DBHelper puts the bundled
     * file in place, and opening lets SQLiteOpenHelper run onUpgrade when the version calls for
     * it. Nothing is read or returned.
     */
    public synchronized void dbVersionCheck(){
        SQLiteDatabase db = null;  
        try{  
            db = (new DBHelper(mContext)).getReadableDatabase();  
            if(db==null) return;
        }catch(Exception e){  
           U.e(e.getMessage());
        }finally{  
            if(db!=null){  
                try{  
                    db.close();  
                }catch (Exception e){  
                    
                }  
            }  
        }  
    }
    
    /**
     * Returns true only when the insert produced a row; a thrown exception or a -1 result from
     * insert gives false.
     */
    public synchronized boolean insertStorage(AmmArticle data){
        SQLiteDatabase db = null;
        boolean isResult = false;
        try{
            db = (new DBHelper(mContext)).getWritableDatabase();
            db.beginTransaction();
            
            ContentValues value = new ContentValues();
            value.put("idx", data.idx);
            value.put("title", data.title);
            value.put("file", data.file);
            value.put("content", data.content);
            value.put("regdate", data.regdate);
            value.put("board_idx", data.boardIdx);
            value.put("thumb", data.thumb);
            value.put("url", data.url);
            
            // insert returns -1 when the row was not stored.
            long row = db.insert("tb_storage", null, value);
            db.setTransactionSuccessful();
            isResult = row != -1;
            
        }catch(Exception e){
            U.e(e);
        }finally{
            if(db != null){
                try{
                    // Ending the transaction before closing commits it only if
                    // setTransactionSuccessful was reached; an exception thrown earlier leaves the
                    // insert rolled back.
                    db.endTransaction();
                    db.close();
                }catch(Exception ee){
                    
                }
            }
        }
        return isResult;
    }
    
    /**
     * Returns null when no row matches or on any error. If several rows share the same idx and
     * board_idx, the loop overwrites data each time and keeps the last row read.
     */
    public AmmArticle selectStorage(String idx, String boardIdx){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        AmmArticle data = null;
        try{
            db = (new DBHelper(mContext)).getReadableDatabase();
            String query = "select idx, title, file, content, regdate, board_idx, thumb, url from tb_storage where idx = ? and board_idx = ?";
            cursor = db.rawQuery(query, new String[]{idx, boardIdx});
            while(cursor.moveToNext()){
                data = new AmmArticle();
                // idx is read as a number and turned back into text, so a stored 42 comes back as
                // "42".
                data.idx = cursor.getInt(0)+"";
                data.title = cursor.getString(1);
                data.file = cursor.getBlob(2);
                data.content = cursor.getString(3);
                data.regdate = cursor.getString(4);
                data.boardIdx = cursor.getString(5);
                data.thumb = cursor.getString(6);
                data.url = cursor.getString(7);
            }
            
        }catch(Exception e){
            U.e(e.getMessage());
            return null;
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ee){}
            }
            if(db!=null){
                try{
                    db.close();
                }catch(Exception e){}
            }
        }
        return data;
    }
    
    
    /**
     * Gives an empty list when the table has no rows but null on an error, so callers must tell
     * the two apart. Rows come highest _id first.
     */
    public List<AmmArticle> selectStorageList(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<AmmArticle> list = null;
        try{
            list = new ArrayList<AmmArticle>();
            db = (new DBHelper(mContext)).getReadableDatabase();
            String query = "select idx, title, file, content, regdate, board_idx, thumb, url from tb_storage order by _id desc";
            cursor = db.rawQuery(query, null);
            AmmArticle data = null;
            while(cursor.moveToNext()){
                data = new AmmArticle();
                data.idx = cursor.getInt(0)+"";
                data.title = cursor.getString(1);
                data.file = cursor.getBlob(2);
                data.content = cursor.getString(3);
                data.regdate = cursor.getString(4);
                data.boardIdx = cursor.getString(5);
                data.thumb = cursor.getString(6);
                data.url = cursor.getString(7);
                list.add(data);
            }
            
        }catch(Exception e){
            U.e(e.getMessage());
            return null;
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception ee){}
            }
            if(db!=null){
                try{
                    db.close();
                }catch(Exception e){}
            }
        }
        return list;
    }
    
    /**
     * Reports true even when no row matched, since execSQL gives no count of deleted rows; only an
     * exception makes it false.
     */
    public synchronized boolean deleteStorage(String idx, String boardIdx){
        SQLiteDatabase db = null;
        try{
            db = (new DBHelper(mContext)).getWritableDatabase();
            String query = "delete from tb_storage where idx = ? and board_idx = ?";
            db.execSQL(query, new Object[]{idx, boardIdx});
        }catch(Exception e){
            U.e(e);
            return false;
        }finally{
            if(db!=null){
                try{
                    db.close();
                }catch(Exception e){}
            }
        }
        return true;
    }
    
}
