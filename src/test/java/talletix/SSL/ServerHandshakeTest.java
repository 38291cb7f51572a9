/*
 * Tests the library's server-side SSLSocket against a JDK client, one connection per suite. The
 * JDK side runs ping on a daemon thread started by start, while the test thread accepts on a
 * Server and runs pong, so both ends of the handshake progress at once. connect joins the two and
 * returns the JDK session, whose negotiated suite the tests check. The other server tests import
 * these helpers statically.
 */
package talletix.SSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import talletix.RSAPrivateKey;
import talletix.Utils;
import talletix.X509;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.junit.Test;

/**
 * Our server side against the JDK's SSL 3.0 client, one suite at a time.
 */
public class ServerHandshakeTest {
	/**
	 * In milliseconds. Used for the accept timeout, socket read timeouts and waiting on futures.
	 */
	static final int TIMEOUT = 20000;
	static final String V3[] = { "SSLv3" };

	/** The caller's part: a loopback server socket that fills our unconnected sockets. */
	static class Server extends ServerSocket {
		Server() throws IOException {
			// Loopback on an ephemeral port. The accept timeout set next makes a client that never
			// connects fail the test instead of hanging it.
			super(0, 5, InetAddress.getByName("127.0.0.1"));
			setSoTimeout(TIMEOUT);
		}

		/**
		 * implAccept connects our unconnected SSLSocket, built with par, to the next incoming
		 * connection, so the caller gets the library's socket type. No handshake runs until
		 * performAcceptHandshake.
		 */
		SSLSocket accept(SSLParams par) throws IOException {
			SSLSocket s = new SSLSocket(par);
			implAccept(s);
			s.setSoTimeout(TIMEOUT);
			return s;
		}
	}

