/*
 * Builds one request and one order, asks the gateway for tax and shipping on the order's subtotal,
 * and stops before any sale if either value comes back negative. Otherwise it copies the three
 * amounts into the order and their sum into the request as the charge total. It then sends the
 * same request and order through a new JPayment twice, first with the result field set to
 * JRequest.GOOD and then with it set to 0, and prints each returned JCharge.
 */
import telvofen.ssl.JCharge;
import telvofen.ssl.JOrder;
import telvofen.ssl.JOrderItem;
import telvofen.ssl.JPayment;
import telvofen.ssl.JRequest;
import telvofen.ssl.JShipInfo;
import telvofen.ssl.JTaxInfo;

/**
 * A first use of the payment client: tax, shipping, a test sale and a live sale of a two-item
 * order, against the gateway stand-in of stubs/gateway on 127.0.0.1 (see the README).
 * Argument: the port, 1139 by default. Run from the project's top folder.
 */
public class PaymentExample
{
    public static void main(String args[])
    {
        JRequest rq = new JRequest();
        rq.setHost("127.0.0.1");
        // Short.parseShort takes only values that fit in a short, at most 32767, and throws
        // NumberFormatException for anything else.
        rq.setPort(args.length > 0 ? Short.parseShort(args[0]) : (short) 1139);
        rq.setCertfile("stubs/gateway/merchant.der");
        rq.setKeyfile("stubs/gateway/merchant.key");
        rq.setConfigFile("shop1");
        rq.setCardNumber("4000123412341234");
        rq.setExpMonth("12");
        rq.setExpYear("30");
        rq.setEmail("ada@example.com");
        rq.setAddr("1 Main St");
        rq.setZip("94110");

        JOrder ord = new JOrder();
        ord.setBname("Ada Buyer");
        ord.setBaddr1("1 Main St");
        ord.setBcity("San Francisco");
        ord.setBstate("CA");
        ord.setBzip("94110");
        ord.setBcountry("US");
        ord.addItems(new JOrderItem(1, "BOOK-1", "A book", 20.00, 2, JOrderItem.NONE, "", ""));
        ord.addItems(new JOrderItem(2, "SW-1", "A program", 15.50, 1, JOrderItem.SOFTGOOD, "program.zip", ""));

        // Each item's price times its quantity from the items added above: 2 × 20.00 + 15.50 =
        // 55.5. Nothing derives this from the order, so it must be changed by hand when the items
        // change.
        double subtotal = 2 * 20.00 + 15.50;
        double tax = new JTaxInfo(subtotal, "CA", "94110").calculateTax(rq);
        double shipping = new JShipInfo("US", "CA", subtotal, 2.5, 3, 1).calculateShipping(rq);
        System.out.println("subtotal " + subtotal + ", tax " + tax + ", shipping " + shipping);
        // Returning here means the order totals and the charge total are never set, and no sale is
        // sent.
        if (tax < 0 || shipping < 0)
        {
            System.out.println("the gateway gave no tax or shipping");
            return;
        }
        ord.setSubtotal(subtotal);
        ord.setTax(tax);
        ord.setShipping(shipping);
        // The charged amount is the sum of the three values printed above, so it matches what the
        // order carries.
        rq.setChargeTotal(subtotal + tax + shipping);

        rq.setResult(JRequest.GOOD);
        print("test sale", new JPayment().processTransaction(rq, ord));
        // The same request and order objects are reused; only the result field changes between the
        // two calls.
        rq.setResult(0);
        print("live sale", new JPayment().processTransaction(rq, ord));
    }

    /**
     * Prints the four JCharge fields on one line under the given label.
     */
    static void print(String what, JCharge charge)
    {
        System.out.println(what + ": approved=" + charge.getApproved() + " code=" + charge.getCode()
                + " error=" + charge.getError() + " order=" + charge.getOrdernum());
    }
}
