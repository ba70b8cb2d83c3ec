/*
 * Keeps one Bluetooth serial link to a paired device, chosen by the MAC address written inside its
 * display name, and reports every event through a listener. connect checks the adapter, finds the
 * bonded device, opens an RFCOMM socket in up to three attempts and then starts a background
 * thread that reads incoming bytes. sendData writes through that same thread's socket, and
 * disconnect closes it. Read and disconnect events fire on the background thread, while connection
 * errors fire on the thread that called connect. setPDAListener must come before connect, because
 * onConnect and the reader thread call the listener directly.
 */
package com.belsaro.mdc.android.advancedfeatures.pda;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.belsaro.mdc.android.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * Gestisce il collegamento via bluetooth al PDA, e la ricezione/invio di dati (QRCode)
 */
public class ConduentPDAManager {

    /**
     * This counts socket attempts, not time: connect tries to create and connect the socket at
     * most this many times.
     */
    private static final int BT_CONNECT_RETRY_COUNT = 3;

    private ConduentPDAListener listener = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Set only after a successful connect and cleared by disconnect; sendData depends on it.
     */
    private SerialBluetoothThread serialThread;
    private final String printerName;

    /**
     * Inizializza il bluetooth Manager, per il PDA
     * @param printerName (contiene sia il nome del PDA che il MacAddress del dispositivo. Formato: "PDA-Nome Testuale [00:11:22:33:44:55]")
     */
    public ConduentPDAManager(String printerName) {
        this.printerName = printerName;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Associa il listener da richiamare in caso di eventi da gestire
     */
    public void setPDAListener(ConduentPDAListener listener) {
        this.listener = listener;
    }

    /**
     * Effettua la connessione e notifica l'esito
     */
    public void connect() {

        String printerName = this.printerName;
        int searchTimeout = BT_CONNECT_RETRY_COUNT;
        String printerMACAddress = "";

        // Splits "name [mac]" at the brackets. For "X [M]", pos is 2, the MAC becomes "M" and the
        // name becomes "X". A non-empty name must contain both brackets, or substring throws
        // before any listener call. An empty name leaves the MAC empty, which normally matches no
        // device and ends in onErrorBtPrinterNotFound.
        if (printerName.length() > 0) {
            int pos = printerName.indexOf("[");
            printerMACAddress = printerName.substring(pos + 1, printerName.indexOf("]"));
            printerName = printerName.substring(0, pos).trim();
        }

        if (bluetoothAdapter == null) {
            if (listener != null) {
                listener.onErrorBtUnsupported();
            }
            return;
        }

        // An adapter that exists but is switched off ends the call here with onErrorBtIsOff;
        // nothing is switched on automatically.
        if (!bluetoothAdapter.isEnabled()) {
            if (listener != null) {
                listener.onErrorBtIsOff();
            }
            return;

        } else {

            // Controllo se la stampante è nei dispositivi associati
            BluetoothDevice btDev = null;
            try {
                // Only bonded devices are searched, matched by an exact, case-sensitive address
                // comparison. Any exception here, such as a missing permission, is swallowed and
                // reported the same way as a device not found.
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bt : pairedDevices) {
                    if (bt.getAddress().equals(printerMACAddress)) {
                        btDev = bt;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (btDev == null) {
                if (listener != null) {
                    listener.onErrorBtPrinterNotFound(printerName);
                }
                return;
            }

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            // init socket
            BluetoothSocket socket = null;
            try {
                int count = 0;
                boolean connected = false;
                // Each attempt creates a fresh socket, and socket.connect blocks the caller until
                // it connects or fails. Example: fail, fail, succeed leaves count at 2 with
                // connected true, while three failures end with count at 3 and
                // onErrorBtPrinterIsOff.
                do {
                    try {
                        socket = btDev.createRfcommSocketToServiceRecord(uuid);
                        socket.connect();
                        connected = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        count++;
                    }
                } while (!connected && count < searchTimeout);

                if (!connected) {
                    if (listener != null) {
                        listener.onErrorBtPrinterIsOff();
                    }
                    return;
                }

                // Reported before the reader thread starts, so onConnect runs on the connecting
                // thread ahead of any onReadData.
                listener.onConnect();

                // start serial thread
                serialThread = new SerialBluetoothThread(socket);
                serialThread.start();

            } catch (Exception e) {
                // Anything thrown after the connection attempts, for example by the listener or by
                // starting the thread, is logged and the socket is closed; no listener error is
                // sent.
                Logger.e(e);
                try {
                    socket.close();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    }

    /**
     * Esegue la disconnessione dal PDA
     */
    public void disconnect() {
        // Closes the socket but sends no event itself; onDisconnect comes only from the reader
        // thread, after a stream call throws. Clearing serialThread makes later sendData calls
        // report onErrorBtPrinterNotConnected.
        if (serialThread != null) {
            serialThread.cancel();
        }

        serialThread = null;
    }

    /**
     * Invia dati al dispositivo connesso
     * @param data dati da inviare
     */
    public void sendData(String data) {
        try {
            // Fails through onErrorBtPrinterNotConnected both when there is no connection, because
            // serialThread is null, and when the write itself throws.
            serialThread.write(data);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onErrorBtPrinterNotConnected();
        }
    }

    /**
     * Owns the connected socket: run polls it for incoming data, write sends on it, and cancel
     * closes it.
     */
    private class SerialBluetoothThread extends Thread {

        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;


        public SerialBluetoothThread(BluetoothSocket socket) {

            this.mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) { }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }


        @Override
        public void run() {
            String rcvInfo;

            int totRead;
            byte[] tmpBuff;
            while (true) {
                try {
                    // Goes straight back to the top while nothing is waiting, so the thread keeps
                    // polling available() without blocking.
                    if (mmInStream.available() == 0) {
                        continue;
                    }
                    SystemClock.sleep(100); //pause and wait for rest of data. Adjust this depending on your sending speed.
                    // Reads exactly what has arrived by the end of the pause, so a message that
                    // spans more than the 100 ms window reaches the listener as two onReadData
                    // calls.
                    totRead = mmInStream.available();
                    tmpBuff = new byte[totRead];
                    int numRead = mmInStream.read(tmpBuff, 0, totRead);
                    // Uses numRead rather than totRead because read may return fewer bytes. Bytes
                    // are decoded as US-ASCII, so any byte above 127 becomes a replacement
                    // character.
                    rcvInfo = new String(tmpBuff, 0, numRead, StandardCharsets.US_ASCII);
                    listener.onReadData(rcvInfo);

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Reached only after a stream call throws IOException; the socket is closed and
            // onDisconnect fires on this thread.
            this.cancel();
            listener.onDisconnect();
        }

        public void write(String writeBuf) throws IOException {

            // Encoded as US-ASCII, so characters outside that set are sent as '?'.
            byte[] mmBuffer = writeBuf.getBytes(StandardCharsets.US_ASCII);
            mmOutStream.write(mmBuffer);
        }

        /* Shutdown the connection */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
}
