package com.quadarix.mapssdk;

public class OnlineRoutingProvider {
}
