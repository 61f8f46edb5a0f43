package Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

/**
 * Local store of the signed-in user. The table holds one row: login clears it with deleteUsers()
 * before adding the user who has just signed in.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    /**
     * Raising this number runs onUpgrade, which drops the table, so every installed copy loses its
     * stored user and getUserDetails returns an empty map until the next login.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "android_api";

    private static final String TABLE_USER = "user";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_TYPE = "user_type";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY and addUser never sets it, so SQLite assigns it on
        // insert: the first row after an empty table gets 1.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT,"
                + KEY_UID + " TEXT,"
                + KEY_CREATED_AT + " TEXT,"
                + KEY_TOKEN + " TEXT,"
                + KEY_USER_TYPE + " TEXT" + ")";
        db.execSQL(CREATE_LOGIN_TABLE);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The stored user is discarded along with the old schema. Nothing is copied into the new
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Stores the user returned by the login call. The token may be null when the device id came
     * from the stored preference rather than the registration broadcast.
     */
    public void addUser(String name, String email, String uid, String created_at, String token, String user_type) {
        // Every method opens its own handle and closes it before returning, so no connection stays
        // open between calls.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);
        values.put(KEY_UID, uid);
        values.put(KEY_CREATED_AT, created_at);
        values.put(KEY_TOKEN, token);
        values.put(KEY_USER_TYPE, user_type);

        // The result is -1 when the insert fails. A second addUser without deleteUsers leaves two
        // rows.
        long id = db.insert(TABLE_USER, null, values);
        db.close();

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Returns the stored user under the keys id (the local row id), name, email, uid, created_at,
     * token and user_type. The map is empty when nobody is signed in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst is false and the map stays empty. With several rows, only
        // the first one the query returns is read.
        if (cursor.moveToFirst()) {
            // The integer id is read as text, for example 1 becomes "1". That string is what
            // updateEmail and updateNameEmail take as id.
            user.put(KEY_ID, cursor.getString(cursor.getColumnIndex(KEY_ID)));
            user.put(KEY_NAME, cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            user.put(KEY_EMAIL, cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
            user.put(KEY_UID, cursor.getString(cursor.getColumnIndex(KEY_UID)));
            user.put(KEY_CREATED_AT, cursor.getString(cursor.getColumnIndex(KEY_CREATED_AT)));
            user.put(KEY_TOKEN, cursor.getString(cursor.getColumnIndex(KEY_TOKEN)));
            user.put(KEY_USER_TYPE, cursor.getString(cursor.getColumnIndex(KEY_USER_TYPE)));
        }
        cursor.close();
        db.close();

        // Logs null when the map is empty.
        Log.d(TAG, "Fetching user from Sqlite: " + user.get(KEY_UID));

        return user;
    }

    /**
     * Changes the email of the row with this local id. The database is opened again here, so it
     * works after close().
     */
    public void updateEmail(String email, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL, email);

        // If no row has this id, nothing changes and no error is raised.
        db.update(TABLE_USER, values, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    /**
     * Changes the name and email of the row with this local id, as the settings reply gives them.
     */
    public void updateNameEmail(String name, String email, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);

        db.update(TABLE_USER, values, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    /**
     * Removes every stored user.
     */
    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes all rows.
        db.delete(TABLE_USER, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

}
