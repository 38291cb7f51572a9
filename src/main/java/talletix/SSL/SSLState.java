/*
 * Holds the state of one side of an SSL 3.0 style connection and derives its keys: handshake
 * flags, the negotiated cipher spec, both random values, certificates and all key material. The
 * expected order is to set preMasterSecret and both randoms, call computeMasterSecret, then
 * computeSecrets, then enableReadCipher and enableWriteCipher to install the new keys.
 * finishHandshake combines the running md5Handshake and shaHandshake digests with masterSecret to
 * produce both senders' Finished hashes. Session reuse goes through getSessionParams and
 * setSessionParams, which copy masterSecret, plus a server-side table keyed by sessionID;
 * eraseSecrets zeroes the key arrays and cipher keys.
 */
package talletix.SSL;

import talletix.CipherCBC;
import talletix.CipherException;
import talletix.MD5;
import talletix.MD5RandomBitsSource;
import talletix.RSAPrivateKey;
import talletix.RandomBitsSource;
import talletix.SHA;
import talletix.SymmetricCipher;
import talletix.SymmetricKey;
import talletix.Utils;

import java.util.Hashtable;

class SSLState {
	public SSLSocket socket;
	public boolean client;
	public boolean renegotiated, aborted, closeSent, closed;
	public boolean finishedReceived;
	public boolean handshakeInProgress;
	public SSLParams params;
	
	public long inSeqNum, outSeqNum;
	
	public int compressionMethod = 0;
	
	public CipherSpec currentCS;
	
	// Cache binds session ID and master secret for later reuse on server side
	public Hashtable sessionCache;
	public SessionID sessionID;
	public byte[] masterSecret;
	
	public byte[] clientMACsecret, serverMACsecret;
	public byte[] clientKey, serverKey;
	public byte[] clientIV, serverIV;
	
	/**
	 * Direction-specific views chosen from the client and server fields according to the client
	 * flag; the MAC secrets refer to the same arrays, not copies.
	 */
	public SymmetricCipher readCipher, writeCipher;
	public byte[] readMACsecret, writeMACsecret;
	public int readMACalg, writeMACalg;
	
	public Random clientRandom, serverRandom;
	
	public ServerKeyExchange skx;
	public SSLCertificate clientCert, serverCert;
	public RSAPrivateKey tempKey;
	public byte[] preMasterSecret;
	
	public RandomBitsSource rng;

	public static boolean debug = false;
	/**
	 * Running digests over the handshake messages; finishHandshake finalizes clones of them rather
	 * than these objects.
	 */
	public MD5 md5Handshake;
	public SHA shaHandshake;
	/**
	 * Outputs of finishHandshake: the MD5 and SHA parts of the Finished hash for each sender.
	 */
	public byte[] md5HashClient, shaHashClient, md5HashServer, shaHashServer;
	
	public SSLState(SSLSocket socket, boolean client) {
		this(socket, client, new SSLParams());
	};
	
	public SSLState(SSLSocket socket, boolean client, SSLParams params) {
		this.socket = socket;
		this.client = client;
		renegotiated = aborted = closeSent = closed = finishedReceived =
			handshakeInProgress = false;
		outSeqNum = inSeqNum = 0;
		currentCS = new CipherSpec();
		// Empty key arrays let the two enable calls below build keys before anything is
		// negotiated; real material comes from computeSecrets.
		clientMACsecret = serverMACsecret = clientKey = serverKey = new byte[0];
		
		enableReadCipher();
		enableWriteCipher();
		// setParams must run after client is set, because it picks the certificate, session
		// parameters and cache by side.
		setParams(params);
		
		md5Handshake = new MD5();
		shaHandshake = new SHA();
	};
	
	/**
	 * Stores a copy of the session parameters under sessionID, creating the table on first use; a
	 * repeated ID replaces the earlier entry, and sessionID must be non-null because Hashtable
	 * rejects null keys.
	 */
	public void cacheSession() {
		if (sessionCache == null)
			sessionCache = new Hashtable();
		sessionCache.put(sessionID, getSessionParams());
	};
	
	/**
	 * Builds the 48-byte master secret as three 16-byte MD5 blocks: block i is MD5(preMasterSecret
	 * + SHA(label + preMasterSecret + clientRandom + serverRandom)), with the label being 'A'+i
	 * repeated i+1 times, giving A, BB, CCC. It needs preMasterSecret and both randoms set, and
	 * can run only once per pre-master secret because that array is zeroed at the end.
	 */
	public void computeMasterSecret() {
		masterSecret = new byte[48];
		
		for (int i = 0; i < 3; i ++) {
			MD5 md5 = new MD5();
			SHA sha = new SHA();
			
			for (int j = 0; j < i + 1; j ++)
				sha.update((byte)('A' + i));
			sha.update(preMasterSecret);
			sha.update(Utils.toBytes(clientRandom));
			sha.update(Utils.toBytes(serverRandom));
			
			sha.computeCurrent();
			
			md5.update(preMasterSecret);
			md5.update(sha.digestBits);
			md5.computeCurrent();
			
			System.arraycopy(md5.digestBits, 0, masterSecret, i * 16, 16);
		}
		
		// Erase pre-master secret for security
		Utils.setArray(preMasterSecret, (byte)0);
	};
	
