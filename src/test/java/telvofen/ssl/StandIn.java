package telvofen.ssl;

import gateway.Gateway;

import java.net.BindException;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the gateway stand-in of stubs/gateway on a free loopback port below 32768, since JRequest
 * keeps the port in a short, for the tests that extend it, and builds requests that reach it.
 */
abstract class StandIn {

   @Rule
   public Timeout timeout = Timeout.seconds(60);

   static Gateway gateway;

   @BeforeClass
   public static void start() throws Exception {
      gateway = open();
   }

   static Gateway open() throws Exception {
      int port = 20000 + new Random().nextInt(10000);
      for (int i = 0; ; i++) {
         try {
            Gateway g = new Gateway(port + i);
            g.start();
            return g;
         } catch (BindException taken) {
            if (i == 100) throw taken;
         }
      }
   }

   @AfterClass
   public static void stop() throws Exception {
      gateway.stop();
   }

   /** A sale request to g with the stand-in's merchant certificate and key and a known config file. */
   static JRequest request(Gateway g) {
      JRequest rq = new JRequest("4000123412341234", "12", "30", "ada@example.com", "shop1",
            JRequest.SALE, 55.5, "", 0, "94110", "1 Main St", "stubs/gateway/merchant.key",
            "stubs/gateway/merchant.der", "127.0.0.1", "127.0.0.1", (short) g.getPort());
      return rq;
   }
}
