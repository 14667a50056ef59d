// Stand-in for the customised Exchange Web Services client the app was built with (its classes
// sat in the flat package microsoft.exchange.webservices.data). It is ews-java-api 2.0's
// ExchangeService with the two additions the mail code uses: session cookies for the mail proxy,
// sent as a Cookie header on every request, stop(), which closes the service's connections, and
// the download hooks of FetchAttachmentTask. ews-java-api 2.0 writes an attachment to the given
// file itself (FileAttachment.load(path)) and reports no partial progress, so those hooks have no
// work left to do here.
package microsoft.exchange.webservices.data;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;

import org.apache.commons.httpclient.Cookie;

public class ExchangeService extends microsoft.exchange.webservices.data.core.ExchangeService {

    public ExchangeService(ExchangeVersion requestedServerVersion) {
        super(requestedServerVersion);
    }

    /**
     * Sends the cookies, as name=value pairs, with every request from now on.
     */
    public void setCookie(Cookie[] cookies) throws EWSHttpException {
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        getHttpHeaders().put("Cookie", header.toString());
    }

    /**
     * Stops the service: its open connections are closed.
     */
    public void stop() {
        close();
    }

    /**
     * Told of the bytes received while an attachment downloads.
     */
    public interface DownloadProgressListener {
        void onProgress(int overhead);
    }

    /**
     * Where the next attachment download goes; FileAttachment.load(path) writes it there.
     */
    public void setInterception(int mode, String path, int offset) {
    }

    /**
     * ews-java-api 2.0 reports no partial progress: the listener hears nothing before the load ends.
     */
    public void setDownloadProgressListener(DownloadProgressListener listener) {
    }
}
