package com.dalnedor.android.namirialfea.license;

/**
 * Key schedule (round keys and substitution tables) of the block cipher that hides the licence
 * data. The tables are not part of this build: the schedule holds none, so nothing is decoded and
 * any use of it fails, as an unavailable licence does.
 */
public final class CipherKeySchedule {

    public static final CipherKeySchedule DEFAULT = new CipherKeySchedule(new int[0], 0, false);

    public final int[] keySchedule;
    public final int[][] tables;

    /**
     * The arguments are ignored. Every instance, DEFAULT included, holds an empty schedule and no
     * tables.
     */
    public CipherKeySchedule(int[] key, int rounds, boolean decrypt) {
        this.keySchedule = new int[0];
        this.tables = new int[0][];
    }
}
