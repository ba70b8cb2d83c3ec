package pelvatia.kdc.sdk;

import java.nio.charset.StandardCharsets;

/**
 * A command for the KDC device: the code (KDCCommands), an optional parameter and how to run it.
 * On the wire it is code + parameter + "\r"; the device answers with data followed by '@' (ok)
 * or '!' (failed).
 */
class KDCCommand {
    private String command = "";
    private String param = "";
    private byte[] rawCommand;
    private byte[] byteParam;
    private int responseLength = 0;
    private long waitTime = 0;
    private int delayTime = 10;
    private boolean wakeupNeeded = true;

    /**
     * Empty command and parameter, no raw bytes.
     */
    KDCCommand() {
    }

    KDCCommand(String command) {
        // Null becomes "" so that command + param never produces the text "null".
        this.command = command != null ? command : "";
    }

    KDCCommand(String command, String param) {
        this(command);
        this.param = param != null ? param : "";
    }

    KDCCommand(String command, byte[] byteParam) {
        this(command);
        // The byte parameter goes after the text parameter, bytes as given.
        this.byteParam = byteParam;
    }

    /** Raw bytes sent as they are (firmware pages). */
    KDCCommand(byte[] rawCommand) {
        // Raw bytes win in both getters: no text part and no terminator are added.
        this.rawCommand = rawCommand;
    }

    String getCommandString() {
        return command;
    }

    String getParam() {
        return param;
    }

    byte[] getByteParam() {
        return byteParam;
    }

    byte[] getCommandWoTerminator() {
        if (rawCommand != null) return rawCommand;
        // ISO-8859-1 gives one byte per char 0-255, so the byte count equals the text length;
        // chars above 255 become '?'.
        byte[] head = (command + param).getBytes(StandardCharsets.ISO_8859_1);
        if (byteParam == null) return head;
        byte[] out = new byte[head.length + byteParam.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(byteParam, 0, out, head.length, byteParam.length);
        return out;
    }

    byte[] getCommandBytes() {
        if (rawCommand != null) return rawCommand;
        // The terminator goes after the byte parameter, so it always closes the frame.
        byte[] body = getCommandWoTerminator();
        byte[] term = KDCCommands.CMD_STR_TERMINATOR.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[body.length + term.length];
        System.arraycopy(body, 0, out, 0, body.length);
        System.arraycopy(term, 0, out, body.length, term.length);
        return out;
    }

    int getResponseLength() {
        return responseLength;
    }

    /** Milliseconds to wait for the answer; 0 = the agent's default, -1 = no limit. */
    long getWaitTime() {
        return waitTime;
    }

    KDCCommand setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        return this;
    }

    int getDelayTime() {
        return delayTime;
    }

    KDCCommand setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    boolean isWakeupNeeded() {
        return wakeupNeeded;
    }

    KDCCommand setWakeupNeeded(boolean wakeupNeeded) {
        this.wakeupNeeded = wakeupNeeded;
        return this;
    }
}
