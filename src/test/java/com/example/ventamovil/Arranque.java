/*
 * Starts the app's first activity under Robolectric with native graphics, draws its window's root
 * view into an ARGB bitmap of the view's size, and saves that bitmap as a PNG so the start screen
 * can be looked at as an image.
 */
package com.example.ventamovil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): Robolectric launches MainActivity as the phone would and writes its screen to target/inicio.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends Datos {
    @Test
    public void iniciar() throws Exception {
        View pantalla = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the file even when compress fails.
        try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
