package talletix;

/**
 * A named party: a certificate holder or a signer.
 */
public class Entity {
    protected String name;

    public String toString() {
       return name;
    }
}
