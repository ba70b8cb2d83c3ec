package com.quadarix.mapssdk;

public class LocationAtPointTask {
}
