/*
 * Loads a restaurant menu and its related lists from text files into local tables, showing
 * progress and letting the user cancel. onCreate reads every file and checks that each starts with
 * a dataset header. It parses the four required lists (products, waiters, categories, units) and
 * any valid optional lists into JSON arrays, prepares the tables and starts LoadTask, which writes
 * the rows stage by stage. On a clean finish the load is marked complete and the files are
 * deleted; after a cancel or a failed product stage they stay. The DAO fields are shared by the
 * screen and the task, and are released either by onDestroy or by onCancelled.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.database.AtendimentoTable;
import app.database.CategoriaTable;
import app.database.CompositionDao;
import app.database.GarconTable;
import app.database.ObservacaoDao;
import app.database.PedidoComposicaoDao;
import app.database.PedidoDao;
import app.database.ProductDao;
import app.database.Releasable;
import app.database.UnitDao;

import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.StringUtils;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.model.Unidade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Carga do cardapio a partir de arquivos.
 *
 * Os arquivos sao:
 *
 * ssresto_licenca_cg.txt
 * ssresto_produtos_cg.txt
 * ssresto_categorias_cg.txt
 * ssresto_garcons_cg.txt
 * ssresto_atendimentos_cg.txt
 * ssresto_opcionais_cg.txt
 * ssresto_unidades_cg.txt
 * ssresto_produtoscomposicao_cg.txt
 *
 * Apos a carga, os arquivos sao apagados.
 */
public class CargaDeCardapioDoArquivo extends SSActivity {
    /**
     * The screen reads every load file in onCreate, parses them on the UI thread and hands the
     * arrays to LoadTask, which writes them through the DAO fields below. The DAOs stay open until
     * onDestroy, or until the task ends when it is still running at onDestroy.
     */
    protected LoadTask loadTask; // referencia da tarefa (tread)
    /**
     * productText and statusText are looked up in onCreate and show the row message and the stage
     * title; percentText is checked for null before every write.
     */
    protected TextView productText, percentText, statusText; // exibir o andamento da carga
    protected ProgressBar progressBar; // barra de progressao da carga
    protected Button cancelButton; // botao para cancelar a carga

    // arquivos (conteudos) chegam pra ca..
    String productsData, atendimentosData, garconsData, categoriasData, opcionaisData, licencaData, unidadesData, composicaoData;
    /**
     * Each flag is true when its file's content starts with the dataset header. The four required
     * ones decide whether the load runs at all; the others only decide whether their stage runs.
     */
    boolean produtosOk, atendimentosOk, garconsOk, categoriasOk, opcionaisOk, unidadesOk, composicaoOk;
    // json retorna pra ca 
    JSONObject productsJson, atendimentosJson, garconsJson, categoriasJson, opcionaisJson, unidadesJson, composicaoJson;
    // json dataset list (array)
    JSONArray productsArray, atendimentosArray, garconsArray, categoriasArray, opcionaisArray, unidadesArray, composicaoArray;
    // variaveis de memoria
    Activity activity;
    /**
     * Set by the cancel button, by onDestroy while the load runs and by onCancelled, and read by
     * the row loops and onPostExecute. The files are deleted and
     * the load is marked complete only while this stays false.
     */
    volatile boolean cancelled = false;

    // tabelas da base de dados.
    ProductDao productDao = null;
    /**
     * These stay null unless onCreate reaches the success path, which is why every release goes
     * through the null check.
     */
    AtendimentoTable atendimentoDao = null;
    GarconTable garconDao = null;
    CategoriaTable categoriaDao = null;
    PedidoDao opcionaisDao = null;
    UnitDao unidadeDao = null;
    CompositionDao composicaoDao = null;

    /**
     * Executar limpeza. 
     * 
     * @param releasable - objeto.
     */
    protected void release(Releasable releasable) {
        // Lets releaseDaos be called on the error path, where no DAO was ever created.
        if (releasable != null) {
            // finalize is used here as Releasable's release call, invoked directly rather than
            // left to the garbage collector.
            releasable.finalize();
        }
    }

