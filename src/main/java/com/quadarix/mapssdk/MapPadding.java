package com.quadarix.mapssdk;

public class MapPadding {
}
