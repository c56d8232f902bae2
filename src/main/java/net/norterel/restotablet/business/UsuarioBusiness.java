/*
 * Checks a user against the server's validation endpoint. The DTO is wrapped in a UsuarioRequest,
 * serialized to JSON, URL-encoded into the path, and the reply is parsed as a Boolean. getInstance
 * hands out a weakly cached instance that is rebuilt once collected, which is harmless because the
 * class holds no per-instance state.
 */
package net.norterel.restotablet.business;

import java.lang.ref.WeakReference;

import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.request.UsuarioRequest;
import net.norterel.restotablet.utils.JsonHelper;
import net.norterel.restotablet.webservices.HttpUtils;

public class UsuarioBusiness {
    private static WeakReference<UsuarioBusiness> instance;
    private static final String VALIDATE_USER_PATH = "/usuario/validar.asp?{JSON}";

    public static UsuarioBusiness getInstance(){
        UsuarioBusiness business = instance == null ? null : instance.get();
        if (business == null){
            business = new UsuarioBusiness();
            instance = new WeakReference<>(business);
        }
        return business;
    }

    public boolean validateUserPermission(UsuarioDTO dto){
        String url = VALIDATE_USER_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(JsonHelper.serialize(new UsuarioRequest(dto))));
        // The reply is parsed as a boxed Boolean so that a missing reply can be told apart from an
        // explicit false.
        Boolean response = HttpUtils.urlGet(url, Boolean.class);

        // no response means no permission
        return response != null && response.booleanValue();
    }
}
