/*
 * Holds an RSA modulus and one exponent, and converts them to and from a DER SEQUENCE of two
 * INTEGERs. Subclasses decide whether the exponent is public and may override input, output and
 * length for longer layouts. The byte-array constructor, setBytes and initialize all go through
 * input, so an override changes how they parse.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;

public abstract class RSAKey implements Key, Streamable {
    protected BigInteger modulus;
    protected BigInteger exponent;

    public RSAKey() {
       super();
    }

    public RSAKey(BigInteger modulus, BigInteger exponent) {
       this();
       this.setModulusExponent(modulus, exponent);
    }

    public RSAKey(byte[] key_data) {
       this();
       this.setBytes(key_data);
    }

    public String getAlgorithm() {
       return "RSA";
    }

    /**
     * On an IOException this returns an empty array, not null.
     */
    public byte[] getEncoded() {
       try {
          ByteArrayOutputStream o = new ByteArrayOutputStream();
          this.output(o);
          return o.toByteArray();
       } catch (IOException ex) {
          return new byte[0];
       }
    }

    public BigInteger getExponent() {
       return exponent;
    }

    public String getFormat() {
       return "PKCS1-DER";
    }

    public BigInteger getModulus() {
       return modulus;
    }

    public void initialize(InputStream i) throws KeyManagementException {
       try {
          this.input(i);
       } catch (IOException ex) {
          throw new KeyManagementException(ex.toString());
       }
    }

    public abstract boolean isPublic();

    /**
     * Builds the same headers as output without writing, so it gives the encoded size in bytes;
     * keep both in step.
     */
    public int length() {
       ASN1Header mh = ASN1Utils.integerHeader(modulus);
       ASN1Header eh = ASN1Utils.integerHeader(exponent);
       ASN1Header seqh = ASN1Utils.structHeader(mh.totalLength()+eh.totalLength());
       return seqh.totalLength();
    }

    public int modulusLength() {
       return Utils.length(this.modulus);
    }

    /**
     * Each header is computed before the outer SEQUENCE header, because the sequence length is the
     * sum of the inner totals.
     */
    public void output(OutputStream s) throws IOException {
       ASN1Header mh = ASN1Utils.integerHeader(modulus);
       ASN1Header eh = ASN1Utils.integerHeader(exponent);
       ASN1Header seqh = ASN1Utils.structHeader(mh.totalLength()+eh.totalLength());

       seqh.output(s);
       mh.output(s);
       ASN1Utils.outputASN1Integer(modulus, s);
       eh.output(s);
       ASN1Utils.outputASN1Integer(exponent, s);
    }

    public void save(OutputStream s) throws KeyManagementException {
       try {
          this.output(s);
       } catch (IOException ex) {
          throw new KeyManagementException(ex.toString());
       }
    }

    /**
     * An empty array leaves modulus and exponent unchanged.
     */
    public void setBytes(byte[] key_data) {
       if (key_data.length != 0) {
          try {
             ByteArrayInputStream i = new ByteArrayInputStream(key_data);
             this.input(i);
          } catch (IOException ex) {}
       }
    }

    public void setModulusExponent(BigInteger modulus, BigInteger exponent) {
       this.modulus = modulus;
       this.exponent = exponent;
    }

    public String toString() {
       return "modulus = "+modulus+", exponent = "+exponent;
    }

    /**
     * One ASN1Header is reused. The first read consumes the SEQUENCE header without skipping its
     * body, so the second read lands on the modulus INTEGER header.
     */
    public void input(InputStream s) throws IOException {
       ASN1Header h = new ASN1Header();
       h.input(s);
       h.input(s);
       modulus = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       exponent = ASN1Utils.inputASN1Integer(h,s);
    }
}
