/*
 * Sends one name/value table to the gateway over an SSL connection authenticated by the request's
 * certificate and key files, and returns the decoded reply table. The body is encoded with JCDR
 * and framed by a JMessage header that gives its size, and the reply is read back the same way.
 * Every failure returns a table holding only an ENUM error code instead of throwing, so callers
 * check ENUM first.
 */
package telvofen.ssl;

import talletix.RSAPrivateKey;
import talletix.SSL.SSLCertificate;
import talletix.SSL.SSLParams;
import talletix.SSL.SSLSocket;
import talletix.X509;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Vector;

public class JTransport
{
   SSLSocket socket;
   SSLParams params;
   SSLCertificate cert;
   JTransport()
   {
        socket = null;
        params = null;
        cert = null;
   }

   public Hashtable SSLsend(Hashtable toSend, JRequest rq)
   {
        OutputStream writestream = null;
        Hashtable response;

        /* build up the SSL connection */

        params = new SSLParams();

        params.setDebug(false);



        cert = new SSLCertificate();
        cert.certificateList = new Vector();

        try {
            // A certificate file or a key file that cannot be loaded gives the same
            // ConfigErr_Certificate code, so the caller cannot tell which of the two failed.
            cert.certificateList.addElement(new X509(new File(rq.getCertfile())));
        } catch (Exception notfound) {
            return(parseError(JError.ConfigErr_Certificate));
        }
 
        try {
            cert.privateKey = new RSAPrivateKey(new File(rq.getKeyfile()));
        } catch (Exception notfound) {
            return(parseError(JError.ConfigErr_Certificate));
        }

        params.setClientCert(cert);

        try {
            // ConnectException is caught before the general handler, so an unreachable host
            // reports NetErr_Connect rather than NetErr_SSL.
            socket = new SSLSocket(rq.getHost(),rq.getPort(),params);
        } catch (ConnectException ce) {  // thrown when the underlying socket cannot connect
            return(parseError(JError.NetErr_Connect));  // we could not connect
        } catch (Exception notfound) {
            return(parseError(JError.NetErr_SSL));
        }
       
        try {
             writestream = socket.getOutputStream();
             JCDR send = new JCDR();
             send.write_hashtable(toSend);

             JMessage clearsend = new JMessage();
             clearsend.setSize(send.getSize());
             // The header goes first and carries the body size, so the reader knows how many bytes
             // follow.
             clearsend.writeHeader(writestream);
             writestream.write(send.getBytes(), 0, send.getSize());
	} catch (Exception everything) {
             return(parseError(JError.NetErr_SSL));
	}

        try {
             JMessage recv = new JMessage();
             recv.readHeader(socket.getInputStream());
             if (recv.getSize() > 0) {
                 byte[] msg = new byte[recv.getSize()];
                 // readFully fills exactly the announced size before decoding, since a single read
                 // may return fewer bytes.
                 JMessage.readFully(socket.getInputStream(), msg, 0, recv.size);
                 response = new JCDR(msg).read_hashtable();
             } else {
                 return(parseError(JError.NetErr_Decode));
             }
        } catch (Exception everything) {
             try {
                 socket.close();
             } catch (Exception ignored) {}
             return(parseError(JError.NetErr_SSL));
	}

	try {
             socket.close(false);
        } catch (Exception ignore) {}

        return(response);
   }

   /**
    * Builds the ENUM-only table that JPayment checks before anything else, and that makes the
    * shipping and tax calculators return -1.0.
    */
   private Hashtable parseError(int enumber) {
           Hashtable ret = new Hashtable();
           ret.put("ENUM", new Integer(enumber));
           return(ret);
   }


}
