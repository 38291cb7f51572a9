/*
 * Reads and writes a private RSA key as a DER SEQUENCE of nine INTEGERs: version, modulus, public
 * exponent, private exponent, both primes, two CRT exponents and the coefficient. The inherited
 * exponent field holds the private exponent; publicExponent is kept apart so getPublicKey can
 * rebuild the public half. The byte-array constructor reaches this class's input through
 * RSAKey.setBytes, so it expects the nine-integer layout.
 */
package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PrivateKey;

public class RSAPrivateKey extends RSAKey implements PrivateKey,
  Streamable {
    protected BigInteger publicExponent;
    protected BigInteger prime1;
    protected BigInteger prime2;
    protected BigInteger exponent1;
    protected BigInteger exponent2;
    protected BigInteger coefficient;

    public RSAPrivateKey() {
       super();
    }

    /**
     * Reads as many bytes as the file length reports in one read call and parses them with input.
     */
    public RSAPrivateKey(File encodedkeyfile)
       throws FileNotFoundException, IOException {
       InputStream is = new FileInputStream(encodedkeyfile);
       // get total file length
       int fileSize = (int)encodedkeyfile.length();
       byte[] encodedkey = new byte[fileSize];
       is.read(encodedkey);
       input(new ByteArrayInputStream(encodedkey));
    }

    /**
     * Only modulus and exponent are set; publicExponent and the CRT fields stay null.
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger exponent) {
       super(modulus, exponent);
    }

    public RSAPrivateKey(byte[] key_data) {
       super(key_data);
    }

    /**
     * The result is built from modulus and publicExponent, so it needs a key read by input or
     * filled field by field.
     */
    public RSAPublicKey getPublicKey() {
       return new RSAPublicKey(this.modulus, this.publicExponent);
    }

    /**
     * Every h.input after the first two reads the header of the next INTEGER; inputASN1Integer
     * then consumes that integer's body.
     */
    public void input(InputStream s) throws IOException {
       ASN1Header h = new ASN1Header();
       h.input(s);
       h.input(s);
       // leading integer is read and discarded
       ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       modulus = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       publicExponent = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       exponent = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       prime1 = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       prime2 = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       exponent1 = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       exponent2 = ASN1Utils.inputASN1Integer(h,s);
       h.input(s);
       coefficient = ASN1Utils.inputASN1Integer(h,s);
    }

    public boolean isPublic() { return false; }

    /**
     * Mirrors output's header math without writing bytes. The leading INTEGER header is built for
     * the value 0 to match the version written by output.
     */
    public int length() {
       ASN1Header bigintheader =
          ASN1Utils.integerHeader(0);
       ASN1Header mh = ASN1Utils.integerHeader(modulus);
       ASN1Header pkh = ASN1Utils.integerHeader(publicExponent);
       ASN1Header skh = ASN1Utils.integerHeader(exponent);
       ASN1Header pq1h = ASN1Utils.integerHeader(prime1);
       ASN1Header pq2h = ASN1Utils.integerHeader(prime2);
       ASN1Header dp1h = ASN1Utils.integerHeader(exponent1);
       ASN1Header dp2h = ASN1Utils.integerHeader(exponent2);
       ASN1Header iqh = ASN1Utils.integerHeader(coefficient);
       ASN1Header seqh =
         ASN1Utils.structHeader(bigintheader.totalLength()+
                              mh.totalLength()          +
                              pkh.totalLength()         +
                              skh.totalLength()         +
                              pq1h.totalLength()        +
                              pq2h.totalLength()        +
                              dp1h.totalLength()        +
                              dp2h.totalLength()        +
                              iqh.totalLength()           );
       return seqh.totalLength();
    }

    /**
     * Writes the version as INTEGER 0, then the eight stored values in the same order input reads
     * them.
     */
    public void output(OutputStream s) throws IOException {
       ASN1Header bigintheader =
          ASN1Utils.integerHeader(0);
       ASN1Header mh = ASN1Utils.integerHeader(modulus);
       ASN1Header pkh = ASN1Utils.integerHeader(publicExponent);
       ASN1Header skh = ASN1Utils.integerHeader(exponent);
       ASN1Header pq1h = ASN1Utils.integerHeader(prime1);
       ASN1Header pq2h = ASN1Utils.integerHeader(prime2);
       ASN1Header dp1h = ASN1Utils.integerHeader(exponent1);
       ASN1Header dp2h = ASN1Utils.integerHeader(exponent2);
       ASN1Header iqh = ASN1Utils.integerHeader(coefficient);
       ASN1Header seqh =
         ASN1Utils.structHeader(bigintheader.totalLength()+
                              mh.totalLength()          +
                              pkh.totalLength()         +
                              skh.totalLength()         +
                              pq1h.totalLength()        +
                              pq2h.totalLength()        +
                              dp1h.totalLength()        +
                              dp2h.totalLength()        +
                              iqh.totalLength()           );

       seqh.output(s);
       bigintheader.output(s);
       ASN1Utils.outputASN1Integer(0, s);
       mh.output(s);
       ASN1Utils.outputASN1Integer(modulus, s);
       pkh.output(s);
       ASN1Utils.outputASN1Integer(publicExponent, s);
       skh.output(s);
       ASN1Utils.outputASN1Integer(exponent, s);
       pq1h.output(s);
       ASN1Utils.outputASN1Integer(prime1, s);
       pq2h.output(s);
       ASN1Utils.outputASN1Integer(prime2, s);
       dp1h.output(s);
       ASN1Utils.outputASN1Integer(exponent1, s);
       dp2h.output(s);
       ASN1Utils.outputASN1Integer(exponent2, s);
       iqh.output(s);
       ASN1Utils.outputASN1Integer(coefficient, s);
    }
}
