/*
 * Digest built on the platform's SHA-1 implementation.
 */
package talletix;

public class SHA extends MessageDigest {
    public SHA() {
       super("SHA-1");
    }
}
