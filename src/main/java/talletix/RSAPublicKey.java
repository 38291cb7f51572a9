/*
 * The public half of an RSA key: a modulus and public exponent in RSAKey's two-integer DER form,
 * with isPublic returning true so RSApkcs1 pads with block type 2.
 */
package talletix;

import java.math.BigInteger;
import java.security.PublicKey;

public class RSAPublicKey extends RSAKey implements PublicKey {
    public RSAPublicKey() {
       super();
    }

    public RSAPublicKey(BigInteger modulus, BigInteger exponent) {
       super(modulus, exponent);
    }

    public RSAPublicKey(byte[] key_data) {
       super(key_data);
    }

    public boolean isPublic() { return true; }
}
