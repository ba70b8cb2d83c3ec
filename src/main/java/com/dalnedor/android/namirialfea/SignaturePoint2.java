/*
 * One sampled point: x and y position, pressure and a timestamp, held in public mutable fields.
 */
package com.dalnedor.android.namirialfea;

/**
 * Signature point class
 */
@SuppressWarnings("unused")
final class SignaturePoint2
{
    // Public Variables
    public float x;
    public float y;
    public float pressure;
    public long timestamp;

    public SignaturePoint2(float x, float y, float pressure, long timestamp)
    {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.timestamp = timestamp;
    }
}
