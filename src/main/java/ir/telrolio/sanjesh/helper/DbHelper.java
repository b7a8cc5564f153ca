package ir.telrolio.sanjesh.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, creating its tables on first use. The news table keeps one row per
 * pid and category, and news_detail one row per pid: storing a row again replaces it.
 */
public class DbHelper extends SQLiteOpenHelper {

    public SQLiteDatabase dataBase;

    public DbHelper(Context context){
        super(context, "sanjesh.db", null, 1);
        // Getting the writable database runs onCreate on first use, so both tables exist once the
        // constructor returns. Each DbHelper opens its own handle to sanjesh.db.
        dataBase = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE news (pid INTEGER, post_image TEXT, post_title TEXT, post_date TEXT, post_url TEXT, category INTEGER, UNIQUE (pid, category) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE news_detail (pid INTEGER PRIMARY KEY ON CONFLICT REPLACE, post_image TEXT, post_title TEXT, post_date TEXT, post_url TEXT, post_content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
