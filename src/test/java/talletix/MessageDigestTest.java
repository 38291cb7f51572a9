/*
 * Checks that computeCurrent() gives the digest of the data so far without ending the digest:
 * after it, further update() calls must still produce the digest of all the data. Each result is
 * compared with the JDK's own MD5, SHA-1 and MD2.
 */
package talletix;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageDigestTest {

   @Test
   public void computeCurrentMidwayMatchesJdk() throws Exception {
      byte[] head = "The quick brown fox ".getBytes();
      byte[] tail = "jumps over the lazy dog".getBytes();
      MessageDigest ours[] = { new MD5(), new SHA(), new MD2() };
      String names[] = { "MD5", "SHA-1", "MD2" };
      for (int i = 0; i < ours.length; i++) {
         java.security.MessageDigest jdk = java.security.MessageDigest.getInstance(names[i]);
         ours[i].update(head);
         ours[i].computeCurrent();
         assertArrayEquals(names[i], jdk.digest(head), ours[i].digestBits);
         ours[i].update(tail);
         ours[i].computeCurrent();
         jdk.update(head);
         jdk.update(tail);
         assertArrayEquals(names[i], jdk.digest(), ours[i].digestBits);
      }
   }
}
