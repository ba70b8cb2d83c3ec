package com.quadarix.mapssdk;

public class MapState {
}
