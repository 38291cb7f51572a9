package talletix;

/**
 * A symmetric cipher that works a byte at a time.
 */
public abstract class StreamCipher extends SymmetricCipher {
    public StreamCipher() throws CoderException {
       super();
    }

    public int blockSize() {
       return 1;
    }
}
