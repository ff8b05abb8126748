/*
 * Launches the login screen twice, first without and then with a cut row for today. Without one,
 * the opening-amount field, its label and the menu icon are visible. With one, the two amount
 * views become INVISIBLE. The exit button then finishes the activity.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 13: the login screen starts, shows the opening amount only on a new day, and leaves. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends Datos {
    @Test
    public void muestraMontoInicialSoloSinCorteDeHoy() {
        MainActivity nuevo = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, nuevo.findViewById(R.id.txt_MontoInicial).getVisibility());
        assertEquals(View.VISIBLE, nuevo.findViewById(R.id.lbl_CorteInicial).getVisibility());
        assertEquals(View.VISIBLE, nuevo.findViewById(R.id.icono_derecho).getVisibility());

        // The row is written through the first activity's context into the same database that the
        // second launch reads.
        Datos.sql(nuevo, "INSERT INTO DQCortesFinales(CF_IdUsuario,CF_Fecha,CF_MontoInicial) VALUES(7,'" + Datos.hoy() + "',1000)");
        MainActivity conCorte = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, conCorte.findViewById(R.id.txt_MontoInicial).getVisibility());
        assertEquals(View.INVISIBLE, conCorte.findViewById(R.id.lbl_CorteInicial).getVisibility());

        conCorte.findViewById(R.id.btn_Salir).performClick();
        assertTrue(conCorte.isFinishing());
    }
}
