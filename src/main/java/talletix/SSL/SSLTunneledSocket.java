/*
 * A client SSL socket that reaches its target through an HTTP proxy. It opens a TCP connection to
 * the proxy, sends a CONNECT request for host:port, checks for a 2xx reply and skips the reply
 * headers. It then runs the SSL client handshake over that same proxy connection. The constructor
 * must connect first, because the record streams and the handshake use the is and os fields that
 * connectToProxy sets. Address and port getters report the target for the remote end and the proxy
 * connection for the local end.
 */
package talletix.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SSLTunneledSocket extends SSLSocket {
	Socket proxySocket;
	int port, proxyPort;
	String headerLines, host, proxyHost;
	
	public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort) 
											throws UnknownHostException, IOException {
		this(host, port, proxyHost, proxyPort, "", new SSLParams());
	};
	
	public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort,
									SSLParams params) throws UnknownHostException, IOException {
		this(host, port, proxyHost, proxyPort, "", params);
	};
	
	public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort,
					String headerLines) throws UnknownHostException, IOException {
		this(host, port, proxyHost, proxyPort, headerLines, new SSLParams());
	};

	public SSLTunneledSocket(String host, int port, String proxyHost, int proxyPort,
			String headerLines, SSLParams params) throws UnknownHostException, IOException {
		super(params);

		this.host = host;
		this.port = port;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.headerLines = headerLines;
		
		// Establish tunnel
		connectToProxy();
		
		// Construct record streams: change_cipher_spec, alert, handshake, application_data
		ccsStream = new RecordInputStream(this, 20);
		alertStream = new RecordInputStream(this, 21);
		handshakeStream = new RecordInputStream(this, 22);
		dataStream = new RecordInputStream(this, 23);
		
		// State for tracking connection state; can be configured with user-defined preferences
		state = new SSLState(this, true, params);
		
		// Start client handshake
		clientInit();
	};

	/**
	 * Closes the SSL layer first, then the proxy connection that carries its streams.
	 */
	public synchronized void close(boolean notify) throws IOException {
		super.close(notify);
		proxySocket.close();
	};

	protected void connectToProxy() throws UnknownHostException, IOException {
		proxySocket = new Socket(proxyHost, proxyPort);
		
		InputStream is = proxySocket.getInputStream();
		OutputStream os = proxySocket.getOutputStream();
		
		// The request ends with headerLines and then a blank line, so headerLines must be empty or
		// end with its own newline; getBytes uses the platform default charset.
		os.write(new StringBuffer("CONNECT ").append(host).append(":").append(port).
				append(" HTTP/1.0\n").append(headerLines).append("\n").toString().getBytes());
		
		String line = readLine(is);
		if (!line.startsWith("HTTP/1."))
			throw new IOException(new StringBuffer("Invalid response from proxy: \"").
								append(line).append("\"").toString());
		
		// For "HTTP/1.0 200 Connection established", first is 8 and second is 12, so the parsed
		// code is "200"; a status line with no text after the code has no second space and is
		// rejected.
		int first = line.indexOf(' ', 0);
		int second = line.indexOf(' ', first + 1);
		if (first == -1 || second == -1)
			throw new IOException(new StringBuffer("Invalid response from proxy: \"").
						append(line).append("\"").toString());
	
		int respCode = 0;
		try {
			respCode = Integer.parseInt(line.substring(first + 1, second));
		} catch (NumberFormatException e) {
			throw new IOException(new StringBuffer("Invalid response from proxy: \"").
					append(line).append("\"").toString());
		}
		
		if (respCode < 200 || respCode > 299) 
			throw new IOException(new StringBuffer("Proxy error: \"").
					append(line.substring(first + 1)).append("\"").toString());

		// Skip all remaining header lines
		while (readLine(is).length() != 0);
		
		// Now we have a tunnel for SSL connection!
		
		// Wrap raw streams to get push-back capability
		// We don't create additional SSLSocket object!
		this.is = new PushbackInputStream(is);
		this.os = os;
	};

	// Override methods of Socket class
	public InetAddress getInetAddress() {
		// Hide address of proxy host
		try {
			// Resolves the target host on each call; a failure becomes an unchecked
			// RuntimeException because this override cannot throw the checked one.
			return InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			throw new RuntimeException(e.toString());
		}
	};
	
	/**
	 * The local end is the real TCP connection to the proxy.
	 */
	public InetAddress getLocalAddress() {
		return proxySocket.getLocalAddress();
	};
	
	public int getLocalPort() {
		return proxySocket.getLocalPort();
	};
	
	public int getPort() {
		// Hide tcp port of proxy server
		return port;
	};
	
	/**
	 * Reads one byte at a time straight from the socket stream, so nothing past the header's final
	 * newline is consumed and the first SSL bytes stay available to the wrapped stream. Each byte
	 * becomes one char, and at end of stream whatever was read so far is returned, possibly empty.
	 */
	protected String readLine(InputStream is) throws IOException {
		int ch;
		String line = "";
		
		while ((ch = is.read()) != -1 && (char)ch != '\n')
			line += (char)ch;
		// Truncate final '\r' of Windows and other systems
		if (ch != -1 && line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		
		return line;
	};
};
