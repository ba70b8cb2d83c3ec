package com.quadarix.mapssdk;

public class DebugTools {
}
