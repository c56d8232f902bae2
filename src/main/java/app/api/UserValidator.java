/*
 * Asks the server whether a user is valid. The UsuarioDTO is wrapped in a UsuarioRequest,
 * serialized by JsonHelper, URL-encoded and sent as the entire query string, and the reply is read
 * as a Boolean.
 */
package app.api;

import app.support.JsonHelper;

import app.server.ServerHttpClient;

import java.lang.ref.WeakReference;

import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioRequest;

public class UserValidator {

    /**
     * Weak reference: a collected instance is simply rebuilt by getInstance.
     */
    private static WeakReference<UserValidator> instance;

    public static UserValidator getInstance() {
        UserValidator validator = UserValidator.instance == null ? null : UserValidator.instance.get();
        if (validator == null) {
            validator = new UserValidator();
            UserValidator.instance = new WeakReference<>(validator);
        }

        return validator;
    }

    public boolean validateUser(UsuarioDTO usuario) {
        String endpoint = "/usuario/validar.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.urlEncode(JsonHelper.toJson(new UsuarioRequest(usuario))));
        return ServerHttpClient.fetchObject(endpoint, Boolean.class);
    }
}
