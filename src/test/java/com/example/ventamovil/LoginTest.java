/*
 * Exercises the login button with a seeded user. ingresar builds a fresh login screen and types
 * through escribir, which other tests reuse. toastDe asserts that the screen stayed open before it
 * returns the latest toast. Success is shown by the sales screen being the next started activity
 * and by exactly one cut row holding the user id, today and the opening amount.
 */
package com.example.ventamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: log in and open the day. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Datos {
    private MainActivity ingresar(String usuario, String contrasena, String monto) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        escribir(login, usuario, contrasena, monto);
        return login;
    }

    /** Types user, password and opening amount, and taps Ingresar. */
    static void escribir(MainActivity login, String usuario, String contrasena, String monto) {
        ((EditText) login.findViewById(R.id.Txt_Usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.Txt_Pwd)).setText(contrasena);
        ((EditText) login.findViewById(R.id.txt_MontoInicial)).setText(monto);
        // performClick runs the button's listener synchronously, so results are visible right
        // after this returns.
        login.findViewById(R.id.Btn_Ingresar).performClick();
    }

    private static String toastDe(MainActivity login) {
        assertFalse(login.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void montoDeAperturaYSoloElBuenIngresoAbreElCorte() {
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena) VALUES(7,'ruta','1234')");
        assertEquals("Primero ingrese el monto de apertura", toastDe(ingresar("ruta", "1234", "")));
        // An amount of 999 gets the same refusal as an empty one, so the check looks at the value
        // and not only at whether something was typed.
        assertEquals("Primero ingrese el monto de apertura", toastDe(ingresar("ruta", "1234", "999")));
        MainActivity login = ingresar("ruta", "mala", "1500");
        assertEquals("Usuario Y/O contraseña incorrectos,verifique", toastDe(login));
        // A wrong password leaves the cut table empty.
        assertNull(valor(login, "SELECT CF_Id FROM DQCortesFinales"));

        // Retyping on the same screen after the failures works, and the correct login then opens
        // the day.
        escribir(login, "ruta", "1234", "2500");
        assertEquals(ventas.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // group_concat over every row shows exactly one cut was created: user 7, today, 2500.
        assertEquals("7|" + hoy() + "|2500", valor(login, "SELECT group_concat(CF_IdUsuario||'|'||CF_Fecha||'|'||CF_MontoInicial) FROM DQCortesFinales"));
    }

    @Test
    public void conCorteDeHoyContrasenaMalaYCorteCerrado() {
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQUsuarios(DQId_Usuario,Usuario,Contrasena) VALUES(7,'ruta','1234')");
        sql(RuntimeEnvironment.getApplication(), "INSERT INTO DQCortesFinales(CF_IdUsuario,CF_Fecha,CF_MontoInicial) VALUES(7,'" + hoy() + "',1000)");
        // With today's cut already present the amount may stay empty, but the password is still
        // checked first.
        MainActivity login = ingresar("ruta", "mala", "");
        assertEquals("Usuario Y/O contraseña incorrectos,verifique", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Giving today's cut a final amount makes login refuse even the correct password, and no
        // activity is started.
        sql(login, "UPDATE DQCortesFinales SET CF_MontoFinal=1400,DVD_Subir=0");
        login = ingresar("ruta", "1234", "");
        assertEquals("El corte ya se ha cerrado2", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
