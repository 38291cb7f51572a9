/*
 * Runs the SSL 3.0 record and handshake protocol over a plain TCP socket, as either client or
 * server. Incoming bytes go through getRecord into four RecordInputStreams keyed by content type,
 * and outgoing messages are framed by sendRecord. The shared SSLState holds the handshake hashes,
 * sequence numbers, keys and flags. clientInit or serverInit/serverInit2 drive a handshake once at
 * connect time, and again later through renegotiate or processHandshake. Every handshake message
 * must pass through sendHandshake or getHandshake, in protocol order, so that the MD5 and SHA
 * hashes used by Finished and CertificateVerify match the peer's.
 */
package talletix.SSL;

import talletix.Utils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SSLSocket
extends Socket
{
	/**
	 * Stays null on a socket built from SSLParams alone until performAcceptHandshake runs; close
	 * checks for that null.
	 */
	SSLState state;
	SSLParams par;

	/**
	 * Pushback is needed so useV2Hello can look at the first byte without consuming it.
	 */
	PushbackInputStream is;
	/**
	 * Buffered, but sendRecord flushes after every record, so the buffer only batches the bytes of
	 * a single record.
	 */
	OutputStream os;

	/**
	 * One demultiplexed stream per record content type: 20 change_cipher_spec, 21 alert, 22
	 * handshake and 23 application data, as set up in initialize.
	 */
	RecordInputStream ccsStream;
	RecordInputStream alertStream;
	RecordInputStream handshakeStream;
	RecordInputStream dataStream;

	/**
	 * Leaves the socket unconnected and uninitialized; only the parameters are kept, for a later
	 * performAcceptHandshake.
	 */
	public SSLSocket(SSLParams par)
	throws IOException
	{
		super();

		this.par = par;
	}

	public SSLSocket(String host, int port)
	throws UnknownHostException, IOException
	{
		this(host, port, new SSLParams());
	}

	/**
	 * Connects the TCP socket first, then runs the full client handshake inside initialize, so the
	 * constructor returns only after the handshake has succeeded or thrown.
	 */
	public SSLSocket(String host, int port, SSLParams par)
	throws UnknownHostException, IOException
	{
		super(host, port);

		if (SSLState.debug)
			SSLState.println("Connected to " + host + " " + port);

		initialize(true, par);
	}

	/**
	 * Idempotent through state.aborted. It asks the state to remove the session and erase its
	 * secrets before closing the raw socket, and sends no alert itself; callers send any alert
	 * first.
	 */
	public void abort()
	throws IOException
	{
		if (state.aborted)
			return;

		if (SSLState.debug)
			SSLState.println("Aborting session");

		state.removeSession();
		state.eraseSecrets();
		super.close();
		state.aborted = true;
	}

	/**
	 * Reads records until a close_notify sets state.closed. Records that are not alerts are read
	 * and dropped, so any application data that arrives meanwhile is lost.
	 */
	public void awaitClose()
	throws IOException
	{
		SSLPlaintext p;

		while (! state.closed)
		{
			p = getRecord();
			// 21: alert record
			if (p.type.type == 21)
			{
				alertStream.addData(p.fragment);
				processAlerts();
			}
		}
	}

	/**
	 * Client handshake. For a new session it goes ServerHello, then certificate, key exchange and
	 * request messages up to ServerHelloDone, then ClientKeyExchange, CCS and Finished, and then
	 * reads the server's CCS and Finished. For a resumed session the server's CCS and Finished
	 * come first. Any IOException aborts the socket before being rethrown.
	 */
	protected void clientInit()
	throws IOException
	{
		try
		{
			// Hashes are restarted here because Finished covers only the messages of this
			// handshake.
			state.handshakeInProgress = true;
			state.finishedReceived = false;
			state.md5Handshake.init();
			state.shaHandshake.init();

			Handshake msg;

			// Send ClientHello

			if (state.params.useV2Hello && state.sessionID == null)
			{
				// client hello is another type
				V2ClientHello ch = new V2ClientHello(
					state.params.clientCipherSuites,
					state.rng,
					state.sessionID,
					state
				);

				state.clientRandom = ch.getRandom();

				// The V2 hello is written straight to the raw output stream, bypassing
				// sendHandshake and sendRecord, so no V3 record header is added here.
				ch.output(os);
				os.flush();
				if (SSLState.debug)
					SSLState.println("V2 client hello sent: " + ch);
			}
			else
			{
				ClientHello ch = new ClientHello(
					state.params.clientCipherSuites,
					state.rng,
					state.sessionID
				);
	
				// Both randoms are stored in the state because the secret computations below
				// depend on them.
				state.clientRandom = ch.random;
				sendHandshake(1, ch);
				if (SSLState.debug)
					SSLState.println("V3 client hello sent: " + ch);
			}

			// Wait for ServerHello

			msg = getHandshake();

			if (SSLState.debug)
				SSLState.println("Received " + msg);

			// The first reply must be ServerHello (type 2); anything else is answered with a fatal
			// unexpected_message alert.
			if (msg.msgType.type != 2)
			{
				// fatal, unexpected_message
				sendAlert(2, 10);
				abort();
				throw new IOException("Unexpected message");
			}

			// handshake has started

			ServerHello sh = (ServerHello)msg.body;

			state.serverRandom = sh.random;

			if (SSLState.debug)
				SSLState.println(
					"state.sessionID = " + state.sessionID +
					", sh.sessionID = " + sh.sessionID +
					", state.currentCS.cipherSuite = " + state.currentCS.cipherSuite +
					", sh.cipherSuite = " + sh.cipherSuite
				);

			boolean resuming = false;

			// Resumption needs all four conditions: the client offered an id, the server returned
			// a non-empty id, the two ids are equal, and the suite matches the one remembered from
			// the cached session. An empty server id always forces a full handshake.
			if (
				state.sessionID != null
				&&
				sh.sessionID.id.length != 0
				&&
				state.sessionID.equals(sh.sessionID)
				&&
				sh.cipherSuite == state.currentCS.cipherSuite
			)
				resuming = true;

			if (resuming)
			{
				// Resume existing session

				if (SSLState.debug)
				{
					SSLState.println("Resuming session " + state.sessionID);
					SSLState.println(
						"Using session params " + state.getSessionParams()
					);
				}

				// On resumption the master secret is already known, so only the keys are derived.
				// The server speaks first: its CCS, then its Finished, and after that the client's
				// own CCS and Finished.
				state.currentCS = new CipherSpec(sh.cipherSuite);
				state.computeSecrets();

				// wait for ChangeCipherSpec

				getChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec received");

				// finish handshake

				state.finishHandshake();

				// wait for Finished

				msg = getHandshake();
				if (SSLState.debug)
					SSLState.println("Received " + msg);
				if (msg.msgType.type != 20)
				{
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}
				// finishedReceived is set only after the message type has been checked as Finished
				// (20).
				state.finishedReceived = true;

				// send ChangeCipherSpec

				sendChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec sent");

				if (SSLState.debug)
					SSLState.println("cipherSpec = " + state.currentCS);

				// finish handshake

				state.finishHandshake();

				// send Finished

				sendHandshake(20, new Finished(state, true));

				if (SSLState.debug)
					SSLState.println("Finished sent");
			}
			else
			{
				// Perform full handshake

				state.sessionID = sh.sessionID;
				// The suite must be one the client offered; otherwise a fatal handshake_failure
				// (40) alert is sent.
				if (! supportedClientCS(sh.cipherSuite))
				{
					// fatal, handshake_failure
					sendAlert(2, 40);
					abort();
					throw new IOException("Unsupported ciphersuite requested");
				}

				if (SSLState.debug)
					SSLState.println("Using ciphersuite " + Integer.toString(sh.cipherSuite, 16));

				state.currentCS = new CipherSpec(sh.cipherSuite);

				// Remembered until ServerHelloDone so that the client's Certificate and
				// CertificateVerify are sent only when the server asked for them.
				boolean peerRequestedCert = false;

				// Wait for certificate, ServerHelloDone

				while (msg.msgType.type != 14)
				{
					msg = getHandshake();
	
					if (SSLState.debug)
						SSLState.println("Received " + msg);

					// msg still holds the ServerHello on entry, so the loop body always runs at
					// least once and keeps going until ServerHelloDone (14).
					switch (msg.msgType.type)
					{
					case 11: // certificate
						state.serverCert = (SSLCertificate)msg.body;

						// The certificate's key algorithm must match the suite's certificate type.
						// A mismatch sends a fatal alert 43 (unsupported_certificate).
						switch (state.currentCS.serverCertType)
						{
						case 1: // RSA
							if (! state.serverCert.getPublicKey().getAlgorithm().equals("RSA"))
							{
								sendAlert(2, 43);
								abort();
								throw new IOException(
									"Certificate of type " +
									state.serverCert.getPublicKey().getAlgorithm() +
									" was received instead of RSA"
								);
							}
							break;
						case 3: // DSA
							if (! state.serverCert.getPublicKey().getAlgorithm().equals("DSA"))
							{
								sendAlert(2, 43);
								abort();
								throw new IOException(
									"Certificate of type " +
									state.serverCert.getPublicKey().getAlgorithm() +
									" was received instead of DSA"
								);
							}
							break;
						// An anonymous suite (type 0) must not carry a certificate, so receiving
						// one counts as an unexpected message.
						case 0: // anonymous
							sendAlert(2, 10);
							abort();
							throw new IOException("An anonymous server sent a certificate");
						}
						break;
					case 12: // server_key_exchange
						// For a certificate-based suite, ServerKeyExchange is accepted only after
						// the Certificate message.
						if (
							state.currentCS.serverCertType != 0
							&&
							state.serverCert == null
						)
						{
							sendAlert(2, 40);
							abort();
							throw new IOException("ServerKeyExchange received before certificate");
						}
						state.skx = (ServerKeyExchange)msg.body;
						break;
					case 13: // certificate_request
						// A certificate request is refused on anonymous suites.
						if (state.currentCS.serverCertType == 0)
						{
							sendAlert(2, 40);
							abort();
							throw new IOException(
								"An anonymous server requesting client certificate"
							);
						}
						peerRequestedCert = true;
						break;
					case 14: // server_hello_done
						break;
					default:
						sendAlert(2, 10);
						abort();
						throw new IOException("Unexpected message");
					}
				}

				// ServerHelloDone has been received at this point

				// Check to see if we have a certificate
				// We're already fine if we're anonymous.

				if (
					state.currentCS.serverCertType != 0
					&&
					state.serverCert == null
				)
				{
					// Reached for certificate-based suites when ServerHelloDone arrived and no
					// Certificate message came before it.
					sendAlert(2, 40);
					abort();
					throw new IOException("No certificate was received");
				}

				// Send client certificate, if requested

				if (peerRequestedCert)
				{
					// With no client certificate configured, a warning-level no_certificate (41)
					// alert stands in for the Certificate message and the handshake goes on.
					if (state.clientCert == null)
					{
						// warning, no_certificate
						sendAlert(1, 41);
					}
					else
						sendHandshake(11, state.clientCert);
				}

				// Check to see if we have a server key exchange
				// Only necessary if we're using a DH KA

				if (
					state.currentCS.keyExchange == 2
					&&
					state.skx == null
				)
				{
					// keyExchange 2 is Diffie-Hellman, which cannot proceed without the server's
					// parameters.
					sendAlert(2, 40);
					abort();
					throw new IOException("No serverKeyExchange was received for DH");
				}

				// Send ClientKeyExchange

				ClientKeyExchange ckx;

				// DH builds the key exchange from the server's ServerKeyExchange. Every other
				// exchange builds it from the server certificate, which is non-null here unless
				// the suite is anonymous.
				if(state.currentCS.keyExchange == 2)
					ckx = new ClientKeyExchange(state.skx, state.rng, state);
				else
					ckx = new ClientKeyExchange(
						state.serverCert,
						state.rng,
						state
					);

				sendHandshake(16, ckx);
				if (SSLState.debug)
					SSLState.println("ClientKeyExchange sent: " + ckx);

				// The pre-master secret is copied into the state and then erased from the message
				// object before the master secret is derived from it.
				state.preMasterSecret = ckx.preMasterSecret();

				ckx.erasePMS();

				state.computeMasterSecret();

				// Send CertificateVerify

				if (peerRequestedCert && state.clientCert != null)
					sendHandshake(
						15,
						new CertificateVerify(state)
					);

				// compute keys, IVs and MAC secrets

				state.computeSecrets();

				// Send ChangeCipherSpec

				sendChangeCipherSpec();

				// By this point CertificateVerify, when sent, has hashed everything up to
				// ClientKeyExchange. The keys were derived before the CCS, so the write cipher
				// turned on by sendChangeCipherSpec has keys to use.
				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec sent");

				// finish handshake

				state.finishHandshake();

				// Send Finished

				sendHandshake(
					20,
					new Finished(state, true)
				);

				// On a full handshake the client sends its Finished before reading the server's
				// CCS and Finished.
				if (SSLState.debug)
					SSLState.println("Finished sent");

				// process incoming ChangeCipherSpec

				getChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec received");

				if (SSLState.debug)
					SSLState.println("cipherSpec = " + state.currentCS);

				// finish handshake

				state.finishHandshake();

				// receive and check Finished

				msg = getHandshake();

				if (SSLState.debug)
					SSLState.println("Received " + msg);

				// The server's Finished must arrive under the new read cipher enabled by
				// getChangeCipherSpec.
				if (msg.msgType.type != 20)
				{
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}

				state.finishedReceived = true;
			}

			// Clearing the flag lets getHandshake skip later hello_request messages. The hashes
			// are restarted so that any renegotiation begins from empty.
			state.handshakeInProgress = false;

			// Reset Handshake hashes

			state.md5Handshake.init();
			state.shaHandshake.init();
		}
		catch (IOException ex)
		{
			// Any failure during the handshake leaves the socket aborted, so it is not left
			// half-keyed.
			abort();
			throw ex;
		}
	}

	public void close()
	throws IOException
	{
		close(false);
	}

	/**
	 * Does nothing if the socket was never initialized or has been aborted. Secrets are erased in
	 * the finally block, even if awaitClose or the socket close throws.
	 */
	public void close(boolean waitForClose)
	throws IOException
	{
		if (state == null || state.aborted)
			return;

		try
		{
			// close_notify is sent at most once, shared with processAlert through closeSent. A
			// failed send is ignored so the TCP close still happens.
			if (! state.closeSent)
			{
				state.closeSent = true;

				try
				{
					// warning, close_notify
					sendAlert(
						1,
						0
					);
				}
				catch (IOException ex)
				{
				}
			}

			// When true, blocks until the peer's close_notify arrives, by way of awaitClose and
			// processAlert.
			if (waitForClose)
				awaitClose();

			super.close();
		}
		finally
		{
			state.eraseSecrets();
		}
	}

	/**
	 * Linear scan; it returns false for an empty array.
	 */
	boolean containsCS(short[] cs, short cipherSuite)
	{
		for (int i = 0; i < cs.length; i++)
			if (cs[i] == cipherSuite)
				return true;

		return false;
	}

	/**
	 * Runs close(false) when the object is finalized; any IOException is swallowed.
	 */
	public void finalize()
	{
		try
		{
			close();
		}
		catch (IOException ex)
		{
		}
	}

	protected void getChangeCipherSpec()
	throws IOException
	{
		// Reads the CCS message, then resets the read sequence number to 0 before switching the
		// read cipher, so the next record is counted under the new cipher state.
		ChangeCipherSpec ccs = new ChangeCipherSpec();

		ccs.input(ccsStream);

		// reset sequence number
		state.inSeqNum = 0;

		if (SSLState.debug)
			SSLState.println("Enabling read cipher");

		state.enableReadCipher();
	}

	public SSLCertificate getClientCert()
	{
		return state.clientCert;
	}

	/**
	 * Reads one handshake message and adds its encoded bytes to both hashes, refreshing their
	 * current digests after each update.
	 */
	protected Handshake getHandshake()
	throws IOException
	{
		Handshake msg = new Handshake(state);

		do
		{
			msg.input(handshakeStream);

			byte[] h = Utils.toBytes(msg);

			state.md5Handshake.update(h);
			state.shaHandshake.update(h);

			state.md5Handshake.computeCurrent();
			state.shaHandshake.computeCurrent();
		}
		// It keeps reading only while no handshake is in progress and the message is type 0
		// (hello_request). Those messages are still hashed before being skipped, and any other
		// message is returned.
		while
		(
			! state.handshakeInProgress && msg.msgType.type == 0
		);

		return msg;
	}

	public InputStream getInputStream()
	{
		return dataStream;
	}

	/**
	 * Each call returns a fresh wrapper around this socket; the wrappers share its record layer
	 * and state.
	 */
	public OutputStream getOutputStream()
	{
		return new SSLSocketOutputStream(this);
	}

	public SSLParams getParams()
	{
		return state.params;
	}

	/**
	 * Reads one record from the raw stream and turns it into plaintext, using the state's current
	 * cipher.
	 */
	SSLPlaintext getRecord()
	throws IOException
	{
		// create a new SSLCiphertext, input from stream
		SSLCiphertext c = new SSLCiphertext(state);

		c.input(is);

		// Counts each record read; getChangeCipherSpec resets the counter to 0.
		state.inSeqNum++;
		// create a plaintext
		SSLPlaintext p = new SSLPlaintext(c);

		if (SSLState.debug)
			SSLState.println("Received record " + p);

		return p;
	}

	public SSLCertificate getServerCert()
	{
		return state.serverCert;
	}

	public SessionParams getSessionParams()
	{
		return state.getSessionParams();
	}

	/**
	 * The streams have to exist before the state and the handshake, because clientInit and
	 * serverInit read and write through them.
	 */
	protected void initialize(boolean iAmClient, SSLParams params)
	throws IOException
	{
		// record content types: change_cipher_spec, alert, handshake, application_data
		ccsStream = new RecordInputStream(
			this,
			20
		);
		alertStream = new RecordInputStream(
			this,
			21
		);
		handshakeStream = new RecordInputStream(
			this,
			22
		);
		dataStream = new RecordInputStream(
			this,
			23
		);

		is = new PushbackInputStream(super.getInputStream());
		// 20480 bytes holds a whole record, and sendRecord flushes after each one.
		os = new BufferedOutputStream(
			super.getOutputStream(),
			20480
		);

		state = new SSLState(this, iAmClient, params);

		if (iAmClient)
			clientInit();
		else
			serverInit();
	}

	/**
	 * Bytes waiting on the raw stream; it returns 0 when the session is closed or if available()
	 * throws.
	 */
	int inputAvailable()
	{
		if (state.closed)
			return 0;

		try
		{
			return is.available();
		}
		catch (IOException ex)
		{
		}

		return 0;
	}

	/**
	 * Server-side start for a socket built with SSLParams alone. It runs only once, while state is
	 * null, and any other call throws.
	 */
	public void performAcceptHandshake()
	throws IOException
	{
		if (par != null && state == null)
		{
			initialize(false, par);
			return;
		}

		throw new IOException(
			"performAcceptHandshake() must be invoked on " +
			"uninitialized sockets"
		);
	}

	/**
	 * A fatal alert (level 2) ends processing with an exception. Among warnings only close_notify
	 * (0) is acted on; the rest are just logged.
	 */
	void processAlert(Alert a)
	throws IOException
	{
		// received fatal
		if (a.level == 2)
			throw new IOException("Alert: " + a);

		if (SSLState.debug)
			SSLState.println("Received alert " + a);

		switch (a.description)
		{
		case 0: // close_notify
			// Replies with its own close_notify unless one was already sent. A failed reply is
			// ignored, and closeSent is set in both cases.
			state.closed = true;

			if (! state.closeSent)
			{
				try
				{
					sendAlert(
						1,
						0
					);
				}
				catch (IOException ex)
				{
				}

				state.closeSent = true;
			}

			break;
		}
	}

	/**
	 * Decodes and handles every alert already buffered on the alert stream.
	 */
	void processAlerts()
	throws IOException
	{
		Alert alert = new Alert();

		// More data is fetched only when the alert buffer is empty and the raw stream reports
		// bytes ready.
		if (alertStream.available() == 0 && inputAvailable() > 0)
			// read one record
			alertStream.getData();

		while (alertStream.available() > 0)
		{
			if (SSLState.debug)
				SSLState.println(
					"Available on alertStream: " +
					alertStream.available()
				);

			alert.input(alertStream);

			processAlert(alert);
		}
	}

	/**
	 * Handles a handshake message that arrives outside a handshake. A client treats hello_request
	 * as a trigger for clientInit, and a server treats a new ClientHello as the start of
	 * renegotiation. Anything else is fatal.
	 */
	void processHandshake(Handshake h)
	throws IOException
	{
		if (state.client && h.msgType.type == 0)
		{
			// hello_request: just do client init

			clientInit();
		}
		else if (! state.client && h.msgType.type == 1)
		{
			// client_hello: server init again

			byte[] bytes = Utils.toBytes(h);

			// The ClientHello was read directly rather than through getHandshake, so it is hashed
			// here before serverInit2 continues the handshake.
			state.md5Handshake.update(bytes);
			state.shaHandshake.update(bytes);

			state.md5Handshake.computeCurrent();
			state.shaHandshake.computeCurrent();

			// initiate new handshake

			state.handshakeInProgress = true;
			state.finishedReceived = false;

			ClientHello ch = (ClientHello)h.body;

			state.clientRandom = ch.random;

			serverInit2(ch.cipherSuites, ch.sessionID);

			// renegotiate polls this flag while waiting for the client to respond.
			state.renegotiated = true;
		}
		else
		{
			sendAlert(2, 10);
			abort();
			throw new IOException(
				"Unexpected handshake message received: " + h
			);
		}
	}

	/**
	 * Reuses one Handshake object and handles messages until the handshake stream has no bytes
	 * left.
	 */
	void processHandshakes()
	throws IOException
	{
		Handshake h = new Handshake(state);

		while (handshakeStream.available() > 0)
		{
			h.input(handshakeStream);

			processHandshake(h);
		}
	}

	/**
	 * Forces a full handshake by clearing the session id and turning off V2 hellos. A client
	 * handshakes at once; a server sends a HelloRequest and waits for the client. Failure aborts
	 * the socket.
	 */
	public void renegotiate(SSLParams sslParams)
	throws IOException
	{
		try
		{
			state.setParams(sslParams);

			state.sessionID = null;
			// forces full reneg

			state.params.useV2Hello = false;
			// no V2 hellos allowed

			if (! state.client)
			{
				// hello_request
				sendHandshake(
					0,
					new HelloRequest()
				);

				// HelloRequest is left out of the handshake hashes by restarting them right after
				// it is sent.
				state.md5Handshake.init();
				state.shaHandshake.init();

				if (SSLState.debug)
					SSLState.println("Hello request sent");

				state.renegotiated = false;

				// Loops on the handshake stream until processHandshake has finished serverInit2
				// and set renegotiated.
				while (! state.renegotiated)
					handshakeStream.getData();
			}
			else
			{
				clientInit();
			}
		}
		catch (IOException ex)
		{
			abort();
			throw ex;
		}
	}

	/**
	 * Level 1 is warning and level 2 is fatal. The alert goes out as a type 21 record under the
	 * current write cipher.
	 */
	protected void sendAlert(int level, int description)
	throws IOException
	{
		Alert a = new Alert(level, description);

		sendRecord(
			new SSLPlaintext(
				21,
				Utils.toBytes(a)
			)
		);
	}

	/**
	 * The CCS record itself is sent under the old write state.
	 */
	protected void sendChangeCipherSpec()
	throws IOException
	{
		sendRecord(
			new SSLPlaintext(
				20,
				Utils.toBytes(new ChangeCipherSpec())
			)
		);

		// reset sequence number
		state.outSeqNum = 0;

		// The reset comes after sendRecord has incremented the counter for the CCS record, so the
		// first record under the new cipher starts from 0.
		if (SSLState.debug)
			SSLState.println("Enabling write cipher");

		state.enableWriteCipher();
	}

	void sendData(String str)
	throws IOException
	{
		sendData(str.getBytes());
	}

	void sendData(byte[] b)
	throws IOException
	{
		sendData(b, 0, b.length);
	}

	/**
	 * An empty write sends no record at all.
	 */
	void sendData(byte[] b, int offset, int len)
	throws IOException
	{
		if (len == 0)
			return;

		sendRecord(
			new SSLPlaintext(
				23,
				b,
				offset,
				len
			)
		);

		if (SSLState.debug)
			SSLState.println(
				"Sent application data " +
				Utils.toHexString(b, offset, len) + " \"" +
				new String(b) + "\""
			);
	}

	/**
	 * The full encoded message, header included, is hashed before it is sent, so Finished and
	 * CertificateVerify built later include this message.
	 */
	protected void sendHandshake(int msgType, HandshakeMessage msg)
	throws IOException
	{
		byte[] h = Utils.toBytes(new Handshake(msgType, msg, state));

		state.md5Handshake.update(h);
		state.shaHandshake.update(h);

		state.md5Handshake.computeCurrent();
		state.shaHandshake.computeCurrent();

		sendRecord(
			new SSLPlaintext(
				22,
				h
			)
		);
	}

	/**
	 * Each record is flushed at once and counted in outSeqNum after it is written.
	 */
	protected void sendRecord(SSLPlaintext p)
	throws IOException
	{
		new SSLCiphertext(p, state).output(os);
		os.flush();

		state.outSeqNum++;
	}

	/**
	 * Picks the first suite in the client's list that the server also accepts, so the client's
	 * order wins. The match is masked to an unsigned value, so a short of -1 becomes 65535 and can
	 * never be mistaken for the -1 "no match" result.
	 */
	int serverCipherSuite(short[] cipherSuites)
	throws IOException
	{
		for (int i = 0; i < cipherSuites.length; i++)
			for (int j = 0; j < state.params.serverCipherSuites.length; j++)
				if (cipherSuites[i] == state.params.serverCipherSuites[j])
					return cipherSuites[i] & 0xFFFF;

		return -1;
	}

	/**
	 * Starts the server handshake. It reads either a V2 or a V3 ClientHello, records the client
	 * random, and hands over to serverInit2.
	 */
	protected void serverInit()
	throws IOException
	{
		try
		{
			state.handshakeInProgress = true;
			state.finishedReceived = false;
			state.md5Handshake.init();
			state.shaHandshake.init();

			// Decided by peeking at the first byte of the connection.
			if (useV2Hello())
			{
				// client doesn't speak v3 yet

				if (SSLState.debug)
					SSLState.println("Client is not using V3 hello");

				V2ClientHello h = new V2ClientHello(state);

				h.input(is);

				if (SSLState.debug)
					SSLState.println("Received " + h);

				// A V2-format hello is accepted only if it advertises major version 3.
				if (h.version.major != 3)
				{
					abort();
					throw new IOException("Client does not support SSL3");
				}

				state.clientRandom = h.getRandom();

				serverInit2(h.getCipherSuites(), h.getSessionID());
			}
			else
			{
				// all is fine

				if (SSLState.debug)
					SSLState.println("Client is using V3 hello");

				Handshake h;

				h = getHandshake();

				if (SSLState.debug)
					SSLState.println("Received " + h);

				if (h.msgType.type != 1)
				{
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}

				ClientHello ch = (ClientHello)h.body;

				state.clientRandom = ch.random;

				serverInit2(ch.cipherSuites, ch.sessionID);
			}
		}
		catch (IOException ex)
		{
			abort();
			throw ex;
		}
	}

	// Server side of the handshake after the client hello
	// has been read; resumes a cached session if possible.

	protected void serverInit2(short[] cipherSuites, SessionID sessionID)
	throws IOException
	{
		try
		{
			state.handshakeInProgress = true;
			state.finishedReceived = false;

			// Set when a cached session with a usable suite is found, which selects the shorter
			// resumption path below.
			boolean alreadyIn = false;

			if (state.params.resumableSessions && state.sessionCache != null)
			{
				if (SSLState.debug)
					SSLState.println(
						"Checking whether " + sessionID + " is in cache"
					);

				// A cached session is resumed only if the client still offers its suite; otherwise
				// a full handshake follows.
				if (state.sessionCache.containsKey(sessionID))
				{
					if (SSLState.debug)
						SSLState.println("Session in cache");

					SessionParams sp = (SessionParams)state.sessionCache.get(sessionID);

					if (containsCS(cipherSuites, sp.cipherSuite))
					{
						alreadyIn = true;

						if (SSLState.debug)
							SSLState.println(
								"Using session params " + sp
							);

						state.setSessionParams(sp);
					}
				}
			}

			// A new random id is made only when sessions are resumable. Otherwise SessionID is
			// built without the generator.
			if (state.params.resumableSessions && alreadyIn == false)
				state.sessionID = new SessionID(state.rng);
			else if (alreadyIn == false)
				state.sessionID = new SessionID();

			if (alreadyIn == false)
			{
				Handshake h;

				// -1 means there is no common suite.
				int cs = serverCipherSuite(cipherSuites);

				if (cs == -1)
				{
					sendAlert(2, 40);
					abort();
					throw new IOException("Unsupported ciphersuites requested");
				}

				if (SSLState.debug)
					SSLState.println("Using ciphersuite " + Integer.toString(cs, 16));

				ServerHello sh = new ServerHello(
					(short)cs,
					state.sessionID,
					state.rng
				);

				state.serverRandom = sh.random;

				// currentCS must be set before the certificate type and key exchange checks below.
				state.currentCS = new CipherSpec(sh.cipherSuite);

				sendHandshake(2, sh);
				if (SSLState.debug)
					SSLState.println("Server hello sent");

				// 0: anonymous, 1: RSA, 3: DSA
				if (state.currentCS.serverCertType != 0)
				{
					// For a certificate-based suite, the server's configured certificate must
					// exist and its key algorithm must match the suite's type.
					if (state.serverCert == null)
					{
						abort();
						throw new IOException("No server certificate set");
					}

					if (
						state.currentCS.serverCertType == 1
						&&
						! state.serverCert.getPublicKey().getAlgorithm().equals("RSA")
					)
					{
						abort();
						throw new IOException(
							"RSA server certificate expected, " +
							state.serverCert.getPublicKey().getAlgorithm() +
							" present"
						);
					}
					else if (
						state.currentCS.serverCertType == 3
						&&
						! state.serverCert.getPublicKey().getAlgorithm().equals("DSA")
					)
					{
						abort();
						throw new IOException(
							"DSA server certificate expected, " +
							state.serverCert.getPublicKey().getAlgorithm() +
							" present"
						);
					}

					if (SSLState.debug)
						SSLState.println("serverCert = " + state.serverCert);

					sendHandshake(
						11,
						state.serverCert
					);
					if (SSLState.debug)
						SSLState.println(
							"Server certificate sent"
						);
				}

				// Generate diffie-hellman parameters as necessary

				if (state.currentCS.keyExchange == 2)
				{
					// For DH, new parameters are generated from the configured modulus and
					// generator, and kept in the state for the key derivation.
					ServerKeyExchange skx;

					state.skx = skx = new ServerKeyExchange(
						state.rng,
						state.params.dhModulus,
						state.params.dhGenerator,
						state
					);
					sendHandshake(12, skx);
					if (SSLState.debug)
						SSLState.println(
							"Server key exchange sent"
						);
				}

				// For keyExchange 1, a ServerKeyExchange is sent only when a temporary key is set,
				// and it carries that key's public half.
				if (
					state.currentCS.keyExchange == 1
					&&
					state.tempKey != null
				)
				{
					ServerKeyExchange skx;

					state.skx = skx = new ServerKeyExchange(
						state.tempKey.getPublicKey(),
						state
					);

					sendHandshake(12, skx);
					if (SSLState.debug)
						SSLState.println(
							"Server key exchange sent"
						);
				}


				// send client cert request, if necessary

				if (
					state.params.requestClientCert
					&&
					state.currentCS.serverCertType != 0
				)
					sendHandshake(
						13,
						new CertificateRequest(
							state.params.clientCertTypes,
							state.params.clientRootCAs
						)
					);

				sendHandshake(14, new ServerHelloDone());

				if (SSLState.debug)
					SSLState.println("ServerHelloDone sent");

				h = getHandshake();

				if (SSLState.debug)
					SSLState.println("Received " + h);

				// A client Certificate is taken only if one was requested on a certificate-based
				// suite. In that case ClientKeyExchange and then CertificateVerify (15) must
				// follow.
				if (h.msgType.type == 11 && state.params.requestClientCert && state.currentCS.serverCertType != 0)
				{
					// Check client cert

					state.clientCert = (SSLCertificate)h.body;

					// Only RSA or DSA client keys are accepted.
					if (
						! state.clientCert.getPublicKey().getAlgorithm().equals("RSA")
						&&
						! state.clientCert.getPublicKey().getAlgorithm().equals("DSA")
					)
					{
						sendAlert(2, 43);
						abort();
						throw new IOException(
							"Certificate of type " +
							state.clientCert.getPublicKey().getAlgorithm() +
							" was received instead of RSA or DSA"
						);
					}

					// read ClientKeyExchange

					h = getHandshake();

					if (SSLState.debug)
						SSLState.println("Received " + h);

					if (h.msgType.type != 16)
					{
						sendAlert(2, 10);
						abort();
						throw new IOException("Unexpected message");
					}

					ClientKeyExchange ckx = (ClientKeyExchange)h.body;

					state.preMasterSecret = ckx.preMasterSecret();

					ckx.erasePMS();

					state.computeMasterSecret();

					// read CertificateVerify

					h = getHandshake();

					if (SSLState.debug)
						SSLState.println("Received " + h);

					if (h.msgType.type != 15)
					{
						sendAlert(2, 10);
						abort();
						throw new IOException("Unexpected message");
					}
				}
				else if (h.msgType.type == 16)
				{
					// get ClientKeyExchange

					ClientKeyExchange ckx = (ClientKeyExchange)h.body;

					state.preMasterSecret = ckx.preMasterSecret();

					ckx.erasePMS();

					state.computeMasterSecret();
				}
				else
				{
					// Any first message other than an expected Certificate or a ClientKeyExchange
					// is fatal.
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}

				// compute keys, IVs, MAC secrets

				state.computeSecrets();

				// get ChangeCipherSpec

				getChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec received");

				// finish handshake

				state.finishHandshake();

				// get Finished

				h = getHandshake();

				if (SSLState.debug)
					SSLState.println("Received " + h);

				if (h.msgType.type != 20)
				{
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}

				// On a full handshake the server reads the client's CCS and Finished before
				// sending its own.
				state.finishedReceived = true;

				// send ChangeCipherSpec

				sendChangeCipherSpec();

				// The CCS goes out only after the client's Finished has been checked.
				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec sent");

				if (SSLState.debug)
					SSLState.println("cipherSpec = " + state.currentCS);

				// finish handshake

				state.finishHandshake();

				// send Finished

				sendHandshake(20, new Finished(state, false));

				if (SSLState.debug)
					SSLState.println("Finished sent");
			}
			else
			{
				// resume the cached session

				if (SSLState.debug)
					SSLState.println("Resuming session " + state.sessionID);

				// Resumption reuses the cached suite and session id with a fresh server random.
				// Keys come from the cached master secret, and the server sends CCS and Finished
				// first.
				ServerHello sh = new ServerHello(
					state.currentCS.cipherSuite,
					state.sessionID,
					state.rng
				);

				state.serverRandom = sh.random;

				sendHandshake(2, sh);

				if (SSLState.debug)
					SSLState.println("Server hello sent");

				state.computeSecrets();

				// send ChangeCipherSpec

				sendChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec sent");

				// finish handshake

				state.finishHandshake();

				// send Finished

				sendHandshake(20, new Finished(state, false));

				if (SSLState.debug)
					SSLState.println("Finished sent");

				// receive ChangeCipherSpec

				getChangeCipherSpec();

				if (SSLState.debug)
					SSLState.println("ChangeCipherSpec received");

				if (SSLState.debug)
					SSLState.println("cipherSpec = " + state.currentCS);

				// finish handshake

				state.finishHandshake();

				// receive Finished

				Handshake h;

				h = getHandshake();

				if (SSLState.debug)
					SSLState.println("Received " + h);

				if (h.msgType.type != 20)
				{
					sendAlert(2, 10);
					abort();
					throw new IOException("Unexpected message");
				}

				state.finishedReceived = true;
			}

			// Only sessions set up by a full handshake are cached.
			if (state.params.resumableSessions && alreadyIn == false)
				state.cacheSession();

			state.handshakeInProgress = false;

			// Reset handshake messages

			state.md5Handshake.init();
			state.shaHandshake.init();
		}
		catch (IOException ex)
		{
			abort();
			throw ex;
		}
	}

	/**
	 * Checks a suite chosen by the server against the client's configured list.
	 */
	boolean supportedClientCS(short cipherSuite)
	{
		for (int i = 0; i < state.params.clientCipherSuites.length; i++)
			if (state.params.clientCipherSuites[i] == cipherSuite)
				return true;

		return false;
	}

	boolean useV2Hello()
	throws IOException
	{
		// Reads one byte; end of input aborts the socket.
		int ch = is.read();

		if (ch == -1)
		{
			abort();
			throw new IOException("End of input");
		}

		// The byte is pushed back so the hello parser sees the whole message.
		is.unread(ch);

		// a V3 hello starts with a handshake record (22)
		if (ch == 22)
			return false;

		return true;
	}
}
