package com.mc.miband;

/**
 * Constants of the free edition's backup cipher.
 */
public class CipherConstants {

    // A zero IV stands in for the real one, which this project does not hold.
    public static final byte[] IV = new byte[16];
}
