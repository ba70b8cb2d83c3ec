package com.quadarix.mapssdk;

/** Marker of the SDK's data models. */
public interface MPModelBase {
}
