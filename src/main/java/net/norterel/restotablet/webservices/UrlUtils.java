package net.norterel.restotablet.webservices;

import app.ui.TabletApplication;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

public class UrlUtils 
{
	/**
	 * URL de autenticação
	 * @param operador
	 * @param senha
	 */
	public static String urlAuth(String operador, String senha)
	{
		return HttpUtils.urlGetPrefixo() + "/auth2.asp?user=" + HttpUtils.urlEncodeParam(operador) + "&pass=" + HttpUtils.urlEncodeParam(senha);
	}
		
	
	/**
	 * Retorna a url com as informações do bilhete
	 */
	public static String urlBilhete()
	{
		return HttpUtils.urlGetPrefixo() + "/bilhete.asp?id=" + HttpUtils.urlEncodeParam(ConfiguracoesUtils.getConfig_EquipID(TabletApplication.getAppContext())) + "&bilhete=" + ConfiguracoesUtils.getConfig_Bilhete(TabletApplication.getAppContext());
	}
}
