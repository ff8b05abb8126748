/*
 * Stand-in (stubs/) for the ESC/POS printer library's Bluetooth connection, which no registry
 * serves: an RFCOMM socket (serial port profile) to a paired printer.
 */
package com.example.ventamovil.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.example.ventamovil.connection.DeviceConnection;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnection extends DeviceConnection {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void connect() throws IOException {
        // Always the serial port UUID; the library tries the device's own first.
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
        outputStream = socket.getOutputStream();
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
