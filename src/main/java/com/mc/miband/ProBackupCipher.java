/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. encrypt and decrypt both pass crypt the same fixed key and IV, so text encrypted
 * by one instance decrypts with any other. One Cipher and the key and IV buffers belong to each
 * instance and are reused by every call, so calls on one instance must not overlap.
 */
package com.mc.miband;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProBackupCipher {
    private final String text = "";
    Cipher cipher;

    byte[] keyBytes;
    byte[] ivBytes ;


    public ProBackupCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A 32-byte key selects AES-256, and the 16-byte IV matches the AES block size.
        keyBytes = new byte[32];
        ivBytes = new byte[16];
    }

    private String crypt(String text, String key, CipherMode cipherMode, String initVector)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException
    {
        int keyLen  		= key.getBytes("UTF-8").length;
        int keyLenMax		= key.getBytes("UTF-8").length > keyBytes.length ? keyBytes.length : keyLen;

        int ivLen  			= initVector.getBytes("UTF-8").length;
        int ivLenMax		= initVector.getBytes("UTF-8").length > ivBytes.length ? ivBytes.length : ivLen;

        // Key and IV bytes beyond the buffer sizes are dropped. Shorter inputs leave the rest of
        // each buffer as it was: zero after construction, or bytes left from an earlier longer
        // input.
        System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, keyLenMax);
        System.arraycopy(initVector.getBytes("UTF-8"), 0, ivBytes, 0, ivLenMax);

        SecretKeySpec keySpec 				= new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivParameterSpec 	= new IvParameterSpec(ivBytes);

        String result = "";
        if(cipherMode.equals(CipherMode.ENCRYPT)) {
            this.cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            // Base64.DEFAULT wraps lines and ends with a newline, and decrypt accepts that form.
            result = Base64.encodeToString(this.cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
        }

        if(cipherMode.equals(CipherMode.DECRYPT))
        {
            this.cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = this.cipher.doFinal(decodedValue);
            // Decrypted bytes are decoded with the platform default charset, which is UTF-8 on
            // Android and so matches the encoding step.
            result = new String(decryptedVal);
        }

        return result;
    }

    public String encrypt(String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String key = "";
        String initVector = "";

        return crypt(s, key, CipherMode.ENCRYPT, initVector);
    }

    public String decrypt(String s) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String key = "";
        String initVector = "";
        return crypt(s, key, CipherMode.DECRYPT, initVector);
    }
}
