/*
 * Holds one key for both directions and offers whole-array encrypt and decrypt on top of the
 * offset-based methods, each returning output as long as the input. setKey() stores the key's
 * encoded bytes and calls initialize() with their length. eraseKeys() zeroes those bytes, which
 * are a copy when the key is a SymmetricKey, and drops both key references.
 */
package talletix;

import java.security.Key;

/**
 * A cipher that uses one key both ways.
 */
public abstract class SymmetricCipher extends Cipher {
    protected byte[] encryptionKeyBytes;

    public SymmetricCipher() throws CoderException {
       super();
    }

    public void setKey(Key k) {
       encryptionKey = decryptionKey = k;
       encryptionKeyBytes = k.getEncoded();
       initialize(null, encryptionKeyBytes.length);
    }

    public abstract void encrypt(byte[] input, int offset, int len,
      byte[] output, int outputOffset) throws CipherException;

    public abstract void decrypt(byte[] input, int offset, int len,
      byte[] output, int outputOffset) throws CipherException;

    public byte[] encrypt(byte[] plaintext) throws CipherException {
       byte[] out = new byte[plaintext.length];
       encrypt(plaintext, 0, plaintext.length, out, 0);
       return out;
    }

    public byte[] decrypt(byte[] ciphertext) throws CipherException {
       byte[] out = new byte[ciphertext.length];
       decrypt(ciphertext, 0, ciphertext.length, out, 0);
       return out;
    }

    public void eraseKeys() {
       Utils.setArray(encryptionKeyBytes, (byte)0);
       encryptionKey = decryptionKey = null;
    }
}
