// Stand-in for the customised Exchange Web Services client the app was built with (its classes
// sat in the flat package microsoft.exchange.webservices.data). It is ews-java-api 2.0's
// ExchangeService with the two additions the mail code uses: session cookies for the mail proxy,
// sent as a Cookie header on every request, and stop(), which closes the service's connections.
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
}
