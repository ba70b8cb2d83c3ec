package com.quadarix.mapssdk;

public interface ListenerCallbacks {
}
