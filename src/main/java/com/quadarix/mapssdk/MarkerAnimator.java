package com.quadarix.mapssdk;

public class MarkerAnimator {
}