    /**
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cargadecardapio);
        activity = this;
        cancelled = false;
        // Clearing the flag before anything is read means a crash, a cancel or a bad file leaves
        // it false until onPostExecute sets it again.
        AppSettings.setCargaCompleta(activity, false);
        licencaData = StringUtils.readFileContents("ssresto_licenca_cg.txt");
        // The startsWith checks below dereference every result, so each read is expected to return
        // a string, never null.
        productsData = StringUtils.readFileContents("ssresto_produtos_cg.txt");
        atendimentosData = StringUtils.readFileContents("ssresto_atendimentos_cg.txt");
        garconsData = StringUtils.readFileContents("ssresto_garcons_cg.txt");
        categoriasData = StringUtils.readFileContents("ssresto_categorias_cg.txt");
        opcionaisData = StringUtils.readFileContents("ssresto_opcionais_cg.txt");
        unidadesData = StringUtils.readFileContents("ssresto_unidades_cg.txt");
        composicaoData = StringUtils.readFileContents("ssresto_produtoscomposicao_cg.txt");
        // valida os arquivos basicos
        produtosOk = productsData.startsWith("{\"DataSetName");
        // The optional files get the same header check; a false flag here only skips their parse
        // and their stage.
        atendimentosOk = atendimentosData.startsWith("{\"DataSetName"); // valida os arquivos opicionais..
        garconsOk = garconsData.startsWith("{\"DataSetName");
        categoriasOk = categoriasData.startsWith("{\"DataSetName");
        opcionaisOk = opcionaisData.startsWith("{\"DataSetName");
        unidadesOk = unidadesData.startsWith("{\"DataSetName");
        composicaoOk = composicaoData.startsWith("{\"DataSetName");
        // Example: valid products, waiters, categories and units with an empty composition file
        // gives composicaoOk false, and the load runs without the composition stage. A bad waiters
        // file sends the screen to the error dialog instead.
        if (produtosOk && garconsOk && categoriasOk && unidadesOk) {
            //  converte em json array...
            // DataSetName, DataFieldList
            try {
                // A parse error is printed and leaves productsJson null. The next try then yields
                // a null array instead of throwing, and the null check below catches it.
                productsJson = (JSONObject)new JSONTokener(productsData).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The rows sit under the "DataFieldList" key. A missing key throws, is printed,
                // and leaves the array null.
                productsArray = productsJson != null ? productsJson.getJSONArray("DataFieldList") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                garconsJson = (JSONObject)new JSONTokener(garconsData).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                garconsArray = garconsJson != null ? garconsJson.getJSONArray("DataFieldList") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                categoriasJson = (JSONObject)new JSONTokener(categoriasData).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                categoriasArray = categoriasJson != null ? categoriasJson.getJSONArray("DataFieldList") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                unidadesJson = (JSONObject)new JSONTokener(unidadesData).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                unidadesArray = unidadesJson != null ? unidadesJson.getJSONArray("DataFieldList") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any null required array ends the screen through the info dialog before a table is
            // prepared or the task started, so the DAO fields stay null.
            if (productsArray == null || garconsArray == null || categoriasArray == null || unidadesArray == null) {
                DialogHelper.showInfoAndFinish(activity, "Erro:", "Erro na carga.  Tente novamente ou dá permissão de gravação dos arquivos.");
                return;
            }
            // json dos restantes...
            if (atendimentosOk) {
                // Optional lists follow the same two steps. A failure leaves the array null, and
                // the task's own null check then skips that stage.
                try {
                    atendimentosJson = (JSONObject) new JSONTokener(atendimentosData).nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    atendimentosArray = atendimentosJson != null ? atendimentosJson.getJSONArray("DataFieldList") : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (opcionaisOk) {
                try {
                    opcionaisJson = (JSONObject) new JSONTokener(opcionaisData).nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    opcionaisArray = opcionaisJson != null ? opcionaisJson.getJSONArray("DataFieldList") : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (composicaoOk) {
                try {
                    composicaoJson = (JSONObject) new JSONTokener(composicaoData).nextValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    composicaoArray = composicaoJson != null ? composicaoJson.getJSONArray("DataFieldList") : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // prepara as tabelas...
            productDao = new ProductDao(activity);
            // Each table's upgrade runs here on the UI thread and finishes before the task starts
            // writing rows into it.
            productDao.upgrade();
            atendimentoDao = new AtendimentoTable(activity);
            atendimentoDao.upgrade();
            garconDao = new GarconTable(activity);
            garconDao.upgrade();
            categoriaDao = new CategoriaTable(activity);
            categoriaDao.upgrade();
            opcionaisDao = new PedidoDao(activity);
            opcionaisDao.upgrade();
            unidadeDao = new UnitDao(activity);
            unidadeDao.upgrade();
            composicaoDao = new CompositionDao(activity);
            composicaoDao.upgrade();
            // These tables get no rows from the load. They are prepared and released at once, so
            // they are not part of onDestroy.
            PedidoComposicaoDao pedidosComposicaoDao = new PedidoComposicaoDao(activity);
            pedidosComposicaoDao.upgrade();
            pedidosComposicaoDao.finalize();
            ObservacaoDao observacaoDao = new ObservacaoDao(activity);
            observacaoDao.upgrade();
            observacaoDao.finalize();
            // intancia o load task..
            productText = (TextView)findViewById(R.id.carga_produto);
            // These lookups happen only on the success path, which is the only path where the task
            // uses the views.
            statusText = (TextView)findViewById(R.id.carga_status);

            cancelButton = (Button)findViewById(R.id.carga_btncancel);
            progressBar = (ProgressBar)findViewById(R.id.carga_progressbar);
            // The listener is attached before execute, so a cancel works from the first row.
            cancelButton.setOnClickListener(new CancelClickListener());
            loadTask = new LoadTask();
            // From here until the task ends or is cancelled, the task writes through the DAO
            // fields, and onDestroy must not release them while it runs.
            loadTask.execute(this); // carga iniciou.. aguarde..!
        } else {
            // Mensagem de erro!
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog's only button is the positive one, so pressing it always closes
                    // the screen. The task and the DAOs are null, so onDestroy has nothing open to
                    // release.
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        activity.finish();
                    }
                }
            };
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setIcon(R.drawable.error);
            dialog.setTitle("Erro:");
            dialog.setMessage("Erro na carga.  Tente novamente ou dá permissão de gravação dos arquivos.");
            dialog.setPositiveButton("Ok", onClickListener);
            dialog.show();
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Every DAO goes through release, which skips the ones left null when onCreate took the
        // error path. While the load still runs, it is cancelled and onCancelled releases them.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // The row loops poll this flag. cancel(true) also interrupts the worker, which can cut
            // a Thread.sleep short and end the current stage early.
            cancelled = true;
            loadTask.cancel(true);
            // Nulling the reference tells onCancelled that the screen is gone and that it must
            // release the DAOs itself.
            loadTask = null;
        } else {
            releaseDaos();
        }
        super.onDestroy();
    }

    /**
     * Releases only the seven DAOs that receive rows. It runs either from onDestroy when no load
     * is running, or from onCancelled after onDestroy has cancelled the load.
     */
    private void releaseDaos() {
        release(unidadeDao);
        release(categoriaDao);
        release(productDao);
        release(garconDao);
        release(atendimentoDao);
        release(opcionaisDao);
        release(composicaoDao);
    }

