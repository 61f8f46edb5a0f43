/*
 * Stores the login flag, user id, user type and UI language in one private SharedPreferences file,
 * and reads them back with defaults. The constructor creates a single editor that every setter
 * shares. Each setter calls commit, which writes synchronously, so the value is on disk when the
 * call returns. clearall removes every key, and after that each getter returns its default again.
 */
package Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * A mode of 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "AndroidHiveLogin";

    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String LANGUAGE = "language";
    private static final String UID = "uid";
    private static final String USER_TYPE1="USER_TYPE1";
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn)
    {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // Returns false when no login was ever stored or after clearall.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void set_language(String _language){
        editor.putString(LANGUAGE,_language);
        editor.commit();
    }

    public String get_language(){
        // Returns "en" until set_language has stored a value.
        return pref.getString(LANGUAGE,"en");
    }

    /**
     * Writes all three values in one commit, so the flag, uid and type always change together.
     */
    public void setLogin(boolean isLoggedIn,String uid,String Type1)
    {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.putString(UID,uid);
        editor.putString(USER_TYPE1,Type1);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public String getUid(){
        // Returns "error" when no uid is stored, so callers have to compare against that string.
        return pref.getString(UID,"error");
    }

    public String getUserType(){
        return pref.getString(USER_TYPE1,"error");
    }

    public void clearall() {
        editor.clear();
        editor.commit();
    }
}
