/*
 * Downloads or receives the server's dataset JSON for units, categories, products, waiters,
 * service records, notes and product compositions, and turns each into a list of model objects
 * while recording progress in public static flags. Each parse method uses the text it is given, or
 * fetches it from a URL built from the active server setting when the text is null or empty. It
 * then checks the envelope, reads the "DataFieldList" array and maps each entry through the
 * model's setters. An envelope that fails the check clears that dataset's Loaded flag; a JSON
 * error clears its Loading flag, returns an empty list and adds the failing record to errorLog.
 * The status methods combine the flags, with compositions counted only when the composition-load
 * setting is on.
 */
package app.support;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.model.Unidade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.server.ServerHttpClient;
import app.ui.TabletApplication;

public class ApiDataParser {
    /**
     * Log tag for the deserialization errors written by the parse methods below.
     */
    public static String TAG = "j6.o";

    /**
     * Each dataset has a Loaded/Loading pair. Its parse method sets both to true before anything
     * else. A rejected envelope then sets Loaded back to false, and a JSON error while reading
     * records sets Loading to false. So Loaded true with Loading false means the parse started but
     * failed midway. The opcionais, produtosMontagem, itensMontagem and ambientes flags are only
     * read in this class.
     */
    public static boolean atendimentosLoaded = false;
    public static boolean atendimentosLoading = false;
    public static boolean categoriasLoaded = false;
    public static boolean categoriasLoading = false;
    /**
     * A comma-separated list of "Dataset: <record>" entries, one entry for each parse that failed
     * while reading records. parseUnidades clears it, so entries added by parse calls made before
     * it are lost.
     */
    public static String errorLog = "";
    public static boolean garconsLoaded = false;
    public static boolean garconsLoading = false;
    public static boolean observacoesLoaded = false;
    public static boolean observacoesLoading = false;
    public static boolean opcionaisLoaded = false;
    public static boolean opcionaisLoading = false;
    public static boolean produtosLoaded = false;
    public static boolean produtosLoading = false;
    public static boolean produtosMontagemLoaded = false;
    public static boolean produtosMontagemLoading = false;
    public static boolean itensMontagemLoaded = false;
    public static boolean itensMontagemLoading = false;
    public static boolean ambientesLoaded = false;
    public static boolean ambientesLoading = false;
    public static boolean composicoesLoaded = false;
    public static boolean composicoesLoading = false;
    public static boolean unidadesLoaded = false;
    public static boolean unidadesLoading = false;

    /**
     * True only when units, categories and products have all been parsed. Compositions are also
     * required when AppSettings.isCargaDeComposicao is on. Service records, waiters and notes
     * never affect the result.
     */
    public static boolean isCoreDataLoaded() {
        boolean result = unidadesLoaded && categoriasLoaded && produtosLoaded;
        if (AppSettings.isCargaDeComposicao(TabletApplication.getAppContext()))
            result = result && composicoesLoaded;
        return result;
    }

    /**
     * Lists the display name of every dataset whose Loaded flag is false, in a fixed order. Each
     * name gets a ", " prefix and the first two characters are dropped at the end. Example: only
     * Categorias and Observações unloaded gives ", Categorias, Observações", then "Categorias,
     * Observações". The result is "" when all are loaded.
     */
    public static String getPendingLoadNames() {
        String text = "";
        if (!unidadesLoaded) {
            text += ", " + "Unidades";
        }
        if (!atendimentosLoaded) {
            text += ", " + "Atendimentos";
        }
        if (!garconsLoaded) {
            text += ", " + "Garçons";
        }
        if (!categoriasLoaded) {
            text += ", " + "Categorias";
        }
        if (!produtosLoaded) {
            text += ", " + "Produtos";
        }
        if (!opcionaisLoaded) {
            text += ", " + "Opcionais";
        }
        if (!produtosMontagemLoaded) {
            text += ", " + "Produtos Tipo Montagem";
        }
        if (!itensMontagemLoaded) {
            text += ", " + "Itens de Montagem";
        }
        if (!ambientesLoaded) {
            text += ", " + "Ambientes dos Produtos";
        }
        if (!composicoesLoaded) {
            text += ", " + "Composição de Produtos";
        }
        if (!observacoesLoaded) {
            text += ", " + "Observações";
        }
        // Skips the cut when nothing was appended, so an empty result stays "" instead of throwing
        // on substring(2).
        if (text.length() > 2) {
            text = text.substring(2);
        }
        return text;
    }

