package it.custom.printer.api.android.logging;

/**
 * The API's log under the name the USB connection uses: the same switch and output as
 * {@link Logger2} (Logger.info / Logger.error resolve to Logger2's static methods).
 */
public class Logger extends Logger2 {
}
