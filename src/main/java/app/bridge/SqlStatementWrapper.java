/*
 * Adapts an Android SQLiteStatement to the IKonySQLStatement interface and rethrows each Android
 * SQLException as SqlExceptionWrapper.
 */
package app.bridge;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;

public class SqlStatementWrapper implements IKonySQLStatement {

    SQLiteStatement statement = null;

    public SqlStatementWrapper(SQLiteStatement stmt){
        statement = stmt;
    }

    @Override
    public long executeInsert() {
        try{
            return statement.executeInsert();
        } catch(SQLException e){
            throw new SqlExceptionWrapper(e);
        }
    }

    @Override
    public int executeUpdateDelete(IKonySQLDatabase sqldb, String query, Object[] argsArray) {
        try{
            int updatedCount = 0;
            if(KonyMain.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
        		if(argsArray != null) {
        			int size = argsArray.length;
    				// Bind positions are 1-based, so argsArray[0] fills the first placeholder.
    				for(int i = 0 ; i < size ; i ++) {
    					bindObjectToProgram(i+1, argsArray[i]);
    				}
        		}
        		updatedCount = statement.executeUpdateDelete();
        	}else {
        		
        		if(argsArray != null) {
        			sqldb.execSQL(query, argsArray);
                }
                else{
                    sqldb.execSQL(query);
                }
        		
        		updatedCount = sqldb.getLastChangeCount();
        	}
            
            return updatedCount;

        }catch(SQLException e){
            throw new SqlExceptionWrapper(e);
        }
    }

    @Override
    public void bindObjectToProgram(int index, Object value) {

        DatabaseUtils.bindObjectToProgram(statement, index, value);

    }
}
