/*
 * Provides an Android screen for recording an expense in the local SQLite database. Document types
 * and expense types are read from two tables into parallel name and ID lists, each starting with
 * an empty placeholder whose ID is "0", and these lists back two spinners. Each spinner's selected
 * position is kept in a field and later used as an index into the matching ID list. The save
 * button checks the fields in a fixed order, asks for confirmation, and then inserts a row into
 * DQGastos and closes the screen.
 */
package com.example.ventamovil;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.ventamovil.variablesglobales.Globales;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GastosAltaActivity extends AppCompatActivity {

    Spinner TGasto, TDocumento;
    EditText TxtFecha,TxtFolio,Txt_Descripcion,TxtMonto;
    Button BtnGuardar,BtnSalir;
    /**
     * Today's date, read once in onCreate; the date picker always opens on it because nothing in
     * the shown code changes it afterwards.
     */
    int year,month,day;
    /**
     * Two pairs of parallel lists: the name at a given position and the ID at the same position
     * describe the same row, so both lists must always be filled in the same order.
     */
    ArrayList<String> AGastos,ADocumentos,IDGastos,IDDocumentos;
    Context Contexto;
    /**
     * Spinner positions, not database IDs; 0 means the empty placeholder is still selected.
     */
    int IdGasto=0,IDTDocumento=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.gastos_alta);
        // Pads the root view by the system bar insets so that edge-to-edge content is not drawn
        // under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        AGastos=new ArrayList<>();
        ADocumentos=new ArrayList<>();
        IDGastos=new ArrayList<>();
        IDDocumentos=new ArrayList<>();

        Contexto=this;
        TGasto=findViewById(R.id.Cmb_GaTGasto);
        TDocumento=findViewById(R.id.Cmb_GaComprobante);
        BtnGuardar=findViewById(R.id.Btn_GaGuardar);
        BtnSalir=findViewById(R.id.Btn_GASalir);
        TxtFecha=findViewById(R.id.Txt_GaFecha);
        TxtFolio=findViewById(R.id.Txt_GaFolio);
        Txt_Descripcion=findViewById(R.id.Txt_GaDescri);
        TxtMonto=findViewById(R.id.Txt_GaMonto);

        // This adapter is replaced by a new one in LlenarSPTGastos, which fills the lists first.
        ArrayAdapter Adaptspner =new ArrayAdapter<>(Contexto, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,AGastos);
        TGasto.setAdapter(Adaptspner);
        // Position 0 is an empty entry meaning "nothing selected"
        AGastos.add("");
        // The "0" ID keeps IDGastos aligned with AGastos, so that spinner position 0 maps to the
        // placeholder.
        IDGastos.add("0");
        ADocumentos.add("");
        IDDocumentos.add("0");
        // Runs after the placeholders are added, so database rows start at position 1 in every
        // list.
        LlenarSPTGastos();
        TGasto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the position only; the real ID is read from IDGastos.get(IdGasto) when
                // saving.
                IdGasto=i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TDocumento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                IDTDocumento=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        BtnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving anything.
                finish();
            }
        });
        TxtFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MostrarPicker();
            }
        });
        BtnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is reported; an empty date opens
                // the picker instead of showing a toast.
                if (TxtFecha.getText().toString().isEmpty())
                {
                    MostrarPicker();
                }
                else if(TxtFolio.getText().toString().isEmpty())
                {
                    Toast.makeText(Contexto,"Primero ingrese el folio",Toast.LENGTH_SHORT).show();
                    TxtFolio.requestFocus();
                }
                else if(IDTDocumento==0)
                {
                    Toast.makeText(Contexto,"Primero ingrese el tipo de documento",Toast.LENGTH_SHORT).show();
                    TDocumento.requestFocus();
                }
                else if (IdGasto==0)
                {
                    Toast.makeText(Contexto,"Primero ingrese el tipo de gasto",Toast.LENGTH_SHORT).show();
                    TGasto.requestFocus();
                }
                else if (Txt_Descripcion.getText().toString().isEmpty())
                {
                    Toast.makeText(Contexto,"Primero ingrese la descripcion",Toast.LENGTH_SHORT).show();
                    Txt_Descripcion.requestFocus();
                }
                else if(TxtMonto.getText().toString().isEmpty())
                {
                    Toast.makeText(Contexto,"Primero ingrese el monto",Toast.LENGTH_SHORT).show();
                    TxtMonto.requestFocus();
                }
                else if(Monto()==0)
                {
                    Toast.makeText(Contexto,"Primero ingrese el monto",Toast.LENGTH_SHORT).show();
                    TxtMonto.requestFocus();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder (GastosAltaActivity.this);
                    builder.setTitle ("ALTA DE GASTOS").setMessage ("¿INFORMACION CORRECTA?").setIcon (android.R.drawable.ic_dialog_alert).setPositiveButton ("SI", new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The insert runs only after the user confirms with "SI"; the negative
                            // button just closes the dialog.
                            ManagerSQLite SQLite=new ManagerSQLite(GastosAltaActivity.this);
                            SQLite.getReadableDatabase();
                            // The capture time uses the current moment in the device's default
                            // locale, unlike DG_Fecha, which is the date the user picked.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String FecReg = dateFormat.format(new Date());
                            // The description, date and folio go through sqlEscapeString, which
                            // quotes them. The amount is inserted as the raw typed text rather
                            // than the parsed float. The two type IDs are looked up from the lists
                            // by spinner position.
                            String Consulta="INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura)"+
                                    "VALUES("+DatabaseUtils.sqlEscapeString(Txt_Descripcion.getText().toString())+","+DatabaseUtils.sqlEscapeString(TxtFecha.getText().toString())+"," +
                                    TxtMonto.getText().toString()+","+DatabaseUtils.sqlEscapeString(TxtFolio.getText().toString())+","+Globales.IdUsuario+",'handheld',"+Globales.NTienda+
                                    ","+IDGastos.get(IdGasto)+","+IDDocumentos.get(IDTDocumento)+",'"+FecReg+"');";
                            Log.d("Consulta", Consulta);
                            SQLite.Sentencia(Consulta);

                            dialog.dismiss();
                            Toast.makeText(Contexto,"Se ha registrado el gasto",Toast.LENGTH_SHORT).show();
                            // Closes the screen right after the insert, so one confirmation stores
                            // exactly one row.
                            finish();
                        }
                    });
                    builder.setNegativeButton ("N0", new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });


    }

    /**
     * The typed amount, or 0 when it is not a number (a lone decimal point, say).
     */
    float Monto()
    {
        try{
            return Float.parseFloat(TxtMonto.getText().toString());
        }
        catch(NumberFormatException e){
            return 0;
        }
    }

    public void MostrarPicker()
    {
        // The listener's year, month and day parameters hide the fields of the same names, so the
        // fields are not updated here.
        DatePickerDialog Dialog=new  DatePickerDialog(Contexto, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String Dia=Integer.toString(dayOfMonth);
                // DatePicker months are zero-based, so one is added. For example, month = 2 gives
                // "3", padded to "03".
                String Mes=Integer.toString(month+1);
                String Ano=Integer.toString(year);
                // Pads to two digits so the text keeps the yyyy-MM-dd form; for example,
                // dayOfMonth = 7 becomes "07".
                if(Mes.trim().length()==1)
                {
                    Mes="0"+Mes;
                }
                if(Dia.trim().length()==1)
                {
                    Dia="0"+Dia;
                }
                String selectedDate = Ano + "-" +Mes +"-" +Dia;
                TxtFecha.setText(selectedDate);
            }
        },year,month,day);
        Dialog.show();
    }

    /**
     * Reads both type tables, appends their rows after the placeholders, closes the cursors and
     * the database, and then attaches fresh adapters to both spinners. It must run only once,
     * because every call appends the rows again.
     */
    public void LlenarSPTGastos()
    {
        ManagerSQLite SQLite=new ManagerSQLite(Contexto);
        SQLiteDatabase sqldb=SQLite.getReadableDatabase();
        String Consulta="SELECT DTD_Id,DTD_Descripcion FROM DQTipos_Documentos";
        Cursor cursor=sqldb.rawQuery(Consulta,null);
        cursor.moveToFirst();
        cursor.moveToFirst();
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped. The spinner then holds only the placeholder, and saving can never pass
        // validation.
        while (!cursor.isAfterLast())
        {
            // Column 0 is the ID and column 1 is the description, matching the order in the
            // SELECT.
            IDDocumentos.add(cursor.getString(0));
            ADocumentos.add(cursor.getString(1));
            cursor.moveToNext();
        }
        Consulta="SELECT DG_Id,DG_Descripcion FROM DQTipos_Gastos";
        Cursor cursor1=sqldb.rawQuery(Consulta,null);
        cursor1.moveToFirst();
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast())
        {
            IDGastos.add(cursor1.getString(0));
            AGastos.add(cursor1.getString(1));
            cursor1.moveToNext();
        }
        cursor.close();
        cursor1.close();
        sqldb.close();
        // New adapters wrap the now-filled lists; TDocumento gets its only adapter here.
        ArrayAdapter ADGastos =new ArrayAdapter<>(Contexto, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,AGastos);
        TGasto.setAdapter(ADGastos);
        ArrayAdapter ADDocumentos =new ArrayAdapter<>(Contexto, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,ADocumentos);
        TDocumento.setAdapter(ADDocumentos);

    }


}
