/*
 * Abstract cipher with separate public encryption and decryption keys. Subclasses supply the name,
 * the block size, whole-buffer encrypt and decrypt, one-block operations at given offsets, and
 * setup from a RandomBitsSource and a key size.
 */
package talletix;

import java.security.Key;

/**
 * A cipher with separate encryption and decryption keys.
 */
public abstract class Cipher {
    public Key encryptionKey;
    public Key decryptionKey;

    public Cipher() throws CoderException {
       super();
    }

    public void setEncryptionKey(Key k) {
       encryptionKey = k;
    }

    public void setDecryptionKey(Key k) {
       decryptionKey = k;
    }

    public abstract String algName();

    public abstract int blockSize();

    public abstract byte[] encrypt(byte[] plaintext) throws CipherException;

    public abstract byte[] decrypt(byte[] ciphertext) throws CipherException;

    public abstract void encryptOp(byte[] input, int inputOffset,
      byte[] output, int outputOffset) throws CipherException;

    public abstract void decryptOp(byte[] input, int inputOffset,
      byte[] output, int outputOffset) throws CipherException;

    public abstract void initialize(RandomBitsSource rbs, int keysize);
}
