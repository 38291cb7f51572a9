/*
 * Derives a DES key and IV from a password, a salt and an iteration count by repeated MD5, then
 * encrypts or decrypts whole buffers with DES-CBC and PKCS #5 padding. input, output and length
 * handle the DER SEQUENCE of an OCTET STRING salt and an INTEGER count, and header() sizes it from
 * the current field values. Only the one mode identifier is accepted.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS #5 v1.5 password-based encryption, pbeWithMD5AndDES-CBC. Its
 * stream form is the {salt, iteration count} parameter sequence.
 */
public class PKCS5 implements Streamable {
    public static final int pbeWithMD5AndDES_CBC[] =
       { 1, 2, 840, 113549, 1, 5, 3 };

    /**
     * These defaults stay in use until a setter or input replaces them.
     */
    protected byte[] password = new byte[0];
    protected byte[] salt = new byte[8];
    protected int count = 1;
    protected int[] mode = pbeWithMD5AndDES_CBC;

    public void setPassword(String password) {
       setPassword(password.getBytes());
    }

    public void setPassword(byte[] password) {
       // Arrays are cloned, so later changes to the caller's array have no effect.
       this.password = password.clone();
    }

    public void setSalt(byte[] salt) {
       this.salt = salt.clone();
    }

    public void setCount(int count) {
       this.count = count;
    }

    public void setMode(int[] oid) throws CipherException {
       // Arrays.equals compares contents, so any array with the same arcs passes. The caller's
       // array itself is stored.
       if (!Arrays.equals(oid, pbeWithMD5AndDES_CBC))
          throw new CipherException("Unsupported PKCS #5 mode");
       mode = oid;
    }

    public int[] getModeID() {
       return mode;
    }

    public void input(InputStream s) throws IOException {
       ASN1Header h = new ASN1Header();
       // The SEQUENCE header is read and its length ignored. The same header object is then reused
       // for the salt and the count, and the tags are not checked.
       h.input(s);
       h.input(s);
       salt = ASN1Utils.inputASN1OctetString(h, s);
       h.input(s);
       // Counts too large for an int are cut to their low 32 bits by intValue.
       count = ASN1Utils.inputASN1Integer(h, s).intValue();
    }

    public int length() {
       return header().totalLength();
    }

    public void output(OutputStream s) throws IOException {
       // Writes the fields in the order that input reads them and with the sizes that header()
       // counts.
       header().output(s);
       ASN1Utils.octetStringHeader(salt).output(s);
       s.write(salt);
       ASN1Utils.integerHeader(count).output(s);
       ASN1Utils.outputASN1Integer(count, s);
    }

    public byte[] encrypt(byte[] data) {
       try {
          return run(javax.crypto.Cipher.ENCRYPT_MODE, data);
       } catch (CipherException ex) {
          // DES-CBC with padding takes any input
          throw new IllegalStateException(ex.toString());
       }
    }

    public byte[] decrypt(byte[] data) throws CipherException {
       return run(javax.crypto.Cipher.DECRYPT_MODE, data);
    }

    public int encryptedLength(int n) {
       // PKCS #5 padding always adds 1 to 8 bytes, so 13 gives 16 and 16 gives 24.
       return (n / 8 + 1) * 8;
    }

    protected ASN1Header header() {
       return ASN1Utils.structHeader(
          ASN1Utils.octetStringHeader(salt).totalLength() +
          ASN1Utils.integerHeader(count).totalLength());
    }

    protected byte[] run(int direction, byte[] data) throws CipherException {
       MD5 md5 = new MD5();
       md5.update(password);
       md5.update(salt);
       md5.computeCurrent();
       byte[] t = md5.digestBits;
       // The first digest is MD5(password ‖ salt), and each further round hashes the previous 16
       // bytes. A count of 0 or less acts like 1.
       for (int i = 1; i < count; i++) {
          md5 = new MD5();
          md5.update(t);
          md5.computeCurrent();
          t = md5.digestBits;
       }
       try {
          javax.crypto.Cipher des =
             javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
          // The first 8 bytes of the final digest form the key and the last 8 the IV.
          des.init(direction, new SecretKeySpec(t, 0, 8, "DES"),
             new IvParameterSpec(t, 8, 8));
          // When decrypting, bad padding raises a GeneralSecurityException and becomes a
          // CipherException.
          return des.doFinal(data);
       } catch (GeneralSecurityException ex) {
          throw new CipherException(ex.toString());
       }
    }
}
