/*
 * Login screen that also keeps a local SQLite store in step with a remote MySQL server. On
 * creation it looks for today's cut in the local DQCortesFinales table. When there is none, the
 * user must enter an opening amount of at least 1000, and a successful login then records that cut
 * before the sales screen opens. A popup menu starts three jobs, each on its own single-thread
 * executor: replacing local users, replacing local products plus expense and document types, and
 * uploading pending sales, expenses and closed cuts. The upload marks each local row as sent after
 * its remote insert, then deletes sent rows not dated today; the int fields carry cut status and
 * upload progress between these methods.
 */
package com.example.ventamovil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ventamovil.variablesglobales.Globales;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    ImageView Menu;
    Button Btn_Aceptar,Btn_Salir;
    EditText Txt_Usuario,Txt_Pwd,TxtCorteInicial;
    MysqlManager mysqlManager;
    Connection CnMysql;
    ResultSet RsMysql;
    Context Contexto;
    /**
     * ExisteCorte is 1 when Buscar_Corte found a row for today, and StatusCorte then holds that
     * row's DVD_Subir. CargandoInfo is 1 while CargarAServidor runs and blocks a second upload
     * from the menu. EstadoConexion is 1 when the last MysqlCon call returned a connection, else
     * 0.
     */
    int ExisteCorte = 0,StatusCorte = 0,CargandoInfo,EstadoConexion = 0;
    /**
     * Parallel lists filled by CargarVentasxxx: entry i of DVD_Id is the local detail id whose
     * remote INSERT is entry i of ConsultasSql.
     */
    ArrayList<String> DVD_Id,ConsultasSql;
    TextView LblMontoInicial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        // Store number read by CargarAServidor's sales query; the other remote queries here write
        // 2000 as a literal.
        Globales.NTienda = "2000";
        CargandoInfo = 0;
        mysqlManager = new MysqlManager();
        Menu = findViewById(R.id.icono_derecho);
        Btn_Aceptar = findViewById(R.id.Btn_Ingresar);
        Btn_Salir = findViewById(R.id.btn_Salir);
        Contexto = this;
        Txt_Usuario = findViewById(R.id.Txt_Usuario);Txt_Usuario.requestFocus();
        Txt_Pwd = findViewById(R.id.Txt_Pwd);
        TxtCorteInicial = findViewById(R.id.txt_MontoInicial);
        LblMontoInicial = findViewById(R.id.lbl_CorteInicial);
        DVD_Id = new ArrayList<String>();
        ConsultasSql = new ArrayList<String>();
        // Runs synchronously on the UI thread so ExisteCorte and StatusCorte are set before the
        // visibility choice below.
        Buscar_Corte();
        // No cut for today yet: show the opening amount field, whose visibility the Aceptar
        // handler then uses as its signal to open a cut.
        if(ExisteCorte == 0) {
            TxtCorteInicial.setVisibility(View.VISIBLE);
            LblMontoInicial.setVisibility(View.VISIBLE);
        }
        else
        {
            TxtCorteInicial.setVisibility(View.INVISIBLE);
            LblMontoInicial.setVisibility(View.INVISIBLE);
        }
        Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflarPopup(v);
            }
        });
        Btn_Salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Btn_Aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible amount field means no cut exists today, so the amount is checked and a
                // new cut is opened after login.
                if(TxtCorteInicial.getVisibility() == View.VISIBLE)
                {
                    if(TxtCorteInicial.getText().toString().isEmpty())
                    {
                        Toast.makeText(MainActivity.this.Contexto, "Primero ingrese el monto de apertura", Toast.LENGTH_SHORT).show();
                        TxtCorteInicial.requestFocus();
                        return;
                    }
                    else
                    {
                        // Amounts below 1000 get the same message as an empty field; for example
                        // 999.5 is refused and 1000 passes.
                        if(Double.parseDouble(TxtCorteInicial.getText().toString()) < 1000)
                        {
                            Toast.makeText(MainActivity.this.Contexto, "Primero ingrese el monto de apertura", Toast.LENGTH_SHORT).show();
                            TxtCorteInicial.requestFocus();
                            return;
                        }
                        Validar_Usuario();
                        // Validar_Usuario calls finish() only when the credentials match, so
                        // isFinishing() is true only after a good login. AbreCorte then runs with
                        // the Globales.IdUsuario that login just set, and a failed login records
                        // no cut.
                        if(isFinishing()) AbreCorte();
                    }
                }
                else
                {
                    // A cut exists today; StatusCorte 0 means its DVD_Subir flag is cleared, and
                    // login is refused.
                    if(StatusCorte == 0)
                    {
                        Toast.makeText(MainActivity.this.Contexto, "El corte ya se ha cerrado2", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Validar_Usuario();
                }
            }
        });
    }
    /**
     * Opens the sales screen without checking the entered credentials and without closing this
     * activity.
     */
    public void Validar_Usuario_()
    {
        Intent intento = new Intent(this,ventas.class);
        startActivity(intento);
    }
    /**
     * Checks the typed user and password against the local DQUsuarios table with bound parameters.
     * On a match it stores the user id in Globales.IdUsuario, opens the sales screen and finishes
     * this activity; otherwise it shows an error toast and stays.
     */
    public void Validar_Usuario() {
        Integer existe = 0,IdUsuario = 0;
        ManagerSQLite SQLite = new ManagerSQLite(this);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();
        String Consulta = "SELECT DQId_Usuario FROM DQUsuarios WHERE Usuario=? AND Contrasena=?";
        Cursor cursor = sqldb.rawQuery(Consulta,new String[]{Txt_Usuario.getText().toString(),Txt_Pwd.getText().toString()});
        cursor.moveToFirst();
        // With several matching rows, the id of the last one is the one left in
        // Globales.IdUsuario.
        while (!cursor.isAfterLast()) {
            existe = 1;
            IdUsuario = Integer.parseInt(cursor.getString(0));
            Globales.IdUsuario = IdUsuario;
            cursor.moveToNext();
        }
        // getCount is read before close(); an empty cursor skips the loop above and lands in the
        // error branch.
        if (cursor.getCount()>0) {
            Intent intento = new Intent(this,ventas.class);
            startActivity(intento);
            finish();
        }
        else
        {
            Toast.makeText(this,"Usuario Y/O contraseña incorrectos,verifique",Toast.LENGTH_SHORT).show();
        }
        cursor.close();
        sqldb.close();
    }
    /**
     * Builds the menuinicial popup on the tapped view and dispatches each item to its job; the
     * handler returns true so every click counts as consumed.
     */
    public void inflarPopup(View v)
    {
        PopupMenu Menu = new PopupMenu(this,v);
        Menu.getMenuInflater().inflate(R.menu.menuinicial, Menu.getMenu());
        Menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.Itm_DescargarUsuarios)
                {
                    Descargar_Usuarios();
                }
                if(item.getItemId() == R.id.Itm_DescargarProductos)
                {
                    Descargar_Productos();
                }
                if(item.getItemId() == R.id.Itm_CargarVentas)
                {
                    // CargandoInfo is set to 1 inside the upload task, so taps while an upload
                    // runs are ignored; the two download items have no such guard.
                    if(CargandoInfo == 0)
                    {
                        CargarAServidor();
                    }
                }
                return true;
            }
        });
        Menu.show();
    }
    /**
     * Opens a MySQL connection on a one-shot background thread, stores it in CnMysql and records
     * success in EstadoConexion.
     */
    public void Conexion(){
        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                CnMysql = mysqlManager.MysqlCon();
                if(CnMysql == null)EstadoConexion = 0;
                else EstadoConexion = 1;
            }catch(Exception e){throw new RuntimeException(e);}
            runOnUiThread(()->{
                try{
                    Thread.sleep(1000);
                }
                catch(InterruptedException e){Log.d("Error", e.toString());}
            });
        });
        // shutdown lets the queued task run to completion and then releases the thread; it does
        // not wait for the task.
        Ejecutor.shutdown();
    }
    /**
     * Empties the local DQUsuarios table; Descargar_Usuarios calls it from its worker thread.
     */
    public void Eliminar_Usuarios()
    {
        ManagerSQLite SQLite = new ManagerSQLite(this);
        String Consulta = "DELETE FROM DQUsuarios;";
        SQLite.Sentencia(Consulta);
    }
    /**
     * Replaces the local user table with the remote users of stores 2000 and 1000, on a background
     * thread.
     */
    public void Descargar_Usuarios()
    {
        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();
        Ejecutor.execute(()-> {
            try{
                ManagerSQLite SQLite = new ManagerSQLite(this);
                Connection CnMysql = mysqlManager.MysqlCon();
                String Query = "SELECT LU_IdUsuario,LU_Nombre,LU_Usuario,LU_Contrasena FROM dqusuarios WHERE LU_Tienda=2000 OR LU_Tienda=1000;";
                PreparedStatement Statement = CnMysql.prepareStatement(Query);
                ResultSet RsMysql = Statement.executeQuery();
                // The local table is cleared only after the remote query has returned, so a failed
                // connection or query leaves the old users in place. A failure during the insert
                // loop leaves only the rows copied so far.
                Eliminar_Usuarios();
                while(RsMysql.next())
                {
                    String Consulta = "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena)VALUES(?,?,?);";
                    SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("LU_IdUsuario"),RsMysql.getString("LU_Usuario"),RsMysql.getString("LU_Contrasena")});
                    Log.d("LogRegistros",RsMysql.getString("LU_IdUsuario"));
                }
                CnMysql.close();
            }catch(Exception e){Log.e("Error", e.toString()); return;}
            runOnUiThread(()-> Toast.makeText(MainActivity.this, "Usuarios descargados correctamente", Toast.LENGTH_SHORT).show());
        });
        Ejecutor.shutdown();
    }
    /**
     * Empties the local DQProductos table before a fresh download.
     */
    public void Eliminar_Productos()
    {
        ManagerSQLite SQLite = new ManagerSQLite(this);
        String Consulta = "DELETE FROM DQProductos;";
        SQLite.Sentencia(Consulta);
    }
    /**
     * Rebuilds three local tables from the server in one background task and connection: products
     * of store 2000, active expense types sorted by description, and document types. Each table is
     * cleared right before its rows are inserted. A failure partway stops the sequence with
     * earlier tables refreshed and the current one possibly empty or partial.
     */
    public void Descargar_Productos()
    {
        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();
        Ejecutor.execute(()-> {
            try{
                ManagerSQLite SQLite = new ManagerSQLite(this);
                Connection CnMysql = mysqlManager.MysqlCon();
                // Cant becomes 6 when the product's supplier has CLP_ProvSandalia=1 and 1
                // otherwise, and is stored in the local Pzas column. The remote DQPrecioRuta price
                // goes into DQPVMayorista.
                String Query = "SELECT DI_Codigo,DQDescripcion,DQEmpaque,DQCosto,DQPrecioRuta, CASE WHEN CLP_ProvSandalia=1 THEN 6 ELSE 1 END AS Cant  FROM DQInventarios INNER JOIN DQProductos ON DQProductos.DQCodigo=DI_Codigo  INNER JOIN clproveedores ON clproveedores.CLP_ID=DQProductos.DQId_Prov  WHERE DId_Tienda=2000";
                PreparedStatement Statement = CnMysql.prepareStatement(Query);
                ResultSet RsMysql = Statement.executeQuery();
                Eliminar_Productos();
                while(RsMysql.next())
                {
                    String Consulta = "INSERT INTO DQProductos(DQCodigo,DQDescripcion,DQEmpaque,DQCosto,DQPVMayorista,Pzas)VALUES(?,?,?,?,?,?);";
                    SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DI_Codigo"),RsMysql.getString("DQDescripcion"),RsMysql.getString("DQEmpaque"),RsMysql.getString("DQCosto"),RsMysql.getString("DQPrecioRuta"),RsMysql.getString("Cant")});
                }
                String Consulta = "DELETE FROM DQTipos_Gastos";
                SQLite.Sentencia(Consulta);
                String Query1 = "SELECT DGBT_Id,DGBT_Descripcion FROM locurabase.DQGastos_Tipos WHERE DGBT_Status=1 order by DGBT_Descripcion;";
                PreparedStatement Statement1 = CnMysql.prepareStatement(Query1);
                RsMysql = Statement1.executeQuery();
                while(RsMysql.next())
                {
                    Consulta = "INSERT INTO DQTipos_Gastos(DG_Id,DG_Descripcion)VALUES(?,?);";
                    SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DGBT_Id"),RsMysql.getString("DGBT_Descripcion")});
                }
                Consulta = "DELETE FROM DQTipos_Documentos";
                SQLite.Sentencia(Consulta);
                String Query2 = "SELECT DGTC_Id,DGTC_Descripcion FROM locurabase.DQGastos_TipoComprobante;";
                PreparedStatement Statement2 = CnMysql.prepareStatement(Query2);
                RsMysql = Statement2.executeQuery();
                while(RsMysql.next())
                {
                    Consulta = "INSERT INTO DQTipos_Documentos(DTD_Id,DTD_Descripcion)VALUES(?,?);";
                    SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DGTC_Id"),RsMysql.getString("DGTC_Descripcion")});
                }
                RsMysql.close();
                CnMysql.close();
            }catch(Exception e){Log.e("Error", e.toString()); return;}
            runOnUiThread(()-> Toast.makeText(MainActivity.this, "Se han descargado los productos correctamente", Toast.LENGTH_SHORT).show());
        });
        Ejecutor.shutdown();
    }
    /**
     * Looks up today's cut in the local DQCortesFinales table, keyed by the device date formatted
     * as yyyy-MM-dd, and sets ExisteCorte and StatusCorte from it.
     */
    public void Buscar_Corte()
    {
        ExisteCorte = 0;
        Date Fecha = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String FecAct = sdf.format(Fecha);
        ManagerSQLite SQLite = new ManagerSQLite(this);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();
        String Consulta = "SELECT CF_Id,DVD_Subir FROM DQCortesFinales WHERE CF_Fecha='" + FecAct + "'";
        Cursor cursor = sqldb.rawQuery(Consulta, null);
        cursor.moveToFirst();
        // When several rows share today's date, StatusCorte takes the DVD_Subir of the last one.
        // With no rows it keeps its previous value, which is 0 on a fresh activity.
        while (!cursor.isAfterLast()) {
            ExisteCorte = 1;
            StatusCorte = Integer.parseInt(cursor.getString(1));
            cursor.moveToNext();
        }
        cursor.close();
        sqldb.close();
    }
    /**
     * Inserts today's cut with the logged-in user's id and the typed opening amount; it relies on
     * Validar_Usuario having set Globales.IdUsuario first.
     */
    public void AbreCorte()
    {
        ManagerSQLite SQLite = new ManagerSQLite(this);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();
        Date Fecha = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String FecAct = sdf.format(Fecha);
        String Consulta = "INSERT INTO DQCortesFinales(CF_IdUsuario,CF_Fecha,CF_MontoInicial)VALUES("+Globales.IdUsuario+",'"+FecAct+"',"+TxtCorteInicial.getText().toString()+");";
        Log.d("Consulta",Consulta);
        SQLite.Sentencia(Consulta);
    }
    /**
     * Uploads pending local data to MySQL on a background thread in three passes: sale lines with
     * DVD_Subir=1, expenses with DG_Status=1, then cuts with DVD_Subir=1 that have a final amount.
     * Each row is inserted remotely and then flagged as sent locally. A failure ends the task and
     * leaves the remaining rows pending for the next run.
     */
    public void CargarAServidor() {
        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();
        Ejecutor.execute(()-> {
            try {
                ManagerSQLite SQLite = new ManagerSQLite(Contexto);
                SQLiteDatabase sqldb = SQLite.getReadableDatabase();
                // Set on the worker thread and cleared on every exit path, including the catch
                // block, so the menu can start another upload afterwards.
                CargandoInfo = 1;
                Integer Consec = 0,IdVenta = 0,XTienda=0;
                String Consulta="",FecDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                String NombreTerminal = Build.MANUFACTURER+" "+ Build.MODEL,FecReg = "";
                FecReg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                Connection CnMysql = mysqlManager.MysqlCon();
                // A null connection makes the prepareStatement call below throw, which ends the
                // task in the catch block.
                if(CnMysql == null)EstadoConexion = 0;
                else EstadoConexion = 1;
                Consulta = "SELECT DQNo_Tienda FROM locurabase.dqtiendas WHERE DQNo_Tienda=2000;";
                PreparedStatement Statement = CnMysql.prepareStatement(Consulta);
                ResultSet RsMysql = Statement.executeQuery();
                // XTienda stays 0 when the server has no store 2000; nothing is then uploaded, yet
                // BorrarCargados below still runs.
                while(RsMysql.next()) {
                    XTienda = Integer.parseInt(RsMysql.getString("DQNo_Tienda"));
                }
                if(XTienda == 2000) {
                    // Column positions matter: 0 is DV_Id, 2 the sale date, 3 quantity, 4 product
                    // code, 6 unit price, 8 line total and 22 DVD_Id. Sorting by DV_Id keeps each
                    // sale's lines together for the consecutive count.
                    String Consulta1 = "SELECT DV_Id,1,DV_FecVen,DVD_Cantidad,DVD_Codigo,0,DVD_Unitario," + Globales.NTienda + ",DVD_Total,DVD_Total,0,DVD_Total,DV_Usuario,'" + NombreTerminal + "',0,0,'" + FecReg + "',0,0,0,DVD_Unitario,DVD_Total,DVD_Id FROM DQVentas INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta =  DQVentas.DV_Id WHERE DVD_Subir=1 ORDER BY DV_Id,DVD_Id ";
                    Log.d("Consulta", Consulta1);
                    Cursor cursor = sqldb.rawQuery(Consulta1, null);
                    cursor.moveToFirst();
                    Log.d("Consulta1", Consulta1);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Observar esto para tener el consecutivo por venta
                        if (Integer.parseInt(cursor.getString(0).toString()) != IdVenta) {
                            Consec = 1;
                            IdVenta = Integer.parseInt(cursor.getString(0).toString());
                        } else Consec += 1;
                        // The line total from column 8 fills importe, subtotal, total, cash and
                        // real-sale fields, and the unit price from column 6 fills both price and
                        // DV_CostoAct. Discount, card and change are written as 0, the client as
                        // 2000, and the user comes from Globales.IdUsuario rather than column 12.
                        Consulta = "INSERT INTO dqventas_act(DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli,DV_Importe,DV_SubT,DV_Descue,DV_Total,DV_Usu,DV_Maquina,DV_Efectivo,DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo,DV_CostoAct,DV_VentaReal)VALUES(" + cursor.getString(0).toString() + "," + Consec + ",'" + cursor.getString(2).toString() + "'," + cursor.getString(3).toString() + ",'" + cursor.getString(4).toString() + "'" + ",0," + cursor.getString(6).toString() + ",2000," + cursor.getString(8).toString() + "," + cursor.getString(8).toString() + ",0," + cursor.getString(8).toString() + "," + Globales.IdUsuario + ",'" + NombreTerminal + "'," + cursor.getString(8).toString() + ",0,'" + FecDate + "',0,0,0," + cursor.getString(6).toString() + "," + cursor.getString(8).toString() + ");";
                        PreparedStatement Statement1 = CnMysql.prepareStatement(Consulta);
                        Statement1.execute();
                        Consulta = "UPDATE DQVentas_Det SET DVD_Subir=0 WHERE DVD_Id="+cursor.getString(22).toString();
                        Log.d("Consulta",Consulta);
                        // Marks the detail line as sent so later runs skip it and BorrarCargados
                        // may delete it.
                        if(EstadoConexion == 1)SQLite.Sentencia(Consulta);
                        else
                        {
                            Log.d("EstadoConexion",Integer.toString(EstadoConexion));
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    FecReg = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    // Column 7 is the upload timestamp taken just above, stored as DG_FecCarga;
                    // column 11, DG_Id, is read only to flag the row as sent.
                    Consulta = "SELECT DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,'" + FecReg + "',DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura,DG_Id FROM DQGastos WHERE DG_Status=1";
                    cursor = sqldb.rawQuery(Consulta, null);
                    cursor.moveToFirst();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Consulta = "INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,DG_FecCarga,DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura)VALUES(?,?,?,?,?,?,?,?,?,?,?);";
                        Log.d("Consulta2", Consulta);
                        PreparedStatement Statement1 = CnMysql.prepareStatement(Consulta);
                        // Binds the first 11 columns as strings, in the order of the INSERT column
                        // list.
                        for(int Col = 0;Col < 11;Col++) Statement1.setString(Col + 1, cursor.getString(Col));
                        Statement1.execute();
                        Consulta = "UPDATE DQGastos SET DG_Status=0 WHERE DG_Id=" + cursor.getString(11).toString();
                        Log.d("Consulta", Consulta);
                        SQLite.Sentencia(Consulta);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Only cuts with a non-null CF_MontoFinal are sent. The store is written as
                    // '2000', and CF_Id at position 7 is used to flag the row.
                    String Consulta3 = "SELECT CF_IdUsuario,CF_Fecha,CF_MontoFinal,ifnull(CF_Observaciones,''),'" + NombreTerminal + "','2000',CF_MontoInicial,CF_Id FROM DQCortesFinales WHERE DVD_Subir=1 AND CF_MontoFinal IS NOT NULL";
                    Log.d("Consulta", Consulta3);
                    cursor = sqldb.rawQuery(Consulta3, null);
                    cursor.moveToFirst();
                    Log.d("Consulta1", Consulta3);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Log.d("Consulta2", Consulta3);
                        Consulta = "INSERT INTO CLCortesFinales(ClCo_IdUsuario,ClCo_Fecha,ClCo_Monto,ClCo_Observaciones,ClCo_Maquina,ClCo_Tienda,ClCo_MontoInicial)VALUES(" + cursor.getString(0).toString() + ",'" + cursor.getString(1).toString() + "'," + cursor.getString(2).toString() + ",'" + cursor.getString(3).toString() + "','" + cursor.getString(4).toString() + "','" + cursor.getString(5).toString() + "'," + cursor.getString(6).toString() + ");";
                        Log.d("Consulta2", Consulta);
                        PreparedStatement Statement1 = CnMysql.prepareStatement(Consulta);
                        Statement1.execute();
                        Consulta = "UPDATE DQCortesFinales SET DVD_Subir=0 WHERE CF_Id=" + cursor.getString(7).toString();
                        Log.d("Consulta", Consulta);
                        SQLite.Sentencia(Consulta);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    CnMysql.close();
                    CargandoInfo = 0;
                    runOnUiThread(()-> Toast.makeText(Contexto, "Se ha cargado la información al servidor correctamente", Toast.LENGTH_SHORT).show());
                }
                else
                {
                    CargandoInfo = 0;
                }
                // Runs after a full pass or when store 2000 was not found, but not after an
                // exception.
                BorrarCargados();
            }catch(Exception e){CargandoInfo = 0;Log.e("Error", e.toString());}
        });
        Ejecutor.shutdown();
    }
    /**
     * Prunes local rows already sent to the server, keeping anything dated today. Detail lines go
     * first so the second statement can find sales left with no lines; sent expenses and cuts
     * dated other than today are then removed.
     */
    public void BorrarCargados()
    {
        String Consulta = "",FecReg = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        ManagerSQLite SQLite = new ManagerSQLite(Contexto);
        // Deletes sent lines unless their sale is dated today, comparing the first 10 characters
        // of DV_FecVen, the yyyy-MM-dd part, with today's date.
        Consulta = "DELETE FROM DQVentas_det WHERE DVD_Subir=0 AND DVD_IdVenta not in (SELECT DV_Id FROM DQVentas WHERE substr(DV_FecVen,1,10)='" + FecReg + "' )";
        SQLite.Sentencia(Consulta);
        // Removes sales with no remaining lines unless dated today, so today's sales survive even
        // when fully uploaded.
        Consulta = "DELETE FROM DQVentas WHERE DV_Id not in (SELECT DVD_IdVenta FROM DQVentas_Det GROUP BY DVD_IdVenta) AND substr(DV_FecVen,1,10)<>'" + FecReg + "';";
        SQLite.Sentencia(Consulta);
        Consulta = "DELETE FROM DQGastos WHERE DG_Status=0 AND DG_Fecha<>'" + FecReg + "';";
        SQLite.Sentencia(Consulta);
        Consulta = "DELETE FROM DQCortesFinales WHERE DVD_Subir=0 AND CF_Fecha<>'" + FecReg + "';";
        SQLite.Sentencia(Consulta);
    }
    /**
     * Builds the same remote sale-line INSERTs as CargarAServidor into the parallel lists, then
     * runs each one on a fresh MysqlCon connection and flags the local line as sent. It runs on
     * the calling thread, numbers Consec across all lines rather than per sale, and passes
     * SQLException to the caller.
     */
    public void CargarVentasxxx() throws SQLException {
        Integer Consec = 0;
        ManagerSQLite SQLite = new ManagerSQLite(Contexto);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();
        String NombreTerminal = Build.MANUFACTURER+" "+ Build.MODEL,FecReg="";
        FecReg = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        DVD_Id.clear();
        ConsultasSql.clear();
        String Consulta = "SELECT DV_Id,1,DV_FecVen,DVD_Cantidad,DVD_Codigo,0,DVD_Unitario,2000,DVD_Total,DVD_Total,0,DVD_Total,DV_Usuario,'"+NombreTerminal+"',0,0,"+FecReg+",0,0,0,DVD_Unitario,DVD_Total,DVD_Id"+
                " FROM DQVentas INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta =  DQVentas.DV_Id WHERE DVD_Subir=1";
        Cursor cursor = sqldb.rawQuery(Consulta,null);cursor.moveToFirst();
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            Consec += 1;
            String Query = "INSERT INTO dqventas_act(DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli,DV_Importe,DV_SubT,DV_Descue,DV_Total,DV_Usu,DV_Maquina,DV_Efectivo,DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo,DV_CostoAct,DV_VentaReal)VALUES("+cursor.getString(0).toString()+","+Consec+",'"+cursor.getString(2).toString()+"',"+cursor.getString(3).toString()+",'"+cursor.getString(4).toString()+"'"+",0,"+cursor.getString(6).toString()+",2000,"+cursor.getString(8).toString()+","+cursor.getString(8).toString()+",0,"+cursor.getString(8).toString()+","+Globales.IdUsuario+",'"+NombreTerminal+"',"+cursor.getString(8).toString()+",0,'"+FecReg+"',0,0,0,"+cursor.getString(6).toString()+","+cursor.getString(8).toString()+");";
            DVD_Id.add(cursor.getString(22));
            ConsultasSql.add(Query);
            cursor.moveToNext();
        }
        cursor.close();
        // Entries are sent in list order; an exception stops the loop with earlier lines already
        // flagged and the rest still pending.
        for(Consec = 0;Consec < DVD_Id.size();Consec ++)
        {
            Log.d("Id",DVD_Id.get(Consec).toString());
            Log.d("Consulta",ConsultasSql.get(Consec));
            CnMysql = mysqlManager.MysqlCon();
            PreparedStatement Statement = CnMysql.prepareStatement(ConsultasSql.get(Consec).toString());
            Statement.execute();
            SQLite.Sentencia("UPDATE DQVentas_Det SET DVD_Subir=0 WHERE DVD_Id="+DVD_Id.get(Consec).toString());
        }
    }
    /**
     * Atras is always 0, so back presses are ignored; the screen closes through Btn_Salir or a
     * successful login.
     */
    @Override
    public void onBackPressed()
    {
        int Atras = 0;
        if(Atras == 1)super.onBackPressed();
    }

}
