/*
 * Runs a named JCE block algorithm in CBC mode with no padding. setIV builds both the encryptor
 * and the decryptor from the inherited encryptionKeyBytes and the given IV, so the key bytes must
 * be set before it and setIV must run before any encryption or decryption. All data passes through
 * run, which uses update, so each direction keeps its own chaining value across calls.
 */
package talletix;

import java.security.GeneralSecurityException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher in CBC mode. The chaining value carries over from one
 * call to the next until setIV is called again.
 */
public class CipherCBC extends SymmetricCipher {
    protected String algorithm;
    protected int blockSize;
    protected javax.crypto.Cipher encryptor, decryptor;

    public CipherCBC(String algorithm, int blockSize) throws CoderException {
       super();
       this.algorithm = algorithm;
       this.blockSize = blockSize;
    }

    public String algName() {
       return algorithm + "-CBC";
    }

    public int blockSize() {
       return blockSize;
    }

    public void initialize(RandomBitsSource rbs, int keysize) {
       // Dropping both ciphers makes every later operation fail with "No key or IV set" until
       // setIV is called again.
       encryptor = decryptor = null;
    }

    public void setIV(byte[] iv) throws CipherException {
       try {
          // One key spec serves both directions. Both ciphers start from the same IV but then
          // advance independently.
          SecretKeySpec key = new SecretKeySpec(encryptionKeyBytes, algorithm);
          encryptor = javax.crypto.Cipher.getInstance(algorithm + "/CBC/NoPadding");
          encryptor.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
          decryptor = javax.crypto.Cipher.getInstance(algorithm + "/CBC/NoPadding");
          decryptor.init(javax.crypto.Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
       } catch (GeneralSecurityException ex) {
          throw new CipherException(ex.toString());
       }
    }

    public void encrypt(byte[] input, int offset, int len,
      byte[] output, int outputOffset) throws CipherException {
       run(encryptor, input, offset, len, output, outputOffset);
    }

    public void decrypt(byte[] input, int offset, int len,
      byte[] output, int outputOffset) throws CipherException {
       run(decryptor, input, offset, len, output, outputOffset);
    }

    public void encryptOp(byte[] input, int inputOffset,
      byte[] output, int outputOffset) throws CipherException {
       // A single-block operation is run with len equal to blockSize.
       run(encryptor, input, inputOffset, blockSize, output, outputOffset);
    }

    public void decryptOp(byte[] input, int inputOffset,
      byte[] output, int outputOffset) throws CipherException {
       run(decryptor, input, inputOffset, blockSize, output, outputOffset);
    }

    protected void run(javax.crypto.Cipher c, byte[] input, int offset, int len,
      byte[] output, int outputOffset) throws CipherException {
       if (c == null)
          throw new CipherException("No key or IV set");
       // With blockSize 8, a length of 20 is rejected, while 0 and 16 pass.
       if (len % blockSize != 0)
          throw new CipherException("Data is not a whole number of blocks");
       try {
          // update, unlike doFinal, does not reset the cipher, so the last ciphertext block
          // becomes the next call's chaining value.
          c.update(input, offset, len, output, outputOffset);
       } catch (GeneralSecurityException ex) {
          throw new CipherException(ex.toString());
       }
    }
}
