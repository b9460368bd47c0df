/*
 * Reads and writes the account table. Every method touches the disk, so AccountRepository calls
 * them on its disk executor only.
 */
package net.welbedex.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * The cursor in query reads by position in this array (0 uid through 4 logged_out), so the
     * array and those indexes must be changed together.
     */
    private static final String[] COLUMNS = {"uid", "username", "password", "login_time", "logged_out"};

    private final SQLiteOpenHelper helper;

    AccountDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The newest login comes first.
     */
    List<LocalAccount> loadAccounts() {
        // A null selection matches every row; the newest-first order comes from the ORDER BY in
        // query.
        return query(null, null);
    }

    LocalAccount findAccount(String uid) {
        List<LocalAccount> accounts = query("uid = ?", new String[]{uid});
        // uid is the table's primary key, so at most one row matches; null means there is no saved
        // account with that uid.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    void insert(LocalAccount account) {
        // CONFLICT_REPLACE turns an insert with an existing uid into a replacement of that row
        // instead of a failure.
        helper.getWritableDatabase().insertWithOnConflict("account", null, toValues(account),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    void update(LocalAccount account) {
        // Matches by uid only, so an account that was never inserted changes nothing.
        helper.getWritableDatabase().update("account", toValues(account), "uid = ?",
                new String[]{account.getUid()});
    }

    void delete(LocalAccount account) {
        helper.getWritableDatabase().delete("account", "uid = ?", new String[]{account.getUid()});
    }

    private List<LocalAccount> query(String selection, String[] args) {
        List<LocalAccount> accounts = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("account", COLUMNS, selection, args,
                null, null, "login_time DESC");
        try {
            while (cursor.moveToNext()) {
                // logged_out is stored as 1 or 0 by toValues; any non-zero value reads back as
                // true.
                accounts.add(new LocalAccount(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3), cursor.getInt(4) != 0));
            }
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            cursor.close();
        }
        return accounts;
    }

    private static ContentValues toValues(LocalAccount account) {
        ContentValues values = new ContentValues();
        values.put("uid", account.getUid());
        values.put("username", account.getUsername());
        values.put("password", account.getPassword());
        values.put("login_time", account.getLoginTime());
        values.put("logged_out", account.isLoggedOut() ? 1 : 0);
        return values;
    }
}
