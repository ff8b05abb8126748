package com.example.ventamovil;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Base of the tests: the phone's clock, the main thread, and local rows written and read through the app's own database. */
class Datos {
    /** Robolectric's clock starts in 1970: set it to now, as on a phone, so that "today" agrees. */
    @Before
    public void relojDeHoy() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Runs what the main thread has queued, as a phone does between taps. */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Today in the same yyyy-MM-dd text that the tests write into date columns and that the app
     * compares against.
     */
    static String hoy() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    static void sql(Context contexto, String sentencia) {
        new ManagerSQLite(contexto).Sentencia(sentencia);
    }

    /** The first column of the first row of a query, or null with no rows. */
    static String valor(Context contexto, String consulta) {
        // try-with-resources closes the cursor. A NULL in the first column also comes back as
        // null.
        try (Cursor cursor = new ManagerSQLite(contexto).getReadableDatabase().rawQuery(consulta, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
