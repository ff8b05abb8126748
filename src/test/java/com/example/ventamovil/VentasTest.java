/*
 * Drives the sales screen under Robolectric. Before each test, two products are seeded and the
 * activity is built. Codes are scanned by typing them into the code field and firing the done
 * action. Each test then checks the list rows, the three totals labels, the toasts, and the rows
 * written to DQVentas and DQVentas_Det. The pagar helper wraps the whole payment step: it opens
 * the dialog, types the amount and confirms.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 13 on the sales screen. */
@RunWith(RobolectricTestRunner.class)
public class VentasTest extends Datos {
    private ventas pantalla;

    @Before
    public void productos() {
        // The unit prices asserted below, $12 and $330, match each row's fifth value times its
        // sixth (12 × 1 and 55 × 6).
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQProductos VALUES('7501001','REFRESCO COLA',24,9.5,12,1),('7502002','SANDALIA PLAYA',6,40,55,6)");
        // Gives every data source the screen's media player loads a 250 ms duration and no
        // preparation delay, because the shadow player needs media info for each source it is
        // handed.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(250, 0));
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        pantalla = Robolectric.buildActivity(ventas.class).setup().get();
    }

    /**
     * Package-visible and static so other tests can scan on their own instance of the screen; the
     * code field acts on the IME done action, not on text changes alone.
     */
    static void escanear(ventas pantalla, String codigo) {
        EditText txt = pantalla.findViewById(R.id.Txt_Codigo);
        txt.setText(codigo);
        txt.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String totales() {
        // Joins Lbl_NoArts, Lbl_NoPzas and Lbl_NoPrecTotal with spaces, for example "2 3 354.0".
        return texto(R.id.Lbl_NoArts) + " " + texto(R.id.Lbl_NoPzas) + " " + texto(R.id.Lbl_NoPrecTotal);
    }

    private String texto(int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private void pagar(String pago) {
        pantalla.findViewById(R.id.Btn_GuardarVenta).performClick();
        // Relies on the save button having just shown an AlertDialog whose custom view is the
        // payment field.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText(pago);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void vendeRepiteDesconoceYQuita() {
        escanear(pantalla, "7501001");
        escanear(pantalla, "7502002");
        // A repeated code raises that row's quantity instead of adding a row, so the list stays at
        // two rows and row 0 shows 2 × $12 = $24.
        escanear(pantalla, "7501001");
        ListView lista = pantalla.findViewById(R.id.List1);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("2 $12.0 $24", ServidorTest.fila(lista, 0, R.id.Txt_Cantidad, R.id.Txt_Unitario, R.id.Txt_Total));
        assertEquals("1 $330.0 $330", ServidorTest.fila(lista, 1, R.id.Txt_Cantidad, R.id.Txt_Unitario, R.id.Txt_Total));
        // Two distinct articles, three pieces in all, and 24 + 330 = 354.0.
        assertEquals("2 3 354.0", totales());

        // An unknown code only shows a toast and leaves the list as it was.
        escanear(pantalla, "999");
        assertEquals("Codigo incorrecto,verifique", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lista.getAdapter().getCount());

        // Clicking row 0 asks for confirmation, and the positive button removes the row, leaving
        // only the $330 item.
        shadowOf(lista).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1 1 330.0", totales());
    }

    @Test
    public void cobraYGuardaLaVenta() {
        escanear(pantalla, "7501001");
        escanear(pantalla, "7502002");
        pagar("");
        assertEquals("INGRESE EL PAGO ", ShadowToast.getTextOfLatestToast());
        // Cleared so the check on "." cannot pass on the toast left by the empty payment.
        ShadowToast.reset();
        pagar(".");
        assertEquals("INGRESE EL PAGO ", ShadowToast.getTextOfLatestToast());
        // 300 is below the 342 total, so the sale is refused and no DQVentas row exists.
        pagar("300");
        assertEquals("el pago no cubre la cantidad", ShadowToast.getTextOfLatestToast());
        assertEquals(null, valor(pantalla, "SELECT DV_Id FROM DQVentas"));

        // 400 covers 342 (12 + 330), so the change is 400 − 342 = 58, both details go under sale
        // id 1, the sale date starts with today followed by a space, and the screen's totals go
        // back to zero.
        pagar("400");
        assertEquals("342|400|58", valor(pantalla, "SELECT DV_Total||'|'||DV_Pago||'|'||DV_Cambio FROM DQVentas"));
        assertEquals("7501001:1:12:12,7502002:1:330:330", valor(pantalla,
                "SELECT group_concat(DVD_Codigo||':'||DVD_Cantidad||':'||DVD_Unitario||':'||DVD_Total) FROM DQVentas_Det WHERE DVD_IdVenta=1"));
        assertTrue(valor(pantalla, "SELECT DV_FecVen FROM DQVentas").startsWith(hoy() + " "));
        assertEquals("0 0 0.0", totales());
    }

    @Test
    public void elMenuAbreSusPantallasYSale() {
        // Parallel arrays: menu item i must start the activity pantallas[i], and each
        // getNextStartedActivity call takes the next started intent in order.
        int[] opciones = {R.id.Itm_RegistroGastos, R.id.Itm_Recibir, R.id.Itm_CorteFinal};
        Class<?>[] pantallas = {GastosAltaActivity.class, Recepciones.class, CorteFinal.class};
        for (int i = 0; i < opciones.length; i++) {
            ServidorTest.menu(pantalla, opciones[i]);
            assertEquals(pantallas[i].getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        }
        ServidorTest.menu(pantalla, R.id.Itm_Salir1);
        assertTrue(pantalla.isFinishing());
    }
}
