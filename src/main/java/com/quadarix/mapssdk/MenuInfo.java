package com.quadarix.mapssdk;

public class MenuInfo {
}
