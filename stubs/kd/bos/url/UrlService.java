/*
 * Host stand-in for kd.bos.url.UrlService: the domain context url is read from the setting
 * domain.contextUrl (a system property).
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }
}
