/*
 * Shows the lines of the reception whose id is in Globales.IdRecepcion and lets the user register
 * it on the MySQL server. onCreate binds the views and calls Listar1, which queries the transfer
 * detail on a worker thread. That query fills three parallel lists of code, description and
 * quantity plus two totals, then the adapter is built on the UI thread. The save button calls
 * Guardar, which runs a stored procedure on a worker thread while the UI thread waits for it, and
 * returns to Recepciones when the call succeeded. The fields CnMysql and RsMysql are shared by
 * every worker task this screen starts.
 */
package com.example.ventamovil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.ventamovil.variablesglobales.Globales;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class recepciones_det extends AppCompatActivity {

    Context Contexto;

    /**
     * Set to 1 by Guardar's worker once the procedure call returns without an exception; it is
     * never reset to 0.
     */
    int guardo=0;

    Button BtnSalir,Btn_Guardar;
    Connection CnMysql;
    ResultSet RsMysql;
    MysqlManager mysqlManager;
    TextView LblNoArts,LblTotPzas,LblNoFolio,Folio;

    ListView Lst;

    /**
     * Parallel lists: index i of each describes the same detail row, and the adapter reads them
     * together.
     */
    ArrayList<String> CodiRd1;
    ArrayList<String> ProductoRd1;
    ArrayList<String> CantidadRd1;

    String DescriR;

    /**
     * Count of detail rows and sum of their Canti values, both shown as doubles, for example 3.0
     * and 7.5.
     */
    Double TotalArts,TotalPzas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recepciones_det);
        // Pads the root view by the system bar insets, since EdgeToEdge lets content draw under
        // those bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        LblNoArts =    findViewById(R.id.lbl_RNoArts);
        LblTotPzas =   findViewById(R.id.lbl_RNoPzas);
        LblNoFolio =   findViewById(R.id.LblNoEnvio);

        LblNoFolio.setText(Integer.toString(Globales.IdRecepcion));

        Contexto=this;
        mysqlManager  = new MysqlManager();

        ProductoRd1       =new ArrayList<String>();
        CantidadRd1          =new ArrayList<String>();
        CodiRd1            =new ArrayList<String>();

        Folio=findViewById(R.id.TxtEnviosDet);
        Lst=findViewById(R.id.Lst_RDetalle);


        BtnSalir=findViewById(R.id.btn_EnviosSalir);
        Btn_Guardar=findViewById(R.id.btn_RGuardar);

        Listar1();

        BtnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the reception list and finishes this screen so it is not left on
                // the back stack.
                Intent intento=new Intent(recepciones_det.this,Recepciones.class);
                startActivity( intento );
                finish();

            }
        });

        Btn_Guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Guardar();
                // Guardar already blocks until the server call ends and finishes the activity
                // itself once the reception is registered, so this finish call repeats that; on
                // a failed call the screen stays open.
                if(guardo==1) finish();

            }
        });






    }



    /**
     * Opens a connection on a worker thread into CnMysql and logs whether MysqlCon returned null;
     * an exception is rethrown as RuntimeException on that worker thread, not on the caller's.
     */
    public void Conexion(){
        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();

        Ejecutor.execute(()->{
            try {

                CnMysql = mysqlManager.MysqlCon();

                if(CnMysql==null)
                {
                    Log.d("Conexion","Error");
                }
                else
                {

                    Log.d("Conexion","Conectado");

                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // The posted runnable pauses the UI thread for one second once the worker is done.
            runOnUiThread(()->{
                try{
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("Error",e.toString());
                }
            });
        });

        Ejecutor.shutdown();

    }

    /**
     * Runs the query on a worker thread, which hands the complete lists back to the UI thread to
     * build the adapter.
     */
    public void Listar1(){

        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();

        Ejecutor.execute(()->{
            try {

                // Totals are reset inside the task, while the lists, created empty in onCreate,
                // are only appended to.
                TotalArts=0.0;
                TotalPzas=0.0;
                CnMysql = mysqlManager.MysqlCon();
                // Canti divides the quantity sent by the pack size, so 24 units sent in packs of
                // 12 show as 2.
                String Query="SELECT DTrd_Codigo,DQDescripcion,DTrd_CantEnv/DQEmpaque AS Canti,DQEmpaque FROM DQTraspasos_det INNER JOIN DQProductos on DQProductos.DQCodigo=DTrd_Codigo WHERE DTrd_IdTras="+ Integer.toString(Globales.IdRecepcion);
                Log.d("Consulta",Query);

                PreparedStatement Statement=CnMysql.prepareStatement(Query);

                // CONCUR_UPDATABLE and HOLD_CURSORS_OVER_COMMIT stand where the result set type
                // and concurrency go. A scrollable result is what lets beforeFirst be called.
                // This replaces the statement prepared on the line above.
                Statement=CnMysql.prepareStatement(Query, ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                RsMysql = Statement.executeQuery();

                Log.d("Consulta","Ejecuto Query");

                RsMysql.beforeFirst();

                while (RsMysql.next()) {

                    TotalArts=TotalArts+1;
                    DescriR=RsMysql.getString("DQDescripcion");
                    // Descriptions longer than 35 characters keep only their first 35, so a
                    // 40-character name loses its last 5.
                    if(DescriR.length() > 35)
                        DescriR=DescriR.substring(0,35);

                    CodiRd1     .add(RsMysql.getString("DTrd_Codigo"));
                    ProductoRd1 .add(DescriR);
                    Log.d("Producto",DescriR);
                    CantidadRd1    .add(RsMysql.getString("Canti"));
                    Log.d("Cantidad",RsMysql.getString("Canti"));
                    // A Canti that cannot be parsed throws here, ending the loop after this row
                    // has already been added to the lists.
                    TotalPzas=TotalPzas+Double.parseDouble(RsMysql.getString("Canti"));

                }
                CnMysql.close();

            } catch (Exception e) {
                // A failure is logged on the worker thread, and the lists may be partly filled.
                Log.e("Error", e.toString());
            }
            // Runs even after a failure, so the adapter and totals show whatever the loop managed
            // to collect.
            runOnUiThread(()->{
                AdaptadorRecepcionesDet Ad2 = new AdaptadorRecepcionesDet(Contexto, R.layout.row_recepdetalle, CodiRd1, ProductoRd1, CantidadRd1);
                Lst.setAdapter(Ad2);

                LblNoArts.setText(String.valueOf(TotalArts));
                LblTotPzas.setText(String.valueOf(TotalPzas));

            });
        });

        Ejecutor.shutdown();

    }


    /**
     * Calls the server procedure that registers the reception, then returns to the Recepciones
     * screen after waiting for that call to end, when it succeeded.
     */
    public void Guardar(){

        ExecutorService Ejecutor = Executors.newSingleThreadExecutor();

        Ejecutor.execute(()->{
            try {
                CnMysql = mysqlManager.MysqlCon();
                String Query="call locurabase.RecepcionMercaAndroid("+ Integer.toString(Globales.IdRecepcion) + ");";
                PreparedStatement Statement=CnMysql.prepareStatement(Query);
                Statement=CnMysql.prepareStatement(Query, ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                RsMysql = Statement.executeQuery();
                // guardo is set only when the call succeeds.
                guardo=1;
                CnMysql.close();

            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            // This pause is posted while the UI thread is still blocked in awaitTermination below,
            // so it only runs after Guardar returns.
            runOnUiThread(()->{
                try{
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("Error",e.toString());
                }
            });
        });
        Ejecutor.shutdown();

        boolean termino;

        try {
            // Blocks the calling UI thread until the worker task has finished, for up to one day.
            termino = Ejecutor.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // termino is true even when the procedure call threw an exception, so guardo tells whether
        // the save actually succeeded.
        if(termino && guardo==1)
        {

            Toast.makeText(Contexto,"Se ha registrado la recepción correctamente",Toast.LENGTH_SHORT).show();
            Intent intento=new Intent( this, Recepciones.class );
            startActivity( intento );
            finish();

        }


    }



}
