/*
 * Checks that JCDR can write a Hashtable of ints, floats, doubles, an empty string and a long
 * string, and read the same table back from exactly the bytes it wrote.
 */
package telvofen.ssl;

import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JCDRTest {

   @Test
   public void roundTrip() {
      Hashtable h = new Hashtable();
      h.put("int", new Integer(-2));
      h.put("float", new Float(1.5f));
      h.put("double", new Double(-1234.5678));
      h.put("string", "Main St 1");
      h.put("empty", "");
      StringBuffer long_ = new StringBuffer();
      // 300 runs of ten digits make a 3000-character string.
      for (int i = 0; i < 300; i++) long_.append("0123456789");
      h.put("long", long_.toString());   // past the first 1024-byte buffer

      JCDR out = new JCDR();
      out.write_hashtable(h);
      byte sent[] = new byte[out.getSize()];
      System.arraycopy(out.getBytes(), 0, sent, 0, sent.length);
      assertEquals(h, new JCDR(sent).read_hashtable());
   }
}
