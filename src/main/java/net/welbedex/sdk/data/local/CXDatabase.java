/*
 * SQLite helper for the SDK's database and its single account table, kept in one static instance
 * built on the application context; its AccountDao is created with this helper.
 */
package net.welbedex.sdk.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CXDatabase extends SQLiteOpenHelper {

    private static CXDatabase instance;

    private final AccountDao accountDao = new AccountDao(this);

    private CXDatabase(Context context) {
        super(context, "cx_sdk.db", null, 1);
    }

    public static synchronized CXDatabase getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the static instance from holding on to an
            // Activity.
            instance = new CXDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public AccountDao accountDao() {
        return accountDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (uid TEXT PRIMARY KEY, username TEXT, password TEXT,"
                + " login_time INTEGER, logged_out INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
