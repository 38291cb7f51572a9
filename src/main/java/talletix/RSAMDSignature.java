/*
 * Signs and checks documents: the document's digest is wrapped in a DER DigestInfo and passed
 * through RSApkcs1. sign hashes with MD5 and encrypts with the private key. verify decrypts with
 * the public key, requires the block to equal a fresh encoding of its parsed parts, picks MD2 or
 * MD5 from the digest OID, then rehashes the document and compares. document, signatureBytes,
 * signer and cipher are inherited state filled in by the constructors.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class RSAMDSignature extends Signature {
    protected RSAPublicKey publicKey;
    protected RSAPrivateKey privateKey;


    public RSAMDSignature() {
       super();
    }

    /**
     * Sets only the decryption key, so an object built this way can verify but has no key for
     * sign.
     */
    public RSAMDSignature(RSAPublicKey pk) {
       this();
       publicKey = pk;
       try { cipher = new RSApkcs1(); }
       catch (CoderException ex) {};
       cipher.setDecryptionKey(publicKey);
    }

    public RSAMDSignature(RSAPublicKey pk, RSAPrivateKey sk) {
       this();
       publicKey = pk;
       privateKey = sk;
       try { cipher = new RSApkcs1(); }
       catch (CoderException ex) {};
       cipher.setEncryptionKey(privateKey);
       cipher.setDecryptionKey(publicKey);
    }

    public RSAMDSignature(RSAPublicKey pk, RSAPrivateKey sk, byte[] document)
       throws CipherException {
       this(pk, sk);
       this.document = document;
       sign();
    }

    /**
     * cert.key must be an RSAPublicKey, or the cast throws ClassCastException.
     */
    public RSAMDSignature(X509 cert, byte[] signature, byte[] document) {
       this((RSAPublicKey) cert.key);
       this.signer = cert.holder;
       this.signatureBytes = signature;
       this.document = document;
    }


    public String algName() { return "RSA_with_MD"; }


    public byte[] sign() throws CipherException {
       try {
          int md5ID[] = { 1, 2, 840, 113549, 2, 5 };
          MD5 md = new MD5();
          md.update(document);
          md.computeCurrent();
          // With the private key RSApkcs1 pads with block type 1.
          signatureBytes = cipher.encrypt(encodeDigestInfo(md5ID, md.digestBits));
          return signatureBytes;
       } catch (IOException ex) { throw new CipherException(ex.toString()); }
    }

    public boolean verify()
        throws AuthenticationException, CipherException {
       try {

          byte[] block = cipher.decrypt(signatureBytes);
          ByteArrayInputStream bais = new ByteArrayInputStream(block);
          ASN1Header header = new ASN1Header();
          // Reads, in order, the DigestInfo SEQUENCE, the algorithm SEQUENCE and the OID header.
          // Each read lands inside the previous structure because no body is skipped.
          header.input(bais);
          header.input(bais);
          header.input(bais);
          int digestID[] = ASN1Utils.inputASN1ObjectID(header, bais);
          // Steps past the NULL parameters to the OCTET STRING that holds the digest.
          header.input(bais);
          header.skipBody(bais);
          header.input(bais);
          byte[] digest = header.readBody(bais);
          // Re-encoding and comparing whole bytes rejects trailing data or any other encoding of
          // the same values.
          if (!Arrays.equals(block, encodeDigestInfo(digestID, digest)))
             throw new CipherException("Incorrect signature block");
          MessageDigest md;
          if (!ASN1Utils.isPrefix(ASN1Utils.rsaID, digestID)
           || digestID[ASN1Utils.rsaID.length    ] != 2)
             throw new CipherException("Unknown digest algorithm");
          // The digest OID must be ASN1Utils.rsaID followed by 2; the next component then selects
          // the hash, 2 for MD2 and 5 for MD5.
          switch (digestID[ASN1Utils.rsaID.length+1]) {
             case 2: md = new MD2(); break;
             case 5: md = new MD5(); break;
             default:
                 throw new AuthenticationException("Unsupported MD"+
                   digestID[digestID.length-1]);
          }
          md.update(document);
          md.computeCurrent();

          return md.isEqual( digest );

       } catch (IOException ex) { throw new CipherException(ex.toString()); }
    }

    /**
     * Builds SEQUENCE { SEQUENCE { OID, NULL }, OCTET STRING digest }. Headers are computed from
     * the inside out so each length is known, then written from the outside in.
     */
    private static byte[] encodeDigestInfo(int[] digestID, byte[] digest)
       throws IOException {
       ASN1Header oidh = ASN1Utils.objectIDHeader(digestID);
       ASN1Header nullh = ASN1Utils.nullHeader();
       ASN1Header algh = ASN1Utils.structHeader(
          oidh.totalLength() + nullh.totalLength());
       ASN1Header dh = ASN1Utils.octetStringHeader(digest);
       ASN1Header seqh = ASN1Utils.structHeader(
          algh.totalLength() + dh.totalLength());
       ByteArrayOutputStream o = new ByteArrayOutputStream();
       seqh.output(o);
       algh.output(o);
       oidh.output(o);
       ASN1Utils.outputASN1ObjectID(digestID, o);
       nullh.output(o);
       dh.output(o);
       o.write(digest);
       return o.toByteArray();
    }
}
