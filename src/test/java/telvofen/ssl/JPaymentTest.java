/*
 * Runs JPayment.processTransaction end to end against the Gateway that StandIn starts on loopback.
 * Each test builds its request with StandIn.request and then changes it. The request's result
 * field picks the gateway's answer: GOOD, DECLINE and DUPLICATE give fixed test replies, while 0
 * asks for a live sale, which is approved only while the static Gateway.paid flag is set. The
 * remaining cases break one request or order field and expect the matching JError text, or point
 * the client at a missing certificate or a stopped gateway.
 */
package telvofen.ssl;

import gateway.Gateway;

import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JPayment.processTransaction as a caller uses it, against the gateway stand-in.
 */
public class JPaymentTest extends StandIn {

   /** Order A-100: a program to download (ESD) and a book. */
   static JOrder order() {
      // A new JOrder is built on every call, since several tests change the billing name or track,
      // or add items, before paying.
      JOrder ord = new JOrder();
      ord.setOid("A-100");
      ord.setBname("Ada Buyer");
      // Only this SOFTGOOD item names a file, and approvedLiveSale expects that file back as
      // <ref>/program.zip.
      ord.addItems(new JOrderItem(1, "SW-1", "A program", 15.5, 1, JOrderItem.SOFTGOOD, "program.zip", ""));
      ord.addItems(new JOrderItem(2, "BOOK-1", "A book", 20.0, 2, JOrderItem.NONE, "", ""));
      return ord;
   }

   static JCharge pay(JRequest rq, JOrder ord) {
      return new JPayment().processTransaction(rq, ord);
   }

   @Test
   public void sales() {
      JRequest rq = StandIn.request(gateway);
      rq.setResult(JRequest.GOOD);
      JCharge c = pay(rq, order());
      assertEquals("APPROVED", c.getApproved());
      // Test results from GOOD and DECLINE put TEST in the error field rather than leaving it
      // empty.
      assertEquals("TEST", c.getError());

      rq.setResult(JRequest.DECLINE);
      c = pay(rq, order());
      assertEquals("DECLINED", c.getApproved());
      assertEquals("TEST", c.getError());

      // A live sale while Gateway.paid is false gets an N: approval, which comes back as DECLINED
      // with the text after N: as the error.
      rq.setResult(0);
      c = pay(rq, order());
      assertEquals("DECLINED", c.getApproved());
      assertEquals("Not paid: the gateway stand-in charges no card", c.getError());
      assertEquals("A-100", c.getOrdernum());
      // The gateway sends TDATE as whole seconds since the epoch, so any real reply gives a
      // positive value.
      assertTrue(c.getTDate() > 0);
   }

   @Test
   public void fraud() {
      JRequest rq = StandIn.request(gateway);
      rq.setResult(JRequest.DUPLICATE);
      JCharge c = pay(rq, order());
      assertEquals("DECLINED", c.getApproved());
      // The expected error is the JFraud text for the duplicate bit, followed by the gateway's FS
      // text. The FRAUDSHIELD_PRESENT bit adds no line of its own.
      assertEquals("Duplicate transaction.\nOrder A-100 repeats an earlier order.\n", c.getError());
      assertEquals("A-100", c.getOrdernum());

      // a live sale with no billing name and no e-mail: no FS text
      rq.setResult(0);
      rq.setEmail("");
      JOrder ord = order();
      ord.setBname("");
      c = pay(rq, ord);
      assertEquals("DECLINED", c.getApproved());
      // The name line comes before the e-mail line, following parseFraud's form-field order.
      assertEquals("Name must be filled in.\nE-Mail Address must be filled in.\n", c.getError());
   }

   @Test
   public void errorReply() {
      JRequest rq = StandIn.request(gateway);
      // shop9 is not among the gateway's known configs, so it replies with error 2601 alone. The
      // charge carries that code's text and no approval.
      rq.setConfigFile("shop9");
      JCharge c = pay(rq, order());
      assertEquals("Unable to open merchant configuration file.", c.getError());
      assertEquals("", c.getApproved());
   }

