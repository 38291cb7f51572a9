package talletix;

/**
 * A source of random bytes.
 */
public abstract class RandomBitsSource {
    public abstract void randomBytes(byte[] bytes);

    public byte randomByte() {
       byte[] b = new byte[1];
       randomBytes(b);
       return b[0];
    }
}
