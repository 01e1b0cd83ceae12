/*
 * Chooses which direction ProBackupCipher.crypt runs: encryption or decryption.
 */
package com.mc.miband;

enum CipherMode {
    ENCRYPT,
    DECRYPT
}
