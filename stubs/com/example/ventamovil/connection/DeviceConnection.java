/*
 * Stand-in (stubs/) for the ESC/POS printer library's device connection, which no registry serves:
 * a link to a printer that bytes are written to.
 */
package com.example.ventamovil.connection;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;

    public abstract void connect() throws IOException;

    /**
     * Sends at once; the library buffers until send().
     */
    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
        outputStream.flush();
    }

    public abstract void disconnect();
}
