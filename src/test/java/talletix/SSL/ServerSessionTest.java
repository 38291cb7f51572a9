/*
 * Checks session resumption, SSL 2.0 format client hellos and server-started renegotiation on the
 * library's server. The tests use ServerHandshakeTest's Server, client and connect helpers, and
 * each test closes its own Server in finally.
 */
package talletix.SSL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static talletix.SSL.ServerHandshakeTest.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.junit.Test;

/**
 * Session resumption, SSL 2.0 client hellos and renegotiation on our server.
 */
public class ServerSessionTest {
	static final String SUITE = "SSL_RSA_WITH_RC4_128_SHA";

	@Test
	public void resumption() throws Exception {
		SSLContext ctx = Jsse.context(null, "server.p12");
		SSLParams par = rsaParams();
		Server server = new Server();
		try {
			// Both connections use the same SSLParams and the same JDK context, so both sides keep
			// the first session's state. Equal IDs and equal creation times show the second
			// handshake resumed it.
			SSLSession first = connect(server, ctx, V3, SUITE, par);
			SSLSession second = connect(server, ctx, V3, SUITE, par);
			assertArrayEquals(first.getId(), second.getId());
			assertEquals(first.getCreationTime(), second.getCreationTime());
		}
		finally {
			server.close();
		}
	}

	@Test
	public void v2Hello() throws Exception {
		Server server = new Server();
		try {
			// Passes if the handshake and the ping/pong exchange finish. Nothing else is checked.
			connect(server, Jsse.context(null, "server.p12"), new String[] { "SSLv2Hello", "SSLv3" }, SUITE, rsaParams());
		}
		finally {
			server.close();
		}
	}

	@Test
	public void renegotiation() throws Exception {
		SSLParams par = rsaParams();
		Server server = new Server();
		try {
			final javax.net.ssl.SSLSocket c = client(Jsse.context(null, "server.p12"), server, V3, SUITE);
			// the JDK renegotiates without renegotiation_info only if it offers this
			c.setEnabledCipherSuites(new String[] { SUITE, "TLS_EMPTY_RENEGOTIATION_INFO_SCSV" });
			// A one-element array, so the anonymous listener can increment a count that the test
			// reads at the end.
			final int handshakes[] = { 0 };
			c.addHandshakeCompletedListener(new HandshakeCompletedListener() {
				public void handshakeCompleted(HandshakeCompletedEvent e) {
					handshakes[0]++;
				}
			});
			FutureTask f = start(new Callable() {
				public Object call() throws Exception {
					try {
						c.startHandshake();
						// The client reads pong only after our renegotiation, which the JDK
						// completes inside that read. It then sends "more" and waits for our
						// close.
						c.getOutputStream().write("ping".getBytes());
						assertEquals("pong", read(c.getInputStream(), 4));
						c.getOutputStream().write("more".getBytes());
						assertEquals(-1, c.getInputStream().read());
						return null;
					}
					finally {
						c.close();
					}
				}
			});
			SSLSocket s = server.accept(par);
			try {
				s.performAcceptHandshake();
				assertEquals("ping", read(s.getInputStream(), 4));
				// Our server renegotiates between ping and pong. The client handles the new
				// handshake while reading pong.
				s.renegotiate(par);
				s.getOutputStream().write("pong".getBytes());
				assertEquals("more", read(s.getInputStream(), 4));
			}
			finally {
				s.close();
			}
			f.get(TIMEOUT, TimeUnit.MILLISECONDS);
			// Two handshakes in total: the initial one and the renegotiated one.
			assertEquals(2, handshakes[0]);
		}
		finally {
			server.close();
		}
	}
}
