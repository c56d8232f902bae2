/*
 * Fills local tables from lists read through JSONUtils and fetches two resources from the
 * configured server. The two load methods share one path: read the lists, give up when the reads
 * fail their checks, then for each table open a DAO, empty or recreate its table, insert the list
 * and finalize the DAO. getLicenca and getAtendimentosPosicao build HTTP requests from
 * ConfiguracoesUtils settings and the application context, and turn the reply into a string or a
 * list. readRawTextFile and generateNoteOnSD copy a raw resource's text into a file.
 */
package net.norterel.restotablet.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.control.AtendimentoDAO;
import net.norterel.restotablet.mvc.control.CategoriaDAO;
import net.norterel.restotablet.mvc.control.GarconDAO;
import net.norterel.restotablet.mvc.control.PedidoComposicaoDAO;
import net.norterel.restotablet.mvc.control.ProdutoComposicaoDAO;
import net.norterel.restotablet.mvc.control.ProdutoDAO;
import net.norterel.restotablet.mvc.control.UnidadeDAO;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.model.Unidade;
import net.norterel.restotablet.parent.SSToast;
import app.server.ServerResponse;
import net.norterel.restotablet.webservices.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CargaUtils {

	/**
	 * Besides non-null lists, this load needs all four JSONUtils flags to be true and both lists
	 * to be non-empty. Any exception gives false, even one thrown after the Atendimento table was
	 * already rebuilt. In that case that table holds the new rows while the Garcon table is old or
	 * partly written.
	 */
	public static boolean cargaPosLogin(Context ctx) {
		
		try {
			ArrayList<Atendimento> atendimentos;
			ArrayList<Garcon> garcons;
			
			atendimentos = JSONUtils.readAtendimentos(null);
			garcons = JSONUtils.readGarcons(null);
			
			if (!(
					(JSONUtils.cg_ate_ok) && 
					(JSONUtils.desser_ate_ok) &&
					(JSONUtils.cg_gar_ok) &&
					(JSONUtils.desser_gar_ok)) ||
							(atendimentos == null) || 
							(atendimentos.isEmpty()) || 
							(garcons == null) || 
							(garcons.isEmpty()))
				return false;

			AtendimentoDAO dao = new AtendimentoDAO(ctx);
			dao.recreate();
			dao.insert(atendimentos);
			dao.finalize();

			GarconDAO daog = new GarconDAO(ctx);
			daog.recreate();
			daog.insert(garcons);
			daog.finalize();
		} catch (Exception e) {
			return false;
		}

		return true;
	}
	
	public static boolean CargaDoArquivo(Activity activity) {

		String dir;

		dir = ConfiguracoesUtils.getConfig_DiretorioArquivos(activity);
		dir.trim().length();

		return true;
	}
	
	/**
	 * Appends a newline after every line read, so a non-empty result always ends in one. Returns
	 * null if a read fails, and closes the reader in every case, ignoring a failure to close.
	 */
	public static String readRawTextFile(Activity activity, int resId) {
		  InputStream inputStream = activity.getResources().openRawResource(resId);

		  InputStreamReader in = new InputStreamReader(inputStream);
		  BufferedReader buf = new BufferedReader(in);
		  String line;

		  StringBuilder text = new StringBuilder();
		  try {
		    while (( line = buf.readLine()) != null) 
		      text.append(line).append('\n');
		  } catch (IOException e) {
		    return null;
		  } finally {
		    try { buf.close(); } catch (IOException e) { }
		  }
		  return text.toString();
		}
	
	// Writes the text of a raw resource to the given file
	public static void generateNoteOnSD(Activity activity, int rawResId, String fileName) {

		  String data = readRawTextFile(activity, rawResId);

		    try {
			        // FileWriter without append replaces any existing file. An IOException while
			        // opening, writing or closing is only printed and never passed to the caller.
			        File newFile = new File(fileName);
			        FileWriter writer = new FileWriter(newFile);
			        try {
			            writer.append(data);
			            writer.flush();
			        } finally {
			            writer.close();
			        }
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	}
	
	
	
	/**
	 * Unlike cargaPosLogin, empty lists are accepted here. Only a null among the first five lists
	 * aborts, with an error toast and false. No exception is caught, so a DAO failure reaches the
	 * caller after some tables may already have been rewritten.
	 */
	public static boolean cargaCompletaSilenciosa(Activity activity) {
		
		ArrayList<Unidade> unidades;
		ArrayList<Categoria> categorias;
		ArrayList<Produto> produtos;
		ArrayList<Garcon> garcons;
		ArrayList<Atendimento> atendimentos;
		ArrayList<ProdutoComposicao> produto_composicoes;
			
		unidades = JSONUtils.readUnidades(null);
		categorias = JSONUtils.readCategorias(null);
		produtos = JSONUtils.readProdutos(null);
		garcons = JSONUtils.readGarcons(null);
		atendimentos = JSONUtils.readAtendimentos(null);
		produto_composicoes = JSONUtils.readProdutoComposicao(null);

		if (
					(unidades != null) && 
					(categorias != null) && 
					(produtos != null) &&
					(garcons != null) && 
					(atendimentos != null)
			) {
			
			UnidadeDAO daou = null;
			CategoriaDAO daoc = null;
			ProdutoDAO daop = null;
			GarconDAO daog = null;
			AtendimentoDAO daoa = null;
			ProdutoComposicaoDAO daop1 = null;
			PedidoComposicaoDAO daop2 = null;

				daou = new UnidadeDAO(activity);
				daoc = new CategoriaDAO(activity);
				daop = new ProdutoDAO(activity);
				daog = new GarconDAO(activity);
				daoa = new AtendimentoDAO(activity);
				daop1 = new ProdutoComposicaoDAO(activity);
				daop2 = new PedidoComposicaoDAO(activity);

				daop2.recreate();
                daop2.finalize();
                
				// Tables are emptied and refilled in this fixed order, and every DAO stays open
				// until the finalize calls at the end.
				daou.deleteAll();
				daou.insert(unidades);

				daoc.deleteAll();
				daoc.insert(categorias);

				daop.deleteAll();
				daop.insert(produtos);

				daog.deleteAll();
				daog.insert(garcons);

				daoa.deleteAll();
				daoa.insert(atendimentos);

				// The table is always cleared but refilled only from a non-null, non-empty list,
				// so a missing composition list leaves it empty.
				daop1.deleteAll();
				if ((produto_composicoes != null) && (produto_composicoes.size() > 0))
					daop1.insert(produto_composicoes);

				daou.finalize();
				daoc.finalize();
				daop.finalize();
				daog.finalize();
				daoa.finalize();
				daop1.finalize();

				SSToast.toastInfo("Carga silenciosa completa!.", 3, activity);

		} else {
			SSToast.toastErro("Erro na carga silenciosa.", 3, activity);
			return false;
		}

		return true;
	}

	/**
	 * A reply counts only if it is non-empty and, once trimmed, starts with D:, and it is then
	 * returned untrimmed. A null or any other reply gives the second N: message, while an
	 * exception keeps the first.
	 */
	public static String getLicenca() {
		
		String stlic;
		Context ctx = TabletApplication.getAppContext();
		
		stlic = "N:Não foi possível ler a licença";
				
		try {
			String url = "http://" + ConfiguracoesUtils.getConfig_Servidor(ctx) + ":8682/licenca.asp";
			stlic = HttpUtils.urlGet(ctx, url, true);
			if ((stlic != null) && (stlic.length() > 0) && stlic.trim().startsWith("D:"))
				return stlic;
			stlic = "N:Não foi obtida uma licença";
		} catch (Exception e) {
		}
		return stlic;
	}	

	public static ArrayList<Atendimento> getAtendimentosPosicao() {
		
		int u = 0;
		String url = "";
		String ret = "";
		JSONObject dSFD;
		JSONArray dados = new JSONArray();
		ArrayList<Atendimento> atendimentosPosicao = new ArrayList<Atendimento>();
		Context ctx = TabletApplication.getAppContext();
		
		u = ConfiguracoesUtils.getConfig_Unidade(ctx);
		url = "/atendimentosposicao.asp?u=" + u;
		
		ServerResponse retStatus;
		// The list stays empty unless the reply code is 0 and the body starts with { and ends with
		// }. The method never returns null.
		retStatus = HttpUtils.urlGet(url);
		if ((retStatus.getCode() == 0) && (retStatus.getBody().startsWith("{")) && (retStatus.getBody().endsWith("}"))) {

			ret = retStatus.getBody(); 			


			dSFD = JSONUtils.strToJSON(ret);
			if (dSFD != null)
				dados = JSONUtils.jsonGetArray(dSFD, "DataFieldDetail");

			if (dados != null) {

				// Each DataFieldDetail element must be an eight-column array. Columns 0 and 4 are
				// read as ints and 5 and 6 as strings, while 1, 2, 3 and 7 become true only for S
				// or s. A row that throws JSONException is logged and skipped, so for
				// [[5,"S","n","N",2,"x","y","s"],[6]] only the first row yields an Atendimento.
				for(int i=0; i < dados.length(); i++) {
		            JSONArray dado;
					try {
						dado = dados.getJSONArray(i);
						if (dado != null) {
							int a = dado.getInt(0);	
							boolean d = (dado.getString(1).equalsIgnoreCase("S"));
							boolean rl = (dado.getString(2).equalsIgnoreCase("S"));
							boolean rp = (dado.getString(3).equalsIgnoreCase("S"));
							int ch = dado.getInt(4);
							String hp = dado.getString(5);
							String sh = dado.getString(6);
							boolean f = (dado.getString(7).equalsIgnoreCase("S"));
							Atendimento atp = new Atendimento(u, a, d, 0, rl, rp, ch, hp, sh, f);
							atendimentosPosicao.add(atp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return atendimentosPosicao;
	}
}
