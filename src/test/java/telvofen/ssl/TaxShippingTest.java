package telvofen.ssl;

import gateway.Gateway;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import static org.junit.Assert.assertEquals;

/**
 * JTaxInfo and JShipInfo against the gateway stand-in and its rate file (stubs/gateway/rates.txt).
 */
public class TaxShippingTest {

   @Rule
   public Timeout timeout = Timeout.seconds(60);

   static Gateway gateway;

   @BeforeClass
   public static void start() throws Exception {
      gateway = StandIn.start();
   }

   @AfterClass
   public static void stop() throws Exception {
      gateway.stop();
   }

   @Test
   public void amountsFromTheRates() {
      JRequest rq = StandIn.request(gateway);
      // CA 7.25 %: 55.50 x 0.0725 = 4.02375, rounded to cents
      assertEquals(4.02, new JTaxInfo(55.5, "CA", "94110").calculateTax(rq), 0.0);
      // carrier 2: 12.00 + 3 items x 2.50 + 2.0 x 1.25
      assertEquals(22.0, new JShipInfo("GB", "", 55.5, 2.0, 3, 2).calculateShipping(rq), 0.0);

      // error replies (5003 unknown state, 6003 country not served) give 0.0
      assertEquals(0.0, new JTaxInfo(55.5, "ZZ", "94110").calculateTax(rq), 0.0);
      assertEquals(0.0, new JShipInfo("GB", "", 55.5, 2.0, 3, 1).calculateShipping(rq), 0.0);
   }
}
