/*
 * Stand-in (stubs/) for the ESC/POS printer library's Bluetooth print task, which no registry
 * serves: with no connection given, it prints on the first paired Bluetooth device.
 */
package com.example.ventamovil.async;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.example.ventamovil.connection.bluetooth.BluetoothConnection;

import java.util.Set;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {
    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printers) {
        if (printers[0].printerConnection == null) {
            // Takes any first paired device; the library picks the first paired printer.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
            if (paired != null && !paired.isEmpty()) {
                printers[0].printerConnection = new BluetoothConnection(paired.iterator().next());
            }
        }
        return super.doInBackground(printers);
    }
}