	/** A JDK client of server offering only suite over protocols. */
	static javax.net.ssl.SSLSocket client(SSLContext ctx, Server server, String protocols[], String suite) throws IOException {
		// Connects here. The JDK handshake starts later, with startHandshake or the first read or
		// write.
		javax.net.ssl.SSLSocket c = (javax.net.ssl.SSLSocket)ctx.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort());
		c.setSoTimeout(TIMEOUT);
		c.setEnabledProtocols(protocols);
		c.setEnabledCipherSuites(new String[] { suite });
		return c;
	}

	/** Runs job on its own thread. */
	static FutureTask start(Callable job) {
		FutureTask f = new FutureTask(job);
		Thread t = new Thread(f);
		// A daemon thread, so a stuck client cannot keep the JVM alive after a test times out.
		t.setDaemon(true);
		t.start();
		return f;
	}

	/**
	 * Blocks until exactly n bytes arrive and throws EOFException if the stream ends first. The
	 * bytes are decoded with the platform charset.
	 */
	static String read(InputStream is, int n) throws IOException {
		byte b[] = new byte[n];
		new DataInputStream(is).readFully(b);
		return new String(b);
	}

	/** The JDK side of a connection: handshake, "ping", "pong" back, the server's close; gives its session. */
	static Callable ping(final javax.net.ssl.SSLSocket c) {
		return new Callable() {
			// The client writes first, reads pong, then expects end of stream, because pong closes
			// right after writing.
			public Object call() throws Exception {
				try {
					c.startHandshake();
					c.getOutputStream().write("ping".getBytes());
					c.getOutputStream().flush();
					assertEquals("pong", read(c.getInputStream(), 4));
					assertEquals(-1, c.getInputStream().read());
					return c.getSession();
				}
				finally {
					c.close();
				}
			}
		};
	}

	/** Our side of a connection with ping(): accepts one socket and answers "ping" with "pong". */
	static SSLSocket pong(Server server, SSLParams par) throws IOException {
		// Must run on a different thread from the client's handshake, since each side blocks
		// waiting for the other.
		SSLSocket s = server.accept(par);
		try {
			s.performAcceptHandshake();
			assertEquals("ping", read(s.getInputStream(), 4));
			s.getOutputStream().write("pong".getBytes());
		}
		finally {
			// Closes even on failure, so the JDK client's read ends at once instead of waiting for
			// its timeout. The closed socket is still returned, so callers can inspect it.
			s.close();
		}
		return s;
	}

	/** One connection of a JDK client using ctx, protocols and suite to server with par; gives the JDK session. */
	static SSLSession connect(Server server, SSLContext ctx, String protocols[], String suite, SSLParams par) throws Exception {
		// The client thread starts before accept and is awaited only after pong. An error on our
		// side therefore propagates from pong before the client's result is read.
		FutureTask f = start(ping(client(ctx, server, protocols, suite)));
		pong(server, par);
		return (SSLSession)f.get(TIMEOUT, TimeUnit.MILLISECONDS);
	}

	/**
	 * Single-connection form: makes its own Server with V3 and closes it afterwards.
	 */
	static SSLSession connect(SSLContext ctx, String suite, SSLParams par) throws Exception {
		Server server = new Server();
		try {
			return connect(server, ctx, V3, suite, par);
		}
		finally {
			server.close();
		}
	}

	/**
	 * Server params with the RSA certificate and key that the RSA suites use.
	 */
	static SSLParams rsaParams() throws Exception {
		SSLParams par = new SSLParams();
		par.serverCert = Jsse.certificate("server.der", "server-key.der");
		return par;
	}

	@Test
	public void rsaSuites() throws Exception {
		// The JDK client trusts server.p12 and has no key of its own.
		SSLContext ctx = Jsse.context(null, "server.p12");
		String suites[] = { "SSL_RSA_WITH_RC4_128_MD5", "SSL_RSA_WITH_RC4_128_SHA", "SSL_RSA_WITH_3DES_EDE_CBC_SHA" };
		for (int i = 0; i < suites.length; i++)
			assertEquals(suites[i], connect(ctx, suites[i], rsaParams()).getCipherSuite());
	}

	@Test
	public void exportWithTempKey() throws Exception {
		SSLParams par = rsaParams();
		// A separate temporary RSA key, loaded from a file, that the export suite's server key
		// exchange uses.
		par.tempKey = new RSAPrivateKey(Jsse.file("temp512-key.der"));
		assertEquals("SSL_RSA_EXPORT_WITH_RC4_40_MD5", connect(Jsse.context(null, "server.p12"), "SSL_RSA_EXPORT_WITH_RC4_40_MD5", par).getCipherSuite());
	}

	@Test
	public void dheDss() throws Exception {
		SSLParams par = new SSLParams();
		// Built directly because Jsse.certificate loads only RSA keys, and this certificate
		// carries a DSA key.
		par.serverCert = new SSLCertificate();
		par.serverCert.certificateList.addElement(new X509(Jsse.file("dsa.der")));
		par.serverCert.privateKey = Utils.inputDSAPrivateKey(Jsse.file("dsa-key.der"));
		// context(null, null) trusts any server certificate.
		assertEquals("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", connect(Jsse.context(null, null), "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", par).getCipherSuite());
	}

	@Test
	public void anonymousDh() throws Exception {
		// Anonymous DH needs no server certificate, so default params are enough.
		assertEquals("SSL_DH_anon_WITH_RC4_128_MD5", connect(Jsse.context(null, null), "SSL_DH_anon_WITH_RC4_128_MD5", new SSLParams()).getCipherSuite());
	}

	@Test
	public void acceptHandshakeTwice() throws Exception {
		Server server = new Server();
		try {
			// Anonymous DH keeps this test free of certificates.
			final javax.net.ssl.SSLSocket c = client(Jsse.context(null, null), server, V3, "SSL_DH_anon_WITH_RC4_128_MD5");
			FutureTask f = start(new Callable() {
				public Object call() throws Exception {
					try {
						c.startHandshake();
						return null;
					}
					finally {
						c.close();
					}
				}
			});
			SSLSocket s = server.accept(new SSLParams());
			try {
				s.performAcceptHandshake();
				// Waits for the client's handshake to finish before the second attempt.
				f.get(TIMEOUT, TimeUnit.MILLISECONDS);
				try {
					// A second performAcceptHandshake on a socket that has already handshaken must
					// throw IOException.
					s.performAcceptHandshake();
					fail("second accept handshake");
				}
				catch (IOException e) {
				}
			}
			finally {
				s.close();
			}
		}
		finally {
			server.close();
		}
	}
}
