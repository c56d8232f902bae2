/*
 * Builds the server URLs for login and ticket requests on top of ServerHttpClient's base URL,
 * URL-encoding the user, the password and the device id. The ticket value is appended exactly as
 * it is stored.
 */
package app.server;

import app.support.AppSettings;
import app.ui.TabletApplication;

public class ServerUrls {

    public static String buildAuthUrl(String user, String pass){
        return ServerHttpClient.getBaseUrl() + "/auth2.asp?user=" + ServerHttpClient.urlEncode(user) + "&pass=" + ServerHttpClient.urlEncode(pass);
    }
    
    public static String buildTicketUrl(){
        return ServerHttpClient.getBaseUrl() + "/bilhete.asp?id=" + ServerHttpClient.urlEncode(AppSettings.getDeviceId(TabletApplication.getAppContext()))+ "&bilhete=" +AppSettings.getBilhete(TabletApplication.getAppContext());
    }
}
