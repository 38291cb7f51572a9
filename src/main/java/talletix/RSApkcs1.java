/*
 * Adds PKCS#1 block padding to raw RSA and works only on whole messages; the per-byte operations
 * throw. encrypt builds 00, block type, padding, 00, data, then applies RSA. decrypt applies RSA,
 * checks that the block type matches the key kind and strips the padding. Encrypting with a public
 * key draws random bytes from rbs, so initialize must run first.
 */
package talletix;

import java.math.BigInteger;

public class RSApkcs1 extends Cipher {
    protected RandomBitsSource rbs;

    public RSApkcs1() throws CoderException {
       super();
    }
    public String algName() { return "RSA PKCS1"; }

    public int blockSize() {
       return 0;
    }

    /**
     * The ciphertext must be exactly the modulus length in bytes and, read as an unsigned number,
     * less than the modulus.
     */
    public byte[] decrypt(byte[] ciphertext) throws CipherException {
       RSAKey k = (RSAKey) decryptionKey;
       int modulusLength = Utils.length(k.modulus);
       if (ciphertext.length != modulusLength) {
          throw new CipherException("Incorrect block length "+
             ciphertext.length+" (modulus length "+
               modulusLength+")");
       }
       BigInteger input = new BigInteger(1, ciphertext);
       if (input.compareTo(k.modulus) >= 0)
          throw new CipherException(
             "Encrypted data is greater than the modulus");
       RSA rsa = new RSA(k);
       input = rsa.performOp(input);
       // The result is right-aligned into modulusLength bytes with leading zeros, so the block
       // type always sits at index 1.
       byte[] temp = Utils.toByteArray(input);
       ciphertext = new byte[modulusLength];
       for (int i=0; i<(modulusLength-temp.length); i++) ciphertext[i] = 0;
       System.arraycopy(temp,0,ciphertext,modulusLength-temp.length,
                        temp.length);

       if (ciphertext[0] != 0)
          throw new CipherException("Incorrect encrypted block");
       int i = 2;
       switch (ciphertext[1]) {
          case 2:
             // private key
             if (k.isPublic())
                throw new CipherException("Incorrect encrypted block");
             // i runs past the padding to the zero separator. i < 10 rejects fewer than 8 padding
             // bytes, which fill indices 2 through 9.
             for ( ; i < modulusLength && ciphertext[i]!=0; i++) ;
             if (i < 10 || i >= modulusLength || ciphertext[i] != 0)
                throw new CipherException("Incorrect encrypted block");
             i++;
             break;
          case 1:
             // public key
             if (!k.isPublic())
                throw new CipherException("Incorrect encrypted block");
             for ( ; i < modulusLength && (ciphertext[i]&0xFF)==255; i++) ;
             if (i < 10 || i >= modulusLength || ciphertext[i] != 0)
                throw new CipherException("Incorrect encrypted block");
             i++;
             break;
          default:
             throw new CipherException("Incorrect encrypted block");
       }
       // After the separator the rest is data. With a 128-byte modulus and the separator at index
       // 20, i becomes 21 and 107 bytes are returned.
       temp = new byte[modulusLength-i];
       System.arraycopy(ciphertext,i,temp,0,temp.length);
       return temp;
    }

    public void decryptOp(byte[] input, int inoffset,
        byte[] output, int outoffset)
       throws CipherException {
       throw new CipherException(
          "decryptOp illegally used with RSApkcs1");
    }

    public byte[] encrypt(byte[] plaintext) throws CipherException {
       RSAKey k = (RSAKey) encryptionKey;
       int modulusLength = Utils.length(k.modulus);

       // verify message length
       if (plaintext.length > modulusLength - 11)
          throw new CipherException("Data too long");

       byte[] pkcs1block = new byte[modulusLength];
       pkcs1block[0] = 0;
       // Block type 2 for a public key, 1 for a private key; decrypt checks this pairing.
       pkcs1block[1] = k.isPublic() ? (byte)2 : (byte)1;

       // generate padding
       byte b;
       // Padding fills from index 2 up to the separator: nonzero random bytes for type 2, so no
       // padding byte can be taken for the separator, and 255 for type 1.
       for (int i=2; i < modulusLength-1-plaintext.length; i++) {
          if (pkcs1block[1] != 1)
             do b = rbs.randomByte(); while (b == 0);
          else b = (byte)255;
          pkcs1block[i] = b;
       }
       pkcs1block[modulusLength-1-plaintext.length] = 0;

       // copy data
       System.arraycopy(plaintext,0,pkcs1block,
         modulusLength-plaintext.length, plaintext.length);

       BigInteger j = BigInteger.valueOf(0);
       // The sign argument 1 makes the block an unsigned number; the zero first byte keeps it
       // below the modulus.
       try { j = new BigInteger(1, pkcs1block); }
       catch (java.lang.NumberFormatException ex) {}
       RSA rsa = new RSA(k);
       plaintext = Utils.toByteArray(rsa.performOp(j));

       // RSA output can be shorter than the modulus, so it is left-padded with zeros to a fixed
       // block length.
       byte[] temp = new byte[modulusLength];
       for (int i=0; i<(modulusLength-plaintext.length); i++) temp[i] = 0;
       System.arraycopy(plaintext,0,temp,modulusLength-plaintext.length,
                        plaintext.length);

       return temp;
    }

    public void encryptOp(byte[] input, int inoffset,
        byte[] output, int outoffset)
        throws CipherException {
       throw new CipherException(
          "encryptOp illegally used with RSApkcs1");
    }

    public void generateKeys(RandomBitsSource rbs, int keysize) { }

    /**
     * Only the random source is kept; keysize is ignored.
     */
    public void initialize(RandomBitsSource rbs, int keysize) {
       this.rbs = rbs;
    }
}
