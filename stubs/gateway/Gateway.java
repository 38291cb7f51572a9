/*
 * A plain stand-in for the payment gateway, the billing service that the payment client
 * (telvofen.ssl.JTransport) talks to. It is NOT the real service and never charges a card: it
 * answers on loopback with values worked out from the request and the rate file beside it, for the
 * tests and the example only. Live charges are answered unpaid; only test code can set it to paid.
 *
 * Wire format, as JTransport has it: after the SSL 3.0 handshake, one
 * JMessage frame (12-byte header, body size in bytes 8..11) around a JCDR table each way.
 *
 * Run: java --add-exports java.base/sun.security.provider=ALL-UNNAMED
 *           -cp target/classes:target/test-classes gateway.Gateway [port]   (port 1139 by default)
 */
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Gateway implements Runnable
{
    static final String DIR = "stubs/gateway/";
    static final char PASSWORD[] = "changeit".toCharArray();
    static final String SUITES[] = { "SSL_RSA_WITH_RC4_128_MD5", "SSL_RSA_WITH_RC4_128_SHA",
                                     "SSL_RSA_WITH_3DES_EDE_CBC_SHA" };
    // JRequest's GOOD, DUPLICATE, DECLINE and JFraud's bits
    static final int GOOD = 1, DUPLICATE = 2, DECLINE = 3;
    static final int EMAIL_UNDEFINED = 0x1, NAME_UNDEFINED = 0x100,
                     DUPLICATE_TRANSACTION = 0x400000, FRAUDSHIELD_PRESENT = 0x800000;

    /** Live charges are approved only while this is true. Only tests set it; nothing else does. */
    public static volatile boolean paid = false;

    static {
        // SSL 3.0, RC4, 3DES and MD5 certificates are disabled by default; this JVM re-enables them.
        Security.setProperty("jdk.tls.disabledAlgorithms", "");
        Security.setProperty("jdk.certpath.disabledAlgorithms", "");
    }

    ServerSocket server;
    SSLSocketFactory factory;
    Vector configs = new Vector();          // known CF names
    Hashtable taxes = new Hashtable();      // state -> Double rate
    Hashtable carriers = new Hashtable();   // carrier number -> its rate-file tokens
    int transactions = 0;

    /** Loads the data in stubs/gateway/ and listens on 127.0.0.1:port. */
    public Gateway(int port) throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(DIR + "gateway.p12");
        keys.load(in, PASSWORD);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        in = new FileInputStream(DIR + "merchant.der");
        trust.setCertificateEntry("merchant", CertificateFactory.getInstance("X.509").generateCertificate(in));
        in.close();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);

        SSLContext ctx = SSLContext.getInstance("SSLv3");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        factory = ctx.getSocketFactory();

        BufferedReader rates = new BufferedReader(new FileReader(DIR + "rates.txt"));
        String line;
        while ((line = rates.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens() || line.startsWith("#"))
                continue;
            String kind = st.nextToken();
            String name = st.nextToken();
            if (kind.equals("cf"))
                configs.addElement(name);
            else if (kind.equals("tax"))
                taxes.put(name, Double.valueOf(st.nextToken()));
            else if (kind.equals("carrier"))
                carriers.put(name, line.trim().split("\\s+"));
        }
        rates.close();

        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** Serves in a daemon thread until stop(). */
    public void start()
    {
        Thread t = new Thread(this, "gateway stand-in");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException
    {
        server.close();
    }

    /** Answers one connection after another until the server socket is closed. */
    public void run()
    {
        while (!server.isClosed()) {
            Socket raw = null;
            try {
                raw = server.accept();
                raw.setSoTimeout(20000);
                SSLSocket s = (SSLSocket) factory.createSocket(raw, null, raw.getPort(), true);
                s.setUseClientMode(false);
                s.setEnabledProtocols(new String[] { "SSLv3" });
                s.setEnabledCipherSuites(SUITES);
                s.setNeedClientAuth(true);

                DataInputStream in = new DataInputStream(s.getInputStream());
                in.readFully(new byte[8]);   // JMessage's magic, version and two zero bytes
                byte body[] = new byte[in.readInt()];
                in.readFully(body);
                byte reply[] = encode(answer(decode(body)));

                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeBytes("SSLS");   // JMessage's magic, version 3.9, two zero bytes, size
                out.writeByte(3);
                out.writeByte(9);
                out.writeShort(0);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
                s.close();
            } catch (Exception e) {
                try {
                    if (raw != null) raw.close();
                } catch (IOException ignore) {}
            }
        }
    }

    /** The reply table for one request table. */
    Hashtable answer(Hashtable rq)
    {
        Hashtable a = new Hashtable();
        String module = (String) rq.get("module");
        if ("tax".equals(module)) {
            Double rate = (Double) taxes.get(rq.get("state"));
            double total = ((Double) rq.get("total")).doubleValue();
            if (rate == null)
                return error(5003);
            if (total <= 0)
                return error(5004);
            a.put("TAX", new Double(cents(total * rate.doubleValue())));
        } else if ("shipping".equals(module)) {
            String c[] = (String[]) carriers.get(rq.get("carrier").toString());
            if (c == null)
                return error(6002);
            int served = 5;
            while (served < c.length && !c[served].equals(rq.get("country")))
                served++;
            if (served == c.length)
                return error(6003);
            a.put("SHIPPING", new Double(cents(Double.parseDouble(c[2])
                    + ((Integer) rq.get("items")).intValue() * Double.parseDouble(c[3])
                    + ((Double) rq.get("weight")).doubleValue() * Double.parseDouble(c[4]))));
        } else if ("payment".equals(module)) {
            if (!configs.contains(rq.get("CF")))
                return error(2601);
            payment(rq, a);
        } else {
            return error(2205);
        }
        return a;
    }

    void payment(Hashtable rq, Hashtable a)
    {
        int n = ++transactions;
        long now = System.currentTimeMillis();
        String ref = (String) rq.get("oid");
        if (ref.length() == 0)
            ref = "GW" + (now / 1000) + "-" + n;
        a.put("REF", ref);
        a.put("TIME", new Date(now).toString());
        a.put("TDATE", new Integer((int) (now / 1000)));
        String code = String.valueOf(100000 + n);

        int res = ((Integer) rq.get("res")).intValue();
        if (res == GOOD) {
            a.put("APPROVAL", "YTEST:" + code);
        } else if (res == DECLINE) {
            a.put("APPROVAL", "NTEST:DECLINED");
        } else if (res == DUPLICATE) {
            a.put("FRAUD", new Integer(DUPLICATE_TRANSACTION | FRAUDSHIELD_PRESENT));
            a.put("FS", "Order " + ref + " repeats an earlier order.\n");
        } else {
            int fraud = 0;
            if (((String) rq.get("bname")).length() == 0)
                fraud |= NAME_UNDEFINED;
            if (((String) rq.get("email")).length() == 0)
                fraud |= EMAIL_UNDEFINED;
            if (fraud != 0) {
                a.put("FRAUD", new Integer(fraud));
            } else if (!paid) {
                a.put("APPROVAL", "N:Not paid: the gateway stand-in charges no card");
            } else {
                boolean addr = ((String) rq.get("addr")).length() > 0;
                boolean zip = ((String) rq.get("zip")).length() > 0;
                String avs = addr ? (zip ? "Y" : "A") : (zip ? "Z" : "N");
                String ps = "MII" + ((String) rq.get("CN")).charAt(0);   // the card's industry digit
                String tref = "T" + n;
                a.put("APPROVAL", "Y:" + code + tref + ":" + avs + ":" + ps);
                int items = ((Integer) rq.get("nitems")).intValue();
                for (int i = 0; i < items; i++) {
                    if (((Integer) rq.get("item_" + i + "_esdtype")).intValue() != 0)
                        a.put("ESD" + i, tref + "/" + rq.get("item_" + i + "_softfile"));
                }
            }
        }
    }

    static double cents(double amount)
    {
        return Math.round(amount * 100) / 100.0;
    }

    static Hashtable error(int code)
    {
        Hashtable a = new Hashtable();
        a.put("ENUM", new Integer(code));
        return a;
    }

    /** A JCDR table: per entry a tag octet, key string, type octet and value; strings length-first. */
    static Hashtable decode(byte body[]) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Hashtable h = new Hashtable();
        while (in.available() > 0) {
            in.readByte();
            String key = string(in);
            int type = in.readByte();
            if ((type & 0x01) != 0)
                h.put(key, new Integer(in.readInt()));
            else if ((type & 0x02) != 0)
                h.put(key, new Float(in.readFloat()));
            else if ((type & 0x08) != 0)
                h.put(key, new Double(in.readDouble()));
            else
                h.put(key, string(in));
        }
        return h;
    }

    static String string(DataInputStream in) throws IOException
    {
        byte b[] = new byte[in.readInt()];
        in.readFully(b);
        return new String(b);
    }

    static byte[] encode(Hashtable h) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Enumeration keys = h.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object v = h.get(key);
            out.writeByte(0x84);
            byte k[] = key.getBytes();
            out.writeInt(k.length);
            out.write(k);
            if (v instanceof Integer) {
                out.writeByte(0x41);
                out.writeInt(((Integer) v).intValue());
            } else if (v instanceof Double) {
                out.writeByte(0x48);
                out.writeDouble(((Double) v).doubleValue());
            } else {
                byte s[] = ((String) v).getBytes();
                out.writeByte(0x44);
                out.writeInt(s.length);
                out.write(s);
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String args[]) throws Exception
    {
        Gateway g = new Gateway(args.length > 0 ? Integer.parseInt(args[0]) : 1139);
        System.out.println("Gateway stand-in listening on 127.0.0.1:" + g.getPort());
        g.run();
    }
}