	/**
	 * Expands masterSecret into MAC secrets, keys and IVs for both sides using the current
	 * CipherSpec sizes; it must follow computeMasterSecret or setSessionParams and precede the
	 * enable calls, which pick up the arrays allocated here.
	 */
	public void computeSecrets() {
		int MACsize = CipherSpec.hashSize[currentCS.MACalgorithm];
		int keyMaterial = currentCS.keyMaterial;
		int expKeyMaterial = currentCS.expKeyMaterial;
		int IVsize = currentCS.IVsize;
		boolean exportable = currentCS.isExportable;
		
		byte[] client = Utils.toBytes(clientRandom);
		byte[] server = Utils.toBytes(serverRandom);
		
		clientMACsecret = new byte[MACsize];
		serverMACsecret = new byte[MACsize];
		clientKey = new byte[keyMaterial];
		serverKey = new byte[keyMaterial];
		clientIV = new byte[IVsize];
		serverIV = new byte[IVsize];
		
		// For example, a 20-byte MAC secret, 16 bytes of key material and an 8-byte IV in a
		// non-export suite need 2*(20+16+8)=88 bytes; export suites take no IVs from the block.
		int keyBlockSize = 2 * (MACsize + keyMaterial + (exportable ? 0 : IVsize));
		// Rounds up to whole 16-byte MD5 outputs: 88 bytes gives 87/16+1 = 6 iterations and a
		// 96-byte block, with the extra bytes unused.
		int iterations = (keyBlockSize - 1) / 16 + 1;
		byte[] keyBlock = new byte[iterations * 16];
		
		for (int i = 0; i < iterations; i ++) {
			MD5 md5 = new MD5();
			SHA sha = new SHA();
			
			// Same A, BB, CCC labels as the master secret, continuing with further letters for as
			// many iterations as needed.
			for (int j = 0; j < i + 1; j ++) {
				sha.update((byte)('A' + i));
				if (debug) SSLState.print(String.valueOf((char)('A' + i)));
			}
			if (debug) println();
				
			sha.update(masterSecret);
			// The server random comes before the client random here, the reverse of the master
			// secret derivation.
			sha.update(server);
			sha.update(client);
			sha.computeCurrent();
			
			md5.update(masterSecret);
			md5.update(sha.digestBits);
			md5.computeCurrent();
			
			System.arraycopy(md5.digestBits, 0, keyBlock, i * 16, 16);
		}

		if (debug) println(new StringBuffer("key block = ").
						append(Utils.toHexString(keyBlock)).toString());
		
		// The block is sliced in a fixed order: client MAC, server MAC, client key, server key,
		// then client IV and server IV.
		System.arraycopy(keyBlock, 0, clientMACsecret, 0, MACsize);
		System.arraycopy(keyBlock, MACsize, serverMACsecret, 0, MACsize);
		System.arraycopy(keyBlock, 2 * MACsize, clientKey, 0, keyMaterial);
		System.arraycopy(keyBlock, 2 * MACsize + keyMaterial, serverKey, 0, keyMaterial);
		
		if (!exportable) {
			System.arraycopy(keyBlock, 2 * (MACsize + keyMaterial), clientIV, 0, IVsize);
			System.arraycopy(keyBlock, 2 * (MACsize + keyMaterial) + IVsize, serverIV, 0, IVsize);
		} else {
			// Extra IV computing for export ciphersuites
			MD5 md5 = new MD5();
			// Export IVs are the first IVsize bytes of MD5(client+server) for the client and
			// MD5(server+client) for the server, so IVsize may be at most 16.
			md5.update(client);
			md5.update(server);
			md5.computeCurrent();
			System.arraycopy(md5.digestBits, 0, clientIV, 0, IVsize);
			MD5 md52 = new MD5();
			md52.update(server);
			md52.update(client);
			md52.computeCurrent();
			System.arraycopy(md52.digestBits, 0, serverIV, 0, IVsize);
		}
		
		if (exportable) {
			// Recompute export keys
			MD5 md5client = new MD5();
			// Each export key is MD5 over the raw key from the block followed by that side's own
			// random first, truncated to expKeyMaterial bytes, which may be at most 16.
			md5client.update(clientKey);
			md5client.update(Utils.toBytes(clientRandom));
			md5client.update(Utils.toBytes(serverRandom));
			md5client.computeCurrent();
			clientKey = new byte[expKeyMaterial];
			System.arraycopy(md5client.digestBits, 0, clientKey, 0, expKeyMaterial);
			
			MD5 md5server = new MD5();
			md5server.update(serverKey);
			md5server.update(Utils.toBytes(serverRandom));
			md5server.update(Utils.toBytes(clientRandom));
			md5server.computeCurrent();
			serverKey = new byte[expKeyMaterial];
			System.arraycopy(md5server.digestBits, 0, serverKey, 0, expKeyMaterial);
		}

		if (debug) {
			println(new StringBuffer("Client MAC secret = ").append(Utils.toHexString(clientMACsecret)).toString());
			println(new StringBuffer("Server MAC secret = ").append(Utils.toHexString(serverMACsecret)).toString());
			println(new StringBuffer("Client key = ").append(Utils.toHexString(clientKey)).toString());
			println(new StringBuffer("Server key = ").append(Utils.toHexString(serverKey)).toString());
			println(new StringBuffer("Client IV = ").append(Utils.toHexString(clientIV)).toString());
			println(new StringBuffer("Server IV = ").append(Utils.toHexString(serverIV)).toString());
		}
	};
	
