package talletix.SSL;

import java.io.IOException;
import java.io.OutputStream;

/**
  * Sends what is written as application data records of at most 2^14 bytes.
  */
class SSLSocketOutputStream extends OutputStream {
	SSLSocket socket;

	public SSLSocketOutputStream(SSLSocket socket) {
		this.socket = socket;
	}

	public void write(int b) throws IOException {
		socket.sendData(new byte[] { (byte)b });
	}

	public void write(byte b[], int off, int len) throws IOException {
		while (len > 0) {
			int n = Math.min(len, 16384);
			socket.sendData(b, off, n);
			off += n;
			len -= n;
		}
	}
}
