/*
 * Supplies one shared data access object, created on first request and chosen by platform API
 * level: CurrentDatabaseAccess at level 5 or higher, otherwise LegacyDatabaseAccess. Subclasses
 * implement query building, row and single-row queries, record loading, updates, and resolver and
 * context setup.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class DatabaseAccess {

    private static DatabaseAccess instance;

    public static DatabaseAccess getInstance(){
        // The object is created on the first call, and later calls return the same one.
        if(instance == null) {
            if (Build.VERSION.SDK_INT >= 5) {
                instance = new CurrentDatabaseAccess();
            } else {
                instance = new LegacyDatabaseAccess();
            }
        }
        return instance;
    }

    public abstract String buildQuery(Hashtable col);

    public abstract ArrayList<HashMap<String, String>> queryRows(String query);

    public abstract HashMap<String, Object> queryRow(String query, LuaTable lt);

    public abstract void setupResolver(ContentResolver cr);

    public abstract void setupContext(Context context);

    public abstract HashMap<String, Object> loadRecord(String url);

    public abstract boolean executeUpdate(Hashtable col);
}
