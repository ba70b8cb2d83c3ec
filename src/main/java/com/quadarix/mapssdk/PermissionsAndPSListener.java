package com.quadarix.mapssdk;

public interface PermissionsAndPSListener {
    void onPermissionDenied();
    void onPermissionGranted();
}
