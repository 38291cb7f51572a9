/*
 * Digest built on the platform's MD2 implementation.
 */
package talletix;

public class MD2 extends MessageDigest {
    public MD2() {
       super("MD2");
    }
}
