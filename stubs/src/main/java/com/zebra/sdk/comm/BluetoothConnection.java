/*
 * STAND-IN for the Zebra Link-OS SDK (ZSDK_ANDROID_API.jar, vendor download, not served):
 * only the members the app calls, working over a Bluetooth RFCOMM
 * socket to the printer.
 */
package com.zebra.sdk.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Bluetooth classic (serial port profile) link to the printer with the given MAC address. */
public class BluetoothConnection implements Connection {
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void open() throws ConnectionException {
        if (isConnected()) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) throw new ConnectionException("Bluetooth not available");
        try {
            socket = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            close();
            throw new ConnectionException("Could not connect to device: " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() {
        BluetoothSocket s = socket;
        socket = null;
        in = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return socket != null && out != null;
    }

    @Override
    public synchronized void write(byte[] data) throws ConnectionException {
        if (!isConnected()) throw new ConnectionException("The connection is not open");
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException("Write failed: " + e.getMessage(), e);
        }
    }

    @Override
    public byte[] read(int timeoutMs, int quietMs) throws ConnectionException {
        return collect(timeoutMs, quietMs, null);
    }

    @Override
    public byte[] sendAndWaitForValidResponse(byte[] data, int initialTimeout, int responseTimeout, ResponseValidator validator) throws ConnectionException {
        write(data);
        return collect(initialTimeout, responseTimeout, validator);
    }

    private byte[] collect(int firstTimeout, int quietTimeout, ResponseValidator validator) throws ConnectionException {
        InputStream input;
        synchronized (this) {
            if (!isConnected()) throw new ConnectionException("The connection is not open");
            input = in;
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + Math.max(0, firstTimeout);
        byte[] buf = new byte[1024];
        try {
            while (System.currentTimeMillis() < deadline) {
                int n = input.available() > 0 ? input.read(buf) : 0;
                if (n < 0) break;
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                got.write(buf, 0, n);
                if (validator != null && validator.isResponseComplete(got.toByteArray())) break;
                deadline = System.currentTimeMillis() + Math.max(0, quietTimeout);
            }
        } catch (IOException e) {
            throw new ConnectionException("Read failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return got.toByteArray();
    }
}
