/*
 * Stand-in (stubs/) for the ESC/POS printer library's image parser, which no registry serves:
 * a drawable as the hexadecimal string of an ESC/POS raster image (GS v 0) in black and white.
 */
package com.example.ventamovil.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.example.ventamovil.async.AsyncEscPosPrinter;

public class PrinterTextParserImg {
    public static String bitmapToHexadecimalString(AsyncEscPosPrinter printer, Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int maxWidth = printer.getPrinterWidthPx();
        if (bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight(), bytesPerRow = (width + 7) / 8;
        StringBuilder hex = new StringBuilder(String.format("1D763000%02X%02X%02X%02X", bytesPerRow & 0xFF, bytesPerRow >> 8, height & 0xFF, height >> 8));
        for (int y = 0; y < height; y++) {
            for (int x0 = 0; x0 < width; x0 += 8) {
                int dots = 0;
                for (int x = x0; x < Math.min(x0 + 8, width); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    int gray = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) > 127 && gray < 128) dots |= 0x80 >> (x - x0);
                }
                hex.append(String.format("%02X", dots));
            }
        }
        return hex.toString();
    }
}
