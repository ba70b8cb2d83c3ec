package com.quadarix.mapssdk;

public class OnWillUpdateLocationsOnMap {
}
