package com.quadarix.mapssdk;

public class ClusterPairFactory {
}
