/*
 * Records which Setting flags are on, in a list guarded by the object's own lock. add skips a
 * setting that exist reports as present, remove drops one occurrence and exist tests membership.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;

class KDCReaderSettingManager {
    enum Setting {
        ACTIVATED, AUTO_CONNECTION_MODE, AUTO_USB_RECONNECTION, REINITIALIZATION_PROCESS
    }

    private ArrayList<Setting> settings = new ArrayList<>();

    void add(Setting setting) {
        if(exist(setting) == false) {
            synchronized (this) {
                settings.add(setting);
            }
        }
    }

    synchronized void remove(Setting setting) {
        settings.remove(setting);
    }

    synchronized boolean exist(Setting setting) {
        return settings.contains(setting);
    }
}
