/*
 * Applies raw RSA: performOp returns input to the key's exponent mod the key's modulus.
 */
package talletix;

import java.math.BigInteger;

public class RSA {
    protected RSAKey key;

    public RSA(RSAKey key) {
       this.key = key;
    }

    public BigInteger performOp(BigInteger biginput) {
       return biginput.modPow(key.exponent, key.modulus);
    }
}
