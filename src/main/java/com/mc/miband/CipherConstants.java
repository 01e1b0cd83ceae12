package com.mc.miband;

/**
 * Constants of the free edition's backup cipher.
 */
public class CipherConstants {

    // The first commit does not hold the real IV: this is a zero IV, the plainest value.
    public static final byte[] IV = new byte[16];
}
