/*
 * Callback interface through which discovery code reports found devices, status changes, battery
 * level updates and disconnects started by the device.
 */
package com.dalnedor.android.namirialfeastylus.bt;

public interface DeviceDiscoveredListener
{
   void onDeviceDiscovered(Device device, boolean isScanning, boolean isScanningFinished);
   void onDeviceStatusChange(Device device, int status);
   void onDeviceBatteryLevelChange(Device device, int level);
   void onDeviceDisconnectedByDevice(Device device);
}
