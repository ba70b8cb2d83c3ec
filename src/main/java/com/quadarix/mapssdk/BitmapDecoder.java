package com.quadarix.mapssdk;

public class BitmapDecoder {
}
