/*
 * Validates a request and an order, flattens them into one name/value table for the payment
 * module, sends it through JTransport and turns the reply into a JCharge. The checks run in a
 * fixed order, and the first one that fails returns a JCharge holding only an error, so nothing is
 * sent. The reply is read in order of precedence: an error code, then a fraud flag, then time,
 * reference and date values, and last the colon-separated approval string that decides APPROVED or
 * DECLINED.
 */
package telvofen.ssl;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to process a transaction. It uses an instance of the
 * <code>JOrder</code> class and an instance of the <code>JRequest</code>
 * class to process a transaction. Among other tasks, it creates the name/value
 * pairs (NVP) associated with an order to be processed.
 *
 * @see JOrder
 * @see JRequest
 */
public class JPayment
{
    /**
     * This method processes a transaction. The request is received by a server.
     * The socket to which the request is sent is pointed to by the
     * <code>host</code> variable of the <code>JRequest</code> object. The order
     * is sent as part of the packet between the client and server along with the
     * variables from the <code>JRequest</code> object.
     *
     * @param rq Instance of <code>JRequest</code> specifying the request.
     * @param ord Instance of <code>JOrder</code> specifying the order to be sent.
     * @return Returns an instance of a <code>JCharge</code> object populated
     * with the response from the server.
     * @see JCharge
     * @see JRequest
     */
    public JCharge processTransaction(JRequest rq,
						     JOrder ord)
    {
        // Every value the gateway sees goes into this one table, and the keys are the wire names,
        // so renaming a key changes the message.
        Hashtable ENV = new Hashtable();
        JTransport trans = null;
        // The same JCharge is returned on every path; early exits fill only its error, so callers
        // must check that before reading approval fields.
        JCharge charge = new JCharge();
        Hashtable response = null;

        int ret = rq.getResult();
        // The requested test result must lie between 0 and DECLINE (3); for example 4 or -1
        // returns OrderErr_InvalidResult before anything is built.
        if ((ret < 0) || (ret > JRequest.DECLINE))  {
             charge.setError(JError.JErrorCode(JError.OrderErr_InvalidResult));
             return charge;
        }

        int type = rq.getChargeType();
        // Charge types 0 to CREDIT (3) are accepted, plus VOIDSALE (9) as the one value outside
        // that range; a type of 5 is rejected.
        if (((type < 0) || (type > JRequest.CREDIT)) && (type != JRequest.VOIDSALE))  {
             charge.setError(JError.JErrorCode(JError.OrderErr_InvalidChargetype));
             return charge;
        }

        // The setter passes values through boundString, which turns null into an empty string, so
        // this one test covers both a missing and a blank config file.
        if (rq.getConfigFile().equals(""))  {
             charge.setError(JError.JErrorCode(JError.ReqErr_InvalidConfigfile));
             return charge;
        }

        /* do some pre-scanning of the CC number */
        if ((type == JRequest.SALE) || (type == JRequest.PREAUTH) ) {
            // Card checks run only for SALE and PREAUTH; AUTH shares the value 0 with SALE, so an
            // AUTH request is checked too, while POSTAUTH, CREDIT and VOIDSALE skip them.
            if (rq.getCardNumber().equals("")) {
                charge.setError(JError.JErrorCode(JError.OrderErr_InvalidCardnumber));
                return charge;
            }
            // The length is taken after boundString has trimmed the number and cut it to 23
            // characters, and it must be 13 to 19; a 12-digit number fails as short and a 20-digit
            // one as long.
            int len = rq.getCardNumber().length();
            if (len < 13) {
                charge.setError(JError.JErrorCode(JError.OrderErr_CardnumberShort));
                return charge;
            }
            if (len > 19) {
                charge.setError(JError.JErrorCode(JError.OrderErr_CardnumberLong));
                return charge;
            }
            // A month that is not a decimal integer makes the Integer constructor throw
            // NumberFormatException, which propagates because this check sits outside the try
            // block below; a parsed month must be 1 to 12.
            Integer i = new Integer(rq.getExpMonth());
            int exp = i.intValue();
            if (( exp < 1 ) || ( exp > 12)) {
                charge.setError(JError.JErrorCode(JError.OrderErr_InvalidExpmonth));
                return charge;
            }
            i = new Integer(rq.getExpYear());
            if (i.intValue() > 99) {
                charge.setError(JError.JErrorCode(JError.OrderErr_InvalidExpyear));
                return charge;
            }
        }
        
        // Empty track data means no swipe, but any non-empty track must be at least 18 characters,
        // so a 10-character track returns OrderErr_InvalidTrack.
        if (ord.getTrack().length() > 0 &&
            ord.getTrack().length() < 18) {
                charge.setError(JError.JErrorCode(JError.OrderErr_InvalidTrack));
                return charge;
        }

        // The module entry names the gateway service; the shipping and tax calculators send tables
        // of the same form with their own module names.
        ENV.put("module","payment");
        ENV.put("CN",rq.getCardNumber());
        ENV.put("EM",rq.getExpMonth());
        ENV.put("EY",rq.getExpYear());
        ENV.put("email",rq.getEmail());
        ENV.put("TYPE",new Integer(rq.getChargeType()));
        ENV.put("TOTAL",new Double(rq.getChargeTotal()));
        ENV.put("CF",rq.getConfigFile());
        ENV.put("RefNum",rq.getReferenceNumber());
        ENV.put("zip",rq.getZip());
        ENV.put("addr",rq.getAddr());
        ENV.put("res",new Integer(rq.getResult()));
        ENV.put("ip",rq.getIp());
        ENV.put("oid",ord.getOid());
        ENV.put("userid",ord.getUserid());
        ENV.put("bname",ord.getBname());
        ENV.put("bcompany",ord.getBcompany());
        ENV.put("baddr1",ord.getBaddr1());
        ENV.put("baddr2",ord.getBaddr2());
        ENV.put("bcity",ord.getBcity());
        ENV.put("bstate",ord.getBstate());
        ENV.put("bzip",ord.getBzip());
        ENV.put("bcountry",ord.getBcountry());
        ENV.put("sname",ord.getSname());
        ENV.put("saddr1",ord.getSaddr1());
        ENV.put("saddr2",ord.getSaddr2());
        ENV.put("scity",ord.getScity());
        ENV.put("sstate",ord.getSstate());
        ENV.put("szip",ord.getSzip());
        ENV.put("scountry",ord.getScountry());

        ENV.put("phone",ord.getPhone());
        ENV.put("fax",ord.getFax());
        ENV.put("refer",ord.getRefer());
        ENV.put("shiptype",ord.getShiptype());
        ENV.put("shipping",new Double(ord.getShipping()));
        ENV.put("tax",new Double(ord.getTax()));
        ENV.put("subtotal",new Double(ord.getSubtotal()));
        ENV.put("vattax",new Double(ord.getVattax()));
        ENV.put("comments",ord.getComments());

        ENV.put("CVMIndicator",ord.getCVMIndicator());
        ENV.put("CVMValue",ord.getCVMValue());

        ENV.put("poNumber",rq.getPONumber());
        ENV.put("taxExmpt",new Integer(rq.getTaxExmpt()));
        ENV.put("motoFlag",ord.getMotoFlag());
        ENV.put("recurringFlag",ord.getRecurringFlag());
        ENV.put("trackData",ord.getTrack());

        ENV.put("TermType", ord.getTerminalType());
        
        // TDATE carries the order's transaction date only for a void; every other charge type
        // sends 0 in its place.
        if (rq.getChargeType() == JRequest.VOIDSALE) {
            ENV.put("TDATE",new Integer(ord.getTDate()));
        } else {
            ENV.put("TDATE",new Integer(0));
        }

        // The Switch card fields are added only for the types that passed the card checks above;
        // for other types the keys are absent, not empty.
        if (( rq.getChargeType() == JRequest.SALE ) ||
             ( rq.getChargeType() == JRequest.PREAUTH) ) {
            ENV.put("switchdate",rq.getSwitchStartDate());
            ENV.put("switchissue",rq.getSwitchIssueNumber());
        }

        JOrderItem item = null;
        JOption opt = null;

        /*  make sure each item has its own distinct number */
        for (int i=0; i < ord.getItemcount(); i++) {
             // Each item is compared with every other item, so each pair is checked twice; items
             // numbered 4, 7, 4 fail when i is 0 and j is 2, and nothing is sent.
             item = ord.getItems(i);
             for (int j=0;j<ord.getItemcount(); j++) {
                  if (i != j) {
                      // test it against each other value
                      if (item.getItemNumber() == ord.getItems(j).getItemNumber()) {
                          charge.setError(JError.JErrorCode(JError.OrderErr_DuplicateItems));
                          return charge;
                      }
                  }
             }
             // the ESD type must be in the range 0..2
             int esdtype = item.getESDType();
             if ((esdtype < JOrderItem.NONE) || (esdtype > JOrderItem.KEY)) {
                 charge.setError(JError.JErrorCode(JError.ItemErr_InvalidEsdtype));
                 return charge;
             }
             // Items and options are flattened into indexed keys such as item_1_price or
             // item_0_option_2_choice, with the counts in item_N_noptions and nitems so the
             // receiver knows how many to read.
             String itemtemplate = "item_"+i;
             ENV.put(itemtemplate+"_itemnum",new Integer(item.getItemNumber()));
             ENV.put(itemtemplate+"_itemid",item.getItemID());
             ENV.put(itemtemplate+"_description",item.getDescription());
             ENV.put(itemtemplate+"_price",new Double(item.getPrice()));
             ENV.put(itemtemplate+"_quantity",new Integer(item.getQuantity()));
             ENV.put(itemtemplate+"_esdtype",new Integer(item.getESDType()));
             ENV.put(itemtemplate+"_softfile",item.getSoftFile());
             ENV.put(itemtemplate+"_serial",item.getSerial());

             ENV.put(itemtemplate+"_noptions",new Integer(item.getOptionCount()));

             for (int ii=0; ii < item.getOptionCount(); ii++) {
                opt = item.getOptions(ii);
                ENV.put(itemtemplate+"_option_"+ii+"_option",opt.getOption());
                ENV.put(itemtemplate+"_option_"+ii+"_choice",opt.getChoice());
             }
        }

        ENV.put("nitems", new Integer(ord.getItemcount()));

        // try to send the message.
        try
        {
             trans = new JTransport();
             // SSLsend reports its own failures as a table holding only ENUM, so those come out
             // through the ENUM check below just as gateway errors do.
             response = trans.SSLsend(ENV,rq);
             if (response == null) {
                 charge.setError(JError.JErrorCode(JError.NetErr_SSL));
                 return charge;
             }
             /* check for an error */
             Integer in = (Integer) response.get("ENUM");
             // An ENUM entry takes precedence over everything else in the reply, and the charge
             // gets only the mapped error text.
             if (in != null) {
                 charge.setError(JError.JErrorCode(in));
                 return charge;
             }
             in = (Integer) response.get("FRAUD");
             // FRAUD is a bit mask that JFraud turns into text; the order is declined, the
             // fraud-shield detail from FS is appended when its bit is set, and the order number
             // is still recorded.
             if (in != null) {
                  charge.setApproved("DECLINED");
                  String fraudmsg = JFraud.parseFraud(in);
                  if ((in & JFraud.FRAUDSHIELD_PRESENT) > 0) {
                      String fs = (String) response.get("FS");
                      if (fs != null) {
                          fraudmsg += fs;
                      }
                  }
                  charge.setError(fraudmsg);

                  String orderNumber = (String) response.get("REF");
                  if (orderNumber != null) {
                      charge.setOrdernum(orderNumber);
                  }
                  return charge;
             }

             /* check for return values */
             String respons = (String) response.get("TIME");
             if (respons != null) charge.setTime(respons);

             respons = (String) response.get("REF");
             if (respons != null) charge.setOrdernum(respons);

             in = (Integer) response.get("TDATE");
             if (in != null) charge.setTDate(in);

             // the approval string is a colon-separated list: status:code[:AVS[:payserv]]
             String appcode = (String) response.get("APPROVAL");
             if (appcode != null) {
                 // StringTokenizer skips empty fields, so Y::X yields just two tokens, Y and X,
                 // and X is then taken as the code.
                 StringTokenizer st = new StringTokenizer(appcode, ":");
                 Vector v = new Vector(4);
                 while (st.hasMoreTokens()) v.addElement(st.nextToken());
                 // A reply with fewer than two fields, such as a bare Y, cannot supply a code and
                 // is a decode error.
                 if (v.size() < 2 ) {
                     charge.setError(JError.JErrorCode(JError.NetErr_Decode));
                     return charge;
                 }
                 // Both test statuses return before the code, AVS or ESD values are read, with
                 // TEST as the error text in each case.
                 if (v.elementAt(0).equals("NTEST")) {
                     charge.setApproved("DECLINED");
                     charge.setError("TEST");
                     return charge;
                 }
                 if (v.elementAt(0).equals("YTEST")) {
                     charge.setApproved("APPROVED");
                     charge.setError("TEST");
                     return charge;
                 }
                 if (v.elementAt(0).equals("Y")) {
                     String res = (String) v.elementAt(1);
                     charge.setApproved("APPROVED");
                     // A code longer than six characters is split, so 123456ABCDEF gives code
                     // 123456 and reference ABCDEF; the literal Accepted and codes of six or fewer
                     // characters are kept whole.
                     if (!res.equals("Accepted") && res.length() > 6) {
                         charge.setCode(res.substring(0,6));
                         charge.setRef(res.substring(6));
                     } else {
                         charge.setCode(res);
                     }
                     if (v.size() > 2) charge.setAVSCode((String) v.elementAt(2));
                     if (v.size() > 3) charge.setPayServ((String) v.elementAt(3));

                     // ESD names are looked up as ESD0, ESD1 and so on, one per order item in item
                     // order, whether or not the reply holds that key.
                     for (int i = 0; i < ord.getItemcount(); i++ ) {
                          charge.addESDName((String) response.get("ESD"+i));
                     }

                 } else {
                     charge.setApproved("DECLINED");
                     // Any status other than Y and the two test markers is a decline, and the text
                     // after the first two characters becomes the error, so N:Card expired gives
                     // Card expired.
                     charge.setError(appcode.substring(2));
                 }
             }
        }

        catch(Exception e)
        {
              // Any exception in the exchange or in reading the reply is reported as an SSL
              // network error, including a ClassCastException when a value has an unexpected type;
              // fields already set stay set.
              charge.setError(JError.JErrorCode(JError.NetErr_SSL));
        }
        return charge;
    }
}
