package com.quadarix.mapssdk;

public class BadgeStyle {
}
