package talletix;

/**
 * A signature over a document, made with a cipher under the signer's key.
 */
public abstract class Signature {
    protected byte[] document;
    protected byte[] signatureBytes;
    protected Entity signer;
    protected Cipher cipher;

    public abstract byte[] sign() throws CipherException;

    public abstract boolean verify()
        throws AuthenticationException, CipherException;
}
