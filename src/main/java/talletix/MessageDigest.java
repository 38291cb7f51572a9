/*
 * Wraps a java.security.MessageDigest so that callers can feed bytes, shorts and longs and read
 * the digest so far. computeCurrent digests a clone and leaves the running state able to take more
 * input. digestBits holds the last computed value and goes stale after further updates until
 * computeCurrent runs again; init resets both.
 */
package talletix;

import java.security.NoSuchAlgorithmException;

/**
 * A running message digest whose value can be read at any point
 * without ending the computation.
 */
public abstract class MessageDigest implements Cloneable {
    public byte[] digestBits;
    protected java.security.MessageDigest md;

    protected MessageDigest(String algorithm) {
       try {
          md = java.security.MessageDigest.getInstance(algorithm);
       } catch (NoSuchAlgorithmException ex) {
          // An unknown algorithm fails at construction as an unchecked exception.
          throw new RuntimeException(ex.toString());
       }
    }

    public void init() {
       md.reset();
       digestBits = null;
    }

    public void update(byte[] input) {
       md.update(input);
    }

    public void update(byte input) {
       md.update(input);
    }

    public void update(short input) {
       // Shorts and longs are hashed as the bytes that Utils produces for them.
       md.update(Utils.shortToBytes(input));
    }

    public void update(long input) {
       md.update(Utils.longToBytes(input));
    }

    public void computeCurrent() {
       try {
          digestBits = ((java.security.MessageDigest) md.clone()).digest();
       } catch (CloneNotSupportedException ex) {
          throw new RuntimeException(ex.toString());
       }
    }

    /**
     * Copies the engine and digestBits, so the copy and the original can be updated without
     * affecting each other.
     */
    public Object clone() {
       try {
          MessageDigest copy = (MessageDigest) super.clone();
          copy.md = (java.security.MessageDigest) md.clone();
          if (digestBits != null)
             copy.digestBits = digestBits.clone();
          return copy;
       } catch (CloneNotSupportedException ex) {
          throw new RuntimeException(ex.toString());
       }
    }

    public boolean isEqual(byte[] digest) {
       return isEqual(digestBits, digest);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
       return java.security.MessageDigest.isEqual(a, b);
    }
}
