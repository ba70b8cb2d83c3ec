package com.quadarix.mapssdk;

public interface MapCallbacks {
}
