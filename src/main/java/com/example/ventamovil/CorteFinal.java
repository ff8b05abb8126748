/*
 * Runs the end-of-day cash close: the cashier counts coins and bills per denomination, and the
 * screen compares that cash with the day's opening amount, sales and expenses read from SQLite.
 * onCreate fills three parallel denomination lists and then loads today's totals through balance,
 * which ends by computing counted cash and the difference in TotalDineros; tapping a row edits one
 * count and recomputes both. Saving writes counted cash and sales into today's close record,
 * switches the save button to reprint mode and prints. Printing builds a text ticket into
 * CadenaTicket, requests Bluetooth permissions one at a time, then sends the logo and ticket to
 * the printer in the background. Totals are kept as text in TextViews, and later steps parse them
 * back.
 */
package com.example.ventamovil;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CorteFinal extends AppCompatActivity {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult matches them to
     * resume the permission chain.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    private BluetoothConnection selectedDevice;
    /**
     * Holds the callback between a permission request and its result, so the chain can go on once
     * the user grants access.
     */
    public ventas.OnBluetoothPermissionsGranted onBluetoothPermissionsGranted;
    ListView LSMonedas
            ;
    TextView TxtTotalEfectivo,TxtTotalVenta,TxtMontoInicial,TxtGastos,TxtDiferencia,LblTVenta,LblGastos,LblDiferencia;
    Button BotonGuardar,BtnSalir;
    /**
     * Copies of the totals that balance loads; the later arithmetic reads the TextViews, not these
     * fields.
     */
    float MInicial=0,VentaT=0,TGastos=0;
    Context Contexto;
    /**
     * Three parallel lists: index i in each describes the same list row, so they must always grow
     * and change together.
     */
    ArrayList<String> TipoMoneda,Valor,Cantidad;
    /**
     * Filled by Ticket and read by getAsyncEscPosPrinter, so Ticket must run before each print.
     */
    String CadenaTicket="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_corte_final);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        Contexto = this;
        TipoMoneda = new ArrayList<>();
        Valor = new ArrayList<>();
        Cantidad = new ArrayList<>();
        TxtTotalEfectivo = findViewById(R.id.TxtTotalEfectivo);
        TxtTotalVenta = findViewById(R.id.TxtTotalVenta);
        TxtMontoInicial = findViewById(R.id.TxtMontoInicial);
        TxtGastos = findViewById(R.id.TxtTotalGastos);
        TxtDiferencia = findViewById(R.id.TxtDiferencia);
        LSMonedas = findViewById(R.id.Ls_Monedas);
        BotonGuardar  = findViewById(R.id.Btn_CFGuardar);
        BtnSalir = findViewById(R.id.btn_CFSalir);
        LblTVenta = findViewById(R.id.lbl_CFVentaT);
        LblGastos = findViewById(R.id.lbl_CFGastosT);
        LblDiferencia = findViewById(R.id.lbl_CFDiferencia);
        // The lists must be filled before balance, because balance ends in TotalDineros, which
        // loops over them.
        LlenarMonedas();
        balance();
        BotonGuardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Verificar si ya se guardo
                if(BotonGuardar.getText().toString().equals("GUARDAR")){
                    guardarCorte();
                    BotonGuardar.setText("REIMPRIMIR");
                // Printing comes after guardarCorte, so the ticket shows the same totals that were
                // just stored.
                Imprimir();
            }
                else{
                    Imprimir();
                }

            }
        });
        BtnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before saving, leaving opens the sales screen first; after saving, it only
                // closes this one.
                if(BotonGuardar.getText().toString().equals("REIMPRIMIR")) {
                    finish();
                }
                else{
                    Intent intento = new Intent(Contexto, ventas.class);
                    startActivity(intento);
                    finish();
                }
            }
        });
        LSMonedas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int IdRow, long id) {
                //Corte ya guardado, no se permite editar

                if(BotonGuardar.getText().toString().equals("REIMPRIMIR")){
                    return;
                }
                //popup para cantidad
                AlertDialog.Builder builder = new AlertDialog.Builder(CorteFinal.this);
                // IdRow is the tapped position and indexes all three parallel lists.
                builder.setTitle("CANTIDAD DE "+TipoMoneda.get(IdRow)+" DE "+Valor.get(IdRow));

// Set up the input
                final EditText input = new EditText(CorteFinal.this);
// Only numeric input is accepted
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String m_Text = input.getText().toString();
                        // An empty entry leaves the old count unchanged.
                        if(m_Text.isEmpty()){
                            return;
                        }
                        // The digits-only input keeps the text parseable by Integer.parseInt in
                        // TotalDineros, as long as it fits in an int.
                        Cantidad.set(IdRow, m_Text);
                        // A fresh adapter over the same lists shows the new count before the
                        // totals are recomputed.
                        AdaptadorMonedas adaptadorMonedas = new AdaptadorMonedas(Contexto, R.layout.row_monedas, TipoMoneda, Valor, Cantidad);
                        LSMonedas.setAdapter(adaptadorMonedas);
                        TotalDineros();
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
        });
         AdaptadorMonedas adaptadorMonedas = new AdaptadorMonedas(this, R.layout.row_monedas, TipoMoneda, Valor,Cantidad);
        LSMonedas.setAdapter(adaptadorMonedas);
    }

    public void LlenarMonedas() {
        // TotalDineros replaces this placeholder with the real sum when balance runs.
        TxtTotalEfectivo.setText("0.00");
        // Monedas
        TipoMoneda.add("MONEDA");
        // Values are strings parsed with Float.parseFloat, so ".50" reads as 0.5. Row order here
        // is the order in the list and on the ticket.
        Valor.add(".50");
        Cantidad.add("0");

        TipoMoneda.add("MONEDA");
        Valor.add("1");
        Cantidad.add("0");

        TipoMoneda.add("MONEDA");
        Valor.add("2");
        Cantidad.add("0");

        TipoMoneda.add("MONEDA");
        Valor.add("5");
        Cantidad.add("0");

        TipoMoneda.add("MONEDA");
        Valor.add("10");
        Cantidad.add("0");

        TipoMoneda.add("MONEDA");
        Valor.add("20");
        Cantidad.add("0");
        //Billetes
        TipoMoneda.add("BILLETE");
        Valor.add("20");
        Cantidad.add("0");

        TipoMoneda.add("BILLETE");
        Valor.add("50");
        Cantidad.add("0");

        TipoMoneda.add("BILLETE");
        Valor.add("100");
        Cantidad.add("0");

        TipoMoneda.add("BILLETE");
        Valor.add("200");
        Cantidad.add("0");

        TipoMoneda.add("BILLETE");
        Valor.add("500");
        Cantidad.add("0");

        TipoMoneda.add("BILLETE");
        Valor.add("1000");
        Cantidad.add("0");



        }
        public  void TotalDineros(){
            float Total=0;
            for(int i=0;i<Valor.size();i++){
                // Each row adds count times value; for example 3 coins of .50 and 2 bills of 100
                // give 1.5 + 200 = 201.5.
                Total+=Integer.parseInt(Cantidad.get(i))*Float.parseFloat(Valor.get(i));
            }
            // String.valueOf writes a float such as 201.5 or 0.0, which stays parseable for the
            // difference below and for Ticket.
            TxtTotalEfectivo.setText(String.valueOf(Total));
        // The difference is counted cash minus opening amount minus sales plus expenses. For
        // example, 1400 − 1000 − 500 + 100 = 0. It reads the other totals back from their
        // TextViews, so those must already hold parseable numbers, which balance sets before
        // calling this.
        float FaltanteOSobrante=0;
            FaltanteOSobrante=Float.parseFloat(TxtMontoInicial.getText().toString())*-1;
            FaltanteOSobrante+=Float.parseFloat(TxtTotalVenta.getText().toString())*-1;
            FaltanteOSobrante+=Float.parseFloat(TxtGastos.getText().toString());
            FaltanteOSobrante+=Float.parseFloat(TxtTotalEfectivo.getText().toString());

            TxtDiferencia.setText(String.valueOf(FaltanteOSobrante));

        }

    public void balance(){
        // Every query below is limited to today's local date in yyyy-MM-dd form.
        String FecReg= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        //Leer desde base de datos
        String Consulta="";
        ManagerSQLite SQLite;
        SQLite = new ManagerSQLite(Contexto);
        SQLiteDatabase sqldb = SQLite.getReadableDatabase();
        //Consultar ventas del dia
        Consulta="SELECT IFNULL(sum(DV_Total),0) FROM DQVentas WHERE substr(DV_FecVen,1,10)='"+FecReg+"';";
        Cursor cursor = sqldb.rawQuery(Consulta, null);
        cursor.moveToFirst();
        VentaT=0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            VentaT += Float.parseFloat(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        TxtTotalVenta.setText(String.valueOf(VentaT));
        //Consultar monto inicial
        Consulta="SELECT IFNULL(CF_MontoInicial,0) FROM DQCortesFinales WHERE CF_Fecha='"+FecReg+"';";
        cursor = sqldb.rawQuery(Consulta, null);
        cursor.moveToFirst();
        MInicial=0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MInicial = Float.parseFloat(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        TxtMontoInicial.setText(String.valueOf(MInicial));
        //total de gastos
        Consulta="SELECT IFNULL(sum(DG_Monto),0) FROM DQGastos WHERE DG_Fecha='"+FecReg+"';";
        Cursor cursor1 = sqldb.rawQuery(Consulta, null);
        cursor1.moveToFirst();
        Log.d("Consulta",Consulta);
        TGastos=0;
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            TGastos= Float.parseFloat(cursor1.getString(0));
            cursor1.moveToNext();
        }
        cursor1.close();
        sqldb.close();
        TxtGastos.setText(String.valueOf(TGastos));
        // Runs last because it parses the sales, opening amount and expense TextViews that were
        // just set.
        TotalDineros();
    }
    public void guardarCorte(){
        String Consulta="";
        ManagerSQLite SQLite;
        SQLite = new ManagerSQLite(this);
        SQLite.getReadableDatabase();
        Date Fecha = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String FecAct = sdf.format(Fecha);
        //Update corte
        Consulta="UPDATE DQCortesFinales SET CF_MontoFinal="+TxtTotalEfectivo.getText()+",TotalVenta="+ TxtTotalVenta.getText()+" WHERE  CF_Fecha='"+FecAct+"';";
        Log.d("Consulta",Consulta);
        SQLite.Sentencia(Consulta);
        SQLite.close();
        // The sales, expense and difference rows are shown once the close is saved.
        LblTVenta.setVisibility(View.VISIBLE);
        LblGastos.setVisibility(View.VISIBLE);
        LblDiferencia.setVisibility(View.VISIBLE);
        TxtTotalVenta.setVisibility(View.VISIBLE);
        TxtGastos.setVisibility(View.VISIBLE);
        TxtDiferencia.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        /*El boton atras queda deshabilitado*/
        int Atras=0;

        if (Atras == 1){
            super.onBackPressed();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result stops the chain, so the pending print never starts.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case PERMISSION_BLUETOOTH:
            case PERMISSION_BLUETOOTH_ADMIN:
            case PERMISSION_BLUETOOTH_CONNECT:
            case PERMISSION_BLUETOOTH_SCAN:
                // After each grant, the check runs again so the next missing permission is
                // requested, or the stored callback fires when none is left.
                this.checkBluetoothPermissions(this.onBluetoothPermissionsGranted);
                break;
        }
    }

    public void checkBluetoothPermissions(ventas.OnBluetoothPermissionsGranted onBluetoothPermissionsGranted) {
        this.onBluetoothPermissionsGranted = onBluetoothPermissionsGranted;
        // Below Android 12 it checks BLUETOOTH and then BLUETOOTH_ADMIN; from Android 12 on,
        // BLUETOOTH_CONNECT and then BLUETOOTH_SCAN. Only one permission is requested per pass,
        // and the callback runs only when every permission for the running version is held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_BLUETOOTH_SCAN);
        } else {
            this.onBluetoothPermissionsGranted.onPermissionsGranted();
        }
    }

    public void Imprimir() {
        //Armar e imprimir el ticket
        Ticket();
        // The printer object is built inside the callback, so nothing is sent until the
        // permissions pass; print failures are only logged.
        this.checkBluetoothPermissions(() -> new AsyncBluetoothEscPosPrint(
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
        ).execute(this.getAsyncEscPosPrinter(selectedDevice)));

    }

    public void Ticket(){
        Date Fecha = java.util.Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String FecAct = sdf.format(Fecha);
        CadenaTicket="";
        // The [L], [C] and [R] prefixes and the b, u and font tags are markup for the printer text
        // parser, not plain text.
        CadenaTicket+="[L]\n<font size='medium'>CORTE FINAL \n";
        CadenaTicket+="[L]<b>"+FecAct+"</b>\n";
        CadenaTicket+="[L]\n";
        CadenaTicket+="[C]================================\n";
        CadenaTicket+="[L]<b>TIPO[C]VALOR[R]CANTIDAD</b>\n";
        // One line per denomination, in list order, showing the value and count as entered.
        for(int i=0;i < TipoMoneda.size();i++) {
            CadenaTicket += "[L]<b>" + TipoMoneda.get(i) + "[C]" + Valor.get(i) + "[R]" + Cantidad.get(i) + "</b>\n";
        }
        CadenaTicket+="[C]================================\n";
        CadenaTicket+="[L]\n";
        //Aqui van los datos de efectivo  total etc
        CadenaTicket+="[L]<u><font size='medium'>+ MONTO INCIAL:[R]$"+TxtMontoInicial.getText()+"</font></u>\n";
        CadenaTicket+="[L]<u><font size='medium'>+ EFECTIVO:[R]$"+TxtTotalEfectivo.getText()+"</font></u>\n";
        CadenaTicket+="[L]<u><font size='medium'>- VENTA T0TAL:[R]"+TxtTotalVenta.getText()+"</font></u>\n";
        CadenaTicket+="[L]<u><font size='medium'>- GASTOS TOTAL:[R]$"+TxtGastos.getText()+"</font></u>\n";
        // The difference is recomputed from the TextViews, not read from TxtDiferencia. For
        // example, cash 1450, opening 1000, sales 500 and expenses 100 give 50, which prints as
        // SOBRANTE.
        float FaltanteOSobrante=0;
        FaltanteOSobrante=Float.parseFloat(TxtMontoInicial.getText().toString())*-1;
        FaltanteOSobrante+=Float.parseFloat(TxtTotalVenta.getText().toString())*-1;
        FaltanteOSobrante+=Float.parseFloat(TxtGastos.getText().toString());
        FaltanteOSobrante+=Float.parseFloat(TxtTotalEfectivo.getText().toString());
        // Only a positive result counts as SOBRANTE; zero and negative results print under
        // FALTANTE with their own sign.
        if(FaltanteOSobrante>0){
            CadenaTicket+="[L]<u><font size='medium'>SOBRANTE:[R]$"+FaltanteOSobrante+"</font></u>\n";
        }
        else{
            CadenaTicket+="[L]<u><font size='medium'>FALTANTE:[R]$"+FaltanteOSobrante+"</font></u>\n";
        }
        Log.d("Ticket",CadenaTicket);

    }

    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) {
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32);
        // The logo is drawn at medium density, converted to a hex image string and centered; a
        // blank line and then the ticket text follow.
        return printer.addTextToPrint("[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, this.getApplicationContext().getResources().getDrawableForDensity(R.drawable.logo, DisplayMetrics.DENSITY_MEDIUM)) + "</img>\n"
                + "[L]\n"
                +CadenaTicket);
    }

    public interface OnBluetoothPermissionsGranted {
        void onPermissionsGranted();
    }
}
