/*
 * Shows pending transfers read from the remote MySQL database and opens the detail screen for the
 * one tapped. onCreate wires the views and starts Listar, which queries on a background thread,
 * fills two parallel lists behind a header row, and gives them to an AdaptadorRecepciones on the
 * UI thread. A tap stores the chosen id in Globales.IdRecepcion before starting recepciones_det,
 * which is how the id reaches that screen.
 */
package com.example.ventamovil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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

public class Recepciones extends AppCompatActivity {
    Button BtnSalir;
    Context Contexto;
    Connection CnMysql;
    MysqlManager mysqlManager;
    ResultSet RsMysql;
    /**
     * IDRecep and FechaRecep are parallel: index i in each describes the same row, and index 0
     * holds the column titles.
     */
    ArrayList<String> IDRecep;
    ArrayList<String> FechaRecep;
    ListView Lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_recepciones);
        // Pads the root view by the system bar insets, because edge-to-edge drawing otherwise puts
        // content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        IDRecep = new ArrayList<>();
        FechaRecep = new ArrayList<>();
        Lista = findViewById(R.id.Lst_Envios);
        mysqlManager = new MysqlManager();
        Contexto = this;
        BtnSalir=findViewById(R.id.btn_EnviosSalir);
        Listar();
        BtnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ways out of this screen call finish, so pressing back from the next screen
                // does not return here.
                Intent intento=new Intent(Recepciones.this, ventas.class);
                startActivity(intento);
                finish();
            }
        });
        Lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header "FOLIO", which parseInt would reject. For example,
                // tapping position 2 stores IDRecep.get(2), the second fetched id.
                if (position>0) {
                    Globales.IdRecepcion = Integer.parseInt(IDRecep.get(position).toString());
                    Log.d("IdList", IDRecep.get(position).toString());
                    Intent intento = new Intent(Recepciones.this, recepciones_det.class);
                    startActivity(intento);
                    finish();
                }
            }
        });
    }
    /**
     * Only opens a connection into CnMysql and logs the outcome. onCreate does not call it, and
     * the posted task sleeps one second on the UI thread.
     */
    public void Conexion(){
        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        Ejecutor.execute(()->{
            try {
                CnMysql=mysqlManager.MysqlCon();
                if(CnMysql==null){
                    Log.d("Conexion","Error");
                }
                else
                    Log.d("Conexion","Conectado");
            } catch (Exception e) {
                // Any failure becomes a RuntimeException that ends this executor task.
                throw new RuntimeException(e);
            }
            runOnUiThread(()->{
                try {
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    Log.d("Error",e.toString());
                }
            });
        });
        Ejecutor.shutdown();
    }
    public void Listar(){
        ExecutorService Ejecutor= Executors.newSingleThreadExecutor();
        // The lists are filled on the worker thread and are read on the UI thread only after the
        // loop, through runOnUiThread.
        Ejecutor.execute(()->{
            try {
                CnMysql=mysqlManager.MysqlCon();
                // The headers are added before querying, so the list shows them even when the
                // query fails. Each call to Listar appends another pair.
                IDRecep.add("FOLIO");
                FechaRecep.add("F. ENVIO");
                // Keeps transfers with status below 3 and destination 2000. MySQL formats the date
                // as dd-mm-yyyy.
                String Query="SELECT DTr_Id,date_format(DTr_FecReg,'%d-%m-%Y') as DTr_FecReg FROM locurabase.DQTraspasos WHERE DTr_Status<3 AND DTr_TieDest=2000";
                PreparedStatement Sentencia=CnMysql.prepareStatement(Query);
                // The query runs on this second statement, which replaces the first.
                Sentencia=CnMysql.prepareStatement(Query, ResultSet.CONCUR_UPDATABLE, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                RsMysql=Sentencia.executeQuery();
                while(RsMysql.next()) {
                    IDRecep.add(RsMysql.getString("DTr_Id"));
                    FechaRecep.add(RsMysql.getString("DTr_FecReg"));
                    Log.d("ResultSet", RsMysql.getString("DTr_Id") + " " + RsMysql.getString("DTr_FecReg"));
                }
                // Closing the connection after every row is read also closes its statements and
                // result set.
                CnMysql.close();
            } catch (Exception e) {
                // If MysqlCon returned null, prepareStatement throws a NullPointerException that
                // is caught here, and the screen then shows only the header row.
                Log.e("Error", e.toString());
            }
            // The adapter is set on the UI thread because views may be changed only there.
            runOnUiThread(()->{
                AdaptadorRecepciones Ad1=new AdaptadorRecepciones(Contexto, R.layout.row_list,
                        IDRecep,FechaRecep);
                Lista.setAdapter(Ad1);
            });
        });
        // shutdown lets the queued task run to the end and then frees the thread.
        Ejecutor.shutdown();
    }
}
