/*
 * Fills the expense form step by step and checks its validation before a row is written. Expense
 * and document catalogs are seeded, and a date is picked through the date dialog. Both spinners
 * and the text fields are then set. Each press of save names the field still missing. Once the
 * confirmation dialog is accepted, the row is stored with the user and store taken from Globales
 * and the activity finishes.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.example.ventamovil.variablesglobales.Globales;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: record an expense. */
@RunWith(RobolectricTestRunner.class)
public class GastosTest extends Datos {
    @Test
    public void faltaElFolioYLuegoGuarda() {
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQTipos_Gastos VALUES(4,'GASOLINA'),(5,'COMIDA')");
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQTipos_Documentos VALUES(8,'FACTURA'),(9,'NOTA')");
        Globales.IdUsuario = 7;
        Globales.NTienda = "2000";
        GastosAltaActivity gastos = Robolectric.buildActivity(GastosAltaActivity.class).setup().get();
        Spinner tipoGasto = gastos.findViewById(R.id.Cmb_GaTGasto);
        // Two expense types are seeded but the adapter holds three items, one more than the table
        // rows.
        assertEquals(3, tipoGasto.getAdapter().getCount());

        gastos.findViewById(R.id.Txt_GaFecha).performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December; the row later stores 2026-12-05.
        calendario.updateDate(2026, 11, 5);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((Spinner) gastos.findViewById(R.id.Cmb_GaComprobante)).setSelection(2);
        // Position 1 of expense types stores id 4 and position 2 of document types stores id 9, as
        // the saved row below shows.
        tipoGasto.setSelection(1);
        ((EditText) gastos.findViewById(R.id.Txt_GaDescri)).setText("CARGA DE GASOLINA");
        EditText monto = gastos.findViewById(R.id.Txt_GaMonto);
        // A lone "." is typed as the amount; the second save still reports the amount missing, so
        // this value counts as empty.
        monto.setText(".");
        idle();
        gastos.findViewById(R.id.Btn_GaGuardar).performClick();
        // The folio is checked before the amount, because with both missing only the folio message
        // appears.
        assertEquals("Primero ingrese el folio", ShadowToast.getTextOfLatestToast());

        ((EditText) gastos.findViewById(R.id.Txt_GaFolio)).setText("A-17");
        gastos.findViewById(R.id.Btn_GaGuardar).performClick();
        assertEquals("Primero ingrese el monto", ShadowToast.getTextOfLatestToast());
        // Along with the message, focus moves to the amount field.
        assertTrue(monto.hasFocus());

        monto.setText("350.5");
        gastos.findViewById(R.id.Btn_GaGuardar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row ends with user 7 and store 2000 from Globales, then a status of 1.
        assertEquals("CARGA DE GASOLINA|2026-12-05|350.5|A-17|7|2000|4|9|1", valor(gastos,
                "SELECT DG_Descripcion||'|'||DG_Fecha||'|'||DG_Monto||'|'||DG_Folio||'|'||DG_Usuario||'|'||DG_Tienda||'|'||DG_TipoGastos||'|'||DG_TipoComprobante||'|'||DG_Status FROM DQGastos"));
        assertTrue(gastos.isFinishing());
    }
}
