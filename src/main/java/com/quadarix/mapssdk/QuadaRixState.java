package com.quadarix.mapssdk;

public class QuadaRixState {
}
