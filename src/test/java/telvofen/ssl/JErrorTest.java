/*
 * Checks JErrorCode texts for a named constant, a known code, a code listed twice, and two codes
 * whose texts differ only in the capital E of Error.
 */
package telvofen.ssl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JErrorTest {

   @Test
   public void errorCode() {
      assertEquals("Invalid tax state.", JError.JErrorCode(JError.TaxErr_InvalidState));
      // The expected text ends in a space, and the comparison requires that space exactly.
      assertEquals("Unsupported server module. ", JError.JErrorCode(2205));
      // 4018 has two entries: the first one is returned
      assertEquals("Order credit card number is too short.", JError.JErrorCode(4018));
      assertEquals("Unknown error.", JError.JErrorCode(2001));
      assertEquals("Unknown Error.", JError.JErrorCode(4010));
   }
}
