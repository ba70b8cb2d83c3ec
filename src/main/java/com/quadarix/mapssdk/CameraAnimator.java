package com.quadarix.mapssdk;

public class CameraAnimator {
}
