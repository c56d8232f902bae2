/*
 * Downloads the tablet's catalog tables from a server and turns each JSON pack into model lists,
 * while tracking in shared static flags which loads worked. Each read method takes a pack string.
 * When that string is null or empty, it fetches the pack with HttpUtils.urlGet from a URL built by
 * getUrl. It then checks the envelope with jsonPackCheck and maps every entry of the
 * "DataFieldList" array to a model object. cg_* flags record whether a usable pack arrived,
 * desser_* flags record whether parsing succeeded, and desser_msgs gathers the records that
 * failed. The summary methods combine these flags, counting composition only when the
 * CargaDeComposicao setting is on. readUnidades clears desser_msgs, so it must run before the
 * other read methods in a load cycle, or their messages are lost.
 */
package net.norterel.restotablet.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoAmbiente;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.model.Unidade;
import net.norterel.restotablet.webservices.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils
{
    /**
     * Tag passed to every Log.e call in the read methods.
     */
    public static String TAG = "net.norterel.restotablet.utils.JSONUtils";

    /**
     * Service codes appended after "c=" by getUrl(String); each read method except
     * readProdutoComposicao passes one of these to download its pack.
     */
    public static final String ID_UNI = "9";
    public static final String ID_CAT = "7";
    public static final String ID_GAR = "6";
    public static final String ID_ATE = "5";
    public static final String ID_PRO = "4";
    public static final String ID_OPC = "8";
    public static final String ID_PROMON = "13";
    public static final String ID_PROMONIT = "14";
    public static final String ID_PROAMB = "15";
    public static final String ID_PROCOMP = "16";
    public static final String ID_OBS = "18";

    /**
     * Each read method sets its cg_* flag to true on entry and back to false only when the pack
     * fails jsonPackCheck. So true means a pack with the expected envelope was received or passed
     * in, even if parsing it later failed.
     */
    public static boolean cg_uni_ok = false;
    public static boolean cg_cat_ok = false;
    public static boolean cg_pro_ok = false;
    public static boolean cg_opc_ok = false;
    public static boolean cg_gar_ok = false;
    public static boolean cg_ate_ok = false;
    public static boolean cg_promon_ok = false;
    public static boolean cg_promonit_ok = false;
    public static boolean cg_proamb_ok = false;
    public static boolean cg_procomp_ok = false;
    public static boolean cg_obs_ok = false;

    /**
     * Each read method sets its desser_* flag to true on entry and to false only in its catch
     * block. A pack rejected by jsonPackCheck returns before parsing, which leaves this flag true.
     */
    public static boolean desser_uni_ok = false;
    public static boolean desser_cat_ok = false;
    public static boolean desser_pro_ok = false;
    public static boolean desser_opc_ok = false;
    public static boolean desser_gar_ok = false;
    public static boolean desser_ate_ok = false;
    public static boolean desser_promon_ok = false;
    public static boolean desser_promonit_ok = false;
    public static boolean desser_proamb_ok = false;
    public static boolean desser_procomp_ok = false;
    public static boolean desser_obs_ok = false;
    /**
     * Comma-separated "Label: record" entries, one per read method whose parsing threw. The record
     * is the object being read when the error hit, or the text "null" if no entry had been fetched
     * yet.
     */
    public static String desser_msgs = "";

    /**
     * Resets every flag and the message text. Call it before a load cycle; otherwise flags left
     * over from earlier loads are mixed into the summary methods, and any table not reloaded stays
     * false and shows up in the failure descriptions.
     */
    public static void zerarFlags()
    {
        cg_uni_ok = false;
        cg_cat_ok = false;
        cg_pro_ok = false;
        cg_opc_ok = false;
        cg_gar_ok = false;
        cg_ate_ok = false;
        cg_promon_ok = false;
        cg_promonit_ok = false;
        cg_proamb_ok = false;
        cg_procomp_ok = false;
        cg_obs_ok = false;

        desser_uni_ok = false;
        desser_cat_ok = false;
        desser_pro_ok = false;
        desser_opc_ok = false;
        desser_gar_ok = false;
        desser_ate_ok = false;
        desser_promon_ok = false;
        desser_promonit_ok = false;
        desser_proamb_ok = false;
        desser_procomp_ok = false;
        desser_obs_ok = false;
        desser_msgs = "";
    }

    /**
     * True when at least one of the units, categories or products loads received a valid pack.
     * Composition counts only when the setting is enabled. For example, units ok with categories
     * and products failing still gives true.
     */
    public static boolean comunicou()
    {
        boolean res = true;
        res = cg_uni_ok || cg_cat_ok || cg_pro_ok;
        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res || cg_procomp_ok;
        return res;
    }

    /**
     * True only when units, categories and products all received valid packs, plus composition
     * when the setting is on. The waiter, attendance, environment and observation flags do not
     * affect this result.
     */
    public static boolean comunicacaoValida()
    {
        boolean res = true;
        res = cg_uni_ok && cg_cat_ok && cg_pro_ok;

        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res && cg_procomp_ok;
        return res;
    }

    /**
     * Always the negation of comunicacaoValida: !(a && b && c) || !d equals !(a && b && c && d)
     * when composition is counted.
     */
    public static boolean comunicaoHouveFalhas()
    {
        boolean res = false;
        res = !(cg_uni_ok && cg_cat_ok && cg_pro_ok);
        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res || !cg_procomp_ok;
        return res;
    }

    /**
     * Builds a readable list of every table whose cg_* flag is false, covering more tables than
     * the boolean checks do, and listing composition whatever the setting. For example, with only
     * units and products failing, it builds ", Unidades, Produtos" and returns "Unidades,
     * Produtos". When all tables are ok, it returns "".
     */
    public static String comunicaoHouveFalhasDescricao()
    {
        String tudo = "";
        if(!cg_uni_ok)
            tudo += ", Unidades";
        if(!cg_ate_ok)
            tudo += ", Atendimentos";
        if(!cg_gar_ok)
            tudo += ", Garçons";
        if(!cg_cat_ok)
            tudo += ", Categorias";
        if(!cg_pro_ok)
            tudo += ", Produtos";
        if(!cg_opc_ok)
            tudo += ", Opcionais";
        if(!cg_promon_ok)
            tudo += ", Produtos Tipo Montagem";
        if(!cg_promonit_ok)
            tudo += ", Itens de Montagem";
        if(!cg_proamb_ok)
            tudo += ", Ambientes dos Produtos";
        if(!cg_procomp_ok)
            tudo += ", Composição de Produtos";
        if(!cg_obs_ok)
            tudo += ", Observações";
        // Removes the leading ", " from the first entry; the length guard leaves an empty result
        // untouched.
        if(tudo.length() > 2)
            tudo = tudo.substring(2);
        return tudo;
    }

    /**
     * Same rule as comunicou, but applied to the parsing flags, so it is true if any core table
     * parsed without an exception.
     */
    public static boolean desserializou()
    {
        boolean res = true;
        res = desser_uni_ok || desser_cat_ok || desser_pro_ok;
        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res || desser_procomp_ok;
        return res;
    }

    /**
     * Parsing counterpart of comunicacaoValida. A core table whose pack was rejected still has a
     * true parsing flag, so combine this with comunicacaoValida to know whether data actually
     * arrived.
     */
    public static boolean desserializacaoValida()
    {
        boolean res = true;
        res = desser_uni_ok && desser_cat_ok && desser_pro_ok;

        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res && desser_procomp_ok;
        return res;
    }

    /**
     * Always the negation of desserializacaoValida, by the same identity as comunicaoHouveFalhas.
     */
    public static boolean desserializacaoHouveFalhas()
    {
        boolean res = false;
        res = !(desser_uni_ok && desser_cat_ok && desser_pro_ok);

        if(ConfiguracoesUtils.getConfig_CargaDeComposicao(TabletApplication.getAppContext()))
            res = res || !desser_procomp_ok;
        return res;
    }

    /**
     * Lists, in fixed order, the tables whose parsing threw, formatted the same way as
     * comunicaoHouveFalhasDescricao.
     */
    public static String desserializacaoHouveFalhasDescricao()
    {
        String tudo = "";
        if(!desser_uni_ok)
            tudo += ", Unidades";
        if(!desser_ate_ok)
            tudo += ", Atendimentos";
        if(!desser_gar_ok)
            tudo += ", Garçons";
        if(!desser_cat_ok)
            tudo += ", Categorias";
        if(!desser_pro_ok)
            tudo += ", Produtos";
        if(!desser_opc_ok)
            tudo += ", Opcionais";
        if(!desser_promon_ok)
            tudo += ", Produtos Tipo Montagem";
        if(!desser_promonit_ok)
            tudo += ", Itens de Montagem";
        if(!desser_proamb_ok)
            tudo += ", Ambientes dos Produtos";
        if(!desser_procomp_ok)
            tudo += ", Composição de Produtos";
        if(!desser_obs_ok)
            tudo += ", Observações";
        if(tudo.length() > 2)
            tudo = tudo.substring(2);
        return tudo;
    }

    /**
     * Parses text into a JSONObject and returns null when the tokenizer throws JSONException. A
     * valid top-level value that is not an object makes the cast throw ClassCastException, which
     * this catch does not handle.
     */
    public static JSONObject strToJSON(String str)
    {
        JSONObject retorno = null;
        try
        {
            retorno = (JSONObject) new JSONTokener(str).nextValue();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return retorno;
    }

    /**
     * Returns the named array, or null when the key is missing or its value is not an array,
     * because JSONObject.getJSONArray throws in those cases.
     */
    public static JSONArray jsonGetArray(JSONObject json,String id)
    {
        JSONArray jsonArr = null;
        try
        {
            jsonArr = json.getJSONArray(id);
        }
        catch (JSONException e)
        {

            e.printStackTrace();
            return null;
        }
        return jsonArr;
    }

    /**
     * Pairs the i-th name with the i-th value and stores every value as a string. For example,
     * ["Id","Nome"] and [3,"Bar"] give {"Id":"3","Nome":"Bar"}. When the two arrays differ in
     * length, it returns null without reading them.
     */
    public static JSONObject jsonGetArrayItem(JSONArray jsonNames, JSONArray jsonValues)
    {
        JSONObject res = null;
        if(jsonNames.length() == jsonValues.length())
        {
            res = new JSONObject();
            for(int i = 0; i < jsonNames.length(); i++)
            {
                try
                {
                    res.put(jsonNames.getString(i), jsonValues.getString(i));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    res = null;
                }
            }
        }
        return res;
    }

    public static String getUrl(String servico)
    {
        String url = "http://";
        url += ConfiguracoesUtils.getConfig_Servidor(TabletApplication.getAppContext());
        url += ":8682/cg.asp?c=";
        url += servico;
        return url;
    }

    public static  String getUrl(String servicoCG, String queryString)
    {
        String url = "http://";
        url += ConfiguracoesUtils.getConfig_Servidor(TabletApplication.getAppContext());
        url += ":8682/";
        if(servicoCG != null && servicoCG.length() > 0)
            url += servicoCG;
        if(queryString != null && queryString.length() > 0)
            url += "?" + queryString;
        return url;
    }

    /**
     * Checks only the text shape: not null, longer than 14 characters, starting with {"DataSetName
     * and ending with }. It does not parse anything, so a pack that passes can still throw during
     * parsing. The leading "{" it requires is what makes the JSONObject cast in the read methods
     * hold.
     */
    public static boolean jsonPackCheck(String jsonPack)
    {
        if(jsonPack == null)
            return false;
        if(jsonPack.length() <= 14)
            return false;
        if(!jsonPack.startsWith("{\"DataSetName"))
            return false;
        if(!jsonPack.endsWith("}"))
            return false;
        return true;
    }

    /**
     * Loads units and starts a new message cycle by clearing desser_msgs. The other read methods
     * only append to it.
     */
    public static ArrayList<Unidade> readUnidades(String jsonPack)
    {
        desser_msgs = "";
        Context context = TabletApplication.getAppContext();

        // A non-empty argument is used as is, which lets callers parse a pack they already hold
        // without any network call.
        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_UNI), true);

        desser_uni_ok = true;
        cg_uni_ok = true;

        ArrayList<Unidade> unidades = new ArrayList<>();

        // On a rejected pack, only the communication flag drops; the list comes back empty.
        if(!jsonPackCheck(jsonPack))
        {
            cg_uni_ok = false;
            return unidades;
        }


        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            // JSONObject.getJSONArray throws when "DataFieldList" is missing or is not an array.
            // That exception lands in the catch below and counts as a parsing failure.
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return unidades;
            arrLen = arrObj.length();
            for(int i = 0; i < arrLen; i++)
            {
                Unidade u = new Unidade();
                obj = arrObj.getJSONObject(i);

                // An entry missing UnidadeID or Nome, or holding a value of the wrong type, throws
                // and sends control to the catch.
                u.setId(obj.getInt("UnidadeID"));
                u.setNome(obj.getString("Nome"));

                unidades.add(u);
            }
        }
        catch (JSONException e)
        {
            // Parsing is all-or-nothing: one bad entry discards every unit already read. obj names
            // the entry being read; if getJSONObject itself failed, obj is the previous entry, or
            // null.
            unidades.clear();
            desser_uni_ok = false;
            desser_msgs = "Unidades: " + String.valueOf(obj);
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Unidade>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return unidades;
    }

    public static ArrayList<Categoria> readCategorias(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<Categoria> categorias;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_CAT), true);

        categorias = new ArrayList<>();

        desser_cat_ok = true;
        cg_cat_ok = true;

        // Same envelope rule as readUnidades: a rejected pack clears only cg_cat_ok.
        if(!jsonPackCheck(jsonPack))
        {
            cg_cat_ok = false;
            return categorias;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return categorias;
            arrLen = arrObj.length();

            for(int i = 0; i < arrLen; i++)
            {
                Categoria c = new Categoria();
                obj = arrObj.getJSONObject(i);

                // Cor and Prioridade must be integers in the JSON; any entry without them fails
                // the whole category list.
                c.setId(obj.getInt("Id"));
                c.setNome(obj.getString("Nome"));
                c.setApelido(obj.getString("Apelido"));
                c.setCor(obj.getInt("Cor"));
                c.setPrioridade(obj.getInt("Prioridade"));

                categorias.add(c);
            }
        }
        catch (JSONException e)
        {
            categorias.clear();
            // Adds the separator only when an earlier table already logged a failure, so the
            // result reads "A: x, B: y".
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Categorias: " + String.valueOf(obj);
            desser_cat_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Categoria>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return categorias;
    }

    public static ArrayList<Produto> readProdutos(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<Produto> produtos;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_PRO), true);

        produtos = new ArrayList<>();

        desser_pro_ok = true;
        cg_pro_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_pro_ok = false;
            return produtos;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            // Products use the same DataFieldList layout but different keys, such as "Produto" for
            // the id.
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return produtos;
            arrLen = arrObj.length();
            for(int i = 0; i < arrLen; i++)
            {
                Produto p = new Produto();
                obj = arrObj.getJSONObject(i);
                p.setIdAndMaybeSave(obj.getInt("Produto"), false);
                p.setNome(obj.getString("Nome"));
                // Price arrives as text that may use a comma as its decimal mark, so "12,50"
                // becomes 12.5. If that conversion throws, the raw text is parsed once more. A
                // second failure throws NumberFormatException or JSONException out to the outer
                // catch.
                try { p.setPreco(Double.valueOf(obj.getString("Preco").replace(",", "."))); }
                catch (Exception ex) { p.setPreco(Double.valueOf(obj.getString("Preco"))); ex.printStackTrace(); }
                p.setFracionavel(obj.getBoolean("Fracionado"));
                p.setComissionado(obj.getBoolean("Comissionado"));
                p.setCategoria(obj.getInt("Categoria"));

                produtos.add(p);
            }
        }
        catch (JSONException | NumberFormatException e)
        {
            produtos.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Produtos: " + String.valueOf(obj);
            desser_pro_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Produto>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return produtos;
    }

    public static ArrayList<Garcon> readGarcons(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<Garcon> garcons;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_GAR), true);

        garcons = new ArrayList<>();

        desser_gar_ok = true;
        cg_gar_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_gar_ok = false;
            return garcons;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return garcons;
            arrLen = arrObj.length();

            for(int i = 0; i < arrLen; i++)
            {
                Garcon g = new Garcon();
                obj = arrObj.getJSONObject(i);

                // Senha is read as a string and stored on the model along with the id and name.
                g.setId(obj.getInt("Id"));
                g.setNome(obj.getString("Nome"));
                g.setSenha(obj.getString("Senha"));

                garcons.add(g);
            }
        }
        catch (JSONException e)
        {
            garcons.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Garçons: " + String.valueOf(obj);
            desser_gar_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Garcon>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return garcons;
    }

    public static ArrayList<Atendimento> readAtendimentos(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<Atendimento> atendimentos;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_ATE), true);

        atendimentos = new ArrayList<>();

        desser_ate_ok = true;
        cg_ate_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_ate_ok = false;
            return atendimentos;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return atendimentos;
            arrLen = arrObj.length();
            for(int i = 0; i < arrLen; i++)
            {
                Atendimento a = new Atendimento();
                obj = arrObj.getJSONObject(i);
                // Id, Unidade and CheckIn are required; a missing one fails the whole attendance
                // list.
                a.setId(obj.getInt("Atendimento"));
                a.setUnidade(obj.getInt("Unidade"));
                a.setCheckin(obj.getBoolean("CheckIn"));
                // Ambiente and Vendedor are optional. When either is missing or not an integer, it
                // defaults to 0 instead of discarding the list.
                try { a.setAmbiente(obj.getInt("Ambiente")); } catch (Exception ex) { a.setAmbiente(0); ex.printStackTrace(); }
                try { a.setGarcon(obj.getInt("Vendedor")); } catch (Exception ex) { a.setGarcon(0); ex.printStackTrace(); }

                atendimentos.add(a);
            }
        }
        catch (JSONException e)
        {
            atendimentos.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Atendimentos: " + String.valueOf(obj);
            desser_ate_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Atendimento>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return atendimentos;
    }

    public static ArrayList<ProdutoAmbiente> readProdutoAmbiente(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<ProdutoAmbiente> produtoAmbiente;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_PROAMB), true);

        produtoAmbiente = new ArrayList<>();

        desser_proamb_ok = true;
        cg_proamb_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_proamb_ok = false;
            return produtoAmbiente;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            // Each entry links a unit and a product to an environment id and name, and all four
            // keys are required.
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return produtoAmbiente;
            arrLen = arrObj.length();

            for(int i = 0; i < arrLen; i++)
            {
                ProdutoAmbiente pa = new ProdutoAmbiente();
                obj = arrObj.getJSONObject(i);

                pa.setUnidadeId(obj.getInt("UnidadeID"));
                pa.setProdutoId(obj.getInt("ProdutoID"));
                pa.setAmbienteId(obj.getInt("AmbienteID"));
                pa.setAmbienteNome(obj.getString("AmbienteNome"));

                produtoAmbiente.add(pa);
            }
        }
        catch (JSONException e)
        {
            produtoAmbiente.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Ambientes dos Produtos: " + String.valueOf(obj);
            desser_proamb_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<ProdutoAmbiente>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return produtoAmbiente;
    }

    public static ArrayList<ProdutoComposicao> readProdutoComposicao(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<ProdutoComposicao> produtoComposicao;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl("cg_composicoes.asp", "unidade=" + ConfiguracoesUtils.getConfig_Unidade(TabletApplication.getAppContext())), true);

        produtoComposicao = new ArrayList<>();

        desser_procomp_ok = true;
        cg_procomp_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_procomp_ok = false;
            return produtoComposicao;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return produtoComposicao;
            arrLen = arrObj.length();

            for(int i = 0; i < arrLen; i++)
            {
                ProdutoComposicao pc = new ProdutoComposicao();
                obj = arrObj.getJSONObject(i);

                // The id is the entry's position in this pack, so ids run from 0 to n-1 on each
                // load and do not come from the server.
                pc.setId(i);
                pc.setCategoriaId(obj.getInt("CategoriaID"));
                // Text fields are trimmed, so padded values such as "Pizza   " are stored as
                // "Pizza".
                pc.setCategoriaNome(obj.getString("CategoriaNome").toString().trim());
                pc.setProdutoId(obj.getInt("ProdutoID"));
                pc.setProdutoNome(obj.getString("ProdutoNome").toString().trim());
                pc.setSubProdutoId(obj.getInt("SubProdutoID"));
                pc.setSubProdutoNome(obj.getString("SubProdutoNome").toString().trim());
                pc.setFracionavel(obj.getBoolean("Fracionavel"));
                // Unlike readProdutos, this conversion has no retry. A price that still fails
                // after the comma swap throws NumberFormatException and empties the whole
                // composition list.
                pc.setPreco(Double.parseDouble(obj.getString("Preco").replace(",", ".")));
                pc.setPartes(obj.getInt("Partes"));
                // Tipo is stored trimmed, exactly as received.
                String nome = obj.getString("Tipo").toString().trim();
                pc.setTipo(nome);

                produtoComposicao.add(pc);
            }
        }
        catch (JSONException | NumberFormatException e)
        {
            produtoComposicao.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Composições de Produtos: " + String.valueOf(obj);
            desser_procomp_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<ProdutoComposicao>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return produtoComposicao;
    }

    public static ArrayList<Observacao> readObservacoes(String jsonPack)
    {
        Context context = TabletApplication.getAppContext();
        ArrayList<Observacao> observacoes;

        if(jsonPack == null || jsonPack.length() == 0)
            jsonPack = HttpUtils.urlGet(context, getUrl(ID_OBS), true);

        observacoes = new ArrayList<>();

        desser_obs_ok = true;
        cg_obs_ok = true;

        if(!jsonPackCheck(jsonPack))
        {
            cg_obs_ok = false;
            return observacoes;
        }

        JSONArray arrObj = null;
        int arrLen = 0;
        JSONObject obj = null;
        try
        {
            // Observations share the same envelope and DataFieldList layout as the other tables.
            arrObj = ((JSONObject) new JSONTokener(jsonPack).nextValue()).getJSONArray("DataFieldList");
            if(arrObj == null)
                return observacoes;
            arrLen = arrObj.length();

            for(int i = 0; i < arrLen; i++)
            {
                Observacao o = new Observacao();
                obj = arrObj.getJSONObject(i);

                o.setId(obj.getInt("ObservacaoID"));
                o.setTexto(obj.getString("Texto"));
                // ProdutoID is optional. An observation without one, or with a non-integer value,
                // gets product id 0.
                try { o.setProdutoId(obj.getInt("ProdutoID")); } catch (Exception ex) { o.setProdutoId(0); }

                observacoes.add(o);
            }
        }
        catch (JSONException e)
        {
            observacoes.clear();
            if(desser_msgs.length() > 0)
                desser_msgs += ", ";
            desser_msgs += "Observacoes: " + String.valueOf(obj);
            desser_obs_ok = false;
            Log.e(TAG, "Erro ao tentar desserializar JSON para ArrayList<Observacao>:\n" + e.getMessage());
            e.printStackTrace();
        }
        return observacoes;
    }
}
