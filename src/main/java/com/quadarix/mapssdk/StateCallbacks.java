package com.quadarix.mapssdk;

public interface StateCallbacks {
}
