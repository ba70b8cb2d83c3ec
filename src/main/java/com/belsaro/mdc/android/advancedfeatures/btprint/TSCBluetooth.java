package com.belsaro.mdc.android.advancedfeatures.btprint;

import android.bluetooth.BluetoothSocket;

import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * TSC label printer commands (TSPL) over an open Bluetooth socket, the part of the TSC SDK that
 * BtPrint uses: clear the image buffer and download a BMP file into the printer's memory (to be
 * printed later with PUTBMP). The socket stays open: its owner closes it.
 */
class TSCBluetooth {

	private static final String TAG = "TSC_BLUETOOTH";

	private OutputStream mOutputStream;

	/** Uses the socket's stream for the commands; the socket must be connected. */
	public String openport(BluetoothSocket socket) {
		try {
			// The stream belongs to the socket; this class never closes either.
			mOutputStream = socket.getOutputStream();
			// Results follow the "1" = done, "-1" = error form of the other calls.
			return "1";
		} catch (IOException e) {
			Logger.e(TAG, "openport", e);
			mOutputStream = null;
			return "-1";
		}
	}

	/** TSPL CLS: clears the image buffer. */
	public String clearbuffer() {
		return sendcommand("CLS\r\n");
	}

	public String sendcommand(String command) {
		// Commands go out as ASCII; characters outside it don't keep their form.
		return send(command.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * TSPL DOWNLOAD: stores the file at path in the printer's memory under name.
	 *
	 * @return "1" when sent, "-1" on error (port not open, file unreadable, write failed)
	 */
	public String downloadbmp(String path, String name) {
		File file = new File(path);
		// Without an open port or a readable file nothing is sent.
		if (mOutputStream == null || !file.isFile()) {
			return "-1";
		}
		byte[] content = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file)) {
			int off = 0;
			while (off < content.length) {
				int n = in.read(content, off, content.length - off);
				// read may return fewer bytes than asked, hence the loop until the buffer is full
				// or the stream ends.
				if (n < 0) break;
				off += n;
			}
		} catch (IOException e) {
			Logger.e(TAG, "downloadbmp", e);
			return "-1";
		}
		// The declared size tells the printer where the file data ends; e.g. a 1078-byte file
		// gives the head DOWNLOAD "LOGO.BMP",1078, before the data.
		byte[] head = ("DOWNLOAD \"" + name + "\"," + content.length + ",").getBytes(StandardCharsets.US_ASCII);
		byte[] tail = "\r\n".getBytes(StandardCharsets.US_ASCII);
		// Head, data and CRLF are joined so the command goes out in one write.
		byte[] all = new byte[head.length + content.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(content, 0, all, head.length, content.length);
		System.arraycopy(tail, 0, all, head.length + content.length, tail.length);
		return send(all);
	}

	private String send(byte[] bytes) {
		if (mOutputStream == null) {
			return "-1";
		}
		try {
			mOutputStream.write(bytes);
			mOutputStream.flush();
			return "1";
		} catch (IOException e) {
			Logger.e(TAG, "send", e);
			return "-1";
		}
	}
}
