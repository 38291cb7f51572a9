/*
 * Runs the RC4 stream cipher. The permutation in state and the indices x and y persist between
 * calls, so encrypt and encryptOp continue one keystream. initialize must reset state before
 * setKey mixes a key into it. Decryption is the same XOR, so the receiving object must be keyed
 * alike and fed bytes in the same order.
 */
package talletix;

import java.security.Key;

public class RC4 extends StreamCipher {
    /**
     * A permutation of 0..255: initialize starts it as the identity, setKey shuffles it, and every
     * keystream byte swaps two entries.
     */
    protected int[] state;
    protected int x, y;

    public RC4() throws CoderException {
       super();
    }

    public String algName() {
       return "RC4";
    }

    public void decrypt(byte input[], int offset, int len,
      byte output[], int outputOffset) {
       encrypt(input, offset, len, output, outputOffset);
    }

    public void decryptOp(byte input[], int inputOffset,
      byte output[], int outputOffset) {
       encryptOp(input, inputOffset, output, outputOffset);
    }

    /**
     * plaintextOffset+plaintextLen is the end index, not a length. Each byte advances x and y,
     * swaps state[x] and state[y], and XORs with state[(a+b)&0xFF]. Trace on an unkeyed identity
     * table: x=1, a=1, y=1, b=1, t=2, so the first byte is XORed with 2.
     */
    public void encrypt(byte plaintext[], int plaintextOffset,
      int plaintextLen, byte ciphertext[], int ciphertextOffset) {
       int ciphertextLen = plaintextOffset + plaintextLen;
       int i = plaintextOffset;
       int k = ciphertextOffset;

       int t;
       int a;
       int b;
       while (i < ciphertextLen) {
          x = (x + 1) & 0xFF;
          a = state[x];
          y = (y+a) & 0xFF;
          b = state[y];
          state[x] = b;
          state[y] = a;
          t = (a+b) & 0xFF;

          ciphertext[k] =
            (byte)(plaintext[i] ^ (state[t]));
          i++;
          k++;
       }
    }

    public void encryptOp(byte input[], int inputOffset,
      byte output[], int outputOffset) {
       int t, a, b;

       x = (x+1) & 0xFF;
       a = state[x];
       y = (y+a) & 0xFF;
       b = state[y];
       state[x] = b;
       state[y] = a;
       t = (a+b) & 0xFF;

       output[outputOffset] =
         (byte)(input[inputOffset] ^ (state[t]));
    }

    /**
     * keysize counts bytes. setKey permutes state, so initialize must run first.
     */
    public void generateKey(RandomBitsSource rbs, int keysize) {
       byte[] keybytes = new byte[keysize];
       rbs.randomBytes(keybytes);
       this.setKey(new SymmetricKey(keybytes,"RC4"));
    }

    public void initialize() {
       state = new int[256];
       x = y = 0;
       for (int i=0; i<256; i++) state[i] = i;
    }

    public void initialize(RandomBitsSource rbs, int keysize) {
       initialize();
    }

    /**
     * Needs a prior initialize, since it permutes the existing state. ki cycles through the key
     * bytes. With a fresh table and first key byte 5, j=5 and entries 0 and 5 swap. An empty key
     * fails at its first index.
     */
    public void setKey(Key k) {
       super.setKey(k);
       int t, i, j, ki;
       byte[] encryptionKeyBytes = this.encryptionKeyBytes;
       ki = j = 0;
       for (i=0; i<256; i++) {
          j = (j + (encryptionKeyBytes[ki]&0xFF) + state[i]) & 0xFF;
          t = state[i];
          state[i] = state[j];
          state[j] = t;
          ki++;
          ki %= encryptionKeyBytes.length;
       }
    }
}
