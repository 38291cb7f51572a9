package telvofen.ssl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * JTaxInfo and JShipInfo against the gateway stand-in and its rate file (stubs/gateway/rates.txt).
 */
public class TaxShippingTest extends StandIn {

   @Test
   public void amountsFromTheRates() {
      JRequest rq = StandIn.request(gateway);
      // CA 7.25 %: 55.50 x 0.0725 = 4.02375, rounded to cents
      assertEquals(4.02, new JTaxInfo(55.5, "CA", "94110").calculateTax(rq), 0.0);
      // carrier 2: 12.00 + 3 items x 2.50 + 2.0 x 1.25
      assertEquals(22.0, new JShipInfo("GB", "", 55.5, 2.0, 3, 2).calculateShipping(rq), 0.0);

      // error replies (5003 unknown state, 6003 country not served) give -1.0, not a zero amount
      assertEquals(-1.0, new JTaxInfo(55.5, "ZZ", "94110").calculateTax(rq), 0.0);
      assertEquals(-1.0, new JShipInfo("GB", "", 55.5, 2.0, 3, 1).calculateShipping(rq), 0.0);
   }
}
