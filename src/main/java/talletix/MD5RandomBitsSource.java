package talletix;

import java.security.SecureRandom;

/**
 * Random bytes from MD5 over a secret pool and a counter; seed() stirs
 * the system's entropy and the clock into the pool.
 */
public class MD5RandomBitsSource extends RandomBitsSource {
    protected byte[] pool = new byte[16];
    protected long counter;

    public synchronized void seed() {
       MD5 md5 = new MD5();
       md5.update(pool);
       md5.update(SecureRandom.getSeed(32));
       md5.update(System.currentTimeMillis());
       md5.update(System.nanoTime());
       md5.computeCurrent();
       pool = md5.digestBits;
    }

    public synchronized void randomBytes(byte[] bytes) {
       for (int i = 0; i < bytes.length; i += 16) {
          MD5 md5 = new MD5();
          md5.update(pool);
          md5.update(counter++);
          md5.computeCurrent();
          System.arraycopy(md5.digestBits, 0, bytes, i,
             Math.min(16, bytes.length - i));
       }
    }
}
