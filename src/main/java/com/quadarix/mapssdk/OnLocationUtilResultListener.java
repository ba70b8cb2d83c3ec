package com.quadarix.mapssdk;

public interface OnLocationUtilResultListener {
    void onLocationUtilResult(MPLocation location);
}
