package com.honeywell.barcode;

import android.app.Application;

/** Resource lookup by name for the SDK's layouts and drawables (they live in the host app). */
public class GlobalState {
    public static int getResId(Application application, String type, String name) {
        if (application == null) return 0;
        // getIdentifier gives 0 when no resource has that name, the same value as a null
        // application.
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
