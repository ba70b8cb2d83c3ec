package pelvatia.kdc.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** CRC, (de)serialisation and thread helpers of the SDK. */
class KDCUtils {

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the first len bytes. */
    static int CalculateCRC16(byte[] data, int len) {
        // The mask keeps the 16 bits unsigned, e.g. 0xFFFF stays 65535 instead of -1. The standard
        // check value for "123456789" is 0x29B1.
        return CalculateCRC16ForDownload(data, 0, len) & 0xFFFF;
    }

    /** CRC-16/CCITT of len bytes from offset (firmware pages). */
    static short CalculateCRC16ForDownload(byte[] data, int offset, int len) {
        // len 0 returns 0xFFFF. offset + len past the array throws ArrayIndexOutOfBoundsException.
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
                // The mask keeps crc in 16 bits after each shift, so the 0x8000 test sees the
                // right bit.
                crc &= 0xFFFF;
            }
        }
        return (short) crc;
    }

    /** One thread, named threadName and ended when idle, that runs the tasks in the order given. */
    static ThreadPoolExecutor newNotifyExecutor(String threadName) {
        // Unbounded queue: tasks are never rejected for capacity and run one by one in order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, threadName));
        // The thread ends after 1 s idle; the next task starts a new one with the same name.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static byte[] serialize(Serializable object) {
        // Null input and write errors both give null.
        if (object == null) return null;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(object);
            oos.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The object read from data, or null when it can't be read or is not of the class given. */
    static Object deserialize(byte[] data, Class<?> expected) {
        if (data == null) return null;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            Object o = ois.readObject();
            // A null expected class accepts any object.
            return (expected == null || expected.isInstance(o)) ? o : null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
