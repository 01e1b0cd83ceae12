/*
 * Replacement for the backup cipher library that no registry serves: only the members this app
 * calls, written from its callers. It decrypts with javax.crypto.
 */
package lib.crypto.cipher;

public class CipherConfigBuilder {

    int keyLength;
    String secret;
    String key;
    byte[] iv;
    String charsetName;
    int iterationCount;
    String digestAlgorithm;
    int base64Mode;
    String algorithm;
    String secureRandomAlgorithm;
    String secretKeyType;

    public CipherConfigBuilder setKeyLength(int keyLength) {
        this.keyLength = keyLength;
        return this;
    }

    public CipherConfigBuilder setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public CipherConfigBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public CipherConfigBuilder setIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public CipherConfigBuilder setCharsetName(String charsetName) {
        this.charsetName = charsetName;
        return this;
    }

    public CipherConfigBuilder setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
        return this;
    }

    public CipherConfigBuilder setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
        return this;
    }

    public CipherConfigBuilder setBase64Mode(int base64Mode) {
        this.base64Mode = base64Mode;
        return this;
    }

    public CipherConfigBuilder setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public CipherConfigBuilder setSecureRandomAlgorithm(String secureRandomAlgorithm) {
        this.secureRandomAlgorithm = secureRandomAlgorithm;
        return this;
    }

    public CipherConfigBuilder setSecretKeyType(String secretKeyType) {
        this.secretKeyType = secretKeyType;
        return this;
    }

    public StringCipher build() {
        return new StringCipher(this);
    }
}
