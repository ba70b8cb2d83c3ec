package com.quadarix.mapssdk;

public class PoiHighlight {
}
