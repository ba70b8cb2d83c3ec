package com.belsaro.mdc.android.advancedfeatures.pda;

/**
 * Events raised by ConduentPDAManager. onReadData and onDisconnect are called from the serial
 * reader thread, not from the caller's thread.
 */
public interface ConduentPDAListener {

    /**
     * Chiamata con connessione effettiva al dispositivo stabilita
     */
    void onConnect();

    /**
     * Chiamata se la connessione al dispositivo viene persa
     */
    void onDisconnect();

    /**
     * Chiamato ogni volta che il PDA legge un QRCode
     * @param input dati ricevuti
     */
    void onReadData(String input);

    /**
     * Chiamato quando il dispositivo bluetooth (smartphone) è spento
     */
    void onErrorBtIsOff();

    /**
     * Chiamato quando la stampante non è nelle periferiche bluetooth associate
     * @param printerName nome della stampante
     */
    void onErrorBtPrinterNotFound(String printerName);

    /**
     * Chiamato quando la stampante è spenta
     */
    void onErrorBtPrinterIsOff();

    /**
     * Chiamato quando non riusciamo a scrivere sulla stampante
     */
    void onErrorBtPrinterNotConnected();

    /**
     * Chiamato quando il dispositivo non supporta il bluetooth
     */
    void onErrorBtUnsupported();
}
