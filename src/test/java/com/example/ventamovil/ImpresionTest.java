package com.example.ventamovil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** Jobs 7 and 8: tickets reach the paired Bluetooth printer as ESC/POS bytes. */
@RunWith(RobolectricTestRunner.class)
public class ImpresionTest extends Datos {
    private static final String CONNECT = Manifest.permission.BLUETOOTH_CONNECT, SCAN = Manifest.permission.BLUETOOTH_SCAN;

    /** What reached the printer, once the print task has told how it ended. */
    private static String impreso(InputStream impresora) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            while (impresora != null && impresora.available() > 0) bytes.write(impresora.read());
            idle();
            if (!ShadowLog.getLogsForTag("Async.OnPrintFinished").isEmpty()) break;
        }
        return bytes.toString(StandardCharsets.ISO_8859_1.name());
    }

    @Test
    public void reimprimeLaUltimaVentaEnLaImpresoraEmparejada() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONNECT, SCAN);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        InputStream recibido = shadowOf(impresora.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQProductos VALUES('7501001','REFRESCO COLA',24,9.5,12,1),('7502002','SANDALIA PLAYA',6,40,55,6)");
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQVentas(DV_Id,DV_FecVen,DV_Usuario,DV_Total,DV_Pago,DV_Cambio) VALUES(4,'2026-12-01 09:00:00',7,12,20,8),(5,'2026-12-01 10:00:00',7,24,50,26)");
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQVentas_Det(DVD_IdVenta,DVD_Codigo,DVD_Cantidad,DVD_Unitario,DVD_Total) VALUES(4,'7501001',1,12,12),(5,'7501001',2,12,24)");

        ventas pantalla = Robolectric.buildActivity(ventas.class).setup().get();
        VentasTest.escanear(pantalla, "7502002");
        ServidorTest.menu(pantalla, R.id.Itm_Reimprimir);
        String ticket = impreso(recibido);

        assertEquals("AsyncEscPosPrint.OnPrintFinished : Print is finished !", ShadowLog.getLogsForTag("Async.OnPrintFinished").get(0).msg);
        assertTrue(ticket, ticket.startsWith("\u001B@\u001Ba\u0001\u001Dv0\u0000\u0008\u0000\u0040\u0000"));
        assertTrue(ticket, ticket.contains("\u001D!\u0001VENTA NO: 5\u001D!\u0000\n"));
        assertTrue(ticket, ticket.contains("\n\u001BE\u00017501001_REFRESCO_COLA\u001BE\u0000\n"));
        assertFalse(ticket, ticket.contains("SANDALIA"));
        assertTrue(ticket, ticket.contains("\n2             $12            $24\n"));
        assertTrue(ticket, ticket.contains("\n\u001BE\u0001CANT.        UNIT.         TOTAL\u001BE\u0000\n"));
        assertTrue(ticket, ticket.contains("\n\u001BE\u0001\u001D!\u0001TOTAL:                     $24.0\u001BE\u0000\u001D!\u0000\n"));
        assertTrue(ticket, ticket.contains("\n    \u001D!\u0011555 555 0100\u001D!\u0000\n"));
        assertTrue(ticket, ticket.endsWith("\u001Bd\u0004"));
        assertEquals("1", ((android.widget.TextView) pantalla.findViewById(R.id.Lbl_NoArts)).getText().toString());
    }

    @Test
    public void pidePermisosUnoAUnoYSinImpresoraAvisaElError() throws Exception {
        CorteFinalTest.diaDeTrabajo();
        CorteFinal corte = Robolectric.buildActivity(CorteFinal.class).setup().get();
        corte.findViewById(R.id.Btn_CFGuardar).performClick();
        assertArrayEquals(new String[]{CONNECT}, shadowOf(corte).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONNECT);
        corte.onRequestPermissionsResult(CorteFinal.PERMISSION_BLUETOOTH_CONNECT, new String[]{CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{SCAN}, shadowOf(corte).getLastRequestedPermission().requestedPermissions);
        assertTrue(ShadowLog.getLogsForTag("Async.OnPrintFinished").isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
        corte.onRequestPermissionsResult(CorteFinal.PERMISSION_BLUETOOTH_SCAN, new String[]{SCAN}, new int[]{PackageManager.PERMISSION_GRANTED});
        impreso(null);
        assertEquals("AsyncEscPosPrint.OnPrintFinished : An error occurred !", ShadowLog.getLogsForTag("Async.OnPrintFinished").get(0).msg);
    }
}