    /**
     * OR counterpart of isCoreDataLoaded: true as soon as any one core dataset has been parsed,
     * with compositions counting as an alternative only when the composition-load setting is on.
     */
    public static boolean isAnyCoreDataLoaded() {
        boolean result = unidadesLoaded || categoriasLoaded || produtosLoaded;
        if (AppSettings.isCargaDeComposicao(TabletApplication.getAppContext()))
            result = result || composicoesLoaded;
        return result;
    }

    /**
     * Same format as getPendingLoadNames, but it tests the Loading flags. It therefore names
     * datasets whose parse has not started or failed while reading records.
     */
    public static String getPendingLoadingNames() {
        String text = "";
        if (!unidadesLoading) {
            text += ", " + "Unidades";
        }
        if (!atendimentosLoading) {
            text += ", " + "Atendimentos";
        }
        if (!garconsLoading) {
            text += ", " + "Garçons";
        }
        if (!categoriasLoading) {
            text += ", " + "Categorias";
        }
        if (!produtosLoading) {
            text += ", " + "Produtos";
        }
        if (!opcionaisLoading) {
            text += ", " + "Opcionais";
        }
        if (!produtosMontagemLoading) {
            text += ", " + "Produtos Tipo Montagem";
        }
        if (!itensMontagemLoading) {
            text += ", " + "Itens de Montagem";
        }
        if (!ambientesLoading) {
            text += ", " + "Ambientes dos Produtos";
        }
        if (!composicoesLoading) {
            text += ", " + "Composição de Produtos";
        }
        if (!observacoesLoading) {
            text += ", " + "Observações";
        }
        if (text.length() > 2) {
            text = text.substring(2);
        }
        return text;
    }

    /**
     * True only when units, categories and products, plus compositions if the setting is on, all
     * have their Loading flag set.
     */
    public static boolean isCoreDataLoading() {
        boolean result = unidadesLoading && categoriasLoading && produtosLoading;
        if (AppSettings.isCargaDeComposicao(TabletApplication.getAppContext()))
            result = result && composicoesLoading;
        return result;
    }

    public static String buildCgUrl(String openSection) {
        return "http://" + AppSettings.getActiveServer(TabletApplication.getAppContext()) + ":8682/cg.asp?c=" + openSection;
    }

    /**
     * Page and params are each optional; null or empty values are skipped. ("", null) therefore
     * yields the server root with a trailing slash. ("cg_composicoes.asp", "unidade=3") yields
     * ".../cg_composicoes.asp?unidade=3". Params are appended exactly as given.
     */
    public static String buildServerUrl(String page, String params) {
        String url = "http://" + AppSettings.getActiveServer(TabletApplication.getAppContext()) + ":8682/";
        if (page != null && page.length() > 0) {
            url += page;
        }
        if (params != null && params.length() > 0) {
            url = url + "?" + params;
        }
        return url;
    }

