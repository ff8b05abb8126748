/*
 * Runs screens and sync code against a live MariaDB on the port MysqlManager holds, seeding both
 * the phone database and the server before each test. servidor runs statements and reads back
 * server rows. esperar polls until background work reaches an expected value while draining the
 * main looper. sinServidor points the port at 1 so connections fail, then restores 3306.
 * servidorLento holds table locks so that lists start empty. The tests cover downloading users,
 * products and catalogs, uploading sales, expenses and cuts, the behaviour with no server or no
 * store 2000, and receiving a transfer.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.ventamovil.variablesglobales.Globales;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

/** Jobs 2, 3, 10 and 11 against the store's server (the local MariaDB that servidor/iniciar.sh starts). */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest extends Datos {
    /**
     * Robolectric's application context, through which local rows are written and read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs statements on the server, and gives the first column of the last one's rows, joined by commas. */
    static String servidor(String... sentencias) throws Exception {
        // Each call opens its own connection and closes it on return, even when a statement
        // throws.
        try (Connection cn = new MysqlManager().MysqlCon()) {
            // Every statement but the last is run only for its effect. The last must be a query,
            // so callers that only write end with "SELECT 1".
            for (int i = 0; i < sentencias.length - 1; i++) cn.createStatement().execute(sentencias[i]);
            ResultSet rs = cn.createStatement().executeQuery(sentencias[sentencias.length - 1]);
            StringBuilder filas = new StringBuilder();
            while (rs.next()) filas.append(filas.length() > 0 ? "," : "").append(rs.getString(1));
            return filas.toString();
        }
    }

    /** Background work ends in its own time: waits until the value is the expected one (10 s at most), running what it hands to the main thread. */
    static String esperar(String esperado, Callable<String> valor) throws Exception {
        String visto = valor.call();
        // The value is re-read after each 50 ms sleep and looper drain. After 10 s the last value
        // seen is returned anyway, so the caller's assertEquals reports the mismatch.
        for (long fin = System.currentTimeMillis() + 10000; !esperado.equals(visto) && System.currentTimeMillis() < fin; visto = valor.call()) {
            Thread.sleep(50);
            idle();
        }
        // A final drain so that work posted alongside the value, such as a toast, has run before
        // the caller asserts.
        idle();
        return visto;
    }

    /** Runs a step with the server down (nothing listens on the port), then brings it back. */
    static void sinServidor(Runnable paso) throws Exception {
        // Puerto is static, so every connection opened during the step uses the dead port.
        MysqlManager.Puerto = "1";
        try {
            paso.run();
            // The pause and drain let background attempts fail and post their results while the
            // port is still wrong.
            Thread.sleep(1000);
            idle();
        } finally {
            // Restored in finally so later steps and tests reach the server even if the step
            // throws.
            MysqlManager.Puerto = "3306";
        }
    }

    /** A slow server: another connection holds the transfer tables until it is closed (8 s at most). */
    private static Connection servidorLento() throws Exception {
        Connection cn = new MysqlManager().MysqlCon();
        // WRITE locks make reads of these tables from other connections wait until this connection
        // closes.
        cn.createStatement().execute("LOCK TABLES DQTraspasos WRITE, DQTraspasos_det WRITE, DQProductos WRITE");
        // Fallback that closes the connection after 8 s if the test never does. Closing a JDBC
        // connection that is already closed has no effect.
        new Thread(() -> {
            try {
                Thread.sleep(8000);
                cn.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        return cn;
    }

    /**
     * Opens the popup from the right-hand icon, then calls its item listener directly with the
     * item for the given id.
     */
    static void menu(Activity pantalla, int opcion) {
        pantalla.findViewById(R.id.icono_derecho).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(opcion));
    }

    @Before
    public void servidorDeMuestra() throws Exception {
        Globales.NTienda = "2000";
        // Clears server sales, expenses and cuts. Ensures store 2000 and one product with its
        // inventory exist, and resets transfer 15 to status 1 so it is listed as pending again.
        servidor("DELETE FROM dqventas_act", "DELETE FROM DQGastos", "DELETE FROM CLCortesFinales",
                "INSERT IGNORE INTO dqtiendas VALUES(2000)", "UPDATE DQTraspasos SET DTr_Status=1 WHERE DTr_Id=15",
                "INSERT IGNORE INTO DQProductos VALUES('7504004','PAN D''ORO',10,8,10,1)", "INSERT IGNORE INTO DQInventarios VALUES('7504004',2000)", "SELECT 1");
    }

    @Test
    public void descargaUsuariosYEntraConUno() throws Exception {
        // Stale local user 1 must be gone after the download, so the local list is replaced rather
        // than merged.
        sql(app, "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena) VALUES(1,'viejo','x')");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(login, R.id.Itm_DescargarUsuarios);
        assertEquals("3:super,7:ruta", esperar("3:super,7:ruta", () -> valor(app,
                "SELECT group_concat(DQId_Usuario||':'||Usuario) FROM (SELECT * FROM DQUsuarios ORDER BY DQId_Usuario)")));
        assertEquals("Usuarios descargados correctamente", esperar("Usuarios descargados correctamente", ShadowToast::getTextOfLatestToast));

        LoginTest.escribir(login, "ruta", "1234", "1500");
        assertEquals(ventas.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void descargaProductosYCatalogosDesdeAmbosMenus() throws Exception {
        String productos = "SELECT group_concat(DQCodigo||':'||DQDescripcion||':'||DQPVMayorista||':'||Pzas) FROM (SELECT * FROM DQProductos ORDER BY DQCodigo)";
        String catalogos = "SELECT (SELECT group_concat(DG_Id||':'||DG_Descripcion) FROM DQTipos_Gastos)||'/'||(SELECT group_concat(DTD_Id||':'||DTD_Descripcion) FROM DQTipos_Documentos)";
        String esperado = "7501001:REFRESCO COLA 600ML:12:1,7502002:SANDALIA PLAYA:55:6,7504004:PAN D'ORO:10:1";
        // Round 0 downloads from the login menu and round 1 from the sales menu. Each round
        // reinserts a stale product and, at its end, empties the document types, so each round
        // must download everything again.
        for (int i = 0; i < 2; i++) {
            sql(app, "INSERT INTO DQProductos VALUES('1','VIEJO',1,1,1,1)");
            Activity pantalla = i == 0 ? Robolectric.buildActivity(MainActivity.class).setup().get() : Robolectric.buildActivity(ventas.class).setup().get();
            menu(pantalla, i == 0 ? R.id.Itm_DescargarProductos : R.id.Itm_DescargarProductos1);
            assertEquals("2:COMIDA,1:GASOLINA/1:FACTURA,2:NOTA", esperar("2:COMIDA,1:GASOLINA/1:FACTURA,2:NOTA", () -> valor(app, catalogos)));
            // Read once the catalogs have settled; the stale code "1" must be gone and the
            // server's three products present.
            assertEquals(esperado, valor(app, productos));
            assertEquals("Se han descargado los productos correctamente", esperar("Se han descargado los productos correctamente", ShadowToast::getTextOfLatestToast));
            sql(app, "DELETE FROM DQTipos_Documentos");
        }
    }

    @Test
    public void sinServidorLaDescargaNoBorraNiDiceQueDescargo() throws Exception {
        sql(app, "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena) VALUES(7,'ruta','1234')");
        sql(app, "INSERT INTO DQProductos VALUES('1','VIEJO',1,1,1,1)");
        // All three download menus are triggered while the port is dead.
        sinServidor(() -> {
            MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
            menu(login, R.id.Itm_DescargarUsuarios);
            menu(login, R.id.Itm_DescargarProductos);
            menu(Robolectric.buildActivity(ventas.class).setup().get(), R.id.Itm_DescargarProductos1);
        });
        // No toast and the old rows kept: a failed download neither reports success nor clears the
        // local tables.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("ruta/VIEJO", valor(app, "SELECT (SELECT group_concat(Usuario) FROM DQUsuarios)||'/'||(SELECT group_concat(DQDescripcion) FROM DQProductos)"));
    }

    /**
     * Two sales for today with three detail lines between them, left at the upload flag's default.
     */
    private void ventasDeHoy() {
        sql(app, "INSERT INTO DQVentas(DV_Id,DV_FecVen,DV_Usuario,DV_Total) VALUES(1,'" + hoy() + " 09:00:00',7,36),(2,'" + hoy() + " 09:30:00',7,55)");
        sql(app, "INSERT INTO DQVentas_Det(DVD_IdVenta,DVD_Codigo,DVD_Cantidad,DVD_Unitario,DVD_Total) VALUES(1,'7501001',2,12,24),(1,'7503003',1,12,12),(2,'7502002',1,55,55)");
    }

    @Test
    public void cargaVentasGastosYCorteCerrado() throws Exception {
        Globales.IdUsuario = 7;
        ventasDeHoy();
        sql(app, "INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,DG_TipoGastos,DG_TipoComprobante,DG_FechaCaptura) VALUES('GASOLINA','" + hoy() + "',350.5,'A-17',7,'handheld',2000,1,2,'" + hoy() + " 08:00:00')");
        sql(app, "INSERT INTO DQCortesFinales(CF_IdUsuario,CF_Fecha,CF_MontoInicial,CF_MontoFinal) VALUES(7,'" + hoy() + "',1000,1400)");
        ventas pantalla = Robolectric.buildActivity(ventas.class).setup().get();
        menu(pantalla, R.id.Itm_CargaVentas);

        String enviado = "SELECT (SELECT group_concat(DVD_Subir) FROM DQVentas_Det)||(SELECT DG_Status FROM DQGastos)||(SELECT DVD_Subir FROM DQCortesFinales)";
        // "0,0,000" is the three detail flags, followed by the expense status and the cut's upload
        // flag with no separators.
        assertEquals("0,0,000", esperar("0,0,000", () -> valor(app, enviado)));
        assertEquals("Se han cargado las ventas correctamente", esperar("Se han cargado las ventas correctamente", ShadowToast::getTextOfLatestToast));
        // Server lines carry sale number, line sequence, code, quantity and total; the sequence
        // restarts at 1 for sale 2.
        assertEquals("1-1-7501001-2-24.00,1-2-7503003-1-12.00,2-1-7502002-1-55.00",
                servidor("SELECT concat_ws('-',DV_NVenta,DV_Consec,DV_Codigo,DV_Cant,DV_Total) FROM dqventas_act ORDER BY DV_Id"));
        assertEquals("GASOLINA-" + hoy() + "-350.50-A-17-1-2", servidor("SELECT concat_ws('-',DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_TipoGastos,DG_TipoComprobante) FROM DQGastos"));
        assertEquals("7-" + hoy() + "-1400.00-2000-1000.00", servidor("SELECT concat_ws('-',ClCo_IdUsuario,ClCo_Fecha,ClCo_Monto,ClCo_Tienda,ClCo_MontoInicial) FROM CLCortesFinales"));
        // Local sales remain after the upload.
        assertEquals("2", valor(app, "SELECT count(*) FROM DQVentas"));
    }

    @Test
    public void cargaDesdeElLoginMarcaLoEnviadoYVuelveACargar() throws Exception {
        ventasDeHoy();
        sql(app, "INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto,DG_Folio,DG_Usuario,DG_ClvMaq,DG_Tienda,DG_TipoGastos,DG_TipoComprobante) VALUES('COMIDA D''ANA','" + hoy() + "',80,'B-2',7,'handheld',2000,2,2)");
        MainActivity[] login = new MainActivity[1];
        // The login is built while the server is down, so whatever it attempts on start fails; the
        // upload is then triggered from the menu with the server back.
        sinServidor(() -> login[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        menu(login[0], R.id.Itm_CargarVentas);
        String exito = "Se ha cargado la información al servidor correctamente";
        assertEquals(exito, esperar(exito, ShadowToast::getTextOfLatestToast));
        assertEquals("0,0,0", valor(app, "SELECT group_concat(DVD_Subir) FROM DQVentas_Det"));
        assertEquals("1,2,1", servidor("SELECT DV_Consec FROM dqventas_act ORDER BY DV_Id"));
        assertEquals("COMIDA D'ANA", servidor("SELECT DG_Descripcion FROM DQGastos"));

        sql(app, "INSERT INTO DQVentas(DV_Id,DV_FecVen,DV_Usuario,DV_Total) VALUES(3,'" + hoy() + " 11:00:00',7,12)");
        sql(app, "INSERT INTO DQVentas_Det(DVD_IdVenta,DVD_Codigo,DVD_Cantidad,DVD_Unitario,DVD_Total) VALUES(3,'7501001',1,12,12)");
        menu(login[0], R.id.Itm_CargarVentas);
        // After the third sale is added, the second upload marks its line sent too, giving four
        // zero flags.
        assertEquals("0,0,0,0", esperar("0,0,0,0", () -> valor(app, "SELECT group_concat(DVD_Subir) FROM DQVentas_Det")));
        assertEquals("1,2,3", servidor("SELECT DISTINCT DV_NVenta FROM dqventas_act ORDER BY DV_NVenta"));
    }

    @Test
    public void subirAServidorCopiaLasLineasPendientes() throws Exception {
        Globales.IdUsuario = 7;
        ventasDeHoy();
        // Counts the server's connections other than the one running this query.
        String abiertas = "SELECT count(*) FROM information_schema.PROCESSLIST WHERE ID<>CONNECTION_ID()";
        int antes = Integer.parseInt(servidor(abiertas));
        new ServidorOpts().SubiraServidor(app);
        assertEquals("7501001,7502002,7503003", esperar("7501001,7502002,7503003", () -> servidor("SELECT DV_Codigo FROM dqventas_act ORDER BY DV_Codigo")));
        // Passes once the connection count is back to its earlier value or lower.
        assertEquals("cerradas", esperar("cerradas", () -> {
            String ahora = servidor(abiertas);
            return Integer.parseInt(ahora) <= antes ? "cerradas" : ahora;
        }));
    }

    @Test
    public void sinTienda2000NoCargaYSoloBorraLoViejoYaEnviado() throws Exception {
        // Removing store 2000 is the condition under test; the SELECT only satisfies servidor's
        // last-statement query.
        servidor("DELETE FROM dqtiendas", "SELECT 1");
        for (int opcion : new int[]{R.id.Itm_CargarVentas, R.id.Itm_CargaVentas}) {
            ventasDeHoy();
            // Two old sales: sale 3's line is flagged 0 and sale 4's line is flagged 1.
            sql(app, "INSERT INTO DQVentas(DV_Id,DV_FecVen,DV_Usuario,DV_Total) VALUES(3,'2000-01-01 10:00:00',7,12),(4,'2000-01-02 10:00:00',7,24)");
            sql(app, "INSERT INTO DQVentas_Det(DVD_IdVenta,DVD_Codigo,DVD_Cantidad,DVD_Unitario,DVD_Total,DVD_Subir) VALUES(3,'7501001',1,12,12,0),(4,'7501001',2,12,24,1)");
            sql(app, "UPDATE DQVentas_Det SET DVD_Subir=0 WHERE DVD_IdVenta=1");
            menu(opcion == R.id.Itm_CargarVentas ? Robolectric.buildActivity(MainActivity.class).setup().get() : Robolectric.buildActivity(ventas.class).setup().get(), opcion);
            // Only old sale 3 disappears. Today's sales 1 and 2 stay, as does old sale 4, so with
            // no store nothing is uploaded.
            assertEquals("1,2,4", esperar("1,2,4", () -> valor(app, "SELECT group_concat(DV_Id) FROM DQVentas")));
            assertEquals("1:0,1:0,2:1,4:1", valor(app, "SELECT group_concat(DVD_IdVenta||':'||DVD_Subir) FROM (SELECT * FROM DQVentas_Det ORDER BY DVD_IdVenta)"));
            // Waits so that a late upload would already show on the server before the count is
            // taken.
            Thread.sleep(1500);
            assertEquals("0", servidor("SELECT count(*) FROM dqventas_act"));
            sql(app, "DELETE FROM DQVentas");
            sql(app, "DELETE FROM DQVentas_Det");
        }
    }

    /**
     * Builds row i's view from the adapter and joins the texts of the given ids with spaces.
     */
    static String fila(ListView lista, int i, int... ids) {
        android.view.View v = lista.getAdapter().getView(i, null, lista);
        StringBuilder texto = new StringBuilder();
        for (int id : ids) texto.append(texto.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        return texto.toString();
    }

    @Test
    public void recibeMercanciaYSaleDeLaLista() throws Exception {
        Connection lento = servidorLento();
        Recepciones lista = Robolectric.buildActivity(Recepciones.class).setup().get();
        ListView envios = lista.findViewById(R.id.Lst_Envios);
        // With the tables locked the load is still waiting, so right after setup the list has no
        // adapter.
        assertNull(envios.getAdapter());
        lento.close();
        assertEquals("2", esperar("2", () -> Integer.toString(envios.getCount())));
        // Row 0 is a header whose texts are column titles, so the one pending transfer makes a
        // count of 2.
        assertEquals("FOLIO F. ENVIO", fila(envios, 0, R.id.TxtIdEnvio, R.id.TxtFecha));
        assertEquals("15 01-12-2026", fila(envios, 1, R.id.TxtIdEnvio, R.id.TxtFecha));
        shadowOf(envios).performItemClick(1);
        assertEquals(recepciones_det.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());

        lento = servidorLento();
        recepciones_det detalle = Robolectric.buildActivity(recepciones_det.class).setup().get();
        ListView lineas = detalle.findViewById(R.id.Lst_RDetalle);
        assertNull(lineas.getAdapter());
        lento.close();
        assertEquals("2", esperar("2", () -> Integer.toString(lineas.getCount())));
        assertEquals("7501001 REFRESCO COLA 600ML 2.0000", fila(lineas, 0, R.id.TxtECodigo, R.id.Txt_Codigord, R.id.Txt_CantidadRd));
        assertEquals("7502002 SANDALIA PLAYA 2.0000", fila(lineas, 1, R.id.TxtECodigo, R.id.Txt_Codigord, R.id.Txt_CantidadRd));
        // The detail shows transfer 15 with 2 lines and 4 pieces, from 2 units on each line.
        assertEquals("15 2.0 4.0", ((TextView) detalle.findViewById(R.id.LblNoEnvio)).getText() + " "
                + ((TextView) detalle.findViewById(R.id.lbl_RNoArts)).getText() + " " + ((TextView) detalle.findViewById(R.id.lbl_RNoPzas)).getText());

        // Saving with the server down shows no toast and keeps the detail screen open.
        sinServidor(() -> detalle.findViewById(R.id.btn_RGuardar).performClick());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(detalle.isFinishing());
        detalle.findViewById(R.id.btn_RGuardar).performClick();
        assertEquals("Se ha registrado la recepción correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(Recepciones.class.getName(), shadowOf(detalle).getNextStartedActivity().getComponent().getClassName());
        // Transfer 15 moves from status 1 to 3, and a fresh list then holds only its header row.
        assertEquals("3", servidor("SELECT DTr_Status FROM DQTraspasos WHERE DTr_Id=15"));
        Recepciones otra = Robolectric.buildActivity(Recepciones.class).setup().get();
        assertEquals("1", esperar("1", () -> Integer.toString(((ListView) otra.findViewById(R.id.Lst_Envios)).getCount())));

        otra.findViewById(R.id.btn_EnviosSalir).performClick();
        assertEquals(ventas.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otra.isFinishing());
    }
}
