package com.zalnelio.mykj.Tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Index of the local album: one row per photo or video kept under LuFileManager's folders, keyed
 * by fileid (LuLocalFileModel.fileID). Snapshots, recordings and downloads are inserted here;
 * the album lists and deletes through it.
 */
public class LuLocalFileSQLiteOpenHelper extends SQLiteOpenHelper {

    public String TAG = "LuLocalFileSQLiteOpenHelper";

    private static LuLocalFileSQLiteOpenHelper g_localFileDB;

    /**
     * The first caller's context is the one kept. The database file is "LocalFile.db" at schema
     * version 1.
     */
    public static LuLocalFileSQLiteOpenHelper getInstance(Context ctx) {
        if (g_localFileDB == null) {
            g_localFileDB = new LuLocalFileSQLiteOpenHelper(ctx, "LocalFile.db", null, 1);
        }
        return g_localFileDB;
    }

    public LuLocalFileSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A row with the same fileid is replaced, so a file saved again keeps one entry.
     */
    public void insertModel(LuLocalFileModel fileModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fileid", fileModel.fileID);
        values.put("devid", fileModel.devid);
        values.put("filename", fileModel.fileName);
        values.put("filepath", fileModel.filePath);
        values.put("previewpath", fileModel.previewPath);
        values.put("datetime", fileModel.dateTime);
        values.put("duration", fileModel.videoDuration);
        values.put("filesize", fileModel.fileSize);
        values.put("filetype", fileModel.filetype);

        LuLog.d(TAG, "insert " + fileModel.descryption());
        db.insertWithOnConflict("LocalFileTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the rows and the files behind them (the file and its thumbnail). All rows go in one
     * transaction.
     */
    public void deleteFiles(List<LuLocalFileModel> fileModelList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (LuLocalFileModel fileModel : fileModelList) {
                LuLog.d(TAG, "will delete " + fileModel.descryption());
                db.delete("LocalFileTable", "fileid=?", new String[]{fileModel.fileID});
                deleteFile(fileModel.filePath);
                deleteFile(fileModel.previewPath);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            LuLog.e(TAG, "can not delete " + path);
        }
    }

    /** The row with this fileid, or null when the file is not in the album. */
    public LuLocalFileModel queryFileByFileID(String fileID) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("LocalFileTable", null, "fileid=?", new String[]{fileID}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return modelFromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Files of one type (LuLocalFileModel.LuLocalFileType_photo / _video), newest first. A null
     * filterDevid lists every device.
     */
    public List<LuLocalFileModel> queryAll(String filterDevid, int fileType) {
        SQLiteDatabase db = this.getWritableDatabase();
        List<LuLocalFileModel> fileModelList = new ArrayList<>();
        String selection;
        String[] args;
        if (filterDevid == null) {
            selection = "filetype=?";
            args = new String[]{String.valueOf(fileType)};
        } else {
            selection = "filetype=? and devid=?";
            args = new String[]{String.valueOf(fileType), filterDevid};
        }
        Cursor cursor = db.query("LocalFileTable", null, selection, args, null, null, "datetime desc");
        try {
            while (cursor.moveToNext()) {
                fileModelList.add(modelFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return fileModelList;
    }

    private LuLocalFileModel modelFromCursor(Cursor cursor) {
        return new LuLocalFileModel(
                cursor.getString(cursor.getColumnIndexOrThrow("fileid")),
                cursor.getString(cursor.getColumnIndexOrThrow("devid")),
                cursor.getString(cursor.getColumnIndexOrThrow("filename")),
                cursor.getString(cursor.getColumnIndexOrThrow("filepath")),
                cursor.getString(cursor.getColumnIndexOrThrow("previewpath")),
                cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
                cursor.getString(cursor.getColumnIndexOrThrow("duration")),
                cursor.getLong(cursor.getColumnIndexOrThrow("filesize")),
                cursor.getInt(cursor.getColumnIndexOrThrow("filetype")));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS LocalFileTable ("
                + "fileid TEXT PRIMARY KEY,"
                + "devid TEXT,"
                + "filename TEXT,"
                + "filepath TEXT,"
                + "previewpath TEXT,"
                + "datetime TEXT,"
                + "duration TEXT,"
                + "filesize INTEGER,"
                + "filetype INTEGER"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LocalFileTable");
        onCreate(db);
    }
}
