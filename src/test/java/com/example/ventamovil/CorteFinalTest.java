/*
 * Drives the end-of-day cut screen. It seeds today's opening amount, sales and expense into the
 * local database, then counts cash through the denominations list and its dialog. It checks the
 * totals and the difference, saves, and leaves. diaDeTrabajo is also reused elsewhere as the
 * standard day's data. contar is the only way money gets entered: tap a row, fill the dialog's
 * field, confirm, then drain the main looper.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the end-of-day cut. */
@RunWith(RobolectricTestRunner.class)
public class CorteFinalTest extends Datos {
    static void diaDeTrabajo() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        sql(app, "INSERT INTO DQCortesFinales(CF_IdUsuario,CF_Fecha,CF_MontoInicial) VALUES(7,'" + hoy() + "',1000)");
        // The second sale is dated in 2000, so the 500.0 shown as the sale total proves that only
        // today's row is summed.
        sql(app, "INSERT INTO DQVentas(DV_FecVen,DV_Usuario,DV_Total) VALUES('" + hoy() + " 10:15:00',7,500),('2000-01-01 10:00:00',7,900)");
        sql(app, "INSERT INTO DQGastos(DG_Descripcion,DG_Fecha,DG_Monto) VALUES('COMIDA','" + hoy() + "',100)");
    }

    /**
     * Taps a denomination row by position, types the quantity into the first EditText found in the
     * latest dialog, and presses the positive button. idle() then lets posted updates reach the
     * total before the next tap.
     */
    static void contar(CorteFinal corte, int fila, String cantidad) {
        shadowOf((ListView) corte.findViewById(R.id.Ls_Monedas)).performItemClick(fila);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        campo(dialogo.getWindow().getDecorView()).setText(cantidad);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText met, or null when there
     * is none below the given view.
     */
    private static EditText campo(View vista) {
        if (vista instanceof EditText) return (EditText) vista;
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            EditText encontrado = campo(((ViewGroup) vista).getChildAt(i));
            if (encontrado != null) return encontrado;
        }
        return null;
    }

    private static String texto(CorteFinal corte, int id) {
        TextView vista = corte.findViewById(id);
        // Appends " oculto" when the view is not VISIBLE, so a single string checks both the text
        // and whether it is hidden.
        return vista.getText() + (vista.getVisibility() == View.VISIBLE ? "" : " oculto");
    }

    @Test
    public void cuentaDineroCalculaDiferenciaYGuarda() {
        diaDeTrabajo();
        CorteFinal corte = Robolectric.buildActivity(CorteFinal.class).setup().get();
        assertEquals("1000.0", texto(corte, R.id.TxtMontoInicial));
        assertEquals("500.0 oculto", texto(corte, R.id.TxtTotalVenta));
        assertEquals("100.0 oculto", texto(corte, R.id.TxtTotalGastos));
        // With nothing counted yet, -1400.0 is 0 minus (1000 opening + 500 sales - 100 expenses).
        assertEquals("-1400.0 oculto", texto(corte, R.id.TxtDiferencia));

        contar(corte, 11, "1");
        contar(corte, 8, "4");
        contar(corte, 0, "3");
        // An empty quantity on row 0 leaves the total unchanged at 1401.5, the same value as after
        // the "3".
        contar(corte, 0, "");
        assertEquals("1401.5", texto(corte, R.id.TxtTotalEfectivo));
        // 1401.5 counted minus the 1400 expected gives the 1.5 surplus.
        assertEquals("1.5 oculto", texto(corte, R.id.TxtDiferencia));

        Button guardar = corte.findViewById(R.id.Btn_CFGuardar);
        guardar.performClick();
        // The saved cut holds the counted cash as its final amount and today's 500 in sales.
        assertEquals("1401.5|500", valor(corte, "SELECT CF_MontoFinal||'|'||TotalVenta FROM DQCortesFinales"));
        assertEquals("500.0", texto(corte, R.id.TxtTotalVenta));
        assertEquals("100.0", texto(corte, R.id.TxtTotalGastos));
        assertEquals("1.5", texto(corte, R.id.TxtDiferencia));
        assertEquals("VENTA TOTAL", texto(corte, R.id.lbl_CFVentaT));
        assertEquals("REIMPRIMIR", guardar.getText().toString());
        // The ticket is passed as the assertion message, so a failure prints it whole.
        assertTrue(corte.CadenaTicket, corte.CadenaTicket.contains("SOBRANTE:[R]$1.5"));

        corte.findViewById(R.id.btn_CFSalir).performClick();
        assertEquals(true, corte.isFinishing());
    }
}
