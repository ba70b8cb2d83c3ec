/*
 * Sends a firmware image to a connected reader in 256-byte pages. downloadToDevice checks the
 * buffer and its "$$KDC" marker, then works on a copy: it writes the body size and a CRC16 into
 * the 16-byte header at 0x1400 and picks a start offset that may skip the area before that header.
 * It then calls onPrepare, puts the device into download mode, sends a start command and calls
 * onStart. Each page goes through the connection agent, with onStatus after every accepted page,
 * and a closing packet is followed by onFinish. setConnection must be called before a download;
 * the listener is optional.
 */
package pelvatia.kdc.sdk;

import java.lang.ref.WeakReference;
import java.util.Arrays;

@SuppressWarnings({"unused", "UnusedReturnValue"})
class KDCFirmwareDownloader implements KDCDownloader {
    private final static String TAG = "KDCFirmwareDownloader";

    // Offset of the firmware header inside the image; the bytes before it form the bootloader area
    // that may be skipped.
    private final static int FIRMWARE_START = 0x1400;
    private final static int PAGE_SIZE = 256;
    // Header layout as used below: bytes 0 to 4 hold the marker, 6 and 7 the bootloader version
    // text, 8 to 11 the body size and 12 and 13 the CRC16.
    private final static int FIRMWARE_HEADER_SIZE = 16;
    private final static int DEFAULT_RETRY_COUNT = 3;
    private final static int MAX_WAIT_TIME_START_COMMAND = 1000;
    private final static int INDICATOR_SIZE = 5;

    private String firmwareVersion;
    private String bootloaderVersion;
    // Remaining retries for the current page; reset at the start of each download and after every
    // accepted page.
    private int retryCount = DEFAULT_RETRY_COUNT;
    private KDCDownloadListener downloadListener;
    // Held weakly, so the downloader does not keep the connection alive; it starts empty, so
    // downloads report 62977 until setConnection supplies a live agent.
    private WeakReference<KDCConnectionAgent> wrConnectionAgent = new WeakReference<>(null);

    KDCFirmwareDownloader(String firmwareVersion, String bootloaderVersion) {
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
    }

    @Override
    public void setConnection(KDCConnectionAgent connectionAgent) {
        this.wrConnectionAgent = new WeakReference<>(connectionAgent);
    }

