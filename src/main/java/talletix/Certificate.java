/*
 * Abstract holder of a public key and the entity that owns it, filled in by a subclass's
 * initialize from a stream. The File and URL constructors open the source, pass the stream to
 * initialize, close it even when parsing fails, and turn I/O errors into KeyManagementException.
 * The InputStream constructor leaves closing to the caller. Because initialize runs from the
 * superclass constructor, subclass field initializers have not yet run when it is called.
 */
package talletix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PublicKey;

/**
 * A public key bound to the entity that holds it.
 */
public abstract class Certificate {
    protected PublicKey key;
    protected Entity holder;
    protected boolean validated;

    public Certificate(File f) throws KeyManagementException {
       this(toURL(f));
    }

    public Certificate(InputStream s) throws KeyManagementException {
       initialize(s);
    }

    public Certificate(URL u) throws KeyManagementException {
       try {
          InputStream s = u.openStream();
          try {
             initialize(s);
          } finally {
             s.close();
          }
       } catch (IOException ex) {
          throw new KeyManagementException(ex.toString());
       }
    }

    static URL toURL(File f) throws KeyManagementException {
       try {
          return f.toURI().toURL();
       } catch (MalformedURLException ex) {
          throw new KeyManagementException(ex.toString());
       }
    }

    public abstract void initialize(InputStream s) throws KeyManagementException;

    public PublicKey getKey() {
       return key;
    }
}
