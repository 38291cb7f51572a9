/*
 * Digest built on the platform's MD5 implementation.
 */
package talletix;

public class MD5 extends MessageDigest {
    public MD5() {
       super("MD5");
    }
}
