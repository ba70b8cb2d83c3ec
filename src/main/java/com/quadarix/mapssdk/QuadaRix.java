package com.quadarix.mapssdk;

public class QuadaRix {
}
