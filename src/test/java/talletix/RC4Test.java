/*
 * Checks RC4 against fixed ciphertexts, and checks that the keystream carries on across calls.
 */
package talletix;

import static org.junit.Assert.*;

import org.junit.Test;

public class RC4Test {

   @Test
   public void publishedVector() throws Exception {
      RC4 rc4 = new RC4();
      rc4.setKey(new SymmetricKey("Key".getBytes(), "RC4"));
      assertEquals("bbf316e8d940af0ad3",
         Utils.toHexString(rc4.encrypt("Plaintext".getBytes())));
   }

   @Test
   public void setKeyRestartsKeystream() throws Exception {
      RC4 rc4 = new RC4();
      SymmetricKey key = new SymmetricKey("Secret".getBytes(), "RC4");
      byte[] msg = "Attack at dawn".getBytes();
      rc4.setKey(key);
      byte[] first = rc4.encrypt(msg);
      assertEquals("45a01f645fc35b383552544b9bf5", Utils.toHexString(first));
      // Encrypting the same message again uses later keystream bytes, so the result differs;
      // setting the key again restarts the keystream and repeats the first output.
      assertFalse(Utils.toHexString(rc4.encrypt(msg)).equals(Utils.toHexString(first)));
      rc4.setKey(key);
      assertArrayEquals(first, rc4.encrypt(msg));
   }
}
