/*
 * Runs our server with requestClientCert set against a JDK client and checks how the server
 * handles the certificate the client sends. requesting drives one connection through
 * ServerHandshakeTest's helpers: the JDK client runs ping on its own thread while this thread
 * accepts and answers with pong. The returned socket is already closed but still gives the client
 * certificate.
 */
package talletix.SSL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static talletix.SSL.ServerHandshakeTest.*;

import talletix.X509;

import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A server asking the JDK client for its certificate.
 */
public class ServerClientCertTest {
	static final String SUITE = "SSL_RSA_WITH_RC4_128_MD5";

	/**
	 * The JDK client trusts server.p12's entries. A null clientKeys gives it no key, so it sends
	 * no certificate. The future is awaited only after pong returns, so a failure on our side
	 * surfaces first as pong's IOException.
	 */
	static SSLSocket requesting(KeyStore clientKeys) throws Exception {
		SSLParams par = rsaParams();
		par.requestClientCert = true;
		Server server = new Server();
		try {
			FutureTask f = start(ping(client(Jsse.context(clientKeys, "server.p12"), server, V3, SUITE)));
			SSLSocket s = pong(server, par);
			f.get(TIMEOUT, TimeUnit.MILLISECONDS);
			return s;
		}
		finally {
			// Closing the listener in finally frees the port even when a handshake fails.
			server.close();
		}
	}

	@Test
	public void clientCertificate() throws Exception {
		SSLSocket s = requesting(Jsse.keyStore("client.p12"));
		assertArrayEquals(new X509(Jsse.file("client.der")).getFingerprint(), s.getClientCert().getBottomCert().getFingerprint());
		assertNull(requesting(null).getClientCert());
	}

	@Test
	public void wrongCertificateVerify() throws Exception {
		// the client's certificate with the server's key
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// Pairs the client's certificate chain with the server's private key, so the signature in
		// the client's certificate verify does not match the certificate's public key.
		ks.setKeyEntry("client", Jsse.keyStore("server.p12").getKey("server", Jsse.PASSWORD), Jsse.PASSWORD,
			Jsse.keyStore("client.p12").getCertificateChain("client"));
		try {
			requesting(ks);
			fail("handshake with a wrong certificate verify");
		}
		catch (IOException e) {
			// Our server must reject the connection with a message naming the certificate verify.
			// Reaching f.get with a client failure instead means our server let the handshake
			// through.
			assertTrue(e.getMessage(), e.getMessage().indexOf("certificate verify") >= 0);
		}
		catch (ExecutionException e) {
			fail("the server completed: " + e.getCause());
		}
	}
}
