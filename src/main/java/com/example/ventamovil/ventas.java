/*
 * Runs a point-of-sale screen. Scanned codes are looked up in a local SQLite product table and
 * added to an in-memory cart, which is kept as six index-aligned string lists. The screen shows
 * running totals, takes a payment, saves the sale and its detail rows to SQLite, and prints a
 * ticket through the Bluetooth ESC/POS classes. The popup menu starts background work against a
 * MySQL server through MysqlManager: it uploads pending sales, expenses and final cuts and then
 * prunes local rows, or it downloads the product and expense catalogs. Ticket builds CadenaTicket
 * from the cart lists, the total labels, IdVenta and Cambio, so those must be set before Ticket
 * runs; getAsyncEscPosPrinter then reads CadenaTicket.
 */
package com.example.ventamovil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.ventamovil.async.AsyncBluetoothEscPosPrint;
import com.example.ventamovil.async.AsyncEscPosPrint;
import com.example.ventamovil.async.AsyncEscPosPrinter;
import com.example.ventamovil.connection.DeviceConnection;
import com.example.ventamovil.connection.bluetooth.BluetoothConnection;
import com.example.ventamovil.textparser.PrinterTextParserImg;
import com.example.ventamovil.variablesglobales.Globales;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ventas extends AppCompatActivity {
    EditText TxtCodigo;
    TextView LblTotalArts;
    TextView LblTotalPzas;
    TextView LblCostoTotalArts;
    Button BtnGuardar;
    ImageView Menu1;
    AdaptadorList1 adaptador1;
    ListView Lista1;
    TextView Oculto;
    /**
     * Sale number printed on the ticket. Guardar_Venta sets it to the highest DV_Id right after
     * inserting the sale, and Reimprimir sets it to the id of the last stored sale.
     */
    int IdVenta;
    /**
     * Change owed to the customer, printed by Ticket. Guardar_Venta computes it as payment minus
     * total, Reimprimir reads it back from DV_Cambio, and it must be assigned before Ticket runs.
     */
    Double Cambio;

    /**
     * Cart lines: index i in every one of these six lists describes the same line, so each add,
     * remove or clear must touch all six. Unitarios and Totales hold text with a leading "$" that
     * is stripped before parsing. Pzas holds the pieces-per-unit value from the product row and is
     * not given to the list adapter.
     */
    ArrayList<String>Codigos;
    ArrayList<String>Descripciones;
    ArrayList<String>Cantidades;
    ArrayList<String>Unitarios;
    ArrayList<String>Totales;
    ArrayList<String>Pzas;

    /**
     * Shared with the worker-thread code in Conexion, CargarGastos and Descargar_Usuarios;
     * CargarAServidor and Descargar_Productos declare locals of the same names, which hide these
     * fields.
     */
    ResultSet RsMysql;
    Connection CnMysql;
    /**
     * Set to 1 while CargarAServidor's worker is running and back to 0 when it ends, on success or
     * on exception. The menu starts a new upload only while this is 0.
     */
    int CargandoInfo;

    Context Contexto;
    /**
     * Ticket body in the printer text-parser markup ([L]/[C]/[R] alignment, <b>, <font>). Ticket
     * writes it and getAsyncEscPosPrinter appends it below the logo.
     */
    String CadenaTicket;
    MysqlManager mysqlManager;
    /**
     * Wires the views and listeners and starts with an empty cart. No database or network work
     * happens here; that work starts from the menu or the save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_ventas2);
        // Pads the root view by the system-bar insets so that, with edge-to-edge enabled, no
        // content sits under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        CargandoInfo=0;
        mysqlManager=new MysqlManager();
        Oculto=findViewById(R.id.TxtOculto);
        LblTotalArts=findViewById(R.id.Lbl_NoArts);
        LblTotalPzas=findViewById(R.id.Lbl_NoPzas);
        LblCostoTotalArts=findViewById(R.id.Lbl_NoPrecTotal);
        BtnGuardar=findViewById(R.id.Btn_GuardarVenta);
        TxtCodigo=findViewById(R.id.Txt_Codigo);
        // Puts the focus on the code field without showing the soft keyboard. hideKeyboard acts on
        // whichever view currently has focus and does nothing if none does.
        TxtCodigo.requestFocus();
        hideKeyboard();
        Lista1=findViewById(R.id.List1);
        Menu1=findViewById(R.id.icono_derecho);
        Codigos=new ArrayList<>();
        Descripciones=new ArrayList<>();
        Cantidades=new ArrayList<>();
        Unitarios= new ArrayList<>();
        Totales=new ArrayList<>();
        Pzas= new ArrayList<>();
        Contexto=this;
        // Saving goes through the payment dialog first; the sale is written only after MostrarPago
        // accepts an amount that covers the total.
        BtnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MostrarPago();
            }
        });
        TxtCodigo.setOnEditorActionListener(new EditText.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d("idi",Integer.toString(actionId));
                // Done from the IME, or a key event matching the listed actions, submits the code.
                // The event is consumed even when the field is blank, so a blank submit does
                // nothing.
                if(actionId==EditorInfo.IME_ACTION_DONE || (keyEvent!=null && (keyEvent.getAction()==KeyEvent.ACTION_DOWN || keyEvent.getAction()==KeyEvent.KEYCODE_ENTER)))
                {
                    if(!TxtCodigo.getText().toString().trim().isEmpty()) {
                        Log.d("Valor",TxtCodigo.getText().toString());
                        BuscarCodigo(TxtCodigo.getText().toString());
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        });

        // The position i is the tapped row, which matches the list index because the adapter is
        // built from the same lists. After confirmation, that index is removed from all six lists
        // and the labels are recomputed.
        Lista1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Contexto);
                builder.setTitle("ELIMINAR "+Descripciones.get(i))
                        .setMessage("¿Esta seguro?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BorrarProductos(i);
                                SetTotales();
                            }
                        });
                builder.setNegativeButton("N0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        Menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InflarPopUp1(view);
            }
        });
    }
    /**
     * Each menu item is tested with its own if, and every branch returns true so the popup treats
     * the click as handled. The upload runs only when CargandoInfo is 0, so a second tap during an
     * upload is ignored. Recepciones and CorteFinal finish this activity, which drops the unsaved
     * cart; the expenses screen is opened on top of it instead.
     */
    public void InflarPopUp1(View v) {
        PopupMenu Menu2= new PopupMenu(this,v);
        Menu2.getMenuInflater().inflate(R.menu.menu1,Menu2.getMenu());
        Menu2.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId()==R.id.Itm_CargaVentas && CargandoInfo==0 )
                {
                    CargarAServidor();
                }
                if(menuItem.getItemId()==R.id.Itm_RegistroGastos  )
                {
                    Intent intento = new Intent(ventas.this, GastosAltaActivity.class);
                    startActivity(intento);
                }
                if(menuItem.getItemId()==R.id.Itm_DescargarProductos1  )
                {
                    Descargar_Productos();
                }
                if(menuItem.getItemId()==R.id.Itm_Recibir )
                {
                    Intent intento = new Intent(ventas.this, Recepciones.class);
                    startActivity(intento);
                    finish();
                }
                if(menuItem.getItemId()==R.id.Itm_CorteFinal )
                {
                    Intent intento = new Intent(Contexto, CorteFinal.class);
                    startActivity(intento);
                    finish();
                }
                if(menuItem.getItemId()==R.id.Itm_Reimprimir )
                {
                    Reimprimir();
                }
                if(menuItem.getItemId()==R.id.Itm_Salir1 )
                {
                    finish();
                }


                return true;
            }
        });
        Menu2.show();
    }
    /**
     * Removes one cart line from all six lists at the same index and rebuilds the adapter from the
     * five display lists. An index outside the lists throws IndexOutOfBoundsException. The labels
     * are not updated here, so the caller runs SetTotales afterwards.
     */
    public void BorrarProductos(int Ind)
    {
        Codigos.remove(Ind);
        Descripciones.remove(Ind);
        Cantidades.remove(Ind);
        Unitarios.remove(Ind);
        Totales.remove(Ind);
        Pzas.remove(Ind);
        AdaptadorList1 adaptador1 = new AdaptadorList1(this, R.layout.row_list, Codigos,Descripciones,Cantidades,Unitarios,Totales);
        Lista1.setAdapter(adaptador1);
    }
    /**
     * Empties the cart after a sale is saved; the labels keep their old values until SetTotales
     * runs.
     */
    public void LimpiarProductos()
    {
        Codigos.clear();
        Descripciones.clear();
        Cantidades.clear();
        Unitarios.clear();
        Totales.clear();
        Pzas.clear();
        AdaptadorList1 adaptador1 = new AdaptadorList1(this, R.layout.row_list, Codigos,Descripciones,Cantidades,Unitarios,Totales);
        Lista1.setAdapter(adaptador1);
    }
    /**
     * Recomputes the three labels from the lists. Articles is the number of lines, pieces is the
     * sum of Cantidades, and total is the sum of Totales with "$" removed. Example: lines "$30"
     * with quantity 2 and "$12.5" with quantity 1 give 2 articles, 3 pieces and 42.5.
     */
    public void SetTotales()
    {
        double PrecTotal=0.0;
        int Pzas=0;
        LblTotalArts.setText(Integer.toString(Codigos.size()));
        for(int i=0;i<Totales.size();i++)
        {
            PrecTotal=PrecTotal+Double.parseDouble(Totales.get(i).replace("$",""));
            Pzas+=Integer.parseInt(Cantidades.get(i).toString());

        }
        // The total label holds a bare number with no "$", because MostrarPago and Guardar_Venta
        // parse it back with Double.parseDouble.
        LblCostoTotalArts.setText(Double.toString(PrecTotal));
        LblTotalPzas.setText(Integer.toString(Pzas));
    }

    public void BuscarCodigo(String Codigo)
    {
        // Flag: 1 once the code is found in the cart or in the product table.
        Integer Existe=0;
        DecimalFormat Df = new DecimalFormat("#.##");
        if(Codigo.isEmpty())
        {
            return;
        }


        // The lookup reads the field text, not the Codigo argument; callers pass that same text.
        // The match is exact and untrimmed, so the same code typed with extra spaces is not
        // merged.
        int Index=Codigos.indexOf(TxtCodigo.getText().toString());

        if(Index!=-1)
        {
            // A repeat scan adds one to the quantity and recomputes the line total as quantity
            // times unit. Example: unit "$12.5", quantity 2→3, total 37.5 → "$37.5". The "#.##"
            // format keeps at most two decimals and drops trailing zeros, so 30.0 prints as "30".
            Existe=1;
            Cantidades.set(Index, Integer.toString(Integer.parseInt(Cantidades.get(Index))+1));
            double Total=Integer.parseInt(Cantidades.get(Index))*Double.parseDouble(Unitarios.get(Index).replace("$",""));
            String Total1=Df.format(Total);
            Totales.set(Index,"$"+Total1);
        }
        if(Existe==0)
        {
            ManagerSQLite SQLite = new ManagerSQLite(Contexto);
            SQLiteDatabase sqldb=SQLite.getReadableDatabase();

            // The literal '1' in the select is the starting quantity of the new line.
            String Consulta="SELECT DQCodigo,DQDescripcion,DQCosto,DQEmpaque,DQPVMayorista,'1',Pzas FROM DQProductos WHERE DQCodigo=?";
            Cursor cursor=sqldb.rawQuery(Consulta,new String[]{TxtCodigo.getText().toString()});
            cursor.moveToFirst();
            cursor.moveToFirst();
            // One cart line is added per matching row; an empty cursor is already after its last
            // row, so Existe stays 0.
            while(!cursor.isAfterLast()){
                Existe=1;
                Codigos.add(cursor.getString(0));
                Descripciones.add(cursor.getString(1));
                Cantidades.add(cursor.getString(5));
                // The unit price is DQPVMayorista times Pzas. Example: 10 and 6 give "$60.0" here
                // via Double.toString, while the total just below is formatted as "$60".
                Unitarios.add("$"+Double.toString(Double.parseDouble(cursor.getString(4))*Double.parseDouble(cursor.getString(6))) );
                Totales.add("$"+Df.format(Float.parseFloat(cursor.getString(4))*Float.parseFloat(cursor.getString(6))));
                Pzas.add(cursor.getString(6));
                cursor.moveToNext();
            }
            cursor.close();
            if(Existe==0)
            {
                // Unknown code: plays sound 0 and shows a toast, and the cart is left as it was.
                Reproducir(0);
                Toast.makeText(this,"Codigo incorrecto,verifique",Toast.LENGTH_SHORT).show();
            }
            else {
                AdaptadorList1 adaptador1 = new AdaptadorList1(this, R.layout.row_list, Codigos,Descripciones,Cantidades,Unitarios,Totales);
                Lista1.setAdapter(adaptador1);
            }
        }
        else{
            AdaptadorList1 adaptador1 = new AdaptadorList1(this, R.layout.row_list, Codigos,Descripciones,Cantidades,Unitarios,Totales);
            Lista1.setAdapter(adaptador1);
        }
        // Runs on every path, so the labels, the cleared field and the focus are refreshed even
        // after an unknown code.
        SetTotales();
        TxtCodigo.setText("");
        hideKeyboard();
        TxtCodigo.requestFocus();
    }
    /**
     * Hides the soft keyboard for the focused view's window.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Reads Globales.Pago, which MostrarPago set just before. It inserts the sale header with
     * subtotal and total both taken from the total label and discount 0. It then takes max(DV_Id)
     * as the new sale's id and inserts one detail row per cart line under that id. Imprimir runs
     * before LimpiarProductos because Ticket, called first inside Imprimir, reads the lists and
     * labels at once; clearing them first would print an empty ticket.
     */
    public void Guardar_Venta()
    {
        IdVenta=0;
        ManagerSQLite SQLite = new ManagerSQLite(this);
        SQLiteDatabase sqldb=SQLite.getReadableDatabase();
        String FecReg= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        Cambio=0.0;
        // Example: total 42.5 and payment 50 give a change of 7.5.
        Cambio=Globales.Pago-Double.parseDouble(LblCostoTotalArts.getText().toString());
        String Consulta="INSERT INTO DQVentas(DV_FecVen,DV_Usuario,DV_SubTotal,DV_Descuento,DV_Total,DV_Pago,DV_Cambio)" +
                "VALUES('"+FecReg+"',"+ Integer.toString(Globales.IdUsuario) +","+LblCostoTotalArts.getText().toString()+",0,"+LblCostoTotalArts.getText().toString()+","+Globales.Pago+","+Double.toString(Cambio)+");";
        Log.d("Consulta",Consulta);
        SQLite.Sentencia(Consulta);

        sqldb=SQLite.getReadableDatabase();
        // The new header is the row with the highest DV_Id, and that id becomes the foreign key of
        // the detail rows below.
        Consulta="SELECT max(DV_Id) FROM DQVentas";
        Log.d("Consulta",Consulta);
        Cursor cursor=sqldb.rawQuery(Consulta,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            IdVenta=Integer.parseInt(cursor.getString(0));
            cursor.moveToNext();
        }
        Log.d("Maximo",Integer.toString(IdVenta));
        cursor.close();
        Log.d("Consulta2",Integer.toString(Codigos.size()));
        for(int Indice=0;Indice<Codigos.size();Indice++)
        {

            // Each detail row stores quantity, unit and total with the "$" removed, so the numbers
            // are stored as plain numeric literals.
            Consulta="INSERT INTO DQVentas_Det(DVD_IdVenta,DVD_Codigo,DVD_Cantidad,DVD_Unitario,DVD_Total)" +
                    "VALUES("+Integer.toString(IdVenta)+",'"+Codigos.get(Indice)+"',"+Cantidades.get(Indice)+","+Unitarios.get(Indice).replace("$","")+","+Totales.get(Indice).replace("$","")+");";
            Log.d("Consulta",Consulta);
            SQLite.Sentencia(Consulta);

        }
        Imprimir();
        LimpiarProductos();
        SetTotales();

    }
    /**
     * Asks for the payment in a decimal numeric field. An empty or unparsable entry shows a toast
     * and returns. An amount below the total resets Globales.Pago to 0 and returns, so nothing is
     * saved; any amount equal to or above the total saves the sale. Example: with a total of 42.5,
     * an entry of 40 is rejected and 42.5 is saved with change 0.
     */
    public void MostrarPago(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PAGAR "+LblCostoTotalArts.getText().toString());
// Set up the input
        final EditText input = new EditText(this);

// Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(input);
// Set up the buttons
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(input.getText().toString().equals("")){
                    Toast.makeText(Contexto,"INGRESE EL PAGO ",Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    Globales.Pago=Double.parseDouble(input.getText().toString());
                }
                catch(NumberFormatException ex){
                    Toast.makeText(Contexto,"INGRESE EL PAGO ",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(Globales.Pago < Double.parseDouble(LblCostoTotalArts.getText().toString()))
                {
                    Toast.makeText(Contexto,"el pago no cubre la cantidad",Toast.LENGTH_SHORT).show();
                    Globales.Pago=0.0;
                    return;
                }
                Guardar_Venta();
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Opens a MySQL connection into the CnMysql field on a one-shot worker thread; an exception
     * from MysqlCon is rethrown on that thread as a RuntimeException.
     */
    public void Conexion()
    {

        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                CnMysql=mysqlManager.MysqlCon();
            }
            catch(Exception ex)
            {
                throw new RuntimeException(ex);
            }
            runOnUiThread(()->{
                try{
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    Log.d("Error",ex.toString());
                }
            });
        });
        // shutdown lets the queued task finish and then lets the worker thread end; it does not
        // wait for it.
        Ejecutor.shutdown();
    }
    /**
     * Uploads everything pending on a background thread, in three passes: sale lines, expenses and
     * final cuts. Each uploaded local row is marked as sent right after its insert succeeds, so if
     * an exception stops the loop, only rows not yet sent stay flagged for the next run. After the
     * store check, BorrarCargados prunes old sent rows, even when the check did not match.
     */
    public void CargarAServidor()
    {

        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                ManagerSQLite SQLite = new ManagerSQLite(Contexto);
                SQLiteDatabase sqldb=SQLite.getReadableDatabase();
                CargandoInfo=1;
                String FecDate= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                int IdVenta=0,XTienda=0;
                int Consec=0;
                String NombreTerminal=Build.MANUFACTURER+" "+Build.MODEL;
                String FecReg= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                Connection CnMysql=mysqlManager.MysqlCon();

                // The upload passes run only when the server's dqtiendas table returns a row whose
                // DQNo_Tienda is 2000.
                String Consulta="SELECT DQNo_Tienda FROM locurabase.dqtiendas WHERE DQNo_Tienda=2000;";
                PreparedStatement Statement=CnMysql.prepareStatement(Consulta);
                ResultSet RsMysql=Statement.executeQuery();
                while(RsMysql.next()){
                    XTienda=Integer.parseInt(RsMysql.getString("DQNo_Tienda"));

                }
                if(XTienda==2000)
                {

                    // Of the many constant columns in this select, only indexes 0, 2, 3, 4, 6, 8
                    // and 22 are read below. The ORDER BY keeps each sale's lines together, which
                    // the Consec numbering depends on.
                    String Consulta1="SELECT DV_Id,1,DV_FecVen,DVD_Cantidad,DVD_Codigo,0,DVD_Unitario,"+Globales.NTienda+",DVD_Total,DVD_Total,0,DVD_Total,DV_Usuario,'"+NombreTerminal+"',0,0," +
                            FecReg+",0,0,0,DVD_Unitario,DVD_Total,DVD_Id FROM DQVentas " +
                            "INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta =  DQVentas.DV_Id " +
                            "WHERE DVD_Subir=1 ORDER BY DV_Id,DVD_Id ";
                    Log.d("Consulta",Consulta1);
                    Cursor cursor=sqldb.rawQuery(Consulta1,null);
                    cursor.moveToFirst();
                    Log.d("Consulta1",Consulta1);
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()){
                        // Consec numbers lines within one sale and restarts at 1 when DV_Id
                        // changes. Example: rows for sales 7, 7, 8 get 1, 2, 1.
                        if(Integer.parseInt(cursor.getString(0).toString()) != IdVenta){
                            Consec=1;
                            IdVenta=Integer.parseInt(cursor.getString(0).toString());
                        }
                        else{
                            Consec++;
                        }
                        String Query="INSERT INTO dqventas_act(DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli,DV_Importe,DV_SubT,DV_Descue," +
                                "DV_Total,DV_Usu,DV_Maquina,DV_Efectivo,DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo,DV_CostoAct,DV_VentaReal)" +
                                "VALUES(?,?,?,?,?,0,?,?,?,?,0,?,?,?,?,0,?,0,0,0,?,?);";
                        Statement=CnMysql.prepareStatement(Query);
                        // Parameter mapping: 1 sale id, 2 line number, 3 sale date, 4 quantity, 5
                        // code, 6 unit price, 7 Globales.NTienda, 8–10 line total, 11 current
                        // Globales.IdUsuario (not the sale's stored DV_Usuario), 12 terminal name,
                        // 13 line total, 14 today's date, 15 unit price, 16 line total.
                        Statement.setString(1,cursor.getString(0));
                        Statement.setInt(2,Consec);
                        Statement.setString(3,cursor.getString(2));
                        Statement.setString(4,cursor.getString(3));
                        Statement.setString(5,cursor.getString(4));
                        Statement.setString(6,cursor.getString(6));
                        Statement.setObject(7,Globales.NTienda);
                        Statement.setString(8,cursor.getString(8));
                        Statement.setString(9,cursor.getString(8));
                        Statement.setString(10,cursor.getString(8));
                        Statement.setInt(11,Globales.IdUsuario);
                        Statement.setString(12,NombreTerminal);
                        Statement.setString(13,cursor.getString(8));
                        Statement.setString(14,FecDate);
                        Statement.setString(15,cursor.getString(6));
                        Statement.setString(16,cursor.getString(8));
                        Statement.execute();
                        // Clears the line's pending flag so it is not sent again; DVD_Id is column
                        // 22 of the select.
                        String Query1="UPDATE DQVentas_Det SET DVD_Subir=0 WHERE DVD_Id="+cursor.getString(22).toString();
                        Log.d("Consulta",Query1);
                        SQLite.Sentencia(Query1);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    //************GASTOS*************************
                    FecReg= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    // The eighth selected column is the current timestamp, sent as DG_FecCarga;
                    // columns 0–10 fill the 11 placeholders in order, and column 11 is the local
                    // id used to clear DG_Status.
                    Consulta="SELECT DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,'"+FecReg+"',DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura,DG_Id FROM DQGastos WHERE DG_Status=1";
                    Log.d("Consulta",Consulta);
                    Cursor cursor1=sqldb.rawQuery(Consulta,null);
                    cursor1.moveToFirst();
                    cursor1.moveToFirst();
                    while(!cursor1.isAfterLast()){
                        String Query="INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,DG_FecCarga,DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura)VALUES(?,?,?,?,?,?,?,?,?,?,?);";
                        Log.d("Consulta2",Query);
                        Statement=CnMysql.prepareStatement(Query);
                        for(int Col=0;Col<11;Col++)
                        {
                            Statement.setString(Col+1,cursor1.getString(Col));
                        }
                        Statement.execute();
                        String Query1="UPDATE DQGastos SET DG_Status=0 WHERE DG_Id="+cursor1.getString(11).toString();
                        Log.d("Consulta",Query1);
                        SQLite.Sentencia(Query1);
                        cursor1.moveToNext();
                    }
                    cursor1.close();
//**************CORTES FINALES***************
                    Consulta="SELECT CF_IdUsuario,CF_Fecha,CF_MontoFinal,ifnull(CF_Observaciones,''),'"+NombreTerminal+"',' "+Globales.NTienda+"',CF_MontoInicial,CF_Id FROM DQCortesFinales WHERE DVD_Subir=1 AND CF_MontoFinal IS NOT NULL";
                    Log.d("Consulta",Consulta);
                    Cursor cursor2=sqldb.rawQuery(Consulta,null);
                    cursor2.moveToFirst();
                    Log.d("Consulta1",Consulta);
                    cursor2.moveToFirst();
                    while(!cursor2.isAfterLast()){

                        Log.d("Consulta2",Consulta);
                        String Query="INSERT INTO CLCortesFinales(ClCo_IdUsuario,ClCo_Fecha,ClCo_Monto,ClCo_Observaciones,ClCo_Maquina,ClCo_Tienda,ClCo_MontoInicial)VALUES(?,?,?,?,?,?,?);";
                        Log.d("Consulta2",Query);
                        Statement=CnMysql.prepareStatement(Query);
                        for(int Col=0;Col<7;Col++)
                        {
                            Statement.setString(Col+1,cursor2.getString(Col));
                        }
                        Statement.execute();
                        String Query1="UPDATE DQCortesFinales SET DVD_Subir=0 WHERE CF_Id="+cursor2.getString(7).toString();
                        Log.d("Consulta",Query1);
                        SQLite.Sentencia(Query1);
                        cursor2.moveToNext();
                    }
                    cursor2.close();
                    CnMysql.close();

                    CargandoInfo=0;
                    runOnUiThread(()->Toast.makeText(Contexto,"Se han cargado las ventas correctamente",Toast.LENGTH_SHORT).show());
                }
                // Runs even when the store check did not match.
                BorrarCargados();

            }
            catch(Exception ex)
            {
                // Any failure resets the flag so a later menu tap can start a new upload; the
                // error is only logged.
                CargandoInfo=0;
                Log.e("Error",ex.toString());

            }

        });
        Ejecutor.shutdown();
    }
    /**
     * Deletes local rows already sent (flag 0) unless they are dated today, matching on the
     * "yyyy-MM-dd" form of the current date. Detail rows go first, so the header delete that
     * follows can find sales left with no detail rows. Headers dated today are kept even when
     * empty.
     */
    public void BorrarCargados()
    {
        String FecReg= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        ManagerSQLite SQLite = new ManagerSQLite(Contexto);
        // substr(...,1,10) compares only the date part of the stored "yyyy-MM-dd HH:mm:ss" sale
        // timestamp.
        String Query1="DELETE FROM DQVentas_det WHERE DVD_Subir=0 AND DVD_IdVenta not in (SELECT DV_Id FROM DQVentas WHERE substr(DV_FecVen,1,10)='"+FecReg+"' )";
        SQLite.Sentencia(Query1);
        Query1="DELETE FROM DQVentas WHERE DV_Id not in (SELECT DVD_IdVenta FROM DQVentas_Det GROUP BY DVD_IdVenta) AND substr(DV_FecVen,1,10)<>'"+FecReg+"';";
        SQLite.Sentencia(Query1);
        Query1="DELETE FROM DQGastos WHERE DG_Status=0 AND DG_Fecha<>'"+FecReg+"';";
        SQLite.Sentencia(Query1);

        //****************CORTES FINALES************
        Query1="DELETE FROM DQCortesFinales WHERE DVD_Subir=0 AND CF_Fecha<>'"+FecReg+"';";
        SQLite.Sentencia(Query1);
    }
    private MediaPlayer Audio;
    /**
     * Releases the previous player before a new one is made, so each sound does not keep its own
     * MediaPlayer resources.
     */
    public void DestruirAudio()
    {
        if (Audio != null)
        {
            Audio.release();
        }
    }
    /**
     * Only idAudio 0 maps to a sound; BuscarCodigo passes 0 for an unknown code.
     */
    public void Reproducir(int idAudio)
    {
        DestruirAudio();
        if (idAudio == 0)
        {
            Audio = MediaPlayer.create(Contexto, R.raw.pipedown);
        }
        Audio.start();
    }
    /**
     * Uploads pending sale lines to dqventas_act the same way CargarAServidor does, but with 2000
     * written into the query instead of Globales.NTienda and no store check. It opens and closes a
     * MySQL connection for each line. Each line is marked sent only after its insert succeeds.
     */
    public void CargarGastos(){
        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                ManagerSQLite SQLite = new ManagerSQLite(Contexto);
                SQLiteDatabase sqldb=SQLite.getReadableDatabase();
                String FecDate= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                int IdVenta=0;
                int Consec=0;
                String NombreTerminal=Build.MANUFACTURER+" "+Build.MODEL;
                String FecReg= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

                String Consulta="SELECT DV_Id,1,DV_FecVen,DVD_Cantidad,DVD_Codigo,0,DVD_Unitario,2000,DVD_Total,DVD_Total,0,DVD_Total,DV_Usuario,'"+NombreTerminal+"',0,0," +
                        FecReg+",0,0,0,DVD_Unitario,DVD_Total,DVD_Id FROM DQVentas " +
                        "INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta =  DQVentas.DV_Id " +
                        "WHERE DVD_Subir=1 ORDER BY DV_Id,DVD_Id ";
                Cursor cursor=sqldb.rawQuery(Consulta,null);
                cursor.moveToFirst();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    if(Integer.parseInt(cursor.getString(0).toString()) != IdVenta){
                        Consec=1;
                        IdVenta=Integer.parseInt(cursor.getString(0).toString());
                    }
                    else{
                        Consec++;
                    }
                    String Query="INSERT INTO dqventas_act(DV_NVenta,DV_Consec,DV_FecVen,DV_Cant,DV_Codigo,DV_Descuento,DV_Precio,DV_Cli,DV_Importe,DV_SubT,DV_Descue," +
                            "DV_Total,DV_Usu,DV_Maquina,DV_Efectivo,DV_Tarjeta,DV_FecReg,DV_Cambio,DV_Ganancia,DV_Id_ClienteMAyoreo,DV_CostoAct,DV_VentaReal)" +
                            "VALUES(?,?,?,?,?,0,?,2000,?,?,0,?,?,?,?,0,?,0,0,0,?,?);";

                    // A new connection per row, stored in the field so the finally block can reach
                    // it.
                    CnMysql=mysqlManager.MysqlCon();
                    PreparedStatement Statement=CnMysql.prepareStatement(Query);
                    // 15 placeholders here: 1 id, 2 line number, 3 date, 4 quantity, 5 code, 6
                    // unit, 7–9 total, 10 user, 11 terminal, 12 total, 13 today, 14 unit, 15
                    // total.
                    Statement.setString(1,cursor.getString(0));
                    Statement.setInt(2,Consec);
                    Statement.setString(3,cursor.getString(2));
                    Statement.setString(4,cursor.getString(3));
                    Statement.setString(5,cursor.getString(4));
                    Statement.setString(6,cursor.getString(6));
                    Statement.setString(7,cursor.getString(8));
                    Statement.setString(8,cursor.getString(8));
                    Statement.setString(9,cursor.getString(8));
                    Statement.setInt(10,Globales.IdUsuario);
                    Statement.setString(11,NombreTerminal);
                    Statement.setString(12,cursor.getString(8));
                    Statement.setString(13,FecDate);
                    Statement.setString(14,cursor.getString(6));
                    Statement.setString(15,cursor.getString(8));
                    Statement.execute();
                    CnMysql.close();
                    String Query1="UPDATE DQVentas_Det SET DVD_Subir=0 WHERE DVD_Id="+cursor.getString(22).toString();
                    Log.d("Consulta",Query1);
                    SQLite.Sentencia(Query1);
                    cursor.moveToNext();
                }
            }
            catch(Exception ex)
            {
                Log.e("Error",ex.toString());
            }
            finally
            {
                // The row that failed keeps no connection open either.
                try{ if(CnMysql!=null) CnMysql.close(); } catch(Exception ex){ Log.e("Error",ex.toString()); }
            }
        });
        Ejecutor.shutdown();
    }
    /**
     * Empties the local user table.
     */
    public void Eliminar_Usuarios(){
        ManagerSQLite SQLite = new ManagerSQLite(this);
        String Consulta="DELETE FROM DQUsuarios;";
        SQLite.Sentencia(Consulta);
    }

    /**
     * Copies users whose LU_Tienda is 2000 or 1000 into the local DQUsuarios table on a worker
     * thread. Rows are added without clearing the table first; Eliminar_Usuarios is the method
     * that empties it. LU_Nombre is selected but not stored.
     */
    public void Descargar_Usuarios()
    {
        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                // Inside the lambda, this is the enclosing activity, so ManagerSQLite gets the
                // activity as its context.
                ManagerSQLite SQLite = new ManagerSQLite(this);
                CnMysql=mysqlManager.MysqlCon();
                String Query="SELECT LU_IdUsuario,LU_Nombre,LU_Usuario,LU_Contrasena FROM dqusuarios WHERE LU_Tienda=2000 OR LU_Tienda=1000;";
                PreparedStatement Statement=CnMysql.prepareStatement(Query);
                RsMysql=Statement.executeQuery();
                while(RsMysql.next()) {
                   String Consulta = "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena)VALUES(?,?,?);";
                   SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("LU_IdUsuario"),RsMysql.getString("LU_Usuario"),RsMysql.getString("LU_Contrasena")});
                   Log.d("LogRegistros",RsMysql.getString("LU_IdUsuario"));
                }
            }
            catch(Exception ex)
            {
                Log.e("Error",ex.toString());
            }

        });
    }


    public void Eliminar_Productos()
    {
        ManagerSQLite SQLite = new ManagerSQLite(this);
        String Consulta="DELETE FROM DQProductos;";
        SQLite.Sentencia(Consulta);
    }
    /**
     * Replaces the local catalogs on a worker thread: products for DId_Tienda 2000, expense types,
     * and document types. The product query runs before Eliminar_Productos, so if that query fails
     * the old product table stays as it was. Any exception returns before the success toast.
     */
    public void Descargar_Productos()
    {
        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try{
                ManagerSQLite SQLite = new ManagerSQLite(this);
                Connection CnMysql=mysqlManager.MysqlCon();
                // Cant is 6 when the product's supplier row has CLP_ProvSandalia=1 and 1
                // otherwise. It is stored as Pzas, which BuscarCodigo multiplies with the price.
                String Query="SELECT DI_Codigo,DQDescripcion,DQEmpaque,DQCosto,DQPrecioRuta, CASE WHEN CLP_ProvSandalia=1 THEN 6 ELSE 1 END AS Cant  FROM DQInventarios INNER JOIN DQProductos ON DQProductos.DQCodigo=DI_Codigo " +
                        " INNER JOIN clproveedores ON clproveedores.CLP_ID=DQProductos.DQId_Prov " +
                        " WHERE DId_Tienda=2000";
                PreparedStatement Statement=CnMysql.prepareStatement(Query);
                ResultSet RsMysql=Statement.executeQuery();
                Eliminar_Productos();
                while(RsMysql.next()) {
                    String Consulta = "INSERT INTO DQProductos(DQCodigo,DQDescripcion,DQEmpaque,DQCosto,DQPVMayorista,Pzas)VALUES(?,?,?,?,?,?);";
                    // DQPrecioRuta is written into DQPVMayorista, the column BuscarCodigo uses as
                    // the unit price.
                    SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DI_Codigo"),RsMysql.getString("DQDescripcion"),RsMysql.getString("DQEmpaque"),RsMysql.getString("DQCosto"),RsMysql.getString("DQPrecioRuta"),RsMysql.getString("Cant")});
                }
                //CARGAR TIPOS DE GASTOS
                //DQGastos_Tipos
                String Consulta="DELETE FROM DQTipos_Gastos";
                SQLite.Sentencia(Consulta);
                Query="SELECT DGBT_Id,DGBT_Descripcion FROM locurabase.DQGastos_Tipos WHERE DGBT_Status=1 order by DGBT_Descripcion;";
                Statement=CnMysql.prepareStatement(Query);
                RsMysql=Statement.executeQuery();
                    while(RsMysql.next()) {
                         Consulta = "INSERT INTO DQTipos_Gastos(DG_Id,DG_Descripcion)VALUES(?,?);";
                        SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DGBT_Id"),RsMysql.getString("DGBT_Descripcion")});
                }

                //DQGastos_TipoComprobante
                    Consulta = "DELETE FROM DQTipos_Documentos";
                    SQLite.Sentencia(Consulta);
                    Query = "SELECT DGTC_Id,DGTC_Descripcion FROM locurabase.DQGastos_TipoComprobante;";
                    Statement = CnMysql.prepareStatement(Query);
                    RsMysql = Statement.executeQuery();
                    while (RsMysql.next()) {
                        Consulta = "INSERT INTO DQTipos_Documentos(DTD_Id,DTD_Descripcion)VALUES(?,?);";
                        SQLite.Sentencia(Consulta, new Object[]{RsMysql.getString("DGTC_Id"),RsMysql.getString("DGTC_Descripcion")});
                    }
                RsMysql.close();
                CnMysql.close();
            }
            catch(Exception ex)
            {
                Log.e("Error",ex.toString());
                return;
            }
            runOnUiThread(()->Toast.makeText(Contexto,"Se han descargado los productos correctamente",Toast.LENGTH_SHORT).show());

        });
        Ejecutor.shutdown();
    }

    /**
     * Reprints the sale with the highest DV_Id. Only its lines whose code still exists in the
     * local product table are loaded, because of the inner join. IdVenta and Cambio are taken from
     * that sale, SetTotales fills the labels from it, and Ticket prints the current time rather
     * than DV_FecVen. If no sale exists, no lines load and IdVenta and Cambio keep their previous
     * values.
     */
    public void Reimprimir(){
        DecimalFormat Df = new DecimalFormat("#.##");
        // The sale being scanned is set aside while the last sale is printed, and put back after.
        ArrayList<ArrayList<String>> Listas=new ArrayList<>(Arrays.asList(Codigos,Descripciones,Cantidades,Unitarios,Totales,Pzas)),Actual=new ArrayList<>();
        // Listas holds the field lists themselves, so clearing through it empties the fields,
        // while Actual keeps copies in the same order.
        for(ArrayList<String> Lista:Listas){Actual.add(new ArrayList<>(Lista));Lista.clear();}
        ManagerSQLite SQLite = new ManagerSQLite(Contexto);
        SQLiteDatabase sqldb=SQLite.getReadableDatabase();
        String Consulta="SELECT DV_FecVen,DVD_Codigo,DQDescripcion,DVD_Cantidad,DVD_Unitario,DVD_Total,DV_Id,DV_Cambio FROM DQVentas " +
                "INNER JOIN DQVentas_Det ON DQVentas_Det.DVD_IdVenta=DQVentas.DV_Id " +
                "INNER JOIN DQProductos ON DQProductos.DQCodigo=DQVentas_Det.DVD_Codigo WHERE DV_Id=(SELECT MAX(DV_Id) FROM DQVentas);";
        Cursor cursor=sqldb.rawQuery(Consulta,null);
        cursor.moveToFirst();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Codigos.add(cursor.getString(1));
            Descripciones.add(cursor.getString(2));
            Cantidades.add(cursor.getString(3));
            Unitarios.add("$"+cursor.getString(4));
            Totales.add("$"+Df.format(Float.parseFloat(cursor.getString(5))));
            // The reprinted line stores its quantity in Pzas; Ticket does not read Pzas.
            Pzas.add(cursor.getString(3));
            IdVenta=Integer.parseInt(cursor.getString(6));
            Cambio=Double.parseDouble(cursor.getString(7));
            cursor.moveToNext();
        }

        // The labels must show the reprinted sale before Imprimir, since Ticket reads its totals
        // from them.
        SetTotales();
        Imprimir();
        Codigos.clear();
        Descripciones.clear();
        Cantidades.clear();
        Unitarios.clear();
        Totales.clear();
        Pzas.clear();
        // Puts the saved cart back into the same list objects, index for index, and SetTotales
        // then restores the labels.
        for(int i=0;i<Listas.size();i++)Listas.get(i).addAll(Actual.get(i));
        SetTotales();


        }
    /**
     * Only one permission is requested at a time. When it is granted, the check runs again with
     * the stored callback, which asks for the next missing permission or runs the callback once
     * all are present. A denial ends the chain, so no printing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_BLUETOOTH:
                case PERMISSION_BLUETOOTH_ADMIN:
                case PERMISSION_BLUETOOTH_CONNECT:
                case PERMISSION_BLUETOOTH_SCAN:
                    checkBluetoothPermissions(this.onBluetoothPermissionsGranted);
                    break;
            }
        }
    }
        /**
         * Below Android 12 (S), BLUETOOTH is required and then BLUETOOTH_ADMIN; from S on,
         * BLUETOOTH_CONNECT and then BLUETOOTH_SCAN. The callback is stored first so
         * onRequestPermissionsResult can resume the chain.
         */
        public void checkBluetoothPermissions(OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
            this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
            } else {
                this.onBluetoothPermissionsGranted.onPermissionsGranted();
            }
        }
        /**
         * Ticket runs at once and fixes the ticket text, so callers may clear the cart right after
         * this returns. The print task starts when the callback runs, which can be later, after a
         * permission grant. The outcome is only logged.
         */
        public void Imprimir()
        {
            Ticket();
            checkBluetoothPermissions(() -> {
                new AsyncBluetoothEscPosPrint(
                        this,
                        new AsyncEscPosPrint.OnPrintFinished() {
                            @Override
                            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                                Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            }

                            @Override
                            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            }
                        }
                )
                        .execute(this.getAsyncEscPosPrinter(selectedDevice));
            });
        }
        /**
         * Builds the ticket text. It has a header with the sale number and current time, two lines
         * per cart item, the totals read from the labels, the change, and a contact footer.
         * SetTotales must run before this so the labels match the lists.
         */
        public void Ticket()
        {
            Date Fecha = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            String FecAct = sdf.format(Fecha);
            CadenaTicket="";

            CadenaTicket=CadenaTicket+"[L]\n";
            CadenaTicket=CadenaTicket+"[C]================================\n";
            CadenaTicket=CadenaTicket+"[L]\n<font size='medium'>VENTA NO: "+Integer.toString(IdVenta )+"\n";
            CadenaTicket=CadenaTicket+"[L]<b>"+FecAct+"</b>\n";
            CadenaTicket=CadenaTicket+"[L]\n";
            CadenaTicket=CadenaTicket+"[L]<b>CANT.[C]UNIT.[R]TOTAL</b>\n";
            CadenaTicket=CadenaTicket+"[C]================================\n";

            for(int i=0;i<Codigos.size();i++)
            {
                // Code and description are uppercased, cut to 32 characters, and have spaces
                // replaced by underscores. Example: "123 camisa azul" becomes "123_CAMISA_AZUL".
                String Temp=Codigos.get(i).toUpperCase()+" "+Descripciones.get(i).toUpperCase();
                if(Temp.length()>32)
                {
                    Temp=Temp.substring(0,32);
                }
                Temp=Temp.replace(" ","_");
                CadenaTicket=CadenaTicket+"[L]<font size='small'><b>"+Temp+"</b></font>\n";
                // Quantity, unit and total go to the left, centre and right of the line; the unit
                // and total texts already carry their "$".
                CadenaTicket=CadenaTicket+"[L]"+Cantidades.get(i).toString()+"[C]"+Unitarios.get(i).toString()+"[R]"+Totales.get(i).toString()+"\n";
            }
            CadenaTicket=CadenaTicket+"[C]================================\n";
            CadenaTicket=CadenaTicket+"[L]\n";
            CadenaTicket=CadenaTicket+"[L]<font size='medium'><b>TOTAL PRODUCTOS:[R]"+LblTotalArts.getText()+"</b></font>\n";
            CadenaTicket=CadenaTicket+"[L]<font size='medium'><b>TOTAL PZAS:[R]"+LblTotalPzas.getText()+"</b></font>\n";
            CadenaTicket=CadenaTicket+"[L]<font size='medium'><b>TOTAL:[R]$"+LblCostoTotalArts.getText()+"</b></font>\n";

            // Double.toString prints the change with at least one decimal, e.g. 7.5 or 0.0.
            CadenaTicket=CadenaTicket+"[L]<font size='medium'><b>SU CAMBIO:[R]$"+Double.toString(Cambio)+"</b></font>\n";
            CadenaTicket=CadenaTicket+"[L]\n";
            CadenaTicket=CadenaTicket+"[C]<font size='medium'>PEDIDOS, MAYOR INFORMACION</font>\n";
            CadenaTicket=CadenaTicket+"[C]<font size='medium'>DE NUESTROS PRODUCTOS Y PRECIOS,</font>\n";
            CadenaTicket=CadenaTicket+"[C]<font size='medium'>COMUNIQUESE AL </font>\n";
            CadenaTicket=CadenaTicket+"[C]<font size='big'>555 555 0100</font>\n";
            Log.d("Ticket",CadenaTicket);
        }
        private BluetoothConnection selectedDevice;
    /**
     * Creates the printer for the given connection. Its last argument, 32, equals the length
     * Ticket cuts item names to. The ticket body is appended after the logo drawable, which is
     * turned into hexadecimal image markup at medium density, and a blank line.
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32);
        return printer.addTextToPrint(
                "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, this.getApplicationContext().getResources().getDrawableForDensity(R.drawable.logo, DisplayMetrics.DENSITY_MEDIUM)) + "</img>\n" +
                        "[L]\n" +
                        CadenaTicket
        );
    }
    /**
     * Callback that runs once all the Bluetooth permissions for this Android version are granted.
     */
    public interface OnBluetoothPermissionsGranted {
            void onPermissionsGranted();
    }
    /**
     * Last callback given to checkBluetoothPermissions; onRequestPermissionsResult passes it back
     * in to continue the chain.
     */
    public OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;
    /**
     * Request codes, one per permission. All four lead to the same re-check in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
}
