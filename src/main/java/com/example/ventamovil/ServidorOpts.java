/*
 * Uploads pending sale lines from the device's SQLite database to the MySQL table dqventas_act.
 * SubiraServidor reads every joined sale and detail row flagged DVD_Subir=1 and numbers the rows
 * in read order. For each row it builds an INSERT text that is only logged and toasted, then
 * copies the row's values into locals and queues a parameterized INSERT on one single-thread
 * executor. Each queued task opens its own connection through MysqlManager into the shared CnMysql
 * field and closes it when done. Because the executor runs tasks one after another, those tasks
 * never hold that field at the same time.
 */
package com.example.ventamovil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.example.ventamovil.variablesglobales.Globales;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServidorOpts{

    MysqlManager mysqlManager = new MysqlManager();
    Connection CnMysql;
    ResultSet RsMysql;
    public void SubiraServidor(Context Contexto){
        ManagerSQLite SQLite= new ManagerSQLite(Contexto);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();

        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();

        String NombreTerminal= Build.MANUFACTURER+" "+Build.MODEL;
        String FecReg=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // Column positions matter below: index 0 is DV_Id, 2 DV_FecVen, 3 DVD_Cantidad, 4
        // DVD_Codigo, 6 DVD_Unitario and 8 DVD_Total; the constants and other selected columns are
        // not read from the cursor.
        String Consulta="SELECT DV_Id,1,DV_FecVen,DVD_Cantidad,DVD_Codigo,0,DVD_Unitario,2000,DVD_Total,DVD_Total,0,DVD_Total,DV_Usuario,'"+ NombreTerminal
                +"',0,0,"+ FecReg
                +",0,0,0,DVD_Unitario,DVD_Total" + " FROM DQVentas " + "INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta =  DQVentas.DV_Id WHERE DVD_Subir=1" ;
        Cursor cursor = sqldb.rawQuery(Consulta, null);
        cursor.moveToFirst();

        // Consec counts rows across the whole upload, not per sale: three flagged rows get 1, 2
        // and 3 even if two of them share the same DV_Id.
        int Consec=0;
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Consec++;
            String FecDate=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            String Query="INSERT INTO dqventas_act(" +
                    "DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli," +
                    "DV_Importe,DV_SubT,DV_Descue,DV_Total,DV_Usu,DV_Maquina,DV_Efectivo," +
                    "DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo," +
                    "DV_CostoAct,DV_VentaReal)" +
                    "VALUES(" + cursor.getString(0).toString() + "," + Consec + ",'" + cursor.getString(2).toString() + "',"
                    + cursor.getString(3).toString() + ",'" + cursor.getString(4).toString() + "',0," + cursor.getString(6).toString()
                    + ",2000,"+cursor.getString(8).toString()+","+cursor.getString(8).toString()+",0,"
                    + cursor.getString(8).toString() +","+ Globales.IdUsuario +",'" +NombreTerminal+ "',"+cursor.getString(8).toString()+",0,'" +FecDate
                    + "',0,0,0,"+cursor.getString(6).toString()+","+cursor.getString(8).toString()+");";

            Log.d("Cons1",Query);
            Toast.makeText(Contexto,Query,Toast.LENGTH_SHORT).show();

            // The values are copied into finals now because the task runs later on the executor
            // thread, after the cursor has moved on or been closed.
            final String NVenta = cursor.getString(0).toString();
            final int ConsecFila = Consec;
            final String FecVen = cursor.getString(2).toString();
            final String Cant = cursor.getString(3).toString();
            final String Codigo = cursor.getString(4).toString();
            final String Unitario = cursor.getString(6).toString();
            final String TotalFila = cursor.getString(8).toString();
            final Object IdUsu = Globales.IdUsuario;

            Ejecutor.execute(()->{
                try {
                    // A new connection is requested for every row and stored in the shared field,
                    // overwriting the previous one, which was closed (with its statement) once its row was done.
                    CnMysql = mysqlManager.MysqlCon();

                    String QueryHilo=
                            "INSERT INTO dqventas_act(" +
                            "DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli," +
                            "DV_Importe,DV_SubT,DV_Descue,DV_Total,DV_Usu,DV_Maquina,DV_Efectivo," +
                            "DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo," +
                            "DV_CostoAct,DV_VentaReal)" +
                            "VALUES(?,?,?,?,?,0,?,2000,?,?,0,?,?,?,?,0,?,0,0,0,?,?)";

                    // Placeholders map as: 1 sale id, 2 Consec, 3 sale date, 4 quantity, 5 code, 6
                    // and 14 unit price, 7, 8, 9, 12 and 15 the line total (importe, subtotal,
                    // total, cash, real sale), 10 user id, 11 device name, 13 today's date; the
                    // zeros and 2000 are literals in the SQL.
                    PreparedStatement Statement=CnMysql.prepareStatement(QueryHilo);
                    Statement.setString(1, NVenta);
                    Statement.setInt(2, ConsecFila);
                    Statement.setString(3, FecVen);
                    Statement.setString(4, Cant);
                    Statement.setString(5, Codigo);
                    Statement.setString(6, Unitario);
                    Statement.setString(7, TotalFila);
                    Statement.setString(8, TotalFila);
                    Statement.setString(9, TotalFila);
                    Statement.setObject(10, IdUsu);
                    Statement.setString(11, NombreTerminal);
                    Statement.setString(12, TotalFila);
                    Statement.setString(13, FecDate);
                    Statement.setString(14, Unitario);
                    Statement.setString(15, TotalFila);
                    Statement.execute();


                } catch (Exception e) {
                    // An exception here is logged on the executor thread, so SubiraServidor itself
                    // never sees it.
                    Log.e("Error", e.toString());
                } finally {
                    try { if (CnMysql != null) CnMysql.close(); } catch (Exception e) { Log.e("Error", e.toString()); }
                }
            });



            cursor.moveToNext();
        }
        cursor.close();
        sqldb.close();
        // shutdown stops new tasks from being accepted but lets the queued inserts finish; the
        // method returns without waiting for them.
        Ejecutor.shutdown();
    }
}