    /**
     * Runs the stages in a fixed order: products, attendances, waiters, units, categories and
     * compositions. stageTitle and progressMessage are written by the worker and read in
     * onProgressUpdate, and total is sent along with each row index. total holds the row count of
     * the current stage.
     */
    protected class LoadTask extends AsyncTask<Context, Integer, String> {
        private String stageTitle, progressMessage;
        private int total;
        /**
         * Only the product stage sets this. An error in any later stage is printed and the load
         * moves on to the next stage with failed still false.
         */
        private boolean failed;
        
        @Override
        protected String doInBackground(Context... contexts) {
            stageTitle = "Carregando produtos...";
            // PARSE PRODUCTS....!
            try {
                // The bar is reset at the start of each stage. A maximum of 100 matches the
                // percentage computed in onProgressUpdate.
                progressBar.setProgress(0);
                progressBar.setMax(100);
                total = productsArray.length();
                // A single Produto is reused for every row, and each field is set again before
                // each insert.
                Produto produto = new Produto();
                for (int i = 0; i < total; i++) {
                    // Returning here leaves the rows already inserted in place and failed false.
                    // The check runs before each row, so a cancel stops the load after at most one
                    // more row.
                    if (cancelled) return "Carga interrompida.";
                    JSONObject produtoJsonObject = productsArray.getJSONObject(i);
                    produto.setIdAndMaybeSave(produtoJsonObject.getInt("Produto"), false);
                    produto.setNome(produtoJsonObject.getString("Nome"));
                    // The file writes prices with a decimal comma: "12,50" becomes "12.50", which
                    // is 12.5. A value that is not a number throws NumberFormatException, which is
                    // caught below.
                    produto.setPreco(Double.valueOf(produtoJsonObject.getString("Preco").replace(",",".")));
                    produto.setFracionavel(produtoJsonObject.getBoolean("Fracionado"));
                    produto.setComissionado(produtoJsonObject.getBoolean("Comissionado"));
                    produto.setCategoria(produtoJsonObject.getInt("Categoria"));
                    // send para a tabela products
                    productDao.insert(produto);
                    progressMessage = "Código do Produto: " + String.valueOf(produto.getId()) + "\nNome=" + produto.getNome();
                    // i is zero-based and is sent with the stage total; onProgressUpdate turns the
                    // pair into a percentage.
                    publishProgress(i, total);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                failed = true;
                return "Erro na carga dos produtos.";
            }
            // parse dos atendimentos (arquivo opcional)..
            if (atendimentosOk && atendimentosArray != null) {
                stageTitle = "Carregando atendimentos...";
                try {
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    total = atendimentosArray.length();
                    Atendimento atendimento = new Atendimento();
                    for (int i = 0; i < total; i++) {
                        if (cancelled) return "Carga interrompida.";
                        JSONObject atendimentoJsonObject = atendimentosArray.getJSONObject(i);
                        atendimento.setId(atendimentoJsonObject.getInt("Atendimento"));
                        atendimento.setUnidade(atendimentoJsonObject.getInt("Unidade"));
                        // CheckIn is numeric: 1 becomes true and any other number becomes false.
                        atendimento.setCheckin(atendimentoJsonObject.getInt("CheckIn") == 1);
                        atendimentoDao.save(atendimento);
                        progressMessage = "Código do Atendimento: " + atendimento.getId() + "\nUnidade/Filial: " + String.valueOf(atendimento.getUnidade());
                        publishProgress(i, total);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            stageTitle = "Carregando garcons...";
            // PARSE GARCONS
            try {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                total = garconsArray.length();
                Garcon garcon = new Garcon();
                for (int i = 0; i < total; i++) {
                    if (cancelled) return "Carga interrompida.";
                    JSONObject garconJsonObject = garconsArray.getJSONObject(i);
                    garcon.setId(garconJsonObject.getInt("Id"));
                    garcon.setNome(garconJsonObject.getString("Nome"));
                    garcon.setSenha(garconJsonObject.getString("Senha"));
                    garconDao.save(garcon);
                    progressMessage = "Código do Garcon: " + garcon.getId() + "\nNome: " + garcon.getNome();
                    // Pauses 2 ms per row. An interrupt from cancel(true) lands here and is caught
                    // below, which ends this stage, and the next stage's cancelled check then
                    // returns.
                    Thread.sleep(2);
                    publishProgress(i, total);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Units are loaded before categories, although onCreate parses them in the other
            // order.
            stageTitle = "Carregando unidades...";
            // PARSE UNIDADES
            try {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                total = unidadesArray.length();
                Unidade unidade = new Unidade();
                for (int i = 0; i < total; i++) {
                    if (cancelled) return "Carga interrompida.";
                    JSONObject unidadeJsonObject = unidadesArray.getJSONObject(i);
                    unidade.setId(unidadeJsonObject.getInt("UnidadeID"));
                    unidade.setNome(unidadeJsonObject.getString("Nome"));
                    unidadeDao.insert(unidade);
                    progressMessage = "Código da Unidade: " + unidade.getId() + "\nNome: " + unidade.getNome();
                    Thread.sleep(2);
                    publishProgress(i, total);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // PARSE CATEGORIAS
            stageTitle = "Carregando categorias...";
            try {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                // categoriasArray is never null here, because onCreate stops the screen before the
                // task starts when it is.
                total = categoriasArray.length();
                Categoria categoria = new Categoria();
                for (int i = 0; i < total; i++) {
                    if (cancelled) return "Carga interrompida.";
                    JSONObject categoriaJsonObject = categoriasArray.getJSONObject(i);
                    categoria.setId(categoriaJsonObject.getInt("Id"));
                    categoria.setNome(categoriaJsonObject.getString("Nome"));
                    categoria.setApelido(categoriaJsonObject.getString("Apelido"));
                    categoria.setCor(categoriaJsonObject.getInt("Cor"));
                    categoria.setPrioridade(categoriaJsonObject.getInt("Prioridade"));
                    categoriaDao.insert(categoria);
                    progressMessage = "Código da Categoria: " + categoria.getId() + "\nNome: " + categoria.getNome();
                    publishProgress(i, total);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // PARSE COMPOSICOES
            // Composicao - itens da composicao - produtos do composto
            if (composicaoOk && composicaoArray != null) {
                stageTitle = "Carregando Composições...";
                try {
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                    total = composicaoArray.length();
                    ProdutoComposicao produtoComposicao = new ProdutoComposicao();
                    for (int i = 0; i < total; i++) {
                        if (cancelled) return "Carga interrompida.";
                        // CategoriaID;CategoriaNome;ProdutoID;ProdutoNome;SubProdutoID;SubProdutoNome;Preco;Fracionavel;Partes;Tipo
                        JSONObject composicaoJsonObject = composicaoArray.getJSONObject(i);
                        // The rows carry no key: each takes its index, as the server load gives it.
                        produtoComposicao.setId(i);
                        produtoComposicao.setCategoriaId(composicaoJsonObject.getInt("CategoriaID"));
                        produtoComposicao.setCategoriaNome(composicaoJsonObject.getString("CategoriaNome"));
                        produtoComposicao.setProdutoId(composicaoJsonObject.getInt("ProdutoID"));
                        produtoComposicao.setProdutoNome(composicaoJsonObject.getString("ProdutoNome"));
                        produtoComposicao.setSubProdutoId(composicaoJsonObject.getInt("SubProdutoID"));
                        produtoComposicao.setSubProdutoNome(composicaoJsonObject.getString("SubProdutoNome"));
                        // No comma is replaced here, unlike the product price. A value such as
                        // "12,50" fails getDouble and ends the stage.
                        produtoComposicao.setPreco(composicaoJsonObject.getDouble("Preco"));
                        produtoComposicao.setFracionavel(composicaoJsonObject.getBoolean("Fracionavel"));
                        produtoComposicao.setPartes(composicaoJsonObject.getInt("Partes"));
                        produtoComposicao.setTipo(composicaoJsonObject.getString("Tipo"));
                        composicaoDao.insert(produtoComposicao);
                        progressMessage = "Código do Produto: " + String.valueOf(produtoComposicao.getProdutoId()) + "\nNome: " + produtoComposicao.getProdutoNome();
                        Thread.sleep(2);
                        publishProgress(i, total);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached whenever no cancel was seen and the product stage finished; later stages
            // that stopped on a parse error do not change this text.
            return "A carga está completa!";
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // AsyncTask calls onPostExecute only for a task that was not cancelled; a cancel(true)
            // leads to onCancelled instead.
            if (percentText != null) {
                percentText.setText(message);
                // The negative number is the signed int of 0xFF69ADEA, the same colour with full
                // opacity.
                percentText.setTextColor(-9851414); // azul #69ADEA
            }
            // The button is hidden so it cannot be pressed once the task has ended.
            cancelButton.setVisibility(View.INVISIBLE);
            SSToast.toastInfo("A carga está completa!", 3, activity);
            // The files are deleted and the load is marked complete only here. After a cancel or a
            // failed product stage they stay, so the load can be repeated.
            if (!cancelled && !failed) {
                AppSettings.setDataUltimaCarga(activity);
                AppSettings.setCargaCompleta(activity, true);
                AppSettings.deleteCardapioFiles(activity);
            }
            // The dialog shows the returned message and closes the screen. onDestroy then finds
            // the task FINISHED and releases the DAOs.
            DialogHelper.showInfoAndFinish(activity, "Carga de Dados", message);
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            int index = integers[0];
            int stageTotal = integers[1];
            // Example: index 4 of 10 gives (5 * 100) / 10 = 50, and the last row, index 9, gives
            // 100. stageTotal is at least 1 here, because a stage with no rows publishes nothing.
            int progress = (int) ((double) (index + 1) * 100 / stageTotal);
            super.onProgressUpdate(integers);
            statusText.setText(stageTitle);
            productText.setText(progressMessage);
            if (percentText != null) {
                // Shows the zero-based index beside the one-based percentage, for example "50% (4
                // de 10)".
                percentText.setText(String.valueOf(progress) + "% (" + String.valueOf(index) + " de " + String.valueOf(stageTotal) + ")");
            }
            progressBar.setProgress(progress);
        }

        @Override
        protected void onCancelled() {
            // Set again here so the flag is true whatever path led to the cancel.
            cancelled = true;
            // After onDestroy the worker has stopped by now, so the DAOs are released here.
            if (loadTask == null) {
                releaseDaos();
            }
            if (percentText != null) {
                percentText.setText("O processo de carga foi cancelado");
                // -65536 is the signed int of 0xFFFF0000.
                percentText.setTextColor(-65536); // red
            }
            super.onCancelled();

            SSToast.toastAtencao("O processo de carga foi cancelado", 3, activity);
            // Closing the screen runs onDestroy. That is where the DAOs are released after a
            // button cancel.
            CargaDeCardapioDoArquivo.this.activity.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Listener para o botao de cancelar a carga..
     */
    protected class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The flag is set first so the row loops stop at their next check. cancel(true)
            // interrupts any sleep in progress and makes AsyncTask call onCancelled instead of
            // onPostExecute.
            cancelled = true;
            loadTask.cancel(true);
        }
    }
}
