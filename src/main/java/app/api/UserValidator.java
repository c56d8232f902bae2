package app.api;

import app.support.JsonHelper;

import app.server.ServerHttpClient;

import java.lang.ref.WeakReference;

import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioRequest;

public class UserValidator {

    private static WeakReference<UserValidator> instance;

    public static UserValidator getInstance() {
        if (UserValidator.instance == null || UserValidator.instance.get() == null) {
            UserValidator.instance = new WeakReference<>(new UserValidator());
        }

        return UserValidator.instance.get();
    }

    public boolean validateUser(UsuarioDTO usuario) {
        String endpoint = "/usuario/validar.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.urlEncode(JsonHelper.toJson(new UsuarioRequest(usuario))));
        return ServerHttpClient.fetchObject(endpoint, Boolean.class);
    }
}
