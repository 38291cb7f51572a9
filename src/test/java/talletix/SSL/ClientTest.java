/*
 * Tests the library's SSL client (SSLSocket and SSLTunneledSocket) against JDK server threads on
 * loopback, one behaviour per test. A test calls serve to start a thread that accepts a fixed
 * number of connections. For each connection that thread handshakes with a single enabled suite,
 * hands the socket to a Peer, records the JDK session in serverSessions and records any exception
 * in serverErrors. Most tests then connect, exchange a line, close, and call assertServerDone,
 * which joins the thread and requires an empty error list. The recorded sessions are read only
 * after that join. listen registers every listener, so closeListeners shuts it after the test.
 */
package talletix.SSL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import talletix.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;

/**
 * The SSL 3.0 client against the JDK's SSL 3.0 server on loopback.
 */
public class ClientTest {
	/**
	 * Passed to setEnabledProtocols, so the JDK server speaks SSL 3.0 only, unless a test passes
	 * its own list.
	 */
	static final String V3[] = { "SSLv3" };
	/**
	 * Client-auth modes for serve. NONE leaves both JDK flags off, WANT requests a certificate but
	 * accepts none, and NEED makes the JDK handshake require one.
	 */
	static final int NONE = 0, WANT = 1, NEED = 2;

	/**
	 * Every ServerSocket opened by listen, whether for a server or a relay. They are closed
	 * together in closeListeners.
	 */
	Vector listeners = new Vector();
	/**
	 * JDK sessions, appended by the server thread in accept order after each handshake. Read them
	 * only after the thread is joined; index 0 is then the first connection.
	 */
	Vector serverSessions = new Vector();
	/**
	 * Exceptions from the server thread, at most one per connection. assertServerDone compares its
	 * toString with "[]", so any entry fails the test and the failure message shows the
	 * exceptions.
	 */
	Vector serverErrors = new Vector();
	/**
	 * Thread of the latest serve call. A later serve overwrites it, so each serve is followed by
	 * its own join before the next one starts.
	 */
	Thread server;

	/** What the JDK server does with a connection after its handshake: echo a line, then await close_notify. */
	static class Peer {
		/**
		 * read returns -1 only when the client closes. Any application byte arriving instead makes
		 * the connection fail into serverErrors.
		 */
		void run(javax.net.ssl.SSLSocket s) throws Exception {
			echo(s);
			if (s.getInputStream().read() != -1)
				throw new IOException("data after the echo");
		}
	}

	/**
	 * Runs after every test, failed ones included. An accept still pending in a leftover server or
	 * relay thread then ends with an exception instead of waiting.
	 */
	@After
	public void closeListeners() throws IOException {
		for (int i = 0; i < listeners.size(); i++)
			((ServerSocket)listeners.elementAt(i)).close();
	}

	ServerSocket listen() throws IOException {
		// Port 0 asks for a free ephemeral port, the backlog is 5, and the socket binds to
		// loopback only.
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		listeners.addElement(ss);
		return ss;
	}

