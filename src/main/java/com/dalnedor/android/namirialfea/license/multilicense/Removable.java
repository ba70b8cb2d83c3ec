package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;

/**
 * Interface of an object that has a remove functionality.
 */
public interface Removable {
    
    /**
     * This method is aimed to delete a stored object. 
     */
    public void remove(Context context);
}
