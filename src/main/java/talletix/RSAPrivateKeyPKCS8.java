/*
 * Wraps an RSA private key in a password-encrypted envelope: SEQUENCE { SEQUENCE { PBE mode OID,
 * PKCS5 parameters }, OCTET STRING ciphertext }. The plaintext inside is SEQUENCE { INTEGER 0,
 * SEQUENCE { RSA OID, NULL }, the RSAPrivateKey structure }. input decrypts with the shared pkcs5
 * object and then hands the RSA part to RSAPrivateKey.input. output builds the plaintext, encrypts
 * it and writes the envelope. The password must be set on pkcs5 before either call.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RSAPrivateKeyPKCS8 extends RSAPrivateKey implements Streamable {
    protected PKCS5 pkcs5;

    public RSAPrivateKeyPKCS8() {
       this((RandomBitsSource) null);
    }

    /**
     * Passes no random source, so no count or salt is set here.
     */
    public RSAPrivateKeyPKCS8(RSAPrivateKey rsakey) {
       this(rsakey, null);
    }

    /**
     * Copies each field reference from rsakey; the pkcs5 settings come from rbs.
     */
    public RSAPrivateKeyPKCS8(
      RSAPrivateKey rsakey, RandomBitsSource rbs) {
       this(rbs);
       this.modulus = rsakey.modulus;
       this.exponent = rsakey.exponent;
       this.publicExponent = rsakey.publicExponent;
       this.prime1 = rsakey.prime1;
       this.prime2 = rsakey.prime2;
       this.exponent1 = rsakey.exponent1;
       this.exponent2 = rsakey.exponent2;
       this.coefficient = rsakey.coefficient;
    }

    /**
     * A non-null source sets an iteration count of 100 and an 8-byte random salt for writing. With
     * null, nothing is set, and input later calls pkcs5.input on the stream.
     */
    public RSAPrivateKeyPKCS8(RandomBitsSource rbs) {
       super();
       pkcs5 = new PKCS5();
       if (rbs != null) {
          pkcs5.setCount(100);
          byte[] salt = new byte[8];
          rbs.randomBytes(salt);
          pkcs5.setSalt(salt);
       }
    }

    public RSAPrivateKeyPKCS8(
      String password, File encodedkeyfile)
       throws FileNotFoundException, IOException {
       // The password is set before input because input decrypts while it parses.
       this();
       pkcs5.setPassword(password);
       input(new FileInputStream(encodedkeyfile));
    }

    public RSAPrivateKeyPKCS8(
      byte[] password, File encodedkeyfile)
       throws FileNotFoundException, IOException {
       this();
       pkcs5.setPassword(password);
       input(new FileInputStream(encodedkeyfile));
    }

    /**
     * Returns a plain RSAPrivateKey with the same fields, whose output writes the unencrypted
     * nine-integer form.
     */
    public RSAPrivateKey getKey() {
       RSAPrivateKey rsakey = new RSAPrivateKey();
       rsakey.modulus = modulus;
       rsakey.exponent = exponent;
       rsakey.publicExponent = publicExponent;
       rsakey.prime1 = prime1;
       rsakey.prime2 = prime2;
       rsakey.exponent1 = exponent1;
       rsakey.exponent2 = exponent2;
       rsakey.coefficient = coefficient;
       return rsakey;
    }

    public void input(InputStream s) throws IOException {
       ASN1Header h = new ASN1Header();
       h.input(s);
       h.input(s);
       // overall signature and algorithm identifier
       h.input(s);
       try {
          // The mode OID read here selects how pkcs5 decrypts; a CipherException is rethrown as
          // IOException so callers see one exception type.
          pkcs5.setMode(ASN1Utils.inputASN1ObjectID(h,s));
       } catch (CipherException ex) {
          throw new IOException(ex.toString());
       }
       pkcs5.input(s);
       h.input(s);
       byte[] keyData = ASN1Utils.inputASN1OctetString(h,s);
       try {
          keyData = pkcs5.decrypt(keyData);
       } catch (CipherException ex) {
          throw new IOException(ex.toString());
       }
       // Parsing switches to the decrypted bytes. The next reads take the PrivateKeyInfo SEQUENCE
       // and the version header, skip the version, and take the algorithm SEQUENCE header.
       s = new ByteArrayInputStream(keyData);
       h.input(s);
       h.input(s);
       h.skipBody(s);
       h.input(s);
       // key info
       h.input(s);
       int[] algID = ASN1Utils.inputASN1ObjectID(h,s);
       // The OID must start with ASN1Utils.pkcsID, followed by components 1 and 1.
       if (!ASN1Utils.isPrefix(ASN1Utils.pkcsID,algID)
           || algID[ASN1Utils.pkcsID.length    ] != 1
           || algID[ASN1Utils.pkcsID.length + 1] != 1  ) {
          throw new IOException("Unknown private key algorithm");
       }
       h.input(s);
       h.skipBody(s); // actually an ASN1_NULL

       // now get the private key data.
       super.input(s);
    }

    /**
     * Predicts the encoded size without encrypting: pkcs5.encryptedLength converts the plaintext
     * length, and the OCTET STRING header is built straight from that number because no ciphertext
     * exists yet.
     */
    public int length() {
       ASN1Header bigintheader =
          ASN1Utils.integerHeader(0);
       int rsaID[] = { 1, 2, 840, 113549, 1, 1, 1 };
       ASN1Header oidh = ASN1Utils.objectIDHeader(rsaID);
       ASN1Header nullh = ASN1Utils.nullHeader();
       ASN1Header algIDh =
          ASN1Utils.structHeader(
             oidh.totalLength()  +
             nullh.totalLength()       );
       ASN1Header seqh =
         ASN1Utils.structHeader(
             bigintheader.totalLength() +
             algIDh.totalLength()       +
             super.length()                                );
       int piddlen = seqh.totalLength();
       // now pkcs5 encrypt.  sigh.
       piddlen = pkcs5.encryptedLength(piddlen);
       ASN1Header pidseqh =
         ASN1Utils.structHeader(
            ASN1Utils.objectIDHeader(pkcs5.getModeID()).totalLength()  +
            pkcs5.length()
              );
       ASN1Header piddh = new ASN1Header(4, 0, 0, piddlen);
       seqh = ASN1Utils.structHeader(
                            pidseqh.totalLength()+piddh.totalLength());
       return seqh.totalLength();
    }

    /**
     * The plaintext is assembled in keyout first, because only after encryption is the OCTET
     * STRING length known.
     */
    public void output(OutputStream s) throws IOException {
       ASN1Header bigintheader =
          ASN1Utils.integerHeader(0);
       int rsaID[] = { 1, 2, 840, 113549, 1, 1, 1 };
       ASN1Header oidh = ASN1Utils.objectIDHeader(rsaID);
       ASN1Header nullh = ASN1Utils.nullHeader();
       ASN1Header algIDh =
          ASN1Utils.structHeader(
             oidh.totalLength()  +
             nullh.totalLength()       );
       ByteArrayOutputStream keyout = new ByteArrayOutputStream();
       ASN1Header seqh =
         ASN1Utils.structHeader(
             bigintheader.totalLength() +
             algIDh.totalLength()       +
             super.length()                                );
       seqh.output(keyout);
       bigintheader.output(keyout);
       ASN1Utils.outputASN1Integer(0, keyout);
       algIDh.output(keyout);
       oidh.output(keyout);
       ASN1Utils.outputASN1ObjectID(rsaID, keyout);
       nullh.output(keyout);
       super.output(keyout);
       // now pkcs5 encrypt.  sigh.
       byte[] piddata = keyout.toByteArray();
       piddata = pkcs5.encrypt(piddata);
       ASN1Header pidseqh =
         ASN1Utils.structHeader(
            ASN1Utils.objectIDHeader(pkcs5.getModeID()).totalLength()  +
            pkcs5.length()
              );
       ASN1Header piddh = ASN1Utils.octetStringHeader(piddata);
       seqh = ASN1Utils.structHeader(
             pidseqh.totalLength() +
             piddh.totalLength()                       );
       seqh.output(s);
       pidseqh.output(s);
       // oidh is rebuilt for the mode OID, since the earlier value described the RSA OID inside
       // the plaintext.
       oidh = ASN1Utils.objectIDHeader(pkcs5.getModeID());
       oidh.output(s);
       ASN1Utils.outputASN1ObjectID(pkcs5.getModeID(), s);
       pkcs5.output(s);
       piddh.output(s);
       s.write(piddata);
    }

    public void setPassword(String password) {
       pkcs5.setPassword(password);
    }

    public void setPassword(byte[] password) {
       pkcs5.setPassword(password);
    }
}