	/**
	 * Binds before starting the thread and returns the port at once, so the client can connect
	 * immediately. Each connection enables only protocols and the one suite, so the handshake
	 * either uses that suite or fails.
	 */
	int serve(SSLContext ctx, final String suite, final String protocols[], final int clientAuth,
			final int connections, final Peer peer) throws IOException {
		final ServerSocket ss = listen();
		final SSLSocketFactory f = ctx.getSocketFactory();
		server = new Thread() {
			public void run() {
				for (int i = 0; i < connections; i++) {
					try {
						Socket raw = ss.accept();
						// A 10 second read timeout, so a stalled client cannot hold the thread
						// past the join in assertServerDone.
						raw.setSoTimeout(10000);
						// Layers SSL over the accepted socket. With autoClose true, closing s also
						// closes raw.
						javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket)f.createSocket(raw, null, raw.getPort(), true);
						// A socket layered this way starts in client mode, so server mode has to
						// be set before the handshake.
						s.setUseClientMode(false);
						s.setEnabledProtocols(protocols);
						s.setEnabledCipherSuites(new String[] { suite });
						// setNeedClientAuth overrides any earlier want setting. For that reason
						// WANT is applied after it, never before.
						s.setNeedClientAuth(clientAuth == NEED);
						if (clientAuth == WANT)
							s.setWantClientAuth(true);
						// Handshakes here so that a failure is caught in this iteration and the
						// session recorded next is the negotiated one.
						s.startHandshake();
						serverSessions.addElement(s.getSession());
						peer.run(s);
						s.close();
					}
					catch (Exception e) {
						serverErrors.addElement(e);
					}
				}
			}
		};
		server.start();
		return ss.getLocalPort();
	}

	void assertServerDone() throws Exception {
		// Waits up to 10 seconds for all connections to finish. A thread still alive means some
		// connection never completed.
		server.join(10000);
		assertFalse(server.isAlive());
		assertEquals("server errors", "[]", serverErrors.toString());
	}

	/**
	 * Reads bytes up to a newline or end of stream and casts each byte to a char, so only
	 * single-byte text round-trips. The newline is dropped; at end of stream it returns what was
	 * read, possibly "".
	 */
	static String readLine(InputStream is) throws IOException {
		StringBuffer b = new StringBuffer();
		int ch;
		while ((ch = is.read()) != -1 && ch != '\n')
			b.append((char)ch);
		return b.toString();
	}

	/**
	 * Answers one line. For example "hello" is written back as "echo hello\n", which exchange then
	 * returns as "echo hello".
	 */
	static void echo(Socket s) throws IOException {
		String line = readLine(s.getInputStream());
		s.getOutputStream().write(("echo " + line + "\n").getBytes());
		s.getOutputStream().flush();
	}

	static String exchange(Socket c, String line) throws IOException {
		c.getOutputStream().write((line + "\n").getBytes());
		return readLine(c.getInputStream());
	}

	/**
	 * Offers exactly one cipher suite, given by its numeric code, so the handshake succeeds only
	 * if the server's single suite matches.
	 */
	static SSLParams params(int suite) {
		SSLParams p = new SSLParams();
		p.clientCipherSuites = new short[] { (short)suite };
		return p;
	}

	/**
	 * JDK context with the RSA key from server.p12. With no trust store, Jsse.context installs its
	 * accept-all trust manager.
	 */
	static SSLContext rsaServer() throws Exception {
		return Jsse.context(Jsse.keyStore("server.p12"), null);
	}

	@Test(timeout = 30000)
	public void connectsExchangesDataAndClosesWithCloseNotify() throws Exception {
		int port = serve(rsaServer(), "SSL_RSA_WITH_RC4_128_MD5", V3, NONE, 1, new Peer());
		SSLParams p = new SSLParams();
		SSLSocket c = new SSLSocket("127.0.0.1", port, p);
		assertEquals("echo hello", exchange(c, "hello"));
		// The expected fingerprint is the MD5 of the server certificate's DER file.
		byte fingerprint[] = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Jsse.file("server.der").toPath()));
		assertArrayEquals(fingerprint, c.getServerCert().getBottomCert().getFingerprint());
		assertFalse(c.getServerCert().rootCAvalid());
		// The fingerprint is added to the same SSLParams after the handshake. The test expects
		// rootCAvalid to read p at the time of the call, not at connect time.
		p.rootCAfingerprints = new byte[][] { fingerprint };
		assertTrue(c.getServerCert().rootCAvalid());
		// Close lets the Peer's final read see end of stream, which ends the server thread.
		c.close();
		assertServerDone();
	}

	@Test(timeout = 60000)
	public void negotiatesEverySuite() throws Exception {
		// In-memory PKCS12 store for the DHE_DSS server. load(null, null) initialises it empty
		// before the DSA key and certificate are added.
		KeyStore dsa = KeyStore.getInstance("PKCS12");
		dsa.load(null, null);
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(Jsse.file("dsa.der")));
		dsa.setKeyEntry("dsa", Utils.inputDSAPrivateKey(Jsse.file("dsa-key.der")), Jsse.PASSWORD, new Certificate[] { cert });

		// Each row holds the client's numeric suite code, the JDK name it must negotiate to, and a
		// server context with a suitable key. The anonymous DH row needs no server key, so its
		// context has none.
		Object suites[][] = {
			{ new Integer(0x0003), "SSL_RSA_EXPORT_WITH_RC4_40_MD5", rsaServer() },
			{ new Integer(0x0004), "SSL_RSA_WITH_RC4_128_MD5", rsaServer() },
			{ new Integer(0x0005), "SSL_RSA_WITH_RC4_128_SHA", rsaServer() },
			{ new Integer(0x000A), "SSL_RSA_WITH_3DES_EDE_CBC_SHA", rsaServer() },
			{ new Integer(0x0013), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", Jsse.context(dsa, null) },
			{ new Integer(0x0018), "SSL_DH_anon_WITH_RC4_128_MD5", Jsse.context(null, null) },
		};
		for (int i = 0; i < suites.length; i++) {
			String name = (String)suites[i][1];
			int port = serve((SSLContext)suites[i][2], name, V3, NONE, 1, new Peer());
			// The client offers only this row's code, so the handshake fails unless it matches the
			// JDK server's one enabled suite.
			SSLSocket c = new SSLSocket("127.0.0.1", port, params(((Integer)suites[i][0]).intValue()));
			assertEquals(name, "echo " + name, exchange(c, name));
			c.close();
			assertServerDone();
			// assertServerDone joined the thread just before this, so lastElement is this row's
			// session.
			assertEquals(name, ((SSLSession)serverSessions.lastElement()).getCipherSuite());
		}
	}

	@Test(timeout = 30000)
	public void sendsClientCertificateOrNoCertificateWarning() throws Exception {
		// Server context with the RSA key that trusts only the entries of client.p12. Both
		// connections below reuse it.
		SSLContext ctx = Jsse.context(Jsse.keyStore("server.p12"), "client.p12");
		int port = serve(ctx, "SSL_RSA_WITH_RC4_128_SHA", V3, NEED, 1, new Peer());
		SSLParams p = new SSLParams();
		// The client certificate comes with its RSA private key, which the client needs to sign
		// its certificate verify message.
		p.clientCert = Jsse.certificate("client.der", "client-key.der");
		SSLSocket c = new SSLSocket("127.0.0.1", port, p);
		assertEquals("echo signed", exchange(c, "signed"));
		c.close();
		assertServerDone();
		SSLSession session = (SSLSession)serverSessions.lastElement();
		// The first peer certificate the server saw must be byte for byte client.der.
		assertArrayEquals(Files.readAllBytes(Jsse.file("client.der").toPath()), session.getPeerCertificates()[0].getEncoded());

		// WANT lets the handshake finish without a certificate. This client has none configured,
		// so it has to answer the request without one.
		port = serve(ctx, "SSL_RSA_WITH_RC4_128_SHA", V3, WANT, 1, new Peer());
		c = new SSLSocket("127.0.0.1", port, new SSLParams());
		assertEquals("echo anonymous", exchange(c, "anonymous"));
		c.close();
		assertServerDone();
		// getPeerCertificates throws SSLPeerUnverifiedException when the peer sent no certificate,
		// and that is the passing path here.
		try {
			((SSLSession)serverSessions.lastElement()).getPeerCertificates();
			fail("the client sent a certificate");
		}
		catch (SSLPeerUnverifiedException e) {
		}
	}

	@Test(timeout = 30000)
	public void resumesSession() throws Exception {
		// A single server thread accepts both connections with one context, so the JDK server can
		// find the first session in its cache.
		int port = serve(rsaServer(), "SSL_RSA_WITH_3DES_EDE_CBC_SHA", V3, NONE, 2, new Peer());
		SSLSocket first = new SSLSocket("127.0.0.1", port, new SSLParams());
		assertEquals("echo first", exchange(first, "first"));
		// Taken before the first socket closes and handed to the second connection through
		// SSLParams.sessionParams.
		SessionParams sp = first.getSessionParams();
		first.close();

		SSLParams p = new SSLParams();
		p.sessionParams = sp;
		SSLSocket second = new SSLSocket("127.0.0.1", port, p);
		assertEquals("echo second", exchange(second, "second"));
		// The same session ID on both client connections means the second handshake resumed. The
		// server-side ID comparison below confirms it from the other end.
		assertEquals(sp.sessionID, second.getSessionParams().sessionID);
		second.close();
		assertServerDone();
		assertArrayEquals(((SSLSession)serverSessions.elementAt(0)).getId(), ((SSLSession)serverSessions.elementAt(1)).getId());
	}

	@Test(timeout = 30000)
	public void completesAfterVersion2Hello() throws Exception {
		// The JDK server accepts an SSL 2.0 format client hello only when SSLv2Hello is among its
		// enabled protocols. The session itself is still SSLv3.
		int port = serve(rsaServer(), "SSL_RSA_WITH_RC4_128_MD5", new String[] { "SSLv2Hello", "SSLv3" }, NONE, 1, new Peer());
		SSLParams p = new SSLParams();
		p.useV2Hello = true;
		SSLSocket c = new SSLSocket("127.0.0.1", port, p);
		assertEquals("echo v2", exchange(c, "v2"));
		c.close();
		assertServerDone();
	}

	/** An HTTP CONNECT relay on loopback that answers with the given status line. */
	int relay(final String status) throws IOException {
		// Accepts one connection, reads the request line and skips header lines up to a blank one,
		// then writes status followed by a blank line. On a 200 status it connects to the port
		// after the colon in the request target and pumps bytes both ways. Any other status closes
		// the connection. The port is returned at once.
		final ServerSocket ss = listen();
		new Thread() {
			public void run() {
				try {
					final Socket in = ss.accept();
					String request = readLine(in.getInputStream());
					// trim also empties a CRLF line, because readLine keeps the '\r'. End of
					// stream gives "" as well, which ends the loop.
					while (readLine(in.getInputStream()).trim().length() != 0)
						;
					in.getOutputStream().write((status + "\r\n\r\n").getBytes());
					if (!status.startsWith("HTTP/1.0 200")) {
						in.close();
						return;
					}
					String target = request.split(" ")[1];
					final Socket out = new Socket("127.0.0.1", Integer.parseInt(target.substring(target.indexOf(':') + 1)));
					// Each direction runs on its own pump thread, so this relay thread ends once
					// both have started.
					pump(out.getInputStream(), in.getOutputStream());
					pump(in.getInputStream(), out.getOutputStream());
				}
				catch (IOException e) {
				}
			}
		}.start();
		return ss.getLocalPort();
	}

	/**
	 * Copies is to os on a new thread until end of stream, then closes os so the far end also sees
	 * end of stream. An IOException ends the copy without closing.
	 */
	static void pump(final InputStream is, final OutputStream os) {
		new Thread() {
			public void run() {
				try {
					byte b[] = new byte[4096];
					int n;
					while ((n = is.read(b)) != -1)
						os.write(b, 0, n);
					os.close();
				}
				catch (IOException e) {
				}
			}
		}.start();
	}

	@Test(timeout = 30000)
	public void tunnelsThroughProxy() throws Exception {
		int port = serve(rsaServer(), "SSL_RSA_WITH_RC4_128_MD5", V3, NONE, 1, new Peer());
		// The JDK server's host and port come first, the relay's host and port second. The SSL
		// handshake runs inside the tunnel once the relay answers 200.
		SSLTunneledSocket c = new SSLTunneledSocket("127.0.0.1", port, "127.0.0.1", relay("HTTP/1.0 200 Connection established"), new SSLParams());
		assertEquals("echo tunnel", exchange(c, "tunnel"));
		c.close();
		assertServerDone();
		try {
			// A refused CONNECT must fail in the constructor. The message quotes the status after
			// the version, so "HTTP/1.0 403 Forbidden" becomes "403 Forbidden".
			new SSLTunneledSocket("127.0.0.1", port, "127.0.0.1", relay("HTTP/1.0 403 Forbidden"), new SSLParams());
			fail("the relay refused");
		}
		catch (IOException e) {
			assertEquals("Proxy error: \"403 Forbidden\"", e.getMessage());
		}
	}

	@Test(timeout = 30000)
	public void renegotiatesFromEitherSide() throws Exception {
		// Counted down once, by the JDK server's listener, when the handshake the server itself
		// starts completes.
		final CountDownLatch renegotiated = new CountDownLatch(1);
		int port = serve(rsaServer(), "SSL_RSA_WITH_RC4_128_SHA", V3, NONE, 1, new Peer() {
			// The first echo runs before the client's renegotiation and the second after it. The
			// server then starts its own handshake and ends with the usual echo and wait for
			// close.
			void run(javax.net.ssl.SSLSocket s) throws Exception {
				echo(s);
				echo(s);
				// Added only after both echoes, so the listener counts the server-started
				// handshake and nothing earlier.
				s.addHandshakeCompletedListener(new HandshakeCompletedListener() {
					public void handshakeCompleted(HandshakeCompletedEvent e) {
						renegotiated.countDown();
					}
				});
				s.startHandshake();
				super.run(s);
			}
		});
		SSLParams p = new SSLParams();
		SSLSocket c = new SSLSocket("127.0.0.1", port, p);
		assertEquals("echo before", exchange(c, "before"));
		SessionParams first = c.getSessionParams();
		// Client-initiated renegotiation with the same params. A different session ID afterwards
		// shows that a new session was made instead of the old one being reused.
		c.renegotiate(p);
		assertFalse(first.sessionID.equals(c.getSessionParams().sessionID));
		assertEquals("echo client", exchange(c, "client"));
		// the server's hello request is handled as the client looks for input
		while (!renegotiated.await(10, TimeUnit.MILLISECONDS))
			c.getInputStream().available();
		// This exchange runs after the server-started handshake and feeds the final echo in
		// super.run.
		assertEquals("echo server", exchange(c, "server"));
		c.close();
		assertServerDone();
	}

	@Test(timeout = 30000)
	public void refusesExpiredServerCertificate() throws Exception {
		// The server's certificate in expired.p12 is out of date, so the client must refuse it
		// while constructing the socket.
		int port = serve(Jsse.context(Jsse.keyStore("expired.p12"), null), "SSL_RSA_WITH_RC4_128_MD5", V3, NONE, 1, new Peer());
		try {
			new SSLSocket("127.0.0.1", port, new SSLParams());
			fail("an expired certificate was accepted");
		}
		catch (CertificateExpiredException e) {
		}
		// Joined directly instead of through assertServerDone, because the server is expected to
		// record an error. The alert the client sends appears in the JDK's exception text as
		// certificate_expired.
		server.join(10000);
		assertTrue(serverErrors.toString(), serverErrors.toString().indexOf("certificate_expired") >= 0);
	}
}
