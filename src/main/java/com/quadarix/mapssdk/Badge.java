package com.quadarix.mapssdk;

public class Badge {
}
