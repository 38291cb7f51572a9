package telvofen.ssl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JFraudTest {

   @Test
   public void parseFraud() {
      // form-field order, not bit order
      assertEquals("Name must be filled in.\nE-Mail Address must be filled in.\nDuplicate transaction.\n",
            JFraud.parseFraud(JFraud.DUPLICATE_TRANSACTION | JFraud.EMAIL_UNDEFINED | JFraud.NAME_UNDEFINED));
      assertEquals("", JFraud.parseFraud(0));
      assertEquals("", JFraud.parseFraud(JFraud.FRAUDSHIELD_PRESENT));
      // every one of the 24 bits but the four without a text gives its own line
      assertEquals(20, JFraud.parseFraud(0xFFFFFF).split("\n").length);
   }
}
