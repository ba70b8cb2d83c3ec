package com.quadarix.mapssdk;

public class DefaultClusteringEngine {
}
