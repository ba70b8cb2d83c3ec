package com.quadarix.mapssdk;

public class ClusterSettings {
}
