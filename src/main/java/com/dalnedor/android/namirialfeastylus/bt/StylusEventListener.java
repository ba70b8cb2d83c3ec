/*
 * Callback interface for stylus pressure, button press and release, and status changes; status
 * uses 2 for connected and 0 for disconnected.
 */
package com.dalnedor.android.namirialfeastylus.bt;

public interface StylusEventListener
{
   int STYLUS_STATUS_CONNECTED = 2;
   int STYLUS_STATUS_DISCONNECTED = 0;

   void onPressureChange(Device device, int i);
   void onButtonPressed(Device device, int i);
   void onButtonReleased(Device device);
   void onStatusChange(Device device, int i);
}
