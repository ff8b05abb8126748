/*
 * Stand-in (stubs/) for the ESC/POS printer library's background print task, which no registry
 * serves. It turns the printer's text into ESC/POS bytes and sends them over the connection:
 * [L], [C] and [R] place the parts of a line within the characters per line, <b>, <u> and
 * <font size='small|medium|big'> set bold, underline and size, <img>hex</img> sends a raster image.
 */
package com.example.ventamovil.async;

import android.content.Context;
import android.os.AsyncTask;

import com.example.ventamovil.connection.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Void, Integer> {
    public static final int PRINTED = 0;
    public static final int NO_PRINTER = 1;
    public static final int CONNECTION_FAILED = 2;

    /**
     * Only alignment, <b>, <u>, <font size='...'> and <img> tags are recognized here. The library
     * also parses <barcode> and <qrcode> tags, but this pattern does not match them, so those tags
     * and their content reach the printer as plain text.
     */
    private static final Pattern TAG = Pattern.compile("\\[([LCR])]|<(/?)(b|u|font)(?: size='(\\w+)')?>|<img>([0-9A-Fa-f]*)</img>");

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    private final OnPrintFinished onPrintFinished;
    private AsyncEscPosPrinter printer;

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.onPrintFinished = onPrintFinished;
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printers) {
        printer = printers[0];
        DeviceConnection connection = printer.printerConnection;
        if (connection == null) {
            return NO_PRINTER;
        }
        try {
            connection.connect();
            connection.write(toEscPos(printer));
            return PRINTED;
        } catch (IOException | RuntimeException e) {
            return CONNECTION_FAILED;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == PRINTED) {
            onPrintFinished.onSuccess(printer);
        } else {
            onPrintFinished.onError(printer, result);
        }
    }

    /** A piece of text in one style: bold, underline and the GS ! size byte (or a raster image). */
    private static class Run {
        final String text;
        final boolean bold, underline;
        final int size;
        final byte[] image;

        Run(String text, boolean bold, boolean underline, int size, byte[] image) {
            this.text = text;
            this.bold = bold;
            this.underline = underline;
            this.size = size;
            this.image = image;
        }

        /** Character cells taken: double width sizes take two cells a character. */
        int cells() {
            return text.length() * ((size >> 4) + 1);
        }
    }

    static byte[] toEscPos(AsyncEscPosPrinter printer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        command(out, 0x1B, '@');
        for (String text : printer.textsToPrint) {
            for (String line : text.split("\n")) {
                writeLine(out, line, printer.printerNbrCharactersPerLine);
            }
        }
        command(out, 0x1B, 'd', 4);
        return out.toByteArray();
    }

    private static void writeLine(ByteArrayOutputStream out, String line, int width) {
        List<Character> aligns = new ArrayList<>();
        List<List<Run>> parts = new ArrayList<>();
        aligns.add('L');
        parts.add(new ArrayList<>());
        boolean bold = false, underline = false;
        int size = 0, from = 0;
        Matcher tag = TAG.matcher(line);
        while (true) {
            boolean found = tag.find();
            String text = line.substring(from, found ? tag.start() : line.length());
            if (!text.isEmpty()) parts.get(parts.size() - 1).add(new Run(text, bold, underline, size, null));
            if (!found) break;
            from = tag.end();
            boolean open = tag.group(2) == null || tag.group(2).isEmpty();
            if (tag.group(1) != null) {
                aligns.add(tag.group(1).charAt(0));
                parts.add(new ArrayList<>());
            } else if (tag.group(5) != null) {
                parts.get(parts.size() - 1).add(new Run("", bold, underline, size, hexToBytes(tag.group(5))));
            } else if (tag.group(3).equals("b")) {
                bold = open;
            } else if (tag.group(3).equals("u")) {
                underline = open;
            } else {
                size = open ? sizeByte(tag.group(4)) : 0;
            }
        }
        Run state = new Run("", false, false, 0, null);
        int column = 0;
        for (int i = 0; i < parts.size(); i++) {
            int cells = 0;
            for (Run run : parts.get(i)) {
                if (run.image != null) {
                    command(out, 0x1B, 'a', "LCR".indexOf(aligns.get(i)));
                    out.write(run.image, 0, run.image.length);
                    command(out, 0x1B, 'a', 0);
                    return;
                }
                cells += run.cells();
            }
            if (parts.get(i).isEmpty()) continue;
            int start = aligns.get(i) == 'L' ? column : aligns.get(i) == 'C' ? (width - cells) / 2 : width - cells;
            if (start > column) {
                state = style(out, state, new Run("", state.bold, false, state.size & 0x0F, null));
                for (; column < start; column++) out.write(' ');
            }
            for (Run run : parts.get(i)) {
                state = style(out, state, run);
                byte[] bytes = run.text.getBytes(StandardCharsets.ISO_8859_1);
                out.write(bytes, 0, bytes.length);
            }
            column += cells;
        }
        style(out, state, new Run("", false, false, 0, null));
        out.write('\n');
    }

    /** Writes the commands that turn style {@code from} into style {@code to}, and returns to. */
    private static Run style(ByteArrayOutputStream out, Run from, Run to) {
        if (from.bold != to.bold) {
            command(out, 0x1B, 'E', to.bold ? 1 : 0);
        }
        if (from.underline != to.underline) {
            command(out, 0x1B, '-', to.underline ? 1 : 0);
        }
        if (from.size != to.size) {
            command(out, 0x1D, '!', to.size);
        }
        return to;
    }

    private static void command(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) out.write(b);
    }

    /** GS ! sizes: small is the normal font, medium double height, big double height and width. */
    private static int sizeByte(String name) {
        return "medium".equals(name) ? 0x01 : "big".equals(name) ? 0x11 : 0x00;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
