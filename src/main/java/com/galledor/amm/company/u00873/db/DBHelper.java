package com.galledor.amm.company.u00873.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galledor.amm.company.u00873.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Opens a prebuilt database bundled in the assets instead of building a schema, so onCreate has
 * nothing to do.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "amm.sqlite";
    public static final int DB_VERSION = 10;
    /**
     * A file of 3072 bytes or less counts as missing and is copied again from the assets.
     */
    public static final int DB_MIN_SIZE = 3 * 1024;

    public Context context;
    public String DB_PATH;
    public String DB_DIR;

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        U.v("======= Call onUpgrade==========");
        // The constructor has already replaced a stored file older than DB_VERSION with the
        // bundled copy (its rows are lost), so only a bundled copy older than DB_VERSION gets here.
        isExistDataBase(true);
    }

    // Copies the bundled database from the assets into the app's database directory
    private synchronized void copyDBFileToPackageDir(Context context) {
        InputStream in = null;
        FileOutputStream out = null;

        try {
            byte[] buf = new byte[1024];
            int length = -1;

            File dbDir = new File(DB_DIR);
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            in = context.getAssets().open(DB_NAME);
            // FileOutputStream truncates any file already at this path.
            out = new FileOutputStream(new File(DB_PATH));

            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }

            out.flush();

        } catch (Exception e) {
            // Failures are only logged; the caller is not told whether the copy happened.
            U.e(e.getMessage());

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ee) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }

        }

    }

    private synchronized boolean isExistDataBase() {
        return isExistDataBase(false);
    }

    /**
     * Returns whether a large enough file existed before any recopy; with isUpdated true, that
     * file is deleted and copied again.
     */
    private synchronized boolean isExistDataBase(boolean isUpdated) {
        boolean isExist = false;
        try {
            File dbfile = new File(DB_PATH);
            if (dbfile.exists() && dbfile.length() > DB_MIN_SIZE) {
                isExist = true;
                if (isUpdated) {
                    dbfile.delete();
                    copyDBFileToPackageDir(context);
                }
            }

        } catch (Exception e) {
            U.e(e.getMessage());
        }
        return isExist;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        int nameIndex = DB_PATH.indexOf(DB_NAME);
        // DB_DIR keeps the trailing separator, because the cut is made where the file name begins.
        DB_DIR = DB_PATH.substring(0, nameIndex);
        U.v(":::: DB_DIR    = " + DB_PATH.substring(0, nameIndex));
        U.v(":::: DB_PATH = " + DB_PATH);

        // This runs before SQLiteOpenHelper opens anything, so the first open finds the copied
        // file, and a stored file of an older version is replaced before it is open.
        if (!isExistDataBase()) {
            copyDBFileToPackageDir(this.context);
        } else if (getStoredVersion() < DB_VERSION) {
            isExistDataBase(true);
        }
    }

    private int getStoredVersion() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

}
