/*
 * Defines the local SQLite schema of eight tables (users, products, sales and their lines, final
 * cash cuts, expense types, document types and expense records), creates them when the database
 * file is first made, and rebuilds every table from scratch on any version change, up or down.
 * SQLiteOpenHelper compares the stored version with VersionDB on the first getWritableDatabase or
 * getReadableDatabase call and then runs onCreate, onUpgrade or onDowngrade itself. The two
 * Sentencia overloads let other code run write statements through this same helper.
 */
package com.example.ventamovil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManagerSQLite extends SQLiteOpenHelper {
    public static final String NombreDB="Ventas.db";
    /**
     * Changing this number makes the framework call onUpgrade or onDowngrade on the next open, and
     * both drop every table, so all local rows are lost.
     */
    public static final int VersionDB=2;

    /**
     * DQId is the autoincrement key; DQId_Usuario is a plain column, so the same user id can
     * appear in more than one row.
     */
    public static final String TB_Usuarios="CREATE TABLE DQUsuarios (DQId INTEGER,DQId_Usuario INTEGER,Usuario TEXT,Contrasena TEXT,PRIMARY KEY(DQId AUTOINCREMENT));";
    /**
     * Products are keyed by the text DQCodigo, so inserting a code that already exists fails with
     * a constraint error. Pzas starts at 0 when not given.
     */
    public static final String TB_Productos="CREATE TABLE DQProductos(DQCodigo TEXT NOT NULL,DQDescripcion TEXT,DQEmpaque INTEGER,DQCosto NUMERIC,DQPVMayorista INTEGER,Pzas INTEGER DEFAULT 0,PRIMARY KEY(DQCodigo));";
    public static final String TB_Ventas="CREATE TABLE DQVentas(DV_Id INTEGER NOT NULL,DV_FecVen TEXT,DV_Usuario INTEGER,DV_SubTotal NUMERIC,DV_Descuento NUMERIC,DV_Total NUMERIC,DV_Pago NUMERIC,DV_Cambio NUMERIC,PRIMARY KEY(DV_Id AUTOINCREMENT));";
    /**
     * DVD_IdVenta matches DQVentas.DV_Id by value only, with no foreign key. DVD_Subir defaults to
     * 1 for each new line.
     */
    public static final String TB_Ventas1="CREATE TABLE DQVentas_Det (DVD_Id INTEGER NOT NULL,DVD_IdVenta INTEGER NOT NULL,DVD_Codigo TEXT,DVD_Cantidad INTEGER,DVD_Unitario NUMERIC,DVD_Total NUMERIC,DVD_Subir INTEGER DEFAULT 1, PRIMARY KEY(DVD_Id AUTOINCREMENT));";
    public static final String CortesFinales="CREATE TABLE DQCortesFinales (CF_Id INTEGER NOT NULL,CF_IdUsuario INTEGER NOT NULL,CF_Fecha TEXT,CF_Observaciones TEXT,CF_MontoInicial NUMERIC,CF_MontoFinal NUMERIC,TotalVenta NUMERIC,DVD_Subir INTEGER DEFAULT 1, PRIMARY KEY(CF_Id AUTOINCREMENT));";
    /**
     * This table and the next have no primary key, so duplicate ids are accepted.
     */
    public static final String Tipos_Gastos="CREATE TABLE DQTipos_Gastos (DG_Id INTEGER NOT NULL,DG_Descripcion TEXT);";
    public static final String Tipo_Documentos="CREATE TABLE DQTipos_Documentos (DTD_Id INTEGER NOT NULL,DTD_Descripcion TEXT);";
    public static final String RegistrosGastos="CREATE TABLE DQGastos (DG_Id INTEGER NOT NULL,DG_Descripcion TEXT,DG_Fecha TEXT,DG_Monto NUMERIC,DG_Folio TEXT,DG_Usuario INTEGER ,DG_ClvMaq TEXT,DG_Tienda INTEGER,DG_TipoGastos INTEGER, DG_TipoComprobante INTEGER,DG_FechaCaptura TEXT,DG_Status INTEGER DEFAULT 1,PRIMARY KEY(DG_Id AUTOINCREMENT));";


    public ManagerSQLite(Context context) {
        super(context, NombreDB, null, VersionDB);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TB_Usuarios);
        sqLiteDatabase.execSQL(TB_Productos);
        sqLiteDatabase.execSQL(TB_Ventas);
        sqLiteDatabase.execSQL(TB_Ventas1);
        sqLiteDatabase.execSQL(CortesFinales);
        sqLiteDatabase.execSQL(Tipos_Gastos);
        sqLiteDatabase.execSQL(Tipo_Documentos);
        sqLiteDatabase.execSQL(RegistrosGastos);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQUsuarios");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQProductos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQVentas");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQVentas_Det");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQCortesFinales");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQTipos_Gastos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQTipos_Documentos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQGastos");
        // Without this call the database would be left with no tables after the drops.
        onCreate(sqLiteDatabase);

    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQUsuarios");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQProductos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQVentas");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQVentas_Det");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQCortesFinales");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQTipos_Gastos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQTipos_Documentos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DQGastos");
        onCreate(sqLiteDatabase);

    }
    public void Sentencia(String SQL){
        // The first call opens or creates the file and triggers onCreate or onUpgrade. The helper
        // caches the connection, and it is not closed here.
        SQLiteDatabase Data = getWritableDatabase();
        if (Data != null) {
            Data.execSQL(SQL);
        }
    }
    /**
     * Valores are bound in order to the ? placeholders in SQL. execSQL is meant for statements
     * that return no rows.
     */
    public void Sentencia(String SQL, Object[] Valores){
        SQLiteDatabase Data = getWritableDatabase();
        if (Data != null) {
            Data.execSQL(SQL, Valores);
        }
    }
}
