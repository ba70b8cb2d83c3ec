package com.quadarix.mapssdk;

public interface OnStateChangedListener {
    void onStateChanged(boolean isValid);
}
