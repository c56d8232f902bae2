/*
 * Groups static server helpers. One looks up a customer over HTTP and maps the first record of a
 * JSON dataset onto a Cliente. One waits on UDP for a server announcement and replies with this
 * device's address. Two build attendance URLs on port 8682 from the active server and unit
 * settings.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;

import app.server.ServerHttpClient;
import net.norterel.restotablet.mvc.model.Cliente;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerRequests {
	public static Cliente searchCliente(final Activity context, String searchTerm) {
		Cliente cliente = new Cliente();
		
		// When offline, returns a placeholder Cliente with id 0 whose name asks the user to search
		// again, after showing an error.
		if(!WifiHelper.isOnline()) {
			DialogHelper.showError(context, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para pesquisar o cliente.");
			
			cliente.setId(0);
			cliente.setNome("(BUSCAR NOVAMENTE)");
			cliente.setCpf("-");
			cliente.setTelefone("-");
			cliente.setEndereco("-");
			cliente.setClasse("-");
			return cliente;
		}
		
		String result = "";
		try {
			// If encoding fails, result stays empty and the empty Cliente is returned.
			searchTerm = URLEncoder.encode(searchTerm, "UTF-8").toString();
			
			String url = "http://" + AppSettings.getActiveServer(context) + ":8682/getcliente.asp?s=" + searchTerm;
			result = ServerHttpClient.fetchText(context, url, true);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Only a response that begins with this exact dataset header is parsed; anything else
		// returns the empty Cliente.
		if(result.startsWith("{\"DataSetName\":\"Cliente_DataSet\"") ) {
			
			JSONTokener parser = new JSONTokener(result);
			JSONObject root = null;
			try {
				root = (JSONObject) parser.nextValue();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			JSONArray dataFieldList = null;
			if(root != null) {
				try {
					dataFieldList = root.getJSONArray("DataFieldList");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(dataFieldList != null) {
					try {
						// Only the first record is used. An empty list, or any missing or mistyped
						// field, throws JSONException and replaces the partly filled Cliente with
						// an empty one.
						JSONObject object = dataFieldList.getJSONObject(0);
						if(object != null) {
							cliente.setId(object.getInt("ClienteID"));
							cliente.setNome(object.getString("Nome"));
							cliente.setCpf(object.getString("CPF"));
							cliente.setTelefone(object.getString("Telefone"));
							cliente.setEndereco(object.getString("Endereco"));
							cliente.setClasse(object.getString("Classe"));
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						cliente = new Cliente();
					}
				}
			}
		}
		
		return cliente;
	}
	
	public static String waitForServerConfig() {
		DatagramSocket socket = null;
		String serverIP = "";
		
		try	{
			// Listens on UDP port 9652 until a datagram starting with "IPServer=" arrives.
			socket = new DatagramSocket( 9652 );
			String receivedData = "";
			
			while(!receivedData.startsWith("IPServer=") ) {
				Log.i("CONFIG_AUTO", "ANDROID.OS Aguardando as configurações...");
				
				byte[] data = new byte[256];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				// A 5-second timeout throws an IOException, which ends the loop. The method
				// therefore returns an empty string if no datagram arrives within 5 seconds.
				socket.setSoTimeout(5000);
				// Datagrams longer than the 256-byte buffer are truncated.
				socket.receive( packet );
				receivedData = new String( packet.getData(), 0, packet.getLength());
				Log.i("CONFIG_AUTO", "ANDROID.OS recebeu do WINDOWS.OS: \"" +  receivedData + "\" de \"" + packet.getAddress().getHostAddress() + "\"");
				if(receivedData.startsWith("IPServer=")) {
					// The server IP is taken from the sender's address, not from the payload text.
					serverIP = packet.getAddress().getHostAddress();
				
					packet.getPort(); 
					InetAddress ip = packet.getAddress();
					// Connecting an unsent UDP socket to the sender makes getLocalAddress report
					// the local interface that routes to it.
					DatagramSocket probe = new DatagramSocket();
					probe.connect(ip, 9651);
					InetAddress localAddress = probe.getLocalAddress();
					probe.close();
					final String message = "ANDROID.OS " + localAddress.getHostAddress() + " OK!";
					byte[] response = message.getBytes();
					
					// The acknowledgement goes out from the listening socket to port 9651 on the
					// sender.
					packet = new DatagramPacket(response, 0, response.length, ip, 9651);
					socket.send( packet );
				}
			}
		}
		catch( IOException e )	{
			e.printStackTrace();
		}
		
		if(socket != null)
			socket.close();
		
		Log.i("CONFIG_AUTO", "ANDROID.OS Saiu!");
		
		return serverIP;
	}
	
	public static String buildAtendOpenUrl(int atendimentoId, Context context) {
		int unidadeID = AppSettings.getUnidade(context);
		return "http://" + AppSettings.getActiveServer(context) + ":8682/atend_aberto.asp?u=" + unidadeID + "&a=" + atendimentoId;
	}
	
	public static String buildAtendStatusUrl(int atendimentoId, Context context) {
		int unidadeID = AppSettings.getUnidade(context);
		return "http://" + AppSettings.getActiveServer(context) + ":8682/atend_check_status.asp?u=" + unidadeID + "&a=" + atendimentoId + "&json=1";
	}
}
