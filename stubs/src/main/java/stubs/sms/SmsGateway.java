package stubs.sms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the SMS gateway the app sends its PIN messages through (GoalServiceSendSms) and for
 * the phone that receives them: nothing is sent; each message is kept here, so a test (or the
 * start) can read the last text a number got, e.g. to type the PIN in.
 * setFailing(true) makes the next sends fail as an unreachable gateway would.
 */
public final class SmsGateway {

    /** One message handed to the gateway. */
    public static final class Sms {
        public final String phoneNumber;
        public final String text;

        Sms(String phoneNumber, String text) {
            this.phoneNumber = phoneNumber;
            this.text = text;
        }
    }

    private static final List<Sms> sSent = new ArrayList<>();
    private static volatile boolean sFailing = false;

    private SmsGateway() {
    }

    /** @return true if the gateway took the message */
    public static synchronized boolean send(String phoneNumber, String text) {
        if (sFailing || phoneNumber == null || phoneNumber.trim().isEmpty()) return false;
        sSent.add(new Sms(phoneNumber, text));
        return true;
    }

    public static synchronized List<Sms> sent() {
        return Collections.unmodifiableList(new ArrayList<>(sSent));
    }

    /** @return the text of the last message sent to that number, or null */
    public static synchronized String lastText(String phoneNumber) {
        for (int i = sSent.size() - 1; i >= 0; i--)
            if (sSent.get(i).phoneNumber.equals(phoneNumber)) return sSent.get(i).text;
        return null;
    }

    /** @return the first run of digits of the given length in the last message to that number (the PIN), or null */
    public static synchronized String lastPin(String phoneNumber, int digits) {
        String text = lastText(phoneNumber);
        if (text == null) return null;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<!\\d)\\d{" + digits + "}(?!\\d)").matcher(text);
        return m.find() ? m.group() : null;
    }

    public static void setFailing(boolean failing) {
        sFailing = failing;
    }

    public static synchronized void clear() {
        sSent.clear();
        sFailing = false;
    }
}
