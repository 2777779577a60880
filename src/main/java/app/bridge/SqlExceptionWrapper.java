/*
 * Adapts an Android SQLException to IKonySQLException: when built from one, toString, getMessage
 * and printStackTrace delegate to it; when built from a message, the superclass versions apply.
 */
package app.bridge;

import android.database.SQLException;

import com.solvavo.api.db.IKonySQLException;

public class SqlExceptionWrapper extends IKonySQLException{

    SQLException er = null;
    public SqlExceptionWrapper(SQLException excep){
        er = excep;
    }

    public SqlExceptionWrapper(String msg){
        super(msg);
    }

    @Override
    public String toString(){
        if(er != null)
            return er.toString();
        else
            return super.toString();
    }

    @Override
    public String getMessage(){
        if(er != null)
            return er.getMessage();
        else
            return super.getMessage();
    }

    @Override
    public void printStackTrace(){
        if(er != null)
            er.printStackTrace();
        else
            super.printStackTrace();
    }
}
