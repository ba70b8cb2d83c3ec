package com.quadarix.mapssdk;

public @interface MPAnnotations {
}
