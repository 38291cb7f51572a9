/*
 * Wraps a single handshake message: a type, a 24-bit body length and the body. On input the type
 * picks which HandshakeMessage subclass parses the body, with some subclasses built from current
 * SSLState values such as the negotiated key exchange. The raw body bytes are kept so that a
 * received message can be written back unchanged. A parse or write failure sends a fatal
 * handshake_failure alert unless the socket has already aborted.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The generic handshake protocol.
  */
class Handshake implements Streamable {
	HandshakeType msgType;
	HandshakeMessage body;
	/**
	 * Non-empty only after input(); output() then echoes these bytes instead of reserializing the
	 * body.
	 */
	byte bodyBytes[];
	SSLState state;

	public Handshake(int type,HandshakeMessage body,SSLState state) {
		msgType = new HandshakeType(type);
		this.body = body;
		this.state = state;
		bodyBytes = new byte[0];
	}
	
	public Handshake(SSLState state) {
		msgType = new HandshakeType();
		this.state = state;
		bodyBytes = new byte[0];
	}

	public void input(InputStream is) throws IOException {		
		msgType.input(is);
		int bodyLen = Utils.input24bit(is);
		
		bodyBytes = new byte[bodyLen];
		Utils.inputByteArray(bodyBytes,is);
		
		// The 24-bit length is put back in front of the body because body parsers such as
		// SSLCertificate.input read that length themselves.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Utils.output24bit(bodyLen,bos);
		bos.write(bodyBytes);
		
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		
		switch (msgType.type) {
			// hello_request
			case 0:
			this.body = new HelloRequest();
			break;
			
			// client_hello
			case 1:
			this.body = new ClientHello();
			break;
			
			// server_hello
			case 2:
			this.body = new ServerHello();
			break;
			
			// certificate
			case 11:
			this.body = new SSLCertificate(state);
			break;

			// server_key_exchange
			case 12:
			this.body = new ServerKeyExchange(state);
			break;

			// certificate_request
			case 13:
			this.body = new CertificateRequest();
			break;

			// server_hello_done
			case 14:
			this.body = new ServerHelloDone();
			break;

			// certificate_verify
			case 15:
			this.body = new CertificateVerify(state);
			break;

			// client_key_exchange
			case 16:
			// Key exchange type 2 builds the message from the server's key-exchange parameters;
			// every other type uses the server certificate.
			if (state.currentCS.keyExchange == 2)
				body = new ClientKeyExchange(state.skx,state);
			else
				body = new ClientKeyExchange(state.serverCert,state);
			break;

			// finished
			case 20:
			// The Finished being read belongs to the peer, so the flag is the opposite of our own
			// role.
			this.body = new Finished(state,!state.client);
			break;

			default:
			// fatal, unexpected_message
			state.socket.sendAlert(2, 10);
			state.socket.abort();
			throw new IOException("Unknown handshake type "+msgType.type);
		}
		
		try {
			body.input(bis);
		}
		catch(IOException e) {
			// Checking aborted keeps a nested failure that has already alerted from sending a
			// second alert.
			if (!state.aborted) { 
				// fatal, handshake_failure
				state.socket.sendAlert(2,40);
				state.socket.abort();
			}
			throw e;
		}
	}
	
	/**
	 * body.length() must include the body's own 24-bit length field for this total to be right.
	 */
	public int length() {
		return msgType.length()+body.length();
	}
	
	public void output(OutputStream os) throws IOException {
		msgType.output(os);

		if (bodyBytes.length != 0) {
			Utils.output24bit(bodyBytes.length,os);
			os.write(bodyBytes);
		}

		else
			try {
				body.output(os);
			}
			catch (IOException e) {
				if (!state.aborted) { 
					// fatal, handshake_failure
					state.socket.sendAlert(2,40);
					state.socket.abort();
				}
				throw e;
			}
	}
	
	public String toString() {
		if (body!=null)
			return "Type "+msgType.toString()+", body= "+body.toString();
		else
			return "Type "+msgType.toString();
	}
	
}
