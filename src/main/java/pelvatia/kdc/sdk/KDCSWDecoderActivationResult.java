package pelvatia.kdc.sdk;

/**
 * Encapsulates the <B>activation</B> information of KDC Software Decoder including the result code and message.
 */
public class KDCSWDecoderActivationResult {
    /**
     * Getters never return null, because the setters replace null with an empty string.
     */
    private final static String STR_EMPTY = "";

    /**
     * Stays 0 until it is set, and 0 is not one of the ResultCode values.
     */
    private int resultCode;
    private String resultMessage = STR_EMPTY;
    private String deviceId = STR_EMPTY;

    /**
     * Create an instance of KDCSWDecoderActivationResult
     */
    KDCSWDecoderActivationResult() {}

    /**
     * Set an result code from activation process. Refer definition of
     * {@link KDCSWDecoderActivationManager.ResultCode}
     *
     * @param resultCode The result code from activation process.
     */
    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns result code value of Activation Result code is an integer value.
     * Refer definition of{@link KDCSWDecoderActivationManager.ResultCode}
     *
     * @return result code value.
     */
    public int GetResultCode() {
        return resultCode;
    }

    /**
     * Set a result message from activation process. It returns the result message as
     * a string object.
     * @param resultMessage result message from activation process.
     */
    void setResultMessage(String resultMessage) {
        if (resultMessage == null)
            resultMessage = STR_EMPTY;

        this.resultMessage = resultMessage;
    }

    /**
     * Returns result message. It could be match for the result code
     * define in {@link KDCSWDecoderActivationManager.ResultCode}
     * @return the result message
     */
    public String GetResultMessage() {
        return resultMessage;
    }

    /**
     * Set a device ID for making activation.
     *
     * @param deviceId The device ID used for activation.
     */
    void setDeviceId(String deviceId) {
        if (deviceId == null)
            deviceId = STR_EMPTY;

        this.deviceId = deviceId;
    }

    /**
     * Returns device ID for making activation.
     * @return the device ID.
     */
    public String GetDeviceId() {
        return deviceId;
    }
}
