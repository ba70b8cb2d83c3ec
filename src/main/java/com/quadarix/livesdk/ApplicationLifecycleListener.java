package com.quadarix.livesdk;

public interface ApplicationLifecycleListener {
}