	/**
	 * A client reads what the server wrote, so it takes the server-side cipher, key, IV and MAC
	 * secret, and a server takes the client-side ones.
	 */
	public void enableReadCipher() {
		readCipher = (client ? currentCS.serverCipher : currentCS.clientCipher);
		readCipher.setKey(new SymmetricKey(client ? serverKey : clientKey));
		if (readCipher instanceof CipherCBC)
			try {
				((CipherCBC)readCipher).setIV(client ? serverIV : clientIV);
			} catch (CipherException e) {};
		
		readMACalg = currentCS.MACalgorithm;
		readMACsecret = (client ? serverMACsecret : clientMACsecret);
	};
	
	/**
	 * Mirror of enableReadCipher for sending: a client writes with the client-side cipher, key, IV
	 * and MAC secret.
	 */
	public void enableWriteCipher() {
		writeCipher = (client ? currentCS.clientCipher : currentCS.serverCipher);
		writeCipher.setKey(new SymmetricKey(client ? clientKey : serverKey));
		if (writeCipher instanceof CipherCBC)
			try {
				((CipherCBC)writeCipher).setIV(client ? clientIV : serverIV);
			} catch (CipherException e) {};

		writeMACalg = currentCS.MACalgorithm;
		writeMACsecret = (client ? clientMACsecret : serverMACsecret);	
	};
	
	// Secrets must be erased from memory upon closing the connection
	// Even the fields of the SSL state must be erased
	public void eraseSecrets() {
		Utils.setArray(preMasterSecret, (byte)0);
		Utils.setArray(masterSecret, (byte)0);
		Utils.setArray(clientMACsecret, (byte)0);
		Utils.setArray(serverMACsecret, (byte)0);
		Utils.setArray(clientKey, (byte)0);
		Utils.setArray(serverKey, (byte)0);
		Utils.setArray(clientIV, (byte)0);
		Utils.setArray(serverIV, (byte)0);
		// After the enable calls these point at the same arrays as the client and server MAC
		// secrets, so zeroing them repeats the work above.
		Utils.setArray(readMACsecret, (byte)0);
		Utils.setArray(writeMACsecret, (byte)0);
		
		if (readCipher != null)
			readCipher.eraseKeys();
		if (writeCipher != null)
			writeCipher.eraseKeys();
		
		// With the ciphers dropped, encryption cannot resume until the enable calls install new
		// ones.
		writeCipher = null;
		readCipher = null;
		if (debug) println("Secrets erased");
	};
		