    /**
     * Returns null, after printing the stack trace, when the key is missing or not an array, so
     * callers must null-check instead of catching.
     */
    public static JSONArray getJsonArrayOrNull(JSONObject obj, String arrayName) {
        JSONArray array = null;
        try {
            array = obj.getJSONArray(arrayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Only checks the envelope's shape: non-null, longer than 14 characters, opening with
     * {"DataSetName and closing with }. Text that passes can still fail during parsing. A null
     * fetch result fails here.
     */
    public static boolean isValidDataSet(String jsonString) {
        return jsonString != null &&
                jsonString.length() > 14 &&
                jsonString.startsWith("{\"DataSetName") &&
                jsonString.endsWith("}");
    }

    /**
     * Service records from section "5". Atendimento, Unidade and CheckIn are required, while
     * Ambiente and Vendedor fall back to 0.
     */
    public static ArrayList<Atendimento> parseAtendimentos(String jsonString) {
        Context context = TabletApplication.getAppContext();
        // Passing already-fetched text skips the request. Only null or empty text triggers a
        // fetch.
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("5");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<Atendimento> arrayList = new ArrayList<Atendimento>();
        // Both flags are raised before validation; the checks below lower whichever one matches
        // the failure.
        atendimentosLoading = true;
        atendimentosLoaded = true;
        if (!isValidDataSet(jsonString)) {
            atendimentosLoaded = false;
            return arrayList;
        }
        // Declared outside the try so the catch can record the record being read. It stays null if
        // the failure happens before the first record, for example when "DataFieldList" is
        // missing, which gives "Atendimentos: null".
        JSONObject currentItem = null;
        try {
            // isValidDataSet guarantees the text starts with '{', so nextValue yields a JSONObject
            // or throws JSONException; the cast does not see other types.
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Atendimento item = new Atendimento();
                currentItem = array.getJSONObject(i);

                item.setId(currentItem.getInt("Atendimento"));
                item.setUnidade(currentItem.getInt("Unidade"));
                item.setCheckin(currentItem.getBoolean("CheckIn"));
                // Any exception for Ambiente, such as a missing key or a non-integer, falls back
                // to 0, and the record is still added.
                try {
                    item.setAmbiente(currentItem.getInt("Ambiente"));
                } catch (Exception e2) {
                    item.setAmbiente(0);
                    e2.printStackTrace();
                }
                try {
                    item.setGarcon(currentItem.getInt("Vendedor"));
                } catch (Exception e3) {
                    item.setGarcon(0);
                    e3.printStackTrace();
                }

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException e) {
            // Partial results are discarded. The caller gets an empty list either way and can tell
            // the failures apart only through the flags and errorLog.
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Atendimentos: " + String.valueOf(currentItem);
            atendimentosLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Atendimento>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Categories from section "7". All five fields are required, so one bad record fails the whole
     * set.
     */
    public static ArrayList<Categoria> parseCategorias(String jsonString) {
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("7");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<Categoria> arrayList = new ArrayList<Categoria>();
        categoriasLoading = true;
        categoriasLoaded = true;
        if (!isValidDataSet(jsonString)) {
            categoriasLoaded = false;
            return arrayList;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Categoria item = new Categoria();
                currentItem = array.getJSONObject(i);

                item.setId(currentItem.getInt("Id"));
                item.setNome(currentItem.getString("Nome"));
                item.setApelido(currentItem.getString("Apelido"));
                item.setCor(currentItem.getInt("Cor"));
                item.setPrioridade(currentItem.getInt("Prioridade"));

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException e) {
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Categorias: " + String.valueOf(currentItem);
            categoriasLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Categoria>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Waiters from section "6". Id, Nome and Senha are all required.
     */
    public static ArrayList<Garcon> parseGarcons(String jsonString) {
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("6");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<Garcon> arrayList = new ArrayList<Garcon>();
        garconsLoading = true;
        garconsLoaded = true;
        if (!isValidDataSet(jsonString)) {
            garconsLoaded = false;
            return arrayList;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Garcon item = new Garcon();
                currentItem = array.getJSONObject(i);

                item.setId(currentItem.getInt("Id"));
                item.setNome(currentItem.getString("Nome"));
                item.setSenha(currentItem.getString("Senha"));

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException e) {
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Garçons: " + String.valueOf(currentItem);
            garconsLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Garcon>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Notes from section "18". ProdutoID is optional and becomes 0 when absent or invalid, without
     * printing a stack trace.
     */
    public static ArrayList<Observacao> parseObservacoes(String jsonString) {
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("18");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<Observacao> arrayList = new ArrayList<Observacao>();
        observacoesLoading = true;
        observacoesLoaded = true;
        if (!isValidDataSet(jsonString)) {
            observacoesLoaded = false;
            return arrayList;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Observacao item = new Observacao();
                currentItem = array.getJSONObject(i);

                item.setId(currentItem.getInt("ObservacaoID"));
                item.setTexto(currentItem.getString("Texto"));
                try {
                    item.setProdutoId(currentItem.getInt("ProdutoID"));
                } catch (Exception e) {
                    item.setProdutoId(0);
                }

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException e) {
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Observacoes: " + String.valueOf(currentItem);
            observacoesLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Observacao>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Product compositions for the unit stored in AppSettings, fetched from cg_composicoes.asp
     * rather than cg.asp. The id is the entry's position in the array, not a server value, so it
     * changes if the server reorders entries.
     */
    public static ArrayList<ProdutoComposicao> parseProdutoComposicoes(String jsonString) {
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildServerUrl("cg_composicoes.asp", "unidade=" + AppSettings.getUnidade(TabletApplication.getAppContext()));
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<ProdutoComposicao> arrayList = new ArrayList<ProdutoComposicao>();
        composicoesLoading = true;
        composicoesLoaded = true;
        if (!isValidDataSet(jsonString)) {
            composicoesLoaded = false;
            return arrayList;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                ProdutoComposicao item = new ProdutoComposicao();
                currentItem = array.getJSONObject(i);

                item.setId(i);
                item.setCategoriaId(currentItem.getInt("CategoriaID"));
                item.setCategoriaNome(currentItem.getString("CategoriaNome").toString().trim());
                item.setProdutoId(currentItem.getInt("ProdutoID"));
                item.setProdutoNome(currentItem.getString("ProdutoNome").toString().trim());
                item.setSubProdutoId(currentItem.getInt("SubProdutoID"));
                item.setSubProdutoNome(currentItem.getString("SubProdutoNome").toString().trim());
                item.setFracionavel(currentItem.getBoolean("Fracionavel"));
                // The price arrives as text with a comma decimal separator: "12,50" becomes
                // "12.50" and then 12.5. A value that still does not parse throws
                // NumberFormatException, caught below.
                item.setPreco(Double.parseDouble(currentItem.getString("Preco").replace(",", ".")));
                item.setPartes(currentItem.getInt("Partes"));
                item.setTipo(currentItem.getString("Tipo").toString().trim());

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException | NumberFormatException e) {
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Composições de Produtos: " + String.valueOf(currentItem);
            composicoesLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<ProdutoComposicao>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Products from section "4". The price has a two-step fallback, and any field error fails the
     * whole set.
     */
    public static ArrayList<Produto> parseProdutos(String jsonString) {
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("4");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        ArrayList<Produto> arrayList = new ArrayList<>();
        produtosLoading = true;
        produtosLoaded = true;
        if (!isValidDataSet(jsonString)) {
            produtosLoaded = false;
            return arrayList;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return arrayList;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Produto item = new Produto();
                currentItem = array.getJSONObject(i);

                item.setIdAndMaybeSave(currentItem.getInt("Produto"), false);
                item.setNome(currentItem.getString("Nome"));
                try {
                    // First attempt with comma replaced by dot. If it fails, the raw text is
                    // tried. If that also fails, the error becomes a JSONException so the outer
                    // catch handles it. Example: "1.234,56" becomes "1.234.56" and fails, the raw
                    // text fails too, and the set is rejected. A missing "Preco" key throws again
                    // from the inner getString and goes straight to the outer catch.
                    item.setPreco(Double.valueOf(Double.parseDouble(currentItem.getString("Preco").replace(",", "."))));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        item.setPreco(Double.valueOf(currentItem.getString("Preco")));
                    } catch (NumberFormatException e2) {
                        throw new JSONException("Preco: " + e2.getMessage());
                    }
                }
                // This feed uses the key "Fracionado", while the composition feed uses
                // "Fracionavel".
                item.setFracionavel(currentItem.getBoolean("Fracionado"));
                item.setComissionado(currentItem.getBoolean("Comissionado"));
                item.setCategoria(currentItem.getInt("Categoria"));

                arrayList.add(item);
            }
            return arrayList;
        } catch (JSONException e) {
            arrayList.clear();
            if (errorLog.length() > 0) {
                errorLog += ", ";
            }
            errorLog += "Produtos: " + String.valueOf(currentItem);
            produtosLoading = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Produto>:\n" + e.getMessage());
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Units from section "9". errorLog is reset here, so the log afterwards holds only failures
     * from this call and later parse calls.
     */
    public static ArrayList<Unidade> parseUnidades(String jsonString) {
        errorLog = "";
        Context context = TabletApplication.getAppContext();
        if (jsonString == null || jsonString.length() == 0) {
            String url = buildCgUrl("9");
            jsonString = ServerHttpClient.fetchText(context, url, true);
        }
        unidadesLoading = true;
        unidadesLoaded = true;
        ArrayList<Unidade> units = new ArrayList<Unidade>();
        if (!isValidDataSet(jsonString)) {
            unidadesLoaded = false;
            return units;
        }
        JSONObject currentItem = null;
        try {
            JSONArray array = ((JSONObject) new JSONTokener(jsonString).nextValue()).getJSONArray("DataFieldList");
            if (array == null) {
                return units;
            }
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Unidade item = new Unidade();
                currentItem = array.getJSONObject(i);

                item.setId(currentItem.getInt("UnidadeID"));
                item.setNome(currentItem.getString("Nome"));

                units.add(item);
            }
            return units;
        } catch (JSONException e) {
            units.clear();
            unidadesLoading = false;
            // Assigned rather than appended; errorLog was emptied at the start of this method, so
            // this is the only entry.
            errorLog = "Unidades: " + String.valueOf(currentItem);
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Unidade>:\n" + e.getMessage());
            e.printStackTrace();
            return units;
        }
    }

    /**
     * Returns the top-level JSON object, or null after printing the stack trace when the text is
     * not valid JSON. The text is expected to start with an object.
     */
    public static JSONObject parseJsonObject(String jsonString) {
        JSONObject currentItem = null;
        try {
            JSONObject parsed = (JSONObject) new JSONTokener(jsonString).nextValue();
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
            return currentItem;
        }
    }
}
