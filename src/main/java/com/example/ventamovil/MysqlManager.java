/*
 * Opens a JDBC connection to a remote MySQL database from fixed settings; the ventamovil.db.host
 * system property can override the host.
 */
package com.example.ventamovil;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

public class MysqlManager {

    protected static String ip= System.getProperty("ventamovil.db.host", "203.0.113.10");
    protected static String Puerto="3306";
    protected static String db="locurabase";
    protected static String Usuario="UserR";
    protected static String Contra="YOUR_DB_PASSWORD";

    /**
     * Returns null, not an exception, when the driver is missing or connecting fails, so callers
     * must check the result.
     */
    public Connection MysqlCon(){
        Connection Cnn=null;
        try {

            Class.forName("com.mysql.jdbc.Driver");
            String ConnectionString="jdbc:mysql://"+ip+":"+Puerto+"/"+db;
            Cnn = DriverManager.getConnection(ConnectionString, Usuario, Contra);
        }
        catch (Exception x){
            Log.e("Error1",x.toString());

        }
        return Cnn;
    }
}
