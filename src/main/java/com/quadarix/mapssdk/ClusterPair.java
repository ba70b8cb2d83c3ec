package com.quadarix.mapssdk;

public class ClusterPair {
}
