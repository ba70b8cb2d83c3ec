package com.quadarix.mapssdk;

public class QuadaRixMapPadding {
}
