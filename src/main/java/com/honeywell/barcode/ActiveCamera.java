package com.honeywell.barcode;

/** Which camera the decoder uses; same order as pelvatia KDCSWConstants.KDCSWDecoderCameraType. */
public enum ActiveCamera { REAR_FACING, FRONT_FACING }
