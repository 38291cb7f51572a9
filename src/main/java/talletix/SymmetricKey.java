/*
 * Wraps key bytes with an algorithm name, "RAW" unless one is given. Both the constructor and
 * getEncoded() copy the array, so neither the caller nor a cipher that zeroes its copy changes the
 * stored key.
 */
package talletix;

import java.security.Key;

/**
 * Raw key bytes for a symmetric cipher.
 */
public class SymmetricKey implements Key {
    protected byte[] keyBytes;
    protected String algorithm;

    public SymmetricKey(byte[] keyBytes) {
       this(keyBytes, "RAW");
    }

    public SymmetricKey(byte[] keyBytes, String algorithm) {
       this.keyBytes = keyBytes.clone();
       this.algorithm = algorithm;
    }

    public String getAlgorithm() {
       return algorithm;
    }

    public byte[] getEncoded() {
       return keyBytes.clone();
    }

    public String getFormat() {
       return "RAW";
    }
}
