/*
 * Sends locally stored orders to the server with one HTTP GET each, refreshes a single product
 * from the server, pings a host, and keeps a cached count of pending orders. A 20-second timer
 * reads that count to play a voice alert and vibrate. All state is static. The comunicando flag is
 * shared by enviar and ping: while it is set, a further call to either returns false at once. The
 * pending count changes only through getQtdPedidos, setQtdPedidos or zeraQtdPedidos, so the timer
 * acts on whatever value was last stored.
 */
package net.norterel.restotablet.utils;

import app.support.DialogHelper;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.control.PedidoDAO;
import net.norterel.restotablet.mvc.control.ProdutoDAO;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.webservices.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EnvioUtils {
    /**
     * Created on the first startCheckEnvio call; later calls see it non-null and schedule nothing
     * more.
     */
    private static Timer timer;
    /**
     * Each of enviar and ping sets this on entry and clears it on every exit path; skipping a
     * clear would make every later enviar and ping return false.
     */
    private static boolean comunicando;
    /**
     * Starts at -1 until first refreshed; checkEnvio treats -1 and 0 alike because it only alerts
     * on values above 0.
     */
    private static int qtdPedidosPendentes = -1;

    /**
     * Changes only the cache, not the database, so the timer stays silent until the next recount.
     */
    public static void zeraQtdPedidos() {
        qtdPedidosPendentes = 0;
    }

    /**
     * Loads the full order list through a fresh DAO on the application context, takes its size and
     * closes the DAO with finalize.
     */
    private static int qtdPedidos() {
        int num = 0;
        PedidoDAO pedDao = new PedidoDAO(TabletApplication.getAppContext());

        num = pedDao.listar().size();

        pedDao.finalize();

        return num;
    }

    /**
     * Recounts from the database before returning, so the result is current and the cache read by
     * the timer is refreshed as a side effect.
     */
    public static int getQtdPedidos(Context cActivity) {
        setQtdPedidos(cActivity);

        return qtdPedidosPendentes;
    }

    public static void setQtdPedidos(Context cActivity) {
        qtdPedidosPendentes = qtdPedidos();
    }

    /**
     * Reads only the cache and does no database work. With qtdPedidosPendentes at 3 it plays voz02
     * and vibrates; at 0 or -1 it does nothing. When scheduled by startCheckEnvio it runs on the
     * timer's background thread.
     */
    public static void checkEnvio() {
        if (qtdPedidosPendentes > 0) {
            MediaPlayerUtils.ExecutarMP3(TabletApplication.getAppContext(), R.raw.voz02);
            MediaPlayerUtils.vibrar(TabletApplication.getAppContext());
        }
    }

    public static void startCheckEnvio(Activity cActivity) {
        if (timer == null) {
            // Definido para executar cada 20 segundos
            timer = new Timer();

            // First run happens immediately (delay 0), then every 20000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkEnvio();
                }
            }, 0, 20000);
        }
    }

    /**
     * Tenta enviar os pedidos pendentes ao servidor.
     * true  = pedidos enviados
     * false = pedido NAO enviado
     */
    public static boolean enviar(Activity cActivity) {
        // A false here means another send or ping is in progress; the caller cannot tell this
        // apart from a failed send.
        if (comunicando)
            return false;
        else
            comunicando = true;

        // Stays true unless a server reply rejects an order, so an empty order list returns true
        // and plays the success sound.
        Boolean ok = true;
        String pedidoURL;
        String urlObs;
        String url_ped;
        String url_una;
        String url_gar;
        PedidoDAO pedDao = null;
        List<Pedido> listPed;

        try {
            if (ConfiguracoesUtils.getConfig_Bloqueado(cActivity)) {
                SSToast.toastAtencao("Bloqueado para envio de pedidos", 2, cActivity);
                comunicando = false;
                return false;
            }

            // tem conexao de dados?
            if (NetworkChecker.connected() == false) {
                DialogHelper.showError(cActivity, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para enviar os pedidos.");
                comunicando = false;
                return false;
            }

            pedDao = new PedidoDAO(cActivity.getApplicationContext());

            // envia os pedidos
            url_ped = "http://" + ConfiguracoesUtils.getConfig_Servidor(cActivity) + ":8682/pedi_env3.asp";
            // Unit and user id are read once and reused in every order's URL.
            url_una = String.valueOf(ConfiguracoesUtils.getConfig_Unidade(cActivity));
            url_gar = String.valueOf(ConfiguracoesUtils.getConfig_UsuarioID(cActivity));

            listPed = pedDao.listar();

            for (Pedido pedido : listPed) {
                // Observations are the only URL-encoded field. Null or empty becomes an empty obs
                // parameter, and if encoding fails the raw text is kept.
                urlObs = pedido.getObservacoes();
                if (urlObs == null)
                    urlObs = "";

                if (urlObs.length() > 0) {
                    try {
                        urlObs = URLEncoder.encode(urlObs, "UTF-8").toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    urlObs = "";

                // Quantity uses a comma decimal separator, e.g. 1.5 is sent as qtd=1,5 and 2.0 as
                // qtd=2,0; opc is always sent empty.
                pedidoURL = url_ped + "?und=" + url_una +
                        "&ate=" + String.valueOf(pedido.getAtendimento()) +
                        "&gar=" + url_gar + "&pro=" + String.valueOf(pedido.getProduto().getId()) +
                        "&qtd=" + String.valueOf(pedido.getQuantidade()).replace('.', ',') +
                        "&obs=" + urlObs + "&loc=" + String.valueOf(pedido.getLocalizacao()) +
                        "&opc=&cli=" + Integer.toString(pedido.getCliente());

                Log.i("urlPedidos", pedidoURL);

                // envia o pedido por urlGet
                String retornoPed = HttpUtils.urlGet(cActivity, pedidoURL, true);

                // A reply starting with "0#" counts as accepted and the local copy is deleted at
                // once. Orders already sent therefore stay deleted even if a later one fails.
                if (retornoPed.startsWith("0#")) {
                    // pedido enviado com sucesso
                    pedDao.delete(pedido.getUniqueID());

                } else {
                    // erro ao enviar o pedido
                    ok = false;

                    // Stops at the first rejected order; it and every order after it stay stored
                    // for the next attempt.
                    break;
                }
            }

            // Closing the DAO here and nulling it keeps the catch block from closing it a second
            // time.
            pedDao.finalize();
            pedDao = null;

            // voz13 follows a fully successful run and voz12 a rejection; neither plays if voice
            // warnings are off or a sound is already playing.
            if (ok == true) {
                MediaPlayerUtils.ExecutarMP3(cActivity, R.raw.voz13);

            } else {
                MediaPlayerUtils.ExecutarMP3(cActivity, R.raw.voz12);

            }

            comunicando = false;

        } catch (Exception e) {
            // Any exception, including from the HTTP call or the DAO, ends the run with false and
            // no sound, after closing the DAO and clearing the busy flag.
            Log.e("enviar", "Erro ao enviar pedidos", e);
            if (pedDao != null)
                pedDao.finalize();
            comunicando = false;
            return false;
        }

        return ok;
    }

    /**
     * Refreshes one product from the server and reports the outcome. It returns 0 for no data
     * connection, an unrecognised reply or a parse failure; 1 when the server answers ".vazio."
     * and the local product is deleted; and 2 when the local product is replaced with the server's
     * data. It neither checks nor sets comunicando.
     */
    public static int CargaProdutoIndividual(Activity cActivity, int produto_id) {
        Produto produtoData;
        ProdutoDAO produtoDAO;
        int retorno = 0;

        // tem conexao de dados?
        if (NetworkChecker.connected() == false) {
            DialogHelper.showError(cActivity, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para carregar o produto.");
            return 0;
        }

        produtoDAO = new ProdutoDAO(cActivity);

        String url = "http://" + ConfiguracoesUtils.getConfig_Servidor(cActivity) + ":8682/cg_produto.asp?produto=" + String.valueOf(produto_id);

        String produto_json = HttpUtils.urlGet(cActivity, url, true);

        // The reply is trimmed before both comparisons, so surrounding whitespace or line breaks
        // do not change the outcome.
        if (produto_json.trim().equalsIgnoreCase(".vazio.")) {
            produtoDAO.delete(produto_id);
            retorno = 1;

        } else if (produto_json.trim().startsWith("{\"DataSetName\":\"Produtos_DataSet\"")) {
            JSONObject json_obj = null;
            JSONArray json_arr = null;

            // Each parse stage leaves its variable null on failure, so the later stages are
            // skipped and retorno stays 0.
            try {
                JSONTokener tokener = new JSONTokener(produto_json);
                json_obj = (JSONObject) tokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_obj != null)
                try {
                    json_arr = json_obj.getJSONArray("DataFieldList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            if (json_arr != null) {
                try {

                    // Only the first element of DataFieldList is read.
                    JSONObject iter = json_arr.getJSONObject(0);

                    // Preco arrives as text with a comma decimal, e.g. "12,50" becomes 12.5.
                    produtoData = new Produto(iter.getInt("Produto"),
                            iter.getString("Nome"),
                            Double.valueOf(iter.getString("Preco").replace(",", ".")).doubleValue(),
                            iter.getBoolean("Fracionado"),
                            iter.getBoolean("Comissionado"),
                            iter.getInt("Categoria"),
                            0.0);

                    // Deleting before inserting leaves the product stored once, with the new data.
                    produtoDAO.delete(produto_id);
                    produtoDAO.insert(produtoData);
                    retorno = 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Reached on every path after the DAO is created, including parse failures.
        produtoDAO.finalize();

        return retorno;

    }

    /**
     * Resolves texto as a host name or address and tests reachability with a 3000 ms timeout.
     * Returns false when comunicando is already set, when the name cannot be resolved, or when the
     * check fails with an I/O error.
     */
    public static boolean ping(String texto) {
        if (comunicando)
            return false;
        else
            comunicando = true;

        boolean encontrado = false;
        try {
            InetAddress endereco = null;
            try {
                endereco = InetAddress.getByName(texto);
                Log.i("PING()", "Nome do Host .. : " + endereco.getHostName());
                Log.i("PING()", "Endereço ...... : " + endereco.getHostAddress());
                encontrado = endereco.isReachable(3000);
                Log.i("PING()", "Encontrado? ... : " + (encontrado ? "S" : "N"));
            } catch (UnknownHostException e) {
                Log.e("PING()", "Host \"" + texto + "\" desconhecido");
            } catch (IOException e) {
                Log.e("PING()", "Impossível efetuar ping para \"" + texto + "\"");
            }

            comunicando = false;

        } catch (Exception e) {
            comunicando = false;
            return false;
        }

        return encontrado;
    }

    /**
     * Returns v when expressao is true and f otherwise, e.g. iif(n > 0, "S", "N") gives "S" for n
     * = 1.
     */
    public static String iif(boolean expressao, String v, String f) {
        return (expressao) ? v : f;
    }
}
