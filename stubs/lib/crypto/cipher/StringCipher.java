/*
 * Replacement for the backup cipher library that no registry serves: only the members this app
 * calls, written from its callers. It decrypts with javax.crypto.
 */
package lib.crypto.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {

    private final CipherConfigBuilder config;

    StringCipher(CipherConfigBuilder config) {
        this.config = config;
    }

    /**
     * Base64-decodes the text in the configured mode and decrypts it with the configured
     * algorithm and IV, under a key derived from the key and secret over the iteration count.
     */
    public String decrypt(String text) throws GeneralSecurityException {
        Charset charset = Charset.forName(config.charsetName);
        PBEKeySpec spec = new PBEKeySpec(config.key.toCharArray(), config.secret.getBytes(charset),
                config.iterationCount, config.keyLength);
        byte[] derived = SecretKeyFactory.getInstance(config.secretKeyType).generateSecret(spec).getEncoded();
        String keyAlgorithm = config.algorithm.split("/")[0];

        Cipher cipher = Cipher.getInstance(config.algorithm);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, keyAlgorithm), new IvParameterSpec(config.iv));
        return new String(cipher.doFinal(Base64.decode(text, config.base64Mode)), charset);
    }
}
