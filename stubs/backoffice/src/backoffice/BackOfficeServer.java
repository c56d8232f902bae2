/*
 * Stand-in for the restaurant back-office server ("SSWebServer"), which can't be had here.
 *
 * It speaks the protocol the tablet app uses (plain HTTP GET on port 8682, see
 * shared/map/C-protocol.md): menu data sets, tables and their orders, bills, payments, closing a
 * table, counter sales, deliveries, device profiles, cashier sessions per connection, users and
 * permissions, reports. Every answer is computed from in-memory state seeded from data.json
 * beside this folder. Licence checks are never passed: /bilhete.asp answers "B:N" and
 * /licenca.asp answers that there is no licence.
 *
 * Also sends the UDP "IPServer=" announcement the app's "Buscar servidor" listens for
 * ({@link #announce}), on 127.0.0.1 only.
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import backoffice.Store.Line;
import backoffice.Store.Notice;
import backoffice.Store.Payment;
import backoffice.Store.Sale;
import backoffice.Store.Session;
import backoffice.Store.Table;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static backoffice.Store.any;
import static backoffice.Store.dataSet;
import static backoffice.Store.fmt;
import static backoffice.Store.fmtDate;
import static backoffice.Store.item;
import static backoffice.Store.num;
import static backoffice.Store.o;
import static backoffice.Store.round;
import static backoffice.Store.str;

public final class BackOfficeServer {

    public static final int DEFAULT_PORT = 8682;
    public static final String DEFAULT_BIND = "127.0.0.1";
    /** UDP ports of the app's server discovery: it listens on 9652 and replies to 9651. */
    public static final int APP_DISCOVERY_PORT = 9652, REPLY_PORT = 9651;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A parsed request: path, query parameters, the app's Device / Conexao / Usuario headers. */
    static final class Req {
        final String path, rawQuery, device, conexao;
        final int usuario;
        final Map<String, String> params = new HashMap<>();

        Req(String path, String rawQuery, String device, String conexao, String usuario) {
            this.path = path;
            this.rawQuery = rawQuery == null ? "" : rawQuery;
            this.device = device;
            this.conexao = conexao;
            int u = 0;
            try {
                u = usuario == null ? 0 : Integer.parseInt(usuario.trim());
            } catch (NumberFormatException ignored) {
            }
            this.usuario = u;
            for (String pair : this.rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String v = decode(pair.substring(eq + 1));
                // a plain value the app JSON-encoded (e.g. "5" with quotes) is taken as the bare value
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    try {
                        v = JsonParser.parseString(v).getAsString();
                    } catch (RuntimeException notJson) {
                        // keep the text as it came
                    }
                }
                params.putIfAbsent(pair.substring(0, eq).toLowerCase(Locale.ROOT), v);
            }
        }

        String q(String name) { return params.getOrDefault(name, ""); }

        int i(String name, int def) {
            try {
                return (int) Double.parseDouble(q(name).trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The whole query string as one URL-encoded JSON document ("path?{JSON}" style). */
        JsonElement body() { return JsonParser.parseString(decode(rawQuery)); }

        JsonElement json(String name) { return JsonParser.parseString(q(name)); }

        /** The first element of a DataSet envelope, or the object itself. */
        JsonObject first() {
            JsonElement b = body();
            if (b.isJsonObject() && b.getAsJsonObject().has("DataFieldList")) {
                JsonArray l = b.getAsJsonObject().getAsJsonArray("DataFieldList");
                return l.size() == 0 ? new JsonObject() : l.get(0).getAsJsonObject();
            }
            return b.getAsJsonObject();
        }

        private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    /** A text answer with its content type; JSON answers are written compact, no trailing newline. */
    private record Answer(int code, String type, String body) {
    }

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    private final int port;
    private final String bindAddress;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    public BackOfficeServer() throws IOException {
        this(DEFAULT_PORT, DEFAULT_BIND, defaultDataFile());
    }

    public BackOfficeServer(int port, String bindAddress) throws IOException {
        this(port, bindAddress, defaultDataFile());
    }

    public BackOfficeServer(int port, String bindAddress, Path dataFile) throws IOException {
        this.port = port;
        this.bindAddress = bindAddress;
        this.store = new Store(dataFile);
        defineRoutes();
    }

    /** data.json beside this folder: system property backoffice.data, else looked up from the working dir. */
    public static Path defaultDataFile() {
        String prop = System.getProperty("backoffice.data");
        if (prop != null) return Paths.get(prop);
        for (String c : new String[]{"stubs/backoffice/data.json", "data.json", "../stubs/backoffice/data.json"}) {
            if (Files.isRegularFile(Paths.get(c))) return Paths.get(c);
        }
        return Paths.get("stubs/backoffice/data.json");
    }

    public synchronized void start() throws IOException {
        if (http != null) return;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindAddress), port), 50);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** The port really bound (useful when constructed with port 0). */
    public int port() { return http == null ? port : http.getAddress().getPort(); }

    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    /** Marks an order as ready now, so the next /pedidos/dispositivo.asp of its device reports it. */
    public void markOrderReady(long pedido) {
        synchronized (store) {
            for (Notice n : store.avisos) if (n.pedido == pedido) n.prontoEm = System.currentTimeMillis();
        }
    }

    /** What the server printed itself (kitchen tickets, bills, cancellations), as JSON texts. */
    public List<String> printed() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            store.impressos.forEach(j -> out.add(GSON.toJson(j)));
            return out;
        }
    }

    /**
     * Sends "IPServer=&lt;address&gt;" datagrams to 127.0.0.1:targetPort (the app listens on 9652)
     * every half second from a socket bound on 127.0.0.1:replyPort (the app answers to 9651), until
     * a reply comes or timeoutMillis passes. Returns the reply text, or null if none came.
     */
    public static String announce(String address, int targetPort, int replyPort, int timeoutMillis) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        byte[] msg = ("IPServer=" + address).getBytes(StandardCharsets.UTF_8);
        long end = System.currentTimeMillis() + timeoutMillis;
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(local, replyPort))) {
            socket.setSoTimeout(500);
            while (System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(msg, msg.length, local, targetPort));
                try {
                    DatagramPacket in = new DatagramPacket(new byte[256], 256);
                    socket.receive(in);
                    return new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                } catch (SocketTimeoutException again) {
                    // no reply yet: announce again
                }
            }
        }
        return null;
    }

    public static String announce(int timeoutMillis) throws IOException {
        return announce("127.0.0.1", APP_DISCOVERY_PORT, REPLY_PORT, timeoutMillis);
    }

    /** Starts a server: [port] [bind address] [data file]; "--announce" also sends the UDP announcement once. */
    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(List.of(args));
        boolean announce = a.remove("--announce");
        int port = a.size() > 0 ? Integer.parseInt(a.get(0)) : DEFAULT_PORT;
        String bind = a.size() > 1 ? a.get(1) : DEFAULT_BIND;
        Path data = a.size() > 2 ? Paths.get(a.get(2)) : defaultDataFile();
        BackOfficeServer server = new BackOfficeServer(port, bind, data);
        server.setVerbose(true);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Back-office stand-in on http://" + bind + ":" + server.port() + "/ (data " + data.toAbsolutePath() + ")");
        if (announce) System.out.println("UDP announcement reply: " + announce(10000));
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Answer ans;
        try {
            String path = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT);
            if (!path.startsWith("/")) path = "/" + path;
            Route route = routes.get(path);
            if (!"GET".equals(ex.getRequestMethod())) {
                ans = new Answer(405, "text/plain; charset=utf-8", "");
            } else if (route == null) {
                ans = new Answer(404, "text/plain; charset=utf-8", "");
            } else {
                Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Device"),
                        ex.getRequestHeaders().getFirst("Conexao"), ex.getRequestHeaders().getFirst("Usuario"));
                Object out;
                synchronized (store) {
                    out = route.answer(r);
                }
                if (out instanceof JsonElement) ans = new Answer(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out));
                else if (out instanceof Answer) ans = (Answer) out;
                else ans = new Answer(200, "text/plain; charset=utf-8", out == null ? "" : out.toString());
            }
        } catch (Exception e) {
            ans = new Answer(200, "application/json; charset=utf-8", GSON.toJson(erro("Requisição inválida: " + e)));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + ans.code());
        byte[] body = ans.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ans.type());
        ex.sendResponseHeaders(ans.code(), body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Answer html(String title, String body) {
        return new Answer(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    private static JsonObject erro(String msg) { return o("MensagemErro", msg); }

    private static JsonObject caixaFechado() { return o("MensagemErro", "O caixa está fechado.", "CaixaFechado", true); }

    /** ResultResponse: Sucesso + Mensagem (and MensagemErro when it failed). */
    private static JsonObject result(boolean ok, String msg) {
        JsonObject j = o("Sucesso", ok, "Mensagem", msg);
        if (!ok) j.addProperty("MensagemErro", msg);
        return j;
    }

    private String conexao(Req r) {
        if (r.conexao != null && !r.conexao.isBlank()) return r.conexao;
        JsonObject p = r.device == null ? null : store.perfis.get(r.device);
        return p == null ? "" : str(p, "ConexaoId");
    }

    private Table mesa(Req r, int unidade, int numero) {
        Table t = unidade > 0 ? store.mesa(unidade, numero) : null;
        return t != null ? t : store.mesa(r.device, numero);
    }

    // ---- routes --------------------------------------------------------------------------------

    private void defineRoutes() {
        // connectivity, licence, login
        routes.put("/hello", r -> "hello");
        routes.put("/licenca.asp", r -> "N:Sem licença");
        routes.put("/bilhete.asp", r -> "B:N");
        routes.put("/auth2.asp", this::auth);
        routes.put("/usuario/validar.asp", this::validarUsuario);
        routes.put("/configuracoes", r -> store.config());
        // menu load
        routes.put("/cg.asp", this::carga);
        routes.put("/cg_composicoes.asp", r -> composicoes());
        routes.put("/cg_produto.asp", r -> {
            JsonObject p = store.produtos.get(r.i("produto", -1));
            return p == null ? ".vazio." : dataSet("Produtos_DataSet", arr(p));
        });
        routes.put("/getcliente.asp", this::clientes);
        // tables
        routes.put("/atendimentosposicao.asp", this::posicao);
        routes.put("/atendimentos.asp", r -> atendimentos(r, false));
        routes.put("/meus-atendimentos.asp", r -> atendimentos(r, true));
        routes.put("/atend_check_status.asp", this::checkStatus);
        routes.put("/atend_aberto.asp", r -> {
            Table t = mesa(r, r.i("u", 0), r.i("a", -1));
            return t != null && t.venda != null && !t.venda.linhas.isEmpty() ? "1" : "0";
        });
        routes.put("/atend_check_aberto.asp", r -> {
            Table t = mesa(r, r.i("und", 0), r.i("atd", -1));
            return t != null && t.venda != null ? "1" : "0";
        });
        routes.put("/sub-atendimentos.asp", r -> {
            JsonArray a = arr(new JsonPrimitive(Store.TODOS));
            Table t = mesa(r, r.i("und", 0), r.i("atd", -1));
            if (t != null) t.subs.forEach(a::add);
            return a;
        });
        // orders
        routes.put("/pedi_json.asp", this::pedir);
        routes.put("/pedi_env3.asp", this::pedirLegado);
        routes.put("/pedidos.asp", this::pedidos);
        routes.put("/exclusao.asp", r -> moverOuExcluir(r, false));
        routes.put("/transferir.asp", r -> moverOuExcluir(r, true));
        routes.put("/atendimento/desbloquear.asp", this::desbloquearConta);
        routes.put("/pedidos/memorandos.asp", r -> dataSet("DataSet", store.seed.getAsJsonArray("memorandos")));
        routes.put("/pedido/item/ratear.asp", this::ratear);
        routes.put("/pedidos/dispositivo.asp", this::avisos);
        routes.put("/venda/balcao.asp", this::vendaBalcao);
        routes.put("/valida_saldo_atendimento.asp", this::validaSaldo);
        // bill, payment, closing
        routes.put("/conta_json.html", this::conta);
        routes.put("/conta_env2.asp", this::pedirConta);
        routes.put("/registrar-pagamento.asp", this::registrarPagamento);
        routes.put("/encerrar-atendimento.asp", this::encerrarAtendimento);
        routes.put("/caixa/fiscal.asp", this::fiscal);
        routes.put("/caixa/venda-cupom.asp", this::cupom);
        routes.put("/caixa/bloquear-atendimento.asp", r -> travar(r, true));
        routes.put("/caixa/desbloquear-atendimento.asp", r -> travar(r, false));
        routes.put("/caixa/encerrar-balcao.asp", this::encerrarBalcao);
        routes.put("/caixa/cancelar-atendimento.asp", this::cancelarVenda);
        routes.put("/delivery.asp", this::delivery);
        routes.put("/deliveries.asp", r -> {
            JsonArray a = new JsonArray();
            for (Sale s : store.vendas.values()) {
                if (s.delivery != null && "ABERTA".equals(s.situacao) && s.unidade == r.i("unidade", s.unidade)) a.add(delivery(s));
            }
            return a;
        });
        routes.put("/caixa/encerrar-delivery.asp", this::encerrarDelivery);
        // device profile and cashier
        routes.put("/perfil.asp", this::perfil);
        routes.put("/perfil/novo.asp", r -> salvarPerfil(r, r.first(), true));
        routes.put("/perfil/editar.asp", r -> salvarPerfil(r, r.first(), false));
        routes.put("/impressoras.asp", r -> lista(store.impressoras, "Id"));
        routes.put("/setores.asp", r -> lista(store.setores, "Id"));
        routes.put("/contascorrente.asp", r -> lista(store.contas, "Id"));
        routes.put("/computadores/dfe.asp", r -> lista(store.dfes, "Id"));
        routes.put("/unidades.asp", r -> lista(store.unidades, "UnidadeID"));
        routes.put("/caixa/status.asp", this::caixaStatus);
        routes.put("/caixa/turnos.asp", r -> turnos());
        routes.put("/caixa/formas-pagamento.asp", r -> {
            JsonArray a = new JsonArray();
            for (int id : store.formas.keySet()) a.add(store.forma(id, 0));
            return dataSet("DataSet", a);
        });
        routes.put("/caixa/abrir.asp", this::abrirCaixa);
        routes.put("/caixa/fechar.asp", this::fecharCaixa);
        routes.put("/caixa/posicao.asp", r -> {
            Session s = store.sessaoAberta(conexao(r));
            return s == null ? caixaFechado() : caixa(s, "POSICAO DO CAIXA");
        });
        routes.put("/caixa/abertura/impressao.asp", r -> {
            Session s = store.ultimaSessao(conexao(r), false);
            return s == null ? erro("Não há abertura de caixa para esta conexão.") : caixa(s, "ABERTURA DE CAIXA");
        });
        routes.put("/caixa/fechamento/impressao.asp", r -> {
            Session s = store.ultimaSessao(conexao(r), true);
            return s == null ? erro("Não há fechamento de caixa para esta conexão.") : caixa(s, "FECHAMENTO DE CAIXA");
        });
        routes.put("/caixa/fechar-conexao.asp", this::fecharConexao);
        // reports
        routes.put("/rpt_comissaodogarcon.asp", r -> comissao(r.i("fun", 0)));
        routes.put("/rpt_comissaodogarconhtml.asp", r -> {
            JsonObject c = comissao(r.i("g", 0));
            return html("Comissão de " + store.nomeUsuario(r.i("g", 0)), "S".equals(str(c, "TemDados"))
                    ? "<p>Total vendido: " + str(c, "TotalVendido") + "</p><p>Total comissão: " + str(c, "TotalComissao") + "</p>"
                    : "<p>Não há comissão no período.</p>");
        });
        routes.put("/rpt_metas.asp", r -> meta(r.i("und", 1), r.i("fun", 0)));
        routes.put("/rpt_metashtml.asp", r -> {
            JsonObject m = meta(r.i("u", 1), r.i("g", 0));
            return html("Metas de " + store.nomeUsuario(r.i("g", 0)), "N/I".equals(str(m, "Inicio")) ? "<p>Não há meta definida.</p>"
                    : "<p>Período: " + str(m, "Inicio") + " a " + str(m, "Conclusao") + "</p><p>Meta: " + str(m, "Meta")
                    + "</p><p>Vendido: " + str(m, "Vendido") + " (" + str(m, "Percentual") + "%)</p>");
        });
        routes.put("/vendascurvaabc.asp", this::curvaAbc);
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static JsonObject lista(Map<Integer, JsonObject> items, String idKey) {
        JsonArray a = new JsonArray();
        for (JsonObject j : items.values()) {
            JsonObject it = item(j, idKey);
            if ("UnidadeID".equals(idKey)) it.addProperty("UnidadeID", it.get("Id").getAsInt());
            a.add(it);
        }
        return dataSet("DataSet", a);
    }

    // ---- login and users -----------------------------------------------------------------------

    private Object auth(Req r) {
        JsonObject u = store.usuarioPorLogin(r.q("user"));
        boolean ok = Store.senhaConfere(u, r.q("pass"));
        return o("DataSetName", "Auth_DataSet", "UserId", ok ? u.get("Id").getAsInt() : 0, "IsUser", ok ? "S" : "N",
                "IsAdmin", ok && u.get("Admin").getAsBoolean() ? "S" : "N");
    }

    /** UsuarioDTO: user by id (or login/name), its password, and the permission key asked for. */
    private Object validarUsuario(Req r) {
        JsonObject d = r.first();
        JsonObject u = null;
        String id = any(d, "Id", "Codigo", "UserId", "Usuario");
        if (id.matches("\\d+")) u = store.usuarios.get(Integer.parseInt(id));
        if (u == null) {
            String login = any(d, "Login", "Nome", "Name", "Usuario");
            u = login.isEmpty() ? null : store.usuarioPorLogin(login);
        }
        boolean ok = Store.senhaConfere(u, any(d, "Senha", "Password"))
                && Store.temPermissao(u, any(d, "Permissao", "ChavePermissao", "PermissionKey", "Chave"));
        return new JsonPrimitive(ok);
    }

    // ---- menu load -----------------------------------------------------------------------------

    private Object carga(Req r) {
        JsonArray a = new JsonArray();
        switch (r.q("c")) {
            case "9": return dataSet("Unidades_DataSet", store.seed.getAsJsonArray("unidades"));
            case "7": return dataSet("Categorias_DataSet", store.seed.getAsJsonArray("categorias"));
            case "4": return dataSet("Produtos_DataSet", store.seed.getAsJsonArray("produtos"));
            case "18": return dataSet("Observacoes_DataSet", store.seed.getAsJsonArray("observacoes"));
            case "6":
                for (JsonObject u : store.usuarios.values()) {
                    if (u.get("Garcom").getAsBoolean()) a.add(o("Id", u.get("Id").getAsInt(), "Nome", str(u, "Nome"),
                            "Senha", SimpleCipher.encrypt(str(u, "Senha"), "")));
                }
                return dataSet("Garcons_DataSet", a);
            case "5":
                for (Table t : store.mesas.values()) {
                    a.add(o("Atendimento", t.numero, "Unidade", t.unidade, "CheckIn", t.checkin, "Ambiente", t.ambiente, "Vendedor", t.vendedor));
                }
                return dataSet("Atendimentos_DataSet", a);
            case "15":
                for (int und : store.unidades.keySet()) {
                    for (JsonElement amb : store.seed.getAsJsonArray("ambientes")) {
                        for (int prod : store.produtos.keySet()) {
                            a.add(o("UnidadeID", und, "ProdutoID", prod, "AmbienteID", amb.getAsJsonObject().get("Id").getAsInt(),
                                    "AmbienteNome", str(amb.getAsJsonObject(), "Nome")));
                        }
                    }
                }
                return dataSet("ProdutoAmbiente_DataSet", a);
            default: return dataSet("DataSet", a);
        }
    }

    private JsonObject composicoes() {
        JsonArray a = new JsonArray();
        for (JsonElement e : store.seed.getAsJsonArray("composicoes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject prod = store.produtos.get(c.get("ProdutoID").getAsInt());
            JsonObject sub = store.produtos.get(c.get("SubProdutoID").getAsInt());
            JsonObject cat = null;
            for (JsonElement k : store.seed.getAsJsonArray("categorias")) {
                if (k.getAsJsonObject().get("Id").getAsInt() == sub.get("Categoria").getAsInt()) cat = k.getAsJsonObject();
            }
            a.add(o("CategoriaID", sub.get("Categoria").getAsInt(), "CategoriaNome", str(cat, "Nome"), "ProdutoID", prod.get("Produto").getAsInt(),
                    "ProdutoNome", str(prod, "Nome"), "SubProdutoID", sub.get("Produto").getAsInt(), "SubProdutoNome", str(sub, "Nome"),
                    "Fracionavel", sub.get("Fracionado").getAsBoolean(), "Preco", str(c, "Preco"), "Partes", c.get("Partes").getAsInt(),
                    "Tipo", str(c, "Tipo")));
        }
        return dataSet("Composicoes_DataSet", a);
    }

    private Object clientes(Req r) {
        String s = r.q("s").trim().toUpperCase(Locale.ROOT);
        JsonArray a = new JsonArray();
        for (JsonObject c : store.clientes.values()) {
            if (!s.isEmpty() && (str(c, "Nome").toUpperCase(Locale.ROOT).contains(s) || str(c, "CPF").equals(s.replaceAll("\\D", ""))
                    || str(c, "Telefone").contains(s) || str(c, "ClienteID").equals(s))) {
                a.add(o("ClienteID", c.get("ClienteID").getAsInt(), "Nome", str(c, "Nome"), "CPF", str(c, "CPF"),
                        "Telefone", str(c, "Telefone"), "Endereco", str(c, "Endereco"), "Classe", str(c, "Classe")));
            }
        }
        return dataSet("Cliente_DataSet", a);
    }

    // ---- tables --------------------------------------------------------------------------------

    private boolean disponivel(Table t, int usuario) { return t.vendedor == 0 || t.vendedor == usuario; }

    private Object posicao(Req r) {
        int und = r.i("u", store.unidadeDe(r.device));
        JsonArray rows = new JsonArray();
        for (Table t : store.mesas.values()) {
            if (t.unidade != und) continue;
            Sale s = t.venda;
            JsonArray row = new JsonArray();
            row.add(t.numero);
            row.add(t.checkin ? "S" : "N");
            row.add(s != null ? "S" : "N");
            row.add(t.contaImpressa ? "S" : "N");
            row.add(s == null ? 0 : (System.currentTimeMillis() - s.abertura) / 60000);
            row.add(s == null ? "" : fmtDate(s.abertura, "dd/MM/yyyy"));
            row.add(s == null ? "" : fmtDate(s.abertura, "HH:mm:ss"));
            row.add(disponivel(t, r.usuario) ? "S" : "N");
            rows.add(row);
        }
        return o("DataFieldDetail", rows);
    }

    /** AttendanceDTO list; "mine" keeps the tables the user (header Usuario) serves or is reserved to. */
    private Object atendimentos(Req r, boolean mine) {
        int und = r.i("und", store.unidadeDe(r.device));
        JsonArray a = new JsonArray();
        for (Table t : store.mesas.values()) {
            Sale s = t.venda;
            if (t.unidade != und) continue;
            if (mine) {
                boolean serves = s != null && (s.garcon == r.usuario || s.linhas.stream().anyMatch(l -> l.garcon == r.usuario));
                if (!serves && t.vendedor != r.usuario) continue;
            }
            a.add(o("Aberto", s != null, "Atendimento", t.numero, "CheckIn", t.checkin, "ContaImpressa", t.contaImpressa,
                    "Data", s == null ? "" : fmtDate(s.abertura, "dd/MM/yyyy"), "Disponivel", disponivel(t, r.usuario),
                    "Hora", s == null ? "" : fmtDate(s.abertura, "HH:mm:ss"), "Minutos", s == null ? 0 : (System.currentTimeMillis() - s.abertura) / 60000));
        }
        return a;
    }

    /** Status "0" = may take orders; otherwise Mensagem says why. */
    private Object checkStatus(Req r) {
        Table t = mesa(r, r.i("u", 0), r.i("a", -1));
        String[] st = t == null ? new String[]{"1", "Atendimento inexistente."}
                : t.bloqueada ? new String[]{"2", "Atendimento com conta impressa. Peça o desbloqueio."}
                : t.fechandoPor != null ? new String[]{"3", "Atendimento em fechamento no caixa."}
                : !disponivel(t, r.usuario) ? new String[]{"4", "Este atendimento é exclusivo de outro garçom."}
                : new String[]{"0", store.situacao(t)};
        return o("Status", st[0], "Mensagem", st[1]);
    }

    // ---- orders --------------------------------------------------------------------------------

    /** /pedi_json.asp: stores the order lines (a new order number per table), opening free tables. */
    private Object pedir(Req r) {
        boolean servidorImprime = Boolean.parseBoolean(r.q("imprimir-producao"));
        JsonElement doc = r.json("json");
        JsonArray itens = doc.isJsonArray() ? doc.getAsJsonArray() : doc.getAsJsonObject().getAsJsonArray("DataFieldList");
        // validate everything first, so a refused order stores nothing
        for (JsonElement e : itens) {
            JsonObject it = e.getAsJsonObject();
            Table t = mesa(r, num(it, "Unidade", 0).intValue(), num(it, "Atendimento", -1).intValue());
            if (t == null) return erro("Atendimento " + str(it, "Atendimento") + " inexistente.");
            if (t.bloqueada) return erro("Atendimento " + t.numero + " com conta impressa: desbloqueie-o para lançar.");
            if (t.fechandoPor != null) return erro("Atendimento " + t.numero + " em fechamento no caixa.");
            if (!store.produtos.containsKey(num(it, "Produto", -1).intValue())) return erro("Produto " + str(it, "Produto") + " inexistente.");
            if (num(it, "Quantidade", 0).doubleValue() <= 0) return erro("Quantidade inválida para o produto " + str(it, "Produto") + ".");
        }
        Map<Table, List<Line>> novas = new LinkedHashMap<>();
        for (JsonElement e : itens) {
            JsonObject it = e.getAsJsonObject();
            String uid = str(it, "UniqueID");
            if (!uid.isEmpty() && store.historico.stream().anyMatch(l -> uid.equals(l.uniqueId))) continue;
            Table t = mesa(r, num(it, "Unidade", 0).intValue(), num(it, "Atendimento", -1).intValue());
            int garcon = num(it, "Garcon", 0).intValue() > 0 ? num(it, "Garcon", 0).intValue() : r.usuario;
            if (t.venda == null) t.venda = store.newSale("MESA", t.unidade, t.numero, garcon);
            List<Line> lines = novas.computeIfAbsent(t, k -> new ArrayList<>());
            Line l = store.addLine(t.venda, num(it, "Produto", 0).intValue(), num(it, "Quantidade", 1).doubleValue(), str(it, "Observacoes"),
                    str(it, "SubAtendimento"), garcon, it.has("Itens") && it.get("Itens").isJsonArray() ? it.getAsJsonArray("Itens") : null);
            l.uniqueId = uid;
            if (l.sub != null) t.subs.add(l.sub);
            lines.add(l);
        }
        JsonArray tickets = new JsonArray();
        for (Map.Entry<Table, List<Line>> e : novas.entrySet()) {
            long pedido = store.nextPedido++;
            e.getValue().forEach(l -> l.pedido = pedido);
            Notice n = new Notice();
            n.device = r.device;
            n.atendimento = e.getKey().numero;
            n.pedido = pedido;
            int secs = store.seed.get("prontoAposSegundos").getAsInt();
            n.prontoEm = secs > 0 ? System.currentTimeMillis() + secs * 1000L : Long.MAX_VALUE;
            store.avisos.add(n);
            tickets.addAll(store.comandas(e.getKey().venda, e.getValue(), e.getValue().get(0).garcon, false));
        }
        if (servidorImprime) {
            tickets.forEach(t -> store.impressos.add(t.getAsJsonObject()));
            tickets = new JsonArray();
        }
        return o("ComandasDeProducao", tickets);
    }

    /** Legacy one-line order: answers "0#&lt;order&gt;" when stored, "1#&lt;reason&gt;" otherwise. */
    private Object pedirLegado(Req r) {
        Table t = mesa(r, r.i("und", 0), r.i("ate", -1));
        int prod = r.i("pro", -1);
        double qtd = Store.money(r.q("qtd"));
        if (t == null) return "1#Atendimento inexistente";
        if (t.bloqueada || t.fechandoPor != null) return "1#Atendimento bloqueado";
        if (!store.produtos.containsKey(prod) || qtd <= 0) return "1#Produto ou quantidade inválidos";
        int garcon = r.i("gar", r.usuario);
        if (t.venda == null) t.venda = store.newSale("MESA", t.unidade, t.numero, garcon);
        Line l = store.addLine(t.venda, prod, qtd, r.q("obs"), null, garcon, null);
        l.pedido = store.nextPedido++;
        return "0#" + l.pedido;
    }

    /** PedidoDetalhe list of a table: the sent lines, for delete / transfer. */
    private Object pedidos(Req r) {
        Table t = mesa(r, r.i("und", 0), r.i("atd", -1));
        JsonArray a = new JsonArray();
        if (t != null && t.venda != null) {
            for (Line l : store.linhas(t.venda, r.q("subatendimento"))) {
                String nome = store.nomeProduto(l.produto);
                a.add(o("Id", String.valueOf(l.id), "PedidoProdutoID", String.valueOf(l.id), "Pedido", String.valueOf(l.pedido),
                        "PedidoID", String.valueOf(l.pedido), "ProdutoID", l.produto, "Descricao", nome, "ProdutoNome", nome,
                        "Quantidade", Store.fmtQtd(l.qtd), "Preco", l.preco, "Unidade", t.unidade, "Atendimento", String.valueOf(t.numero),
                        "SubAtendimento", l.sub == null ? Store.TODOS : l.sub, "Observacoes", l.obs, "Garcon", l.garcon,
                        "DataHora", fmtDate(l.hora, Store.DATE_TIME)));
            }
        }
        return o("DataFieldList", a);
    }

    /** /exclusao.asp and /transferir.asp (PedidoDetalheRequest): delete or move whole lines. */
    private Object moverOuExcluir(Req r, boolean transferir) {
        JsonObject d = r.first();
        Table t = mesa(r, num(d, "Unidade", 0).intValue(), num(d, "Atendimento", -1).intValue());
        if (t == null || t.venda == null) return result(false, "Atendimento sem lançamentos.");
        List<Long> ids = new ArrayList<>(), pedidos = new ArrayList<>();
        for (String key : new String[]{"PedidoProdutosID", "PedidosID"}) {
            if (!d.has(key) || !d.get(key).isJsonArray()) continue;
            for (JsonElement e : d.getAsJsonArray(key)) {
                String v = e.isJsonObject() ? any(e.getAsJsonObject(), "Id", "PedidoProdutoID", "PedidoProdutoId", "ID", "Pedido") : e.getAsString();
                if (v.matches("\\d+")) (key.equals("PedidosID") ? pedidos : ids).add(Long.parseLong(v));
            }
        }
        List<Line> sel = new ArrayList<>();
        for (Line l : t.venda.linhas) if (ids.contains(l.id) || pedidos.contains(l.pedido)) sel.add(l);
        if (sel.isEmpty()) return result(false, "Nenhum item encontrado no atendimento " + t.numero + ".");
        String destino = str(d, "AtendimentoDestino").trim();
        Table alvo = null;
        if (transferir && destino.matches("\\d+")) {
            alvo = mesa(r, t.unidade, Integer.parseInt(destino));
            if (alvo == null) return result(false, "Atendimento destino " + destino + " inexistente.");
            if (alvo.bloqueada || alvo.fechandoPor != null) return result(false, "Atendimento destino " + destino + " está bloqueado.");
        } else if (transferir && (destino.isEmpty() || "null".equals(destino))) {
            return result(false, "Informe o atendimento destino.");
        }
        int usuario = num(d, "Usuario", r.usuario).intValue();
        boolean imprimir = "true".equals(str(d, "Imprimir"));
        if (imprimir) store.comandas(t.venda, sel, usuario, true).forEach(j -> store.impressos.add(j.getAsJsonObject()));
        t.venda.linhas.removeAll(sel);
        if (!transferir) {
            store.historico.removeAll(sel);
        } else if (alvo == null) {
            for (Line l : sel) l.sub = destino.equalsIgnoreCase(Store.TODOS) ? null : destino;
            if (!destino.equalsIgnoreCase(Store.TODOS)) t.subs.add(destino);
            t.venda.linhas.addAll(sel);
        } else {
            if (alvo.venda == null) alvo.venda = store.newSale("MESA", alvo.unidade, alvo.numero, usuario);
            for (Line l : sel) {
                l.atendimento = alvo.numero;
                l.sub = null;
            }
            alvo.venda.linhas.addAll(sel);
        }
        store.memos.add(o("Atendimento", t.numero, "Tipo", transferir ? "TRANSFERENCIA" : "EXCLUSAO", "Usuario", usuario,
                "Memorando", str(d, "Memorando"), "Itens", sel.size(), "DataHora", fmtDate(System.currentTimeMillis(), Store.DATE_TIME)));
        if (t.venda.linhas.isEmpty() && t.venda.pagamentos.isEmpty()) {
            t.venda.situacao = "CANCELADA";
            store.liberar(t);
        }
        return result(true, sel.size() + (transferir ? " item(ns) transferido(s) para " + destino + "." : " item(ns) excluído(s)."));
    }

    private Object desbloquearConta(Req r) {
        Table t = mesa(r, r.i("und", 0), r.i("ate", -1));
        if (t == null) return result(false, "Atendimento inexistente.");
        boolean estava = t.bloqueada || t.contaImpressa;
        t.bloqueada = false;
        t.contaImpressa = false;
        store.memos.add(o("Atendimento", t.numero, "Tipo", "DESBLOQUEIO", "Usuario", r.i("usr", r.usuario), "Memorando", r.q("memorando"),
                "DataHora", fmtDate(System.currentTimeMillis(), Store.DATE_TIME)));
        return result(true, estava ? "Atendimento " + t.numero + " desbloqueado." : "Atendimento " + t.numero + " não estava bloqueado.");
    }

    /** Splits one line among sub-attendances: the parts' quantities must add up to the line's, but for their rounding. */
    private Object ratear(Req r) {
        JsonObject d = r.json("json").getAsJsonObject();
        Table t = mesa(r, num(d, "Unidade", 0).intValue(), num(d, "Atendimento", -1).intValue());
        long id = num(d, "PedidoProdutoId", -1).longValue();
        Line orig = t == null || t.venda == null ? null : t.venda.linhas.stream().filter(l -> l.id == id).findFirst().orElse(null);
        if (orig == null) return erro("Item " + id + " não encontrado no atendimento.");
        JsonArray partes = d.has("Rateio") && d.get("Rateio").isJsonArray() ? d.getAsJsonArray("Rateio") : new JsonArray();
        if (partes.size() == 0) return erro("Informe as partes do rateio.");
        double soma = 0;
        List<double[]> qp = new ArrayList<>();
        for (JsonElement e : partes) {
            JsonObject p = e.getAsJsonObject();
            double preco = num(p, "ValorUnitario", orig.preco).doubleValue();
            double q = num(p, "Qde", 0).doubleValue();
            if (q <= 0) q = num(p, "ValorTotal", 0).doubleValue() / (preco == 0 ? 1 : preco);
            qp.add(new double[]{q, preco});
            soma += q;
        }
        // The app rounds each share to two decimals: up to half a cent a share is that rounding, and the last
        // share takes it, so the item keeps its whole quantity.
        double sobra = orig.qtd - soma;
        if (Math.abs(sobra) > 0.005 * partes.size() + 0.0001) return erro("As quantidades do rateio (" + Store.fmtQtd(soma) + ") não fecham com o item (" + Store.fmtQtd(orig.qtd) + ").");
        qp.get(qp.size() - 1)[0] += sobra;
        t.venda.linhas.remove(orig);
        store.historico.remove(orig);
        for (int i = 0; i < partes.size(); i++) {
            String sub = str(partes.get(i).getAsJsonObject(), "SubAtendimento");
            Line l = store.addLine(t.venda, orig.produto, qp.get(i)[0], orig.obs, sub, orig.garcon, null);
            l.preco = qp.get(i)[1];
            l.pedido = orig.pedido;
            l.itens.addAll(orig.itens);
            if (l.sub != null) t.subs.add(l.sub);
        }
        return d;
    }

    /** Orders of this device that became ready; each is reported once. */
    private Object avisos(Req r) {
        String device = r.q("device").isEmpty() ? r.device : r.q("device");
        JsonArray a = new JsonArray();
        long now = System.currentTimeMillis();
        for (Notice n : store.avisos) {
            if (!n.entregue && n.prontoEm <= now && n.device != null && n.device.equals(device)) {
                n.entregue = true;
                a.add(o("Atendimento", String.valueOf(n.atendimento), "PedidoID", String.valueOf(n.pedido)));
            }
        }
        return o("DataFieldList", a);
    }

    /** Counter sale: a new launch with the items; answers its bill lines. */
    private Object vendaBalcao(Req r) {
        JsonArray itens = r.body().getAsJsonArray();
        if (itens.size() == 0) return erro("A venda não tem itens.");
        for (JsonElement e : itens) {
            if (!store.produtos.containsKey(num(e.getAsJsonObject(), "Produto", -1).intValue())) return erro("Produto " + str(e.getAsJsonObject(), "Produto") + " inexistente.");
        }
        JsonObject first = itens.get(0).getAsJsonObject();
        int garcon = num(first, "Garcon", r.usuario).intValue();
        Sale s = store.newSale("BALCAO", num(first, "Unidade", store.unidadeDe(r.device)).intValue(), 0, garcon);
        long pedido = store.nextPedido++;
        for (JsonElement e : itens) {
            JsonObject it = e.getAsJsonObject();
            Line l = store.addLine(s, num(it, "Produto", 0).intValue(), num(it, "Quantidade", 1).doubleValue(), str(it, "Observacoes"), null,
                    garcon, it.has("Itens") && it.get("Itens").isJsonArray() ? it.getAsJsonArray("Itens") : null);
            l.uniqueId = str(it, "UniqueID");
            l.pedido = pedido;
        }
        return dataSet("DataSet", store.conta(s, null, "Venda balcão em andamento"));
    }

    private Object validaSaldo(Req r) {
        JsonObject p = r.first();
        Sale s = vendaDe(r, p);
        if (s == null) return erro("Atendimento sem lançamento aberto.");
        return dataSet("Pagamento_DataSet", arr(o("Atendimento", s.atendimento, "Unidade", s.unidade, "LancamentoId", s.id,
                "ValorAPagar", store.total(s), "Saldo", store.saldo(s), "ValorPago", store.pago(s))));
    }

    // ---- bill, payments, closing ---------------------------------------------------------------

    private Object conta(Req r) {
        Table t = mesa(r, r.i("und", 0), r.i("atd", -1));
        if (t == null) return o("DataFieldList", new JsonArray(), "MensagemErro", "Atendimento inexistente.");
        return o("DataFieldList", t.venda == null ? new JsonArray() : store.conta(t.venda, r.q("subatendimento"), store.situacao(t)));
    }

    /** "Ask for the bill": Status 0 printing, 1 already printed, 2 no check-in, 3 no such attendance, 5 cashier closed. */
    private Object pedirConta(Req r) {
        Table t = mesa(r, r.i("und", 0), r.i("ate", -1));
        JsonObject perfil = r.device == null ? null : store.perfis.get(r.device);
        String[] st;
        if (t == null || t.venda == null || t.venda.linhas.isEmpty()) st = new String[]{"3", "Atendimento inexistente."};
        else if (t.contaImpressa) st = new String[]{"1", "A conta já foi impressa."};
        else if (!t.checkin) st = new String[]{"2", "Não foi feito check-in."};
        else if (perfil != null && perfil.get("Caixa").getAsBoolean() && store.sessaoAberta(str(perfil, "ConexaoId")) == null) st = new String[]{"5", "Caixa fechado."};
        else {
            t.contaImpressa = true;
            t.bloqueada = store.config().get("BloquearAtendimentoNaConferencia").getAsBoolean();
            t.homens = r.i("qdehomens", 0);
            t.mulheres = r.i("qdemulheres", 0);
            t.criancas = r.i("qdecriancas", 0);
            JsonObject imp = store.impressoras.get(r.i("impressora", 0));
            if (imp != null && !"EMBARCADA".equalsIgnoreCase(str(imp, "Nome"))) {
                store.impressos.add(o("Impressora", str(imp, "Nome"), "Conta", store.conta(t.venda, r.q("subatendimento"), "Conta impressa"),
                        "Pessoas", t.homens + t.mulheres + t.criancas));
            }
            st = new String[]{"0", "Conta solicitada."};
        }
        return o("Status", st[0], "Mensagem", st[1]);
    }

    /** The open launch a PedidoPagamento points to: by LancamentoId, else by table. */
    private Sale vendaDe(Req r, JsonObject p) {
        Sale s = store.vendas.get(str(p, "LancamentoId"));
        if (s != null) return "ABERTA".equals(s.situacao) ? s : null;
        Table t = mesa(r, num(p, "Unidade", 0).intValue(), num(p, "Atendimento", -1).intValue());
        return t == null ? null : t.venda;
    }

    private static Payment pagamento(JsonObject p) {
        Payment pay = new Payment();
        pay.guuid = str(p, "Guuid");
        pay.forma = num(p, "CodFormaPagamentoInterna", num(p, "CodFormaPagamento", 0)).intValue();
        pay.valor = round(num(p, "ValorPago", num(p, "ValorAPagar", 0)).doubleValue());
        pay.nsu = str(p, "Nsu");
        pay.autorizacao = str(p, "CodAutorizacaoTrans");
        pay.bandeira = str(p, "Bandeira");
        return pay;
    }

    private Object registrarPagamento(Req r) {
        JsonObject body = r.body().getAsJsonObject();
        Sale s = vendaDe(r, body);
        if (s == null) return erro("Atendimento " + str(body, "Atendimento") + " sem lançamento aberto.");
        String con = any(body, "ConexaoId").isEmpty() ? conexao(r) : any(body, "ConexaoId");
        Session sessao = store.sessaoAberta(con);
        if (sessao == null) return caixaFechado();
        Payment pay = pagamento(body);
        if (!store.formas.containsKey(pay.forma)) return erro("Forma de pagamento " + pay.forma + " inexistente.");
        Payment ja = s.pagamentos.stream().filter(q -> !pay.guuid.isEmpty() && pay.guuid.equals(q.guuid)).findFirst().orElse(null);
        Payment feito = ja != null ? ja : pay;
        if (ja == null) {
            String err = store.pagar(s, pay, sessao);
            if (err != null) return erro(err);
        }
        JsonObject out = body.deepCopy();
        out.addProperty("LancamentoId", s.id);
        out.addProperty("Atendimento", s.atendimento);
        out.addProperty("Unidade", s.unidade);
        out.addProperty("Saldo", store.saldo(s));
        out.addProperty("Troco", feito.troco);
        out.addProperty("ValorPago", round(feito.valor + feito.troco));
        out.addProperty("ConexaoId", con);
        return out;
    }

    private Object encerrarAtendimento(Req r) {
        Table t = mesa(r, 0, r.i("ate", -1));
        if (t == null || t.venda == null) return erro("Atendimento " + r.q("ate") + " sem lançamento aberto.");
        String con = r.q("con").isBlank() || "null".equals(r.q("con")) ? conexao(r) : r.q("con");
        Session sessao = store.sessaoAberta(con);
        if (sessao == null) return caixaFechado();
        Sale s = t.venda;
        if (store.saldo(s) > 0) return erro("Ainda há saldo a pagar: " + fmt(store.saldo(s)) + ".");
        store.encerrar(s, con, sessao, r.q("cpf"), store.perfilPorConexao(con));
        store.liberar(t);
        return o("Atendimento", s.atendimento, "Unidade", s.unidade, "LancamentoId", s.id, "ConexaoId", con, "Saldo", 0.0,
                "Troco", store.troco(s), "ValorAPagar", store.total(s), "ValorPago", round(store.pago(s) + store.troco(s)));
    }

    /** EncerrarVendaDTO of a closed launch: Situacao 30 (printed) with its fiscal document. */
    private Object fiscal(Req r) {
        Sale s = store.vendas.get(r.q("lancamento"));
        if (s == null) return o("Situacao", 250, "Mensagem", "Lançamento inexistente.", "MensagemErro", "Lançamento inexistente.");
        if (!"ENCERRADA".equals(s.situacao)) return o("Situacao", 0, "Mensagem", "Lançamento ainda não encerrado.");
        if (!s.fiscal) return o("Situacao", 250, "Mensagem", "Lançamento sem documento fiscal.");
        JsonObject emp = store.empresa();
        String chave = chaveAcesso(fmtDate(s.encerramento, "yyMM") + str(emp, "Cnpj") + String.format("65040%09d1%08d", s.nnf, Long.parseLong(s.id) % 100000000));
        JsonArray prods = new JsonArray(), mp = new JsonArray();
        for (Line l : s.linhas) {
            prods.add(o("CodigoProduto", String.valueOf(l.produto), "Descricao", store.nomeProduto(l.produto), "Quantidade", l.qtd,
                    "UnidadeMedida", "UN", "ValorUnitario", l.preco, "ValorItem", round(l.qtd * l.preco), "Cfop", "5102", "Ncm", "21069090",
                    "Ean", "SEM GTIN", "IndRegra", "1", "OutroValor", 0, "ValorRatAcrescimo", 0, "ValorRatDesconto", 0));
        }
        for (JsonElement f : store.formasDe(s)) {
            JsonObject fo = f.getAsJsonObject();
            mp.add(o("CodigoMP", String.format("%02d", fo.get("Id").getAsInt()), "DescMP", str(fo, "Nome"), "ValorMP", fo.get("Valor").getAsDouble()));
        }
        double total = store.total(s);
        JsonObject doc = o("Ide", o("NNf", s.nnf, "Serie", 40, "Mode", 65, "TpAmb", "2", "DataEmissao", fmtDate(s.encerramento, "dd/MM/yyyy"),
                        "HoraEmissao", fmtDate(s.encerramento, "HH:mm:ss"), "QrCode", "chave=" + chave, "UrlChave", "", "Cnpj", str(emp, "Cnpj"),
                        "Uf", 23, "Nf", Long.parseLong(s.id) % 100000000, "Dv", chave.charAt(43) - '0', "Cfe", 0, "SignAc", "", "SerieSat", 0, "NumeroCaixa", 0),
                "Emit", o("Nome", str(emp, "Nome"), "Fantasia", str(emp, "NomeFantasia"), "Cnpj", str(emp, "Cnpj"), "Ie", str(emp, "Ie"),
                        "Fone", str(emp, "Fone"), "RegimeTrib", "1", "Endereco", o("Logradouro", str(emp, "Logradouro"), "Numero", str(emp, "Numero"),
                                "Bairro", str(emp, "Bairro"), "Municipio", str(emp, "Municipio"), "Cep", emp.get("Cep").getAsLong())),
                "Dest", o("Nome", "", "CNPJ", s.cpf, "IndEDest", "9", "Endereco", o("Logradouro", "", "Numero", "", "Bairro", "", "Cpl", "",
                        "Municipio", "", "Uf", "", "Cep", 0, "CodigoMunicipio", 0, "NomePais", "BRASIL", "CodigoPais", 1058, "Fone", "")),
                "InfProt", o("NProt", String.format("3232500%08d", s.nnf), "CState", 100, "XMotivo", "Autorizado o uso da NF-e (homologação, sem valor fiscal)",
                        "ChaveNfe", chave, "DataHoraRecibo", fmtDate(s.encerramento, Store.DATE_TIME), "TipoAmbient", "2", "VersaoAplicaco", "STANDIN", "DigVal", ""),
                "Memorando", o("InfCpl", "NL " + s.id + " Usuario " + store.nomeUsuario(s.usuario), "MsgFisco", new JsonArray()),
                "Pagamento", o("Mp", mp, "Troco", store.troco(s)),
                "Produtos", prods,
                "Total", o("ValorCfe", total, "VCFeLei12741", 0, "TotalIcms", o("ValorProduto", store.subtotal(s, null), "ValorNf", total,
                        "ValorDesconto", s.desconto, "OutrosValores", round(store.taxa(s, null) + s.frete), "ValorIcms", 0, "ValorPis", 0, "ValorCofins", 0,
                        "ValorPisSt", 0, "ValorCofinsSt", 0)),
                "CodigoBarras", chave);
        return o("Situacao", 30, "Mensagem", "Impresso com Sucesso.", "Inclusao", fmtDate(s.encerramento, "HH:mm:ss"), "DocumentoFiscal", doc);
    }

    /** 44-digit access key: UF 23 + the body + its modulo-11 check digit. */
    private static String chaveAcesso(String corpo) {
        String k = "23" + corpo;
        int soma = 0;
        for (int i = k.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) soma += (k.charAt(i) - '0') * peso;
        int dv = 11 - soma % 11;
        return k + (dv >= 10 ? 0 : dv);
    }

    /** VendaCupomDTO: non-fiscal receipt of a launch (both name sets the two printers read). */
    private Object cupom(Req r) {
        Sale s = store.vendas.get(r.q("lancamento"));
        if (s == null) return erro("Lançamento " + r.q("lancamento") + " inexistente.");
        JsonArray prods = new JsonArray();
        for (Line l : s.linhas) {
            String nome = store.nomeProduto(l.produto);
            prods.add(o("Qde", l.qtd, "PrecoUnitario", l.preco, "PrecoTotal", round(l.qtd * l.preco), "Un", "UN", "ProdutoNome", nome,
                    "QdeFormatada", Store.fmtQtd(l.qtd) + " UN", "Descricao", nome, "Preco", l.preco, "Quantidade", l.qtd, "Total", round(l.qtd * l.preco)));
        }
        JsonArray formas = store.formasDe(s);
        double taxa = store.taxa(s, null), total = store.total(s);
        long quando = s.encerramento > 0 ? s.encerramento : System.currentTimeMillis();
        String rotulo = str(store.config(), "nomenclatura");
        return o("Atendimento", s.atendimento > 0 ? String.valueOf(s.atendimento) : "", "DataHoraAtendimento", fmtDate(s.abertura, Store.DATE_TIME),
                "LancamentoId", s.id, "NomeFantasia", str(store.empresa(), "NomeFantasia"), "Usuario", store.nomeUsuario(s.usuario),
                "Atendente", store.atendentes(s), "Tipo", s.tipo, "Origem", "MESA".equals(s.tipo) ? "MESA " + s.atendimento : s.tipo,
                "Titulo", "CUPOM NAO FISCAL", "Descricao", "Lançamento " + s.id, "Documento", s.cpf.isEmpty() ? "CONSUMIDOR" : "CPF: " + s.cpf,
                "Numero", s.id, "Emissao", fmtDate(quando, Store.DATE_TIME), "Produtos", prods, "Pedidos", prods, "Pagamentos", formas,
                "FormasPagamento", formas, "SubTotal", store.subtotal(s, null), "Desconto", s.desconto, "TaxaServico", taxa, "ValorTaxa", taxa,
                "DescricaoTaxa", rotulo, "RotuloTaxaServico", rotulo, "TotalGeral", total, "Troco", store.troco(s),
                "PercentualVendido", s.taxaPct, "ValorVendido", total);
    }

    /** Cashier lock on a table while it is being paid (by connection). */
    private Object travar(Req r, boolean lock) {
        Table t = mesa(r, 0, r.i("atd", -1));
        if (t == null) return erro("Atendimento " + r.q("atd") + " inexistente.");
        String quem = conexao(r).isEmpty() ? String.valueOf(r.device) : conexao(r);
        if (!lock) {
            t.fechandoPor = null;
            return o("Mensagem", "Atendimento " + t.numero + " desbloqueado.");
        }
        if (t.venda == null) return erro("Atendimento " + t.numero + " está livre.");
        if (t.fechandoPor != null && !t.fechandoPor.equals(quem)) return erro("Atendimento " + t.numero + " em fechamento em outro caixa.");
        t.fechandoPor = quem;
        return o("Mensagem", "Atendimento " + t.numero + " bloqueado para fechamento.");
    }

    /** Pays a launch with several payments at once (counter sale, delivery); all or nothing. */
    private String pagarTudo(Sale s, JsonArray pagamentos, Session sessao) {
        List<Payment> feitos = new ArrayList<>();
        String err = null;
        for (JsonElement e : pagamentos == null ? new JsonArray() : pagamentos) {
            Payment p = pagamento(e.getAsJsonObject());
            err = !store.formas.containsKey(p.forma) ? "Forma de pagamento " + p.forma + " inexistente." : store.pagar(s, p, sessao);
            if (err != null) break;
            feitos.add(p);
        }
        if (err == null && store.saldo(s) > 0) err = "Os pagamentos não cobrem o total: faltam " + fmt(store.saldo(s)) + ".";
        if (err != null) {
            s.pagamentos.removeAll(feitos);
            sessao.pagamentos.removeAll(feitos);
        }
        return err;
    }

    private static JsonArray arrayOf(JsonObject j, String... keys) {
        for (String k : keys) if (j.has(k) && j.get(k).isJsonArray()) return j.getAsJsonArray(k);
        return null;
    }

    private Object encerrarBalcao(Req r) {
        JsonObject d = r.json("json").getAsJsonObject();
        Sale s = store.vendas.get(any(d, "LancamentoId", "AtendimentoId", "Atendimento", "Lancamento"));
        if (s == null || !"BALCAO".equals(s.tipo) || !"ABERTA".equals(s.situacao)) return erro("Venda balcão " + any(d, "LancamentoId", "Atendimento") + " não está aberta.");
        String con = conexao(r);
        Session sessao = store.sessaoAberta(con);
        if (sessao == null) return caixaFechado();
        String err = pagarTudo(s, arrayOf(d, "Pagamentos", "PedidoPagamentos"), sessao);
        if (err != null) return erro(err);
        store.encerrar(s, con, sessao, r.q("cpf"), store.perfilPorConexao(con));
        JsonArray tickets = store.comandas(s, s.linhas, s.garcon, false);
        JsonObject comanda = tickets.size() == 0 ? null : tickets.get(0).getAsJsonObject();
        for (int i = 1; i < tickets.size(); i++) {
            comanda.getAsJsonArray("ProdutosProducao").addAll(tickets.get(i).getAsJsonObject().getAsJsonArray("ProdutosProducao"));
        }
        if (Boolean.parseBoolean(r.q("imprimir-producao")) && comanda != null) {
            store.impressos.add(comanda);
            comanda = null;
        }
        return o("LancamentoId", s.id, "ComandaDeProducao", comanda);
    }

    private Object cancelarVenda(Req r) {
        Sale s = store.vendas.get(r.q("lancamentoid"));
        if (s == null) return erro("Lançamento " + r.q("lancamentoid") + " inexistente.");
        if ("CANCELADA".equals(s.situacao)) return erro("O lançamento " + s.id + " já estava cancelado.");
        for (Session se : store.sessoes.values()) se.pagamentos.removeAll(s.pagamentos);
        store.historico.removeAll(s.linhas);
        s.situacao = "CANCELADA";
        s.motivo = r.q("motivo");
        for (Table t : store.mesas.values()) if (t.venda == s) store.liberar(t);
        store.memos.add(o("Lancamento", s.id, "Tipo", "CANCELAMENTO", "Usuario", r.usuario, "Memorando", s.motivo,
                "DataHora", fmtDate(System.currentTimeMillis(), Store.DATE_TIME)));
        return new JsonObject();
    }

    /** AtendimentoDelivery of a delivery launch (products under both name sets). */
    private JsonObject delivery(Sale s) {
        JsonObject d = s.delivery, cli = store.clientes.get(d.get("ClienteID").getAsInt());
        JsonArray prods = new JsonArray(), prev = new JsonArray();
        for (Line l : s.linhas) {
            String nome = store.nomeProduto(l.produto);
            double tot = round(l.qtd * l.preco);
            prods.add(o("Id", l.produto, "ProductId", l.produto, "Descricao", nome, "Name", nome, "Qde", l.qtd, "Quantity", l.qtd,
                    "ValorUnit", l.preco, "Price", l.preco, "ValorTotal", tot, "Total", tot));
        }
        for (JsonElement e : d.getAsJsonArray("PrevisaoPagamento")) {
            prev.add(store.forma(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject().get("Valor").getAsDouble()));
        }
        JsonObject out = d.deepCopy();
        out.remove("Unidade");
        // Address columns a pickup leaves blank come as empty text, not absent.
        for (String k : new String[]{"EntregaBairro", "EntregaCEP", "EntregaCidade", "EntregaUF", "EntregaComplemento", "EntregaReferencia"}) {
            if (!out.has(k)) out.addProperty(k, "");
        }
        out.add("Produtos", prods);
        out.add("PrevisaoPagamento", prev);
        out.addProperty("LancamentoId", s.id);
        out.addProperty("Valor", store.subtotal(s, null));
        out.addProperty("Desconto", s.desconto);
        out.addProperty("ValorTotal", store.total(s));
        out.addProperty("ClienteNome", str(cli, "Nome"));
        out.addProperty("ClienteApelido", str(cli, "Apelido"));
        out.addProperty("EntregaNome", str(cli, "Nome"));
        out.addProperty("EntregaTelefones", str(cli, "Telefone"));
        out.addProperty("EntregaEndereco", str(cli, "Endereco"));
        out.addProperty("Envio", fmtDate(s.abertura, Store.DATE_TIME));
        return out;
    }

    private Object delivery(Req r) {
        Sale s = store.vendas.get(r.q("lancamento"));
        return s == null || s.delivery == null ? erro("Delivery " + r.q("lancamento") + " inexistente.") : delivery(s);
    }

    private Object encerrarDelivery(Req r) {
        JsonObject d = r.json("json").getAsJsonObject();
        Sale s = store.vendas.get(any(d, "LancamentoId"));
        if (s == null || s.delivery == null) return erro("Delivery " + any(d, "LancamentoId") + " inexistente.");
        if (!"ABERTA".equals(s.situacao)) return erro("O delivery " + s.id + " já foi encerrado.");
        String con = conexao(r);
        Session sessao = store.sessaoAberta(con);
        if (sessao == null) return caixaFechado();
        String err = pagarTudo(s, arrayOf(d, "Pagamentos", "PedidoPagamentos"), sessao);
        if (err != null) return erro(err);
        store.encerrar(s, con, sessao, "", store.perfilPorConexao(con));
        return new JsonObject();
    }

    // ---- device profile ------------------------------------------------------------------------

    private Object perfil(Req r) {
        JsonObject p = r.device == null ? null : store.perfis.get(r.device);
        if (p == null) return "";
        p.addProperty("User", r.q("user"));
        p.addProperty("Versao", r.q("versao"));
        return p;
    }

    /** Creates (new connection id) or edits the device's profile; names are filled from the ids. */
    private Object salvarPerfil(Req r, JsonObject in, boolean novo) {
        String device = r.device;
        JsonObject atual = device == null ? null : store.perfis.get(device);
        if (atual == null && !novo) atual = store.perfilPorConexao(any(in, "ConexaoId"));
        if (device == null) return erro("Dispositivo não identificado.");
        if (!novo && atual == null) return erro("Não existe perfil para este dispositivo.");
        String nome = any(in, "Nome");
        if (nome.isBlank()) return erro("Informe o nome do perfil.");
        int und = num(in, "UnidadeId", 1).intValue();
        if (!store.unidades.containsKey(und)) return erro("Unidade " + und + " inexistente.");
        JsonObject p = o("Nome", nome, "ComputadorId", device, "ConexaoId", atual != null ? str(atual, "ConexaoId") : Store.newId(),
                "Caixa", "true".equals(str(in, "Caixa")), "CFe", "true".equals(str(in, "CFe")), "User", any(in, "User"), "Versao", any(in, "Versao"),
                "UnidadeId", und, "UnidadeNome", str(store.unidades.get(und), "Nome"));
        p.add("Unidade", o("Id", und, "UnidadeID", und, "Nome", str(store.unidades.get(und), "Nome")));
        Object[][] refs = {{"Impressora", store.impressoras, true}, {"Setor", store.setores, true},
                {"ContaCorrente", store.contas, false}, {"ComputadorDFE", store.dfes, false}};
        for (Object[] ref : refs) {
            String key = (String) ref[0];
            @SuppressWarnings("unchecked") Map<Integer, JsonObject> m = (Map<Integer, JsonObject>) ref[1];
            int id = num(in, key + "Id", 0).intValue();
            if (id <= 0 && in.has(key) && in.get(key).isJsonObject()) id = num(in.getAsJsonObject(key), "Id", 0).intValue();
            if (id <= 0) continue;
            JsonObject it = m.get(id);
            if (it == null) return erro(key + " " + id + " inexistente.");
            if ((Boolean) ref[2]) p.addProperty(key + "Id", id);
            else p.addProperty(key + "Id", String.valueOf(id));
            p.addProperty(key + "Nome", str(it, "Nome"));
            p.add(key, item(it, "Id"));
        }
        store.perfis.put(device, p);
        return p;
    }

    // ---- cashier -------------------------------------------------------------------------------

    private Object caixaStatus(Req r) {
        String con = r.q("conexao").isBlank() || "null".equals(r.q("conexao")) ? conexao(r) : r.q("conexao");
        if (con.isBlank()) return dataSet("DataSet", new JsonArray());
        Session s = store.sessaoAberta(con);
        JsonObject st = new JsonObject();
        st.add("DataHoraAbertura", s == null ? JsonNull.INSTANCE : new JsonPrimitive(fmtDate(s.abertura, Store.DATE_TIME)));
        st.add("SessaoId", s == null ? JsonNull.INSTANCE : new JsonPrimitive(s.id));
        st.addProperty("CaixaAberto24h", s != null && System.currentTimeMillis() - s.abertura > 24L * 3600 * 1000);
        return dataSet("DataSet", arr(st));
    }

    private JsonObject turno(JsonObject t) {
        return o("Id", t.get("Id").getAsInt(), "Nome", str(t, "Nome"), "Descricao", str(t, "Nome"), "Inicio", str(t, "Inicio"), "Fim", str(t, "Fim"));
    }

    /** TurnoCorrente: the shift whose hours hold the current time, and all shifts. */
    private Object turnos() {
        String agora = fmtDate(System.currentTimeMillis(), "HH:mm");
        JsonArray all = new JsonArray();
        JsonObject atual = null;
        for (JsonObject t : store.turnos.values()) {
            all.add(turno(t));
            if (agora.compareTo(str(t, "Inicio")) >= 0 && agora.compareTo(str(t, "Fim")) <= 0) atual = turno(t);
        }
        if (atual == null) atual = all.get(0).getAsJsonObject();
        return o("TurnoCorrente", atual, "TurnoAtual", atual, "Turnos", all);
    }

    private static Map<Integer, Double> valores(JsonObject caixa) {
        Map<Integer, Double> m = new LinkedHashMap<>();
        JsonArray l = arrayOf(caixa, "FormaPagamentoList");
        if (l != null) {
            for (JsonElement e : l) m.merge(num(e.getAsJsonObject(), "Id", 0).intValue(), num(e.getAsJsonObject(), "Valor", 0).doubleValue(), Double::sum);
        }
        return m;
    }

    private Object abrirCaixa(Req r) {
        JsonObject c = r.body().getAsJsonObject();
        String con = any(c, "ConexaoId").isEmpty() ? conexao(r) : any(c, "ConexaoId");
        if (store.perfilPorConexao(con) == null) return erro("Conexão " + con + " inexistente: crie o perfil do dispositivo.");
        if (store.sessaoAberta(con) != null) return erro("Já existe um caixa aberto nesta conexão.");
        Session s = new Session();
        s.id = Store.newId();
        s.conexao = con;
        s.usuario = num(c, "UserId", r.usuario).intValue();
        s.contaCorrenteId = any(c, "ContaCorrenteId");
        s.turnoId = any(c, "TurnoId");
        s.abertura = System.currentTimeMillis();
        s.inicial.putAll(valores(c));
        store.sessoes.put(s.id, s);
        return caixa(s, "ABERTURA DE CAIXA");
    }

    private Object fecharCaixa(Req r) {
        JsonObject c = r.body().getAsJsonObject();
        String con = any(c, "ConexaoId").isEmpty() ? conexao(r) : any(c, "ConexaoId");
        Session s = store.sessoes.get(any(c, "SessaoId"));
        if (s == null) s = store.sessaoAberta(con);
        if (s == null || !s.aberta()) return o("MensagemErro", "O caixa já havia sido fechado.", "CaixaFechado", true);
        s.informado.putAll(valores(c));
        s.fechamento = System.currentTimeMillis();
        return caixa(s, "FECHAMENTO DE CAIXA");
    }

    /** Caixa with its printout: header, initial balances, net sales per method, and (closed) the counted values. */
    private JsonObject caixa(Session s, String titulo) {
        Map<Integer, Double> vendas = new LinkedHashMap<>();
        for (Payment p : s.pagamentos) vendas.merge(p.forma, p.valor, Double::sum);
        double totalVendas = round(vendas.values().stream().mapToDouble(Double::doubleValue).sum());
        JsonArray saldoIni = new JsonArray(), lista = new JsonArray(), vendasArr = new JsonArray(), conf = new JsonArray();
        double totIni = 0, totInfo = 0, totReal = 0;
        for (int id : store.formas.keySet()) {
            double ini = s.inicial.getOrDefault(id, 0.0), ven = round(vendas.getOrDefault(id, 0.0)), real = round(ini + ven);
            totIni += ini;
            totReal += real;
            saldoIni.add(o("Descricao", store.nomeForma(id), "ValorInicial", ini, "Valor", ini));
            lista.add(store.forma(id, ini));
            if (ven > 0) vendasArr.add(o("Descricao", store.nomeForma(id), "ValorVendido", ven, "PercentualVendido", round(ven * 100 / totalVendas)));
            if (!s.aberta()) {
                double info = s.informado.getOrDefault(id, 0.0);
                totInfo += info;
                conf.add(o("Descricao", store.nomeForma(id), "VlInfo", info, "ValorReal", real, "VlDiferenca", round(info - real)));
            }
        }
        long quando = s.aberta() ? System.currentTimeMillis() : s.fechamento;
        JsonObject conta = store.contas.get(Store.toInt(s.contaCorrenteId));
        JsonObject turno = store.turnos.get(Store.toInt(s.turnoId));
        JsonObject impressao = o("Cabecalho", o("Atendente", store.nomeUsuario(s.usuario), "Atendimento", "", "DataHora", fmtDate(quando, Store.DATE_TIME),
                        "Descricao", "CONTA: " + str(conta, "Nome") + "  TURNO: " + str(turno, "Nome"), "NomeFantasia", str(store.empresa(), "NomeFantasia"),
                        "Pedido", "", "Senha", "", "Titulo", titulo),
                "PosicaoFinanceira", o("SaldoInicial", saldoIni, "SaldoFinal", o("Descricao", "SALDO FINAL", "Valor", round(totIni + totalVendas)),
                        "VendaLiquida", o("Total", totalVendas, "TotalVendaLiquida", totalVendas, "Vendas", vendasArr)));
        if (!s.aberta()) {
            // Totals in the order the app prints them under "Vl sistema / Vl info / Diferença".
            impressao.add("ValoresDeConferencia", o("TotalGeral", round(totReal), "TotalVlReal", round(totInfo), "TotalVlFinal", round(totInfo - totReal), "Valores", conf));
        }
        return o("ConexaoId", s.conexao, "ContaCorrenteId", s.contaCorrenteId, "DataHora", fmtDate(s.abertura, Store.DATE_TIME),
                "DataHoraFechamento", s.aberta() ? null : fmtDate(s.fechamento, Store.DATE_TIME), "FormaPagamentoList", lista, "SessaoId", s.id,
                "TurnoId", s.turnoId, "UserId", String.valueOf(s.usuario), "Impressao", impressao);
    }

    /** Drops a connection: the device keeps its profile under a new connection id. */
    private Object fecharConexao(Req r) {
        JsonObject p = store.perfilPorConexao(r.q("conexao"));
        if (p == null) return erro("Conexão inexistente.");
        if (store.sessaoAberta(r.q("conexao")) != null) return erro("Feche o caixa antes de fechar a conexão.");
        p.addProperty("ConexaoId", Store.newId());
        return new JsonObject();
    }

    // ---- reports -------------------------------------------------------------------------------

    private JsonObject comissao(int garcon) {
        double vendido = 0, base = 0;
        for (Line l : store.historico) {
            if (l.garcon != garcon) continue;
            vendido += l.qtd * l.preco;
            JsonObject p = store.produtos.get(l.produto);
            if (p != null && p.get("Comissionado").getAsBoolean()) base += l.qtd * l.preco;
        }
        boolean tem = store.historico.stream().anyMatch(l -> l.garcon == garcon);
        return o("TemDados", tem ? "S" : "N", "TotalVendido", fmt(vendido), "TotalComissao", fmt(base * store.seed.get("comissaoPercentual").getAsDouble() / 100));
    }

    private static long dia(String ddMMyyyy, boolean fimDoDia) {
        try {
            long t = new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy.trim()).getTime();
            return fimDoDia ? t + 24L * 3600 * 1000 - 1 : t;
        } catch (ParseException e) {
            return fimDoDia ? Long.MAX_VALUE : 0;
        }
    }

    private JsonObject meta(int unidade, int garcon) {
        for (JsonElement e : store.seed.getAsJsonArray("metas")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("Usuario").getAsInt() != garcon || m.get("Unidade").getAsInt() != unidade) continue;
            // a goal without dates runs over the current month
            Calendar mes = Calendar.getInstance();
            mes.set(Calendar.DAY_OF_MONTH, 1);
            String inicio = m.has("Inicio") ? str(m, "Inicio") : fmtDate(mes.getTimeInMillis(), "dd/MM/yyyy");
            mes.set(Calendar.DAY_OF_MONTH, mes.getActualMaximum(Calendar.DAY_OF_MONTH));
            String conclusao = m.has("Conclusao") ? str(m, "Conclusao") : fmtDate(mes.getTimeInMillis(), "dd/MM/yyyy");
            long ini = dia(inicio, false), fim = dia(conclusao, true);
            double vendido = 0, alvo = m.get("Meta").getAsDouble();
            for (Line l : store.historico) if (l.garcon == garcon && l.unidade == unidade && l.hora >= ini && l.hora <= fim) vendido += l.qtd * l.preco;
            return o("Inicio", inicio, "Conclusao", conclusao, "Meta", fmt(alvo), "Vendido", fmt(vendido),
                    "Percentual", fmt(alvo == 0 ? 0 : vendido * 100 / alvo));
        }
        return o("Inicio", "N/I", "Conclusao", "N/I", "Meta", fmt(0), "Vendido", fmt(0), "Percentual", fmt(0));
    }

    /** ABC revenue curve: products by revenue in the period, with share and cumulative share. */
    private Object curvaAbc(Req r) {
        long ini = dia(r.q("dtini"), false), fim = dia(r.q("dtfim"), true);
        int und = r.i("und", 0);
        Map<Integer, Double> porProduto = new LinkedHashMap<>();
        for (Line l : store.historico) {
            if (l.hora >= ini && l.hora <= fim && (und == 0 || l.unidade == und)) porProduto.merge(l.produto, l.qtd * l.preco, Double::sum);
        }
        double total = porProduto.values().stream().mapToDouble(Double::doubleValue).sum(), acum = 0;
        List<Map.Entry<Integer, Double>> rank = new ArrayList<>(porProduto.entrySet());
        rank.sort(Map.Entry.<Integer, Double>comparingByValue(Comparator.reverseOrder()));
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Double> e : rank) {
            double pct = total == 0 ? 0 : e.getValue() * 100 / total;
            acum += pct;
            a.add(o("Nome", store.nomeProduto(e.getKey()), "ProdutoID", String.valueOf(e.getKey()),
                    "PrecoDeVenda", fmt(Store.money(str(store.produtos.get(e.getKey()), "Preco"))), "TotalVendido", fmt(e.getValue()),
                    "Percentual", fmt(pct), "Acumulado", fmt(acum)));
        }
        return dataSet("CurvaABC_DataSet", a);
    }
}
