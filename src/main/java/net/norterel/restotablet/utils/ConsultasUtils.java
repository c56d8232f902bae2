/*
 * Queries the configured server over HTTP and UDP, and the local PedidoDAO, on behalf of
 * activities. Two helpers only build URLs from the configured server host and unit.
 * CheckAtendimentoAberto and CheckDadosCliente first test connectivity through NetworkChecker and
 * show an error dialog when offline; otherwise they send a GET through HttpUtils and interpret the
 * reply. checkServerAuto waits for a UDP announcement and answers it with the tablet's own
 * address.
 */
package net.norterel.restotablet.utils;

import app.support.DialogHelper;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;

import net.norterel.restotablet.mvc.control.PedidoDAO;
import net.norterel.restotablet.mvc.model.Cliente;
import net.norterel.restotablet.webservices.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsultasUtils {

	/**
	 * Only builds the URL and makes no request. Besides the configured unit and ateCodigo, it adds
	 * json=1, which the builder below omits.
	 */
	public static String getUrl_CheckAtendimentoStatus(int ateCodigo, Context ctx) {

		int u = 0;

		u = ConfiguracoesUtils.getConfig_Unidade(ctx);

		return ("http://" + ConfiguracoesUtils.getConfig_Servidor(ctx) + ":8682"
				+ "/atend_check_status.asp?u=" + String.valueOf(u) + "&a=" + String.valueOf(ateCodigo) + "&json=1");
	}
	
	public static String getUrl_CheckAtendimentoAberto(int ateCodigo, Context ctx) {

		int u = 0;

		u = ConfiguracoesUtils.getConfig_Unidade(ctx);

		return ("http://" + ConfiguracoesUtils.getConfig_Servidor(ctx) + ":8682"
				+ "/atend_aberto.asp?u=" + String.valueOf(u) + "&a=" + String.valueOf(ateCodigo));
	}

	public static boolean CheckAtendimentoAberto(Activity activity, int atend) {
		
		String servermsg = "";
		
		if (!NetworkChecker.connected()) {
			DialogHelper.showError(activity, "Conectividade",
					"Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para consultar o atendimento.");
			return false;
		}

		// This check calls atend_check_aberto.asp with und and atd parameters, not the URL from
		// getUrl_CheckAtendimentoAberto.
		String url = "http://" + ConfiguracoesUtils.getConfig_Servidor(activity) + ":8682"
				+ "/atend_check_aberto.asp?" + "und="
				+ Integer.toString(ConfiguracoesUtils.getConfig_Unidade(activity)) + "&atd="
				+ Integer.toString(atend);
		servermsg = HttpUtils.urlGet(activity, url, true).trim();

		// Only a reply that is exactly 1 after trimming counts as open. Any other text, including
		// an empty reply, gives false.
		if (servermsg.compareToIgnoreCase("1") == 0)
			return true;
		else
			return false;
		
	}
	
	/**
	 * True when PedidoDAO lists at least one row. The DAO is finalized before the result is
	 * returned.
	 */
	public static boolean CheckExistemPedidosParaEnviar(Activity activity) {
		PedidoDAO dao = new PedidoDAO(activity.getApplicationContext());
		boolean tem = dao.listar().size() > 0;
        dao.finalize();
        return tem;
	}

	/**
	 * When offline, returns a placeholder with id 0 and the name (BUSCAR NOVAMENTE) without asking
	 * the server. Otherwise the search text is URL-encoded as UTF-8, and only a reply beginning
	 * with the exact Cliente_DataSet prefix is parsed. Any other reply returns the new Cliente
	 * unfilled.
	 */
	public static Cliente CheckDadosCliente(Activity activity, String s) {
		
		String servermsg = "";
		
		Cliente cliente = new Cliente();
		JSONObject dSC;
		JSONArray dados = null;

		if (!NetworkChecker.connected()) {
			DialogHelper.showError(activity, "Conectividade",
					"Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para pesquisar o cliente.");
			cliente.setId(0);
			cliente.setNome("(BUSCAR NOVAMENTE)");
			cliente.setCpf("-");
			cliente.setTelefone("-");
			cliente.setEndereco("-");
			cliente.setClasse("-");

			return cliente;
		}

		try {
			String url = "http://" + ConfiguracoesUtils.getConfig_Servidor(activity) + ":8682"
					+ "/getcliente.asp?" + "s="
					+ URLEncoder.encode(s, "UTF-8").toString();
			servermsg = HttpUtils.urlGet(activity, url, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (servermsg.startsWith("{\"DataSetName\":\"Cliente_DataSet\"")) {
			
			dSC = null;
			try {
				// The prefix check ensures the reply starts with an object, so the cast holds
				// whenever tokenizing succeeds.
				dSC = (JSONObject ) new JSONTokener(servermsg).nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (dSC != null) {
				try {
					dados = dSC.getJSONArray("DataFieldList");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				if (dados != null) {
					// Only the first DataFieldList entry is used. If that entry is absent or any
					// of the six fields is missing or mistyped, the partly filled Cliente is
					// replaced by an empty one.
					try {
						dSC = dados.getJSONObject(0);
						if (dSC != null) {
							cliente.setId(dSC.getInt("ClienteID"));
							cliente.setNome(dSC.getString("Nome"));
							cliente.setCpf(dSC.getString("CPF"));
							cliente.setTelefone(dSC.getString("Telefone"));
							cliente.setEndereco(dSC.getString("Endereco"));
							cliente.setClasse(dSC.getString("Classe"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cliente = new Cliente();
					}
				}
			}
		}
		
		return cliente;
	}
	
	/**
	 * Binds UDP port 9652 and loops until a datagram starts with IPServer=, then returns that
	 * sender's address; other datagrams are only logged. Each receive waits at most 5 seconds, and
	 * a timeout leaves the loop through the IOException handler, so the initial empty string is
	 * returned. Datagrams longer than 256 bytes are truncated.
	 */
	public static String checkServerAuto() {
		
	    String SSMSType = "";
		String messageStr = "";
	    String ipaddr = "";
	    DatagramSocket serverSocket = null;
		
	    
	    try {
	      serverSocket = new DatagramSocket(9652);
	      
	      while (!SSMSType.startsWith("IPServer=")) {
	           
	        Log.i("CONFIG_AUTO", "ANDROID.OS Aguardando as configurações...");
	        byte[] message = new byte[256];
	        DatagramPacket packet = new DatagramPacket(message, message.length);
	        serverSocket.setSoTimeout(5000);
	        serverSocket.receive(packet);
	        messageStr = new String(message, 0, packet.getLength());
	        SSMSType = messageStr;
	        Log.i("CONFIG_AUTO", "ANDROID.OS recebeu do WINDOWS.OS: \"" + messageStr + "\" de \"" + packet.getAddress().getHostAddress() + "\"");
	        
	        if (SSMSType.startsWith("IPServer=")) {
	        	ipaddr = packet.getAddress().getHostAddress();
	        	
	        	int portAndroid = packet.getPort();
	        	InetAddress client = packet.getAddress();
	            // Connecting a UDP socket sends nothing. It only makes the system choose the local
	            // address used to reach the sender, and that address is reported in the reply.
	            DatagramSocket probe = new DatagramSocket();
	            probe.connect(client, 9651);
	            InetAddress localHost = probe.getLocalAddress();
	            probe.close();
	        	byte[] lmessage = ("ANDROID.OS " + localHost.getHostAddress() + " OK!").getBytes();
	        	// the reply goes to the sender's address on port 9651
	        	DatagramPacket lpacket = new DatagramPacket(lmessage, 0, lmessage.length, client, 9651);
	        	serverSocket.send(lpacket);
	        }
	      }
	      
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    
	    if (serverSocket != null)
	    	serverSocket.close();
	    Log.i("CONFIG_AUTO", "ANDROID.OS Saiu!");
	    
	    return ipaddr;
	}

	
}
