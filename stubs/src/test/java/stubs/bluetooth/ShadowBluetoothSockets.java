package stubs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in (Robolectric shadow of {@code android.bluetooth.BluetoothDevice}) for the RFCOMM links a phone opens:
 * as on a device, each socket the app creates to a device (secure or insecure) is a new link, taken by the device
 * stand-in listening at that address; a link to an address where none listens fails to connect (the device is off or
 * out of range). Robolectric's own shadow hands every device one and the same socket, which a second connection finds
 * closed. The start runner enables it with {@code @Config(shadows = ShadowBluetoothSockets.class)}.
 */
@Implements(BluetoothDevice.class)
public class ShadowBluetoothSockets extends ShadowBluetoothDevice {

    /** The device's end of the links: takes each new socket before the app connects it. */
    public interface Listener {
        void accept(BluetoothSocket socket) throws IOException;
    }

    private static final Map<String, Listener> sListeners = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice mDevice;

    /** The device stand-in at that address takes the links the app opens to it from now on. */
    public static void listen(String address, Listener listener) {
        sListeners.put(address, listener);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return link();
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return link();
    }

    private BluetoothSocket link() throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Listener listener = sListeners.get(mDevice.getAddress());
        if (listener != null) {
            listener.accept(socket);
        } else {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout"));
            socket.close(); // the shadow socket refuses connect() once closed
        }
        return socket;
    }

    @Resetter
    public static void reset() {
        sListeners.clear();
        ShadowBluetoothDevice.reset();
    }
}