   @Test
   public void approvedLiveSale() {
      // paid is static and shared by every test in the JVM, so the finally block resets it even
      // when an assertion fails.
      Gateway.paid = true;
      try {
         JCharge c = pay(StandIn.request(gateway), order());
         assertEquals("APPROVED", c.getApproved());
         assertEquals("", c.getError());
         // The gateway's code is 100000 plus its transaction count, so the first sale gives 100001
         // with ref T1.
         assertTrue(c.getCode(), c.getCode().matches("[0-9]{6}"));
         assertTrue(c.getRef(), c.getRef().matches("T[0-9]+"));
         // Y because the request has both an address ("1 Main St") and a zip ("94110").
         assertEquals("Y", c.getAVSCode());
         // MII4 comes from the card number's first digit, 4 in 4000123412341234.
         assertEquals("MII4", c.getPayServ());
         assertEquals("A-100", c.getOrdernum());
         // Yields one element per order item, in order: the ESD path for the program, then null
         // for the book, then the end.
         Enumeration esd = c.getESDNames();
         assertEquals(c.getRef() + "/program.zip", esd.nextElement());
         assertNull(esd.nextElement());   // the book has no ESD
         assertFalse(esd.hasMoreElements());
      } finally {
         Gateway.paid = false;
      }
   }

   static void refused(int code, JRequest rq, JOrder ord) {
      // Compares the texts rather than the numbers, so for 4018, which JError lists twice, only
      // the first text can match.
      assertEquals(JError.JErrorCode(code), pay(rq, ord).getError());
   }

   @Test
   public void checksBeforeTheNetwork() {
      // Each case starts from a fresh valid request or order and breaks one field, so the expected
      // code points at that field alone.
      JRequest rq = StandIn.request(gateway);
      rq.setResult(4);
      refused(4012, rq, order());
      rq = StandIn.request(gateway);
      rq.setChargeType(4);
      refused(4011, rq, order());
      rq = StandIn.request(gateway);
      rq.setConfigFile("");
      refused(3001, rq, order());
      rq = StandIn.request(gateway);
      rq.setCardNumber("");
      refused(4004, rq, order());
      // A 12-digit number expects 4018, the "too short" text. The 20-digit number below expects
      // 4017.
      rq.setCardNumber("400012341234");
      refused(4018, rq, order());
      rq.setCardNumber("40001234123412341234");
      refused(4017, rq, order());
      rq = StandIn.request(gateway);
      rq.setExpMonth("13");
      refused(4005, rq, order());
      rq = StandIn.request(gateway);
      rq.ExpYear = "100";   // setExpYear keeps two characters
      refused(4006, rq, order());

      rq = StandIn.request(gateway);
      JOrder ord = order();
      ord.setTrack("short track");
      refused(4048, rq, ord);
      ord = order();
      // This second item reuses number 1, which the program item already has.
      ord.addItems(new JOrderItem(1, "SW-2", "Another", 1.0, 1, JOrderItem.NONE, "", ""));
      refused(4015, rq, ord);
      ord = order();
      // An item type of 3, which is neither NONE nor SOFTGOOD.
      ord.addItems(new JOrderItem(3, "SW-3", "Another", 1.0, 1, 3, "", ""));
      refused(7005, rq, ord);
   }

   @Test
   public void transportFailures() throws Exception {
      JRequest rq = StandIn.request(gateway);
      rq.setCertfile("stubs/gateway/missing.der");
      assertEquals("Unable to open/parse client certificate file.", pay(rq, order()).getError());

      // A second gateway is opened on its own port and closed at once, so nothing listens on that
      // port when the client connects.
      Gateway closed = StandIn.open();
      closed.stop();
      rq = StandIn.request(closed);
      assertEquals("Unable to connect to SSL Server.", pay(rq, order()).getError());
   }
}
