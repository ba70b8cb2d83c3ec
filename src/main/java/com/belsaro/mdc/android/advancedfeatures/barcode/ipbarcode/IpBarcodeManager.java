package com.belsaro.mdc.android.advancedfeatures.barcode.ipbarcode;

import android.os.Message;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class IpBarcodeManager implements AppConfig.ParamsKeys {

    private static IpBarcodeManager instance = null;

    private IpBarcodeManagerListener mIpBarcodeManagerListener = null;
    private BarcodeSocketCapture mBarcodeSocketCapture = null;
    /**
     * Gates delivery in handleMessage. openHelper and resume set it true and pause sets it false,
     * so scans read while paused are discarded.
     */
    private boolean mCaptureEnable = false;

    private MHandler mDataHandler = null;
    private IpBarcodeManager() {

        mDataHandler = new MHandler() {

            @Override
            public void handleMessage(Message msg) {

                if (mIpBarcodeManagerListener != null && mCaptureEnable) {

                    String barcodeData = StringUtils.trim((String) msg.obj);

                    mIpBarcodeManagerListener.onIpBarcodeData(barcodeData);
                }
            }

        };

    }

    public static IpBarcodeManager getInstance() {

        if (instance == null) {
            instance = new IpBarcodeManager();
        }

        return instance;
    }

    public void open() {

        // Open
        try {

            // The close listener runs on the old capture thread after its loop and socket cleanup
            // finish, so openHelper is called from there rather than here.
            if (mBarcodeSocketCapture != null) {

                mBarcodeSocketCapture.setBarcodeSocketCaptureCloseListener(new BarcodeSocketCaptureCloseListener() {

                    @Override
                    public void onClosed() {

                        // Open the barcode on close event
                        openHelper();
                    }
                });

                mBarcodeSocketCapture.stopCapture();
            }

            else {

                // No thread running try to open
                openHelper();
            }
        }

        catch (Exception e) {
            Logger.e(e);
        }

    }

    public void pauseBarcodeCapture() {

        mCaptureEnable = false;
    }

    public void resumeBarcodeCapture() {

        mCaptureEnable = true;
    }

    private void openHelper() {

        try {

            int portNumber = getSocketPort();

            // Zero comes back when the setting is not IP-type, so capture starts only for a
            // positive port.
            if (portNumber > 0) {

                mBarcodeSocketCapture = new BarcodeSocketCapture(portNumber);
                mBarcodeSocketCapture.start();

                mCaptureEnable = true;

            } else {

                Logger.d("Unable to start listening barcode data on socket port: " + portNumber);
            }

        }
        catch (Exception e) {
            Logger.e(e);
        }
    }

    public void close() {

        if (mBarcodeSocketCapture != null) {
            // Nulling the field means a later open calls openHelper directly instead of waiting
            // for a close callback.
            mBarcodeSocketCapture.stopCapture();
            mBarcodeSocketCapture = null;
        }
    }

    public void setIpBarcodeManagerListener(IpBarcodeManagerListener ipBarcodeManagerListener) {

        mIpBarcodeManagerListener = ipBarcodeManagerListener;
    }

    private int getSocketPort() {

        String internalBarcodeTypeString = AppConfig.getInstance().getStringValue("internalbarcodetype");

        if (internalBarcodeTypeString != null &&
                internalBarcodeTypeString.length() > 0 &&
                internalBarcodeTypeString.startsWith("IP")) {

            // Drops the first three characters and parses the rest as the port.
            internalBarcodeTypeString = internalBarcodeTypeString.substring(3);  //rimuovo start with -> "IP"

            return NumberUtils.convertStringToInteger(internalBarcodeTypeString);

        } else {

            return 0;
        }

    }



    private interface BarcodeSocketCaptureCloseListener {

        public void onClosed();
    }


    private class BarcodeSocketCapture extends Thread {

        private BarcodeSocketCaptureCloseListener mBarcodeSocketCaptureCloseListener = null;

        /**
         * Volatile because stopCapture closes it from another thread; closing unblocks accept, so
         * the loop can see that mIsAlive is now false.
         */
        private volatile ServerSocket mSocket;
        private volatile boolean mIsAlive = true;

        private int mPort;

        public BarcodeSocketCapture(int port) {

            mPort = port;
        }

        @Override
        public void run() {

            try {

                InetAddress localHost = InetAddress.getByName("127.0.0.1");
                // Backlog of 50 pending connections; binding to the loopback address accepts only
                // connections from the same device.
                mSocket = new ServerSocket(mPort, 50, localHost);

                while(mIsAlive) {

                    try {

                        // Blocks until a client connects. Each connection yields one line, so a
                        // sender must open a new connection for each barcode.
                        Socket client = mSocket.accept();

                        BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));

                        String barcodeData = br.readLine();

                        br.close();

                        // Invio i dati al parent
                        Message msg = mDataHandler.obtainMessage();
                        msg.obj = barcodeData;

                        mDataHandler.sendMessage(msg);

                        client.close();

                    } catch (Exception e) {

                        // Failures on one connection are logged here, including the exception
                        // accept throws when stopCapture closes the socket, and then the loop
                        // rechecks mIsAlive.
                        Logger.d("IpBarcodeManager.BarcodeSocketCapture.run(): " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                Logger.e(e);
            }

            finally {

                Logger.d("IpBarcodeManager Closing...");

                closeSocket();
            }

            // Runs only after the socket is closed, which is what lets open's callback bind the
            // same port again.
            if (mBarcodeSocketCaptureCloseListener != null) {
                Logger.d("IpBarcodeManager.OnClosed()");
                mBarcodeSocketCaptureCloseListener.onClosed();
            }

            Logger.d("IpBarcodeManager Closed");
        }


        public void setBarcodeSocketCaptureCloseListener(BarcodeSocketCaptureCloseListener barcodeSocketCaptureCloseListener) {

            this.mBarcodeSocketCaptureCloseListener = barcodeSocketCaptureCloseListener;
        }

        public void stopCapture() {

            mIsAlive = false;

            closeSocket();
        }

        private void closeSocket() {

            try {
                // Also reached when mSocket is null, such as the finally block after stopCapture
                // or after a failed bind; the catch absorbs that case.
                mSocket.close();
                mSocket = null;
            }

            catch (Exception e) {
            }

        }
    }
}