	/**
	 * For each digest and sender, inner = hash(handshake messages + sender + masterSecret + pad1)
	 * and outer = hash(masterSecret + pad2 + inner), with pads of 0x36 and 0x5c repeated 48 times
	 * for MD5 and 40 times for SHA. Cloning the running digests gives both senders the same
	 * message state, and masterSecret must already be set.
	 */
	public void finishHandshake() {
		byte[] pad1_48 = new byte[48];
		byte[] pad2_48 = new byte[48];
		Utils.setArray(pad1_48, (byte)0x36);
		Utils.setArray(pad2_48, (byte)0x5c);
		
		// Compute MD5 hashes over messages (for client)
		MD5 inner = (MD5)md5Handshake.clone(), outer = new MD5();
		inner.update(Finished.client);
		inner.update(masterSecret);
		inner.update(pad1_48);
		inner.computeCurrent();
		
		outer.update(masterSecret);
		outer.update(pad2_48);
		outer.update(inner.digestBits);
		outer.computeCurrent();
		md5HashClient = outer.digestBits;
		
		// Compute MD5 hashes over messages (for server)
		inner = (MD5)md5Handshake.clone();
		outer = new MD5();
		inner.update(Finished.server);
		inner.update(masterSecret);
		inner.update(pad1_48);
		inner.computeCurrent();
		
		outer.update(masterSecret);
		outer.update(pad2_48);
		outer.update(inner.digestBits);
		outer.computeCurrent();
		md5HashServer = outer.digestBits;
		
		byte[] pad1_40 = new byte[40];
		byte[] pad2_40 = new byte[40];
		Utils.setArray(pad1_40, (byte)0x36);
		Utils.setArray(pad2_40, (byte)0x5c);
		
		// Compute SHA hashes over messages (for client)
		SHA sha = (SHA)shaHandshake.clone(), shao = new SHA();
		sha.update(Finished.client);
		sha.update(masterSecret);
		sha.update(pad1_40);
		sha.computeCurrent();
		shao.update(masterSecret);
		shao.update(pad2_40);
		shao.update(sha.digestBits);
		shao.computeCurrent();
		shaHashClient = shao.digestBits;
		
		// Compute SHA hashes over messages (for server)
		sha = (SHA)shaHandshake.clone();
		shao = new SHA();
		sha.update(Finished.server);
		sha.update(masterSecret);
		sha.update(pad1_40);
		sha.computeCurrent();
		shao.update(masterSecret);
		shao.update(pad2_40);
		shao.update(sha.digestBits);
		shao.computeCurrent();
		shaHashServer = shao.digestBits;
	};
	
	/**
	 * The master secret is copied so a cached entry survives eraseSecrets zeroing this state's
	 * array; the peer certificate is the other side's certificate.
	 */
	public SessionParams getSessionParams() {
		SessionParams result = new SessionParams();
		
		result.sessionID = sessionID;
		result.peerCertificate = client ? serverCert : clientCert;
		result.cipherSuite = currentCS.cipherSuite;
		result.masterSecret = new byte[masterSecret.length];
		System.arraycopy(masterSecret, 0, result.masterSecret, 0, masterSecret.length);

		return result;
	};
	
	/**
	 * Each output helper does nothing unless the static debug flag is on.
	 */
	public static void print(String str) {
		if (debug) System.out.print(str);
	};
	
	public static void println() {
		if (debug) System.out.println();
	};
	
	/**
	 * The argument's toString runs even when debug is off.
	 */
	public static void println(Object obj) {
		println(obj.toString());
	};
	
	public static void println(String str) {
		if (debug) System.out.println(str);
	};
	
	// Remove current session from the session cache
	public void removeSession() {
		if (sessionCache != null && sessionID != null) {
			sessionCache.remove(sessionID);
		}
	};
	
	public void setParams(SSLParams newParams) {
		params = newParams;
		// debug is static, so the most recent params applied sets logging for every SSLState.
		debug = params.debug;
		
		// A supplied generator replaces the current one; otherwise an existing one is kept, and a
		// new seeded MD5RandomBitsSource is created only when there is none.
		if (params.rng != null)
			rng = params.rng;
		if (rng == null) {
			rng = new MD5RandomBitsSource();
			((MD5RandomBitsSource)rng).seed();
		}
		
		// Only this side's own certificate is taken from the params; the peer's is set by
		// setSessionParams.
		if (client)
			clientCert = params.clientCert;
		else
			serverCert = params.serverCert;
		
		if (params.tempKey != null)
			tempKey = params.tempKey;
		
		// Stored session parameters are loaded only on the client side, and the shared cache only
		// on the server side.
		if (params.sessionParams != null && client)
			setSessionParams(params.sessionParams);
		if (params.sessionCache != null && !client)
			sessionCache = params.sessionCache;
	};
	
	/**
	 * Restores a saved session: ID, peer certificate, a CipherSpec rebuilt from the suite, and a
	 * private copy of the master secret, so later erasing leaves the saved SessionParams intact.
	 */
	public void setSessionParams(SessionParams sp) {
		sessionID = sp.sessionID;
		
		if (client)
			serverCert = sp.peerCertificate;
		else
			clientCert = sp.peerCertificate;
		
		currentCS = new CipherSpec(sp.cipherSuite);
		masterSecret = new byte[sp.masterSecret.length];
		System.arraycopy(sp.masterSecret, 0, masterSecret, 0, sp.masterSecret.length);
	};	
};
