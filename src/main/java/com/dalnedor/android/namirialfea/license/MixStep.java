/*
 * Updates slot (i+3)%4 of both state and rotor from state[i%4] and rotor[(i+2)%4].
 */
package com.dalnedor.android.namirialfea.license;

public final class MixStep {

    public static void mixState(char[] state, char[] rotor, int i) {
        char state_i = state[i % 4];
        char next3 = rotor[(i + 2) % 4];

        int tmp = state_i * 32718 + next3;
        int idx = (i + 3) % 4;
        // The old state[idx] is read here, before the next line overwrites it.
        rotor[idx] = (char) ((((long) state[idx]) * 0x7FCE + next3) / 0xFFFF);
        state[idx] = (char) (tmp % 0xFFFF);
    }

}
