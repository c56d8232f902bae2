/*
 * Static helpers that move data between raw resources, the server and local tables. Raw-resource
 * text is read line by line and can be written out to a file. syncDatabase writes the parsed
 * Atendimento and Garcon lists into their tables only when both are non-empty and all parser flags
 * are set. fetchServiceOrders turns the server's DataFieldDetail rows into Atendimento objects for
 * the configured unidade, and fetchLicense returns the server's license text or an N: message.
 * Failures come back as return values and printed stack traces rather than thrown exceptions.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.database.AtendimentoTable;
import app.database.GarconTable;
import app.server.ServerHttpClient;
import app.server.ServerResponse;
import app.ui.TabletApplication;

import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Garcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSyncHelper {	
	/**
	 * Copia do arquivo de um recurso (raw) para o caminho indicado no sistema
	 * de arquivos
	 * @param resourceId id gerado pelo sistema para identificar cada recurso de um aplicativo (<b>R.raw.id</b>)
	 * @param filename nome do arquivo a ser criado com o conteudo lido do recurso
	 */
	public static void copyRawResourceToFile(Activity activity, int resourceId, String filename) {
		String fileContent = DataSyncHelper.readRawResource(activity, resourceId);
		try {			
			File targetFile = new File(filename);
			// FileWriter creates the file or truncates an existing one, so any earlier contents
			// are replaced.
			FileWriter writer = new FileWriter(targetFile);
			try {
				writer.append(fileContent);			
				writer.flush();
			} finally {
				// Because close is in a finally block, the file handle is released even if append
				// or flush throws; that IOException is then printed by the outer catch.
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static boolean syncDatabase(Context context) {
		boolean result = false;		
		try {
			ArrayList<Atendimento> retrievedAtendimentos = ApiDataParser.parseAtendimentos(null);
			ArrayList<Garcon>      retrievedGarcons      = ApiDataParser.parseGarcons(null);
			
			// All four ApiDataParser flags must be true at the same time: both loaded and loading
			// for atendimentos, and both for garcons.
			boolean dataParsedOk = (
				(ApiDataParser.atendimentosLoaded && ApiDataParser.atendimentosLoading) &&
				(ApiDataParser.garconsLoaded      && ApiDataParser.garconsLoading)
			);
			
			// If either list is null or empty, neither table is touched and the method returns
			// false.
			if (dataParsedOk && 
				(retrievedAtendimentos != null && !retrievedAtendimentos.isEmpty()) &&
				(retrievedGarcons      != null && !retrievedGarcons.isEmpty())) {
				
					AtendimentoTable atendimentoTable = new AtendimentoTable(context);
					// Each table runs upgrade before saveAll, and the Atendimento table is written
					// completely before the Garcon table is created.
					atendimentoTable.upgrade();
					atendimentoTable.saveAll(retrievedAtendimentos);
					atendimentoTable.finalize();
					
					GarconTable garconTable = new GarconTable(context);
					garconTable.upgrade();
					garconTable.saveAll(retrievedGarcons);
					garconTable.finalize();
					
					result = true;
			}			
		} catch (Exception e) {
			// Any exception from parsing or from either table turns into false. This includes an
			// exception raised after the Atendimento rows were already saved.
			result = false;
		}
		return result;
	}

	/**
	 * Le o conteudo de um "recurso" para uma estrutura txt
	 * @param resourceId id gerado pelo sistema para identificar cada recurso de um aplicativo (<b>R.raw.id</b>)
	 */
	public static String readRawResource(Activity activity, int resourceId) {
		InputStream  inputStream = activity.getResources().openRawResource(resourceId);
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(streamReader);
		StringBuilder text   = new StringBuilder();
		String line;
		try {
			// readLine strips each line terminator and a single '\n' is appended in its place. As
			// a result, CRLF text comes back with LF endings, and non-empty content always ends in
			// '\n'.
			while ((line = reader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			// A read error returns null rather than partial text; the finally block still closes
			// the reader before that return completes.
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return text.toString();
	}
	
	/**
	 * Retorna uma ArrayList() da classe Atendimento com os Atendimentos
	 * na unidade indicada por {@link AppSettings#getUnidade(Context)
	 * AppSettings.getUnidade}.
	 */
	public static ArrayList<Atendimento> fetchServiceOrders() {
		
		Context context    = TabletApplication.getAppContext();
		int     unidade    = AppSettings.getUnidade(context);
		ArrayList<Atendimento> orders = new ArrayList<Atendimento>();
		ServerResponse response = ServerHttpClient.requestUrl("/atendimentosposicao.asp?u="+unidade);
		// Only a response code of 0 is processed; any other code returns the empty list.
		if (response.getCode() == 0) {
			// A body not wrapped in braces is ignored, which also skips a top-level JSON array.
			if (response.getBody().startsWith("{") && response.getBody().endsWith("}")) {
				JSONObject object = ApiDataParser.parseJsonObject(response.getBody());
				if (object != null) {
					JSONArray serviceOrders = ApiDataParser.getJsonArrayOrNull(object, "DataFieldDetail");
					if (serviceOrders != null) {						
						// Each entry is a positional array: 0 order number, 1 checked, 2 bill
						// closed, 3 closed, 4 garcon id, 5 table, 6 garcon name, 7 display flag.
						// Flags are true only for "S" in either case. For example,
						// [12,"s","N","N",3,"7","x","S"] gives order 12, checked true, billClosed
						// false, closed false, garcon 3, table "7" and displayMsForWaiter true.
						for (int i = 0; i < serviceOrders.length(); i++) {
							try {
								JSONArray data = serviceOrders.getJSONArray(i);
								if (data != null) {
									int order = data.getInt(0);
									
									boolean checked            = data.getString(1).equalsIgnoreCase("S");
									boolean billClosed         = data.getString(2).equalsIgnoreCase("S");
									boolean closed             = data.getString(3).equalsIgnoreCase("S");									
									int garcon                 = data.getInt(4);
									String table               = data.getString(5);
									String garconName          = data.getString(6);
									boolean displayMsForWaiter = data.getString(7).equalsIgnoreCase("S");
									
									// The fourth constructor argument is fixed at 0 for every
									// fetched order.
									Atendimento atendimento = new Atendimento(unidade, order, checked, 0, billClosed, closed, 
										garcon, table, garconName, displayMsForWaiter);
									
									orders.add(atendimento);
								}
							} catch (JSONException e) {
								// A malformed row is printed and skipped; the rows before and
								// after it are still returned.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Never null: every failure path returns the list built so far, which may be empty.
		return orders;
	}
	
	public static String fetchLicense() {
		Context context = TabletApplication.getAppContext();
		String result;
		
		try {
			String address  = AppSettings.getActiveServer(context);
			String response = ServerHttpClient.fetchText(context, "http://" + address + ":8682/licenca.asp", true);
			
			// The D: test uses the trimmed text, but the untrimmed response is what gets returned.
			// Null, empty or any other reply becomes an N: message.
			if (response == null || response.length() <= 0 || !response.trim().startsWith("D:")) {
				result = "N:Não foi obtida uma licença";
			} else {
				result = response;
			}			
		} catch (Exception e) {
			// An exception from the settings lookup or the fetch gives an N: message that differs
			// from the no-license case.
			result = "N:Não foi possível ler a licença";
		}
		return result;		
	}
}
