/*
 * Stand-in (stubs/) for the ESC/POS printer library's printer description, which no registry
 * serves: the connection, the printer's dpi, paper width and characters per line, and the text.
 */
package com.example.ventamovil.async;

import com.example.ventamovil.connection.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

public class AsyncEscPosPrinter {
    DeviceConnection printerConnection;
    final int printerDpi;
    final float printerWidthMM;
    final int printerNbrCharactersPerLine;
    final List<String> textsToPrint = new ArrayList<>();

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public AsyncEscPosPrinter addTextToPrint(String text) {
        textsToPrint.add(text);
        return this;
    }

    /** The printable width in dots: millimetres to inches, times dots per inch. */
    public int getPrinterWidthPx() {
        return (int) (printerWidthMM / 25.4f * printerDpi);
    }
}