    @Override
    public void setListener(KDCDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void downloadToDevice(byte[] buf) {
        if(wrConnectionAgent.get() == null) {
            if(downloadListener != null)
                downloadListener.onError(62977);

            return ;
        }

        if(buf == null) {
            if(downloadListener != null)
                downloadListener.onError(62978);

            return ;
        }

        final int BUF_LEN = buf.length;
        // One page more than the whole pages in the buffer, e.g. 8300 bytes gives 32 + 1 = 33;
        // this is the total passed to onStatus.
        final int PAGE_COUNT = (BUF_LEN / GetPageSize()) + 1;
        // Body size after the header: 0x1400 + 16 = 5136, so a 6000-byte buffer gives 864.
        // Rejecting zero or less also keeps the 5-byte marker read below inside the buffer.
        final int MAX_FW_SIZE = BUF_LEN - FIRMWARE_START - FIRMWARE_HEADER_SIZE;
        if(MAX_FW_SIZE <= 0) {
            if(downloadListener != null)
                downloadListener.onError(62978);

            return ;
        }

        // Header fields are written into this copy, so the caller's array keeps its contents.
        byte[] copiedBuf = new byte[BUF_LEN];
        System.arraycopy(buf, 0, copiedBuf, 0, copiedBuf.length);

        byte[] buf_indicator = new byte[INDICATOR_SIZE];
        byte[] std_indicator = "$$KDC".getBytes();
        System.arraycopy(copiedBuf, FIRMWARE_START, buf_indicator, 0, buf_indicator.length);
        if(Arrays.equals(buf_indicator, std_indicator) == false) {
            if(downloadListener != null)
                downloadListener.onError(62978);

            return ;
        }

        //add firmware size and CRC16 to the header
        short shortCRC = 0;
        // The CRC covers only the body after the 16-byte header, so the header bytes written next
        // do not change it.
        shortCRC = KDCUtils.CalculateCRC16ForDownload(copiedBuf, FIRMWARE_START + 0x10, BUF_LEN);
        // The size is stored low byte first, e.g. 864 = 0x360 becomes 0x60, 0x03, 0x00, 0x00; the
        // CRC follows in the same order in bytes 12 and 13.
        copiedBuf[FIRMWARE_START + 8] = (byte)(MAX_FW_SIZE & 0xff);
        copiedBuf[FIRMWARE_START + 9] = (byte)((MAX_FW_SIZE >> 8) & 0xff);
        copiedBuf[FIRMWARE_START + 10] = (byte)((MAX_FW_SIZE >> 16) & 0xff);
        copiedBuf[FIRMWARE_START + 11] = (byte)((MAX_FW_SIZE >> 24) & 0xff);
        copiedBuf[FIRMWARE_START + 12] = (byte)(shortCRC & 0xff);
        copiedBuf[FIRMWARE_START + 13] = (byte)((shortCRC >> 8) & 0xff);

        // skip the bootloader area unless the bootloader itself has to be replaced
        int downloadIndex = 0;
        // With no known bootloader version the whole image is sent from offset 0. Otherwise
        // sending starts at the header, unless this is not a bootloader image and its
        // two-character version at header bytes 6 and 7 differs from the device's; then the
        // bootloader area is sent too. firmwareVersion must be non-null on this path.
        if(bootloaderVersion != null) {
            downloadIndex = FIRMWARE_START;
            String boot = new String(copiedBuf, FIRMWARE_START + 6, 2);
            if((firmwareVersion.startsWith("Bootloader") == false)
                    && (boot.compareTo(bootloaderVersion) != 0)) {
                downloadIndex = 0;
            }
        }

        if(downloadListener != null)
            downloadListener.onPrepare();

        // Download mode must be entered before the start command; if it fails, 62976 is reported
        // and no page is sent.
        if(EnterDownloadMode() == false) {
            if(downloadListener != null)
                downloadListener.onError(62976);

            return ;
        }

        StartDownload();
        if(downloadListener != null)
            downloadListener.onStart();

        // Packet layout: bytes 0 and 1 hold the CRC16 of bytes 2 onward, low byte first; byte 2 is
        // the command; bytes 3 and 4 hold the page number, low byte first; 256 payload bytes
        // follow.
        byte[] send = new byte[GetPageSize() + 5];
        retryCount = DEFAULT_RETRY_COUNT;
        while (downloadIndex < copiedBuf.length) {
            // Clearing first zero-pads a short last page, so the CRC always covers a full 261-byte
            // packet.
            Arrays.fill(send,(byte) 0);

            send[2] = 87;
            // The page number comes from the byte offset, e.g. offset 0x1400 is page 20, sent as
            // 20, 0; page 300 is sent as 44, 1.
            send[3] = (byte) ((downloadIndex / GetPageSize()) % 256);
            send[4] = (byte) ((downloadIndex / GetPageSize()) / 256);

            System.arraycopy(copiedBuf, downloadIndex, send, 5, (BUF_LEN - downloadIndex) > GetPageSize() ? GetPageSize() : (BUF_LEN - downloadIndex));

            shortCRC = KDCUtils.CalculateCRC16ForDownload(send, 2, GetPageSize() + 5);
            send[0] = (byte)(shortCRC & 0xff);
            send[1] = (byte)((shortCRC >> 8) & 0xff);

            // Only an accepted page advances the offset; a rejected page is rebuilt and resent at
            // the same offset.
            if(SendDownloadData(send)) {
                retryCount = DEFAULT_RETRY_COUNT;
                if(downloadListener != null)
                    downloadListener.onStatus(PAGE_COUNT, ((downloadIndex / GetPageSize()) + 1));

                downloadIndex += GetPageSize();
            } else {
                // Because of the post-decrement the counter passes 3, 2, 1, 0 and -1 before the
                // test succeeds, so the fifth failure in a row on one page aborts with 62976.
                if((retryCount--) < 0) {
                    if(downloadListener != null)
                        downloadListener.onError(62976);

                    return ;
                }
            }
        }

        // The closing packet uses command 82 with an all-zero payload and the page number just
        // past the last page sent; it is sent without waiting for a reply.
        Arrays.fill(send, (byte)0);
        send[2] = 82;
        send[3] = (byte) ((downloadIndex / GetPageSize()) % 256);
        send[4] = (byte) ((downloadIndex / GetPageSize()) / 256);

        shortCRC = KDCUtils.CalculateCRC16ForDownload(send, 2, GetPageSize() + 5);
        send[0] = (byte)(shortCRC & 0xff);
        send[1] = (byte)((shortCRC >> 8) & 0xff);

        EndDownload(send);

        if(downloadListener != null)
            downloadListener.onFinish();
    }

    @Override
    public void dispose() {
        // Only the listener is dropped; the connection reference stays, and later downloads run
        // without callbacks.
        this.downloadListener = null;
    }

    private int GetPageSize() {
        return PAGE_SIZE;
    }

    private KDCCommandResult execCommand(KDCCommand command) {
        KDCConnectionAgent connectionAgent = wrConnectionAgent.get();
        // If the agent has been collected, a result built from the command alone is returned and
        // no device is contacted.
        return (connectionAgent == null) ? new KDCCommandResult(command) : connectionAgent.execCommand(command);
    }

    private void execCommandNoWait(KDCCommand command) {
        KDCConnectionAgent connectionAgent = wrConnectionAgent.get();
        if(connectionAgent != null) connectionAgent.execCommandNoWait(command);
    }

    private boolean EnterDownloadMode() {
        return execCommand(new KDCCommand("IT")).getStatus();
    }

    private boolean StartDownload() {
        // Waits up to MAX_WAIT_TIME_START_COMMAND for the reply and, like the page commands below,
        // turns the wakeup step off.
        return execCommand(new KDCCommand("HH").setWaitTime(MAX_WAIT_TIME_START_COMMAND).setWakeupNeeded(false)).getStatus();
    }

    private boolean SendDownloadData(byte[] bytes) {
        return execCommand(new KDCCommand(bytes).setDelayTime(0).setWakeupNeeded(false)).getStatus();
    }

    private void EndDownload(byte[] bytes) {
        execCommandNoWait(new KDCCommand(bytes).setDelayTime(0).setWakeupNeeded(false));
    }
}
