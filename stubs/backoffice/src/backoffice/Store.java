package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory state of the back-office stand-in: the seed read from data.json (menu, users, tables,
 * payment methods, printers...) and what the app changes (sales with their order lines and
 * payments, device profiles, cashier sessions, notifications, memos). Not thread-safe by itself:
 * {@link BackOfficeServer} calls it under one lock.
 */
final class Store {

    /** One order line on a sale. */
    static final class Line {
        long id, pedido;
        String uniqueId, sub, obs = "";
        int produto, garcon, unidade, atendimento;
        double qtd, preco;
        long hora;
        final List<String> itens = new ArrayList<>();
    }

    /** One payment on a sale; valor is what it settled, troco the change given back. */
    static final class Payment {
        String guuid, sessao, nsu, autorizacao, bandeira;
        int forma;
        double valor, troco;
        long hora;
    }

    /** A launch ("lançamento"): a table's service, a counter sale or a delivery. */
    static final class Sale {
        String id, tipo, situacao = "ABERTA", cpf = "", motivo = "", conexao, sessao;
        int unidade, atendimento, garcon, usuario, nnf;
        boolean fiscal;
        double desconto, frete, taxaPct;
        long abertura, encerramento;
        final List<Line> linhas = new ArrayList<>();
        final List<Payment> pagamentos = new ArrayList<>();
        JsonObject delivery;
    }

    /** A table or service card and its live state. */
    static final class Table {
        int unidade, numero, ambiente, vendedor, homens, mulheres, criancas;
        boolean checkin, contaImpressa, bloqueada;
        String fechandoPor;
        Sale venda;
        final Set<String> subs = new LinkedHashSet<>();
    }

    /** A cashier session of one connection (device profile). */
    static final class Session {
        String id, conexao, contaCorrenteId, turnoId;
        int usuario;
        long abertura, fechamento;
        final Map<Integer, Double> inicial = new LinkedHashMap<>();
        final Map<Integer, Double> informado = new LinkedHashMap<>();
        final List<Payment> pagamentos = new ArrayList<>();
        boolean aberta() { return fechamento == 0; }
    }

    /** An order that will be ready to deliver, for the device that sent it. */
    static final class Notice {
        String device;
        int atendimento;
        long pedido, prontoEm;
        boolean entregue;
    }

    static final String TODOS = "TODOS";
    static final String DATE_TIME = "dd/MM/yyyy HH:mm:ss";

    final JsonObject seed;
    final Map<Integer, JsonObject> produtos = new LinkedHashMap<>(), usuarios = new LinkedHashMap<>(),
            formas = new LinkedHashMap<>(), impressoras = new LinkedHashMap<>(), setores = new LinkedHashMap<>(),
            contas = new LinkedHashMap<>(), dfes = new LinkedHashMap<>(), unidades = new LinkedHashMap<>(),
            turnos = new LinkedHashMap<>(), clientes = new LinkedHashMap<>();
    final Map<String, Table> mesas = new LinkedHashMap<>();
    final Map<String, Sale> vendas = new LinkedHashMap<>();
    final Map<String, JsonObject> perfis = new LinkedHashMap<>();
    final Map<String, Session> sessoes = new LinkedHashMap<>();
    final List<Line> historico = new ArrayList<>();
    final List<Notice> avisos = new ArrayList<>();
    final List<JsonObject> memos = new ArrayList<>();
    /** What the server itself printed (kitchen tickets, bills), newest last. */
    final List<JsonObject> impressos = new ArrayList<>();
    long nextLine = 1, nextPedido = 1000, nextLanc = 100000001, nextNf = 1;

    Store(Path dataFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        index("produtos", "Produto", produtos);
        index("usuarios", "Id", usuarios);
        index("formasPagamento", "Id", formas);
        index("impressoras", "Id", impressoras);
        index("setores", "Id", setores);
        index("contasCorrente", "Id", contas);
        index("computadoresDFE", "Id", dfes);
        index("unidades", "UnidadeID", unidades);
        index("turnos", "Id", turnos);
        index("clientes", "ClienteID", clientes);
        for (JsonElement e : seed.getAsJsonArray("atendimentos")) {
            JsonObject r = e.getAsJsonObject();
            for (int n = r.get("De").getAsInt(); n <= r.get("Ate").getAsInt(); n++) {
                Table t = new Table();
                t.unidade = r.get("Unidade").getAsInt();
                t.numero = n;
                t.checkin = r.get("CheckIn").getAsBoolean();
                t.ambiente = num(r, "Ambiente", 0).intValue();
                t.vendedor = num(r, "Vendedor", 0).intValue();
                mesas.put(t.unidade + "/" + n, t);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            Sale s = newSale(d.get("LancamentoId").getAsString(), "DELIVERY", d.get("Unidade").getAsInt(), 0, 0);
            s.delivery = d;
            s.frete = num(d, "Frete", 0).doubleValue();
            for (JsonElement p : d.getAsJsonArray("Produtos")) {
                JsonObject lp = p.getAsJsonObject();
                addLine(s, lp.get("Id").getAsInt(), lp.get("Qde").getAsDouble(), "", null, 0, null);
            }
            s.desconto = round(subtotal(s, null) * num(d, "DescontoPercentual", 0).doubleValue() / 100);
        }
    }

    private void index(String key, String idKey, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get(idKey).getAsInt(), e.getAsJsonObject());
        }
    }

    // ---- lookups and small helpers -------------------------------------------------------------

    JsonObject config() { return seed.getAsJsonObject("configuracao"); }

    JsonObject empresa() { return seed.getAsJsonObject("empresa"); }

    double taxaPct() { return seed.get("taxaServicoPercentual").getAsDouble(); }

    Table mesa(int unidade, int numero) { return mesas.get(unidade + "/" + numero); }

    /** Table by number in the device's unit, else in any unit. */
    Table mesa(String device, int numero) {
        Table t = mesa(unidadeDe(device), numero);
        if (t != null) return t;
        for (Table m : mesas.values()) if (m.numero == numero) return m;
        return null;
    }

    int unidadeDe(String device) {
        JsonObject p = device == null ? null : perfis.get(device);
        return p != null && p.has("UnidadeId") && !p.get("UnidadeId").isJsonNull() ? p.get("UnidadeId").getAsInt() : 1;
    }

    JsonObject perfilPorConexao(String conexao) {
        for (JsonObject p : perfis.values()) if (conexao != null && conexao.equals(str(p, "ConexaoId"))) return p;
        return null;
    }

    Session sessaoAberta(String conexao) {
        for (Session s : sessoes.values()) if (s.aberta() && s.conexao.equals(conexao)) return s;
        return null;
    }

    Session ultimaSessao(String conexao, boolean fechada) {
        Session last = null;
        for (Session s : sessoes.values()) if (s.conexao.equals(conexao) && (!fechada || !s.aberta())) last = s;
        return last;
    }

    String nomeProduto(int id) { JsonObject p = produtos.get(id); return p == null ? "PRODUTO " + id : str(p, "Nome"); }

    String nomeUsuario(int id) { JsonObject u = usuarios.get(id); return u == null ? "" : str(u, "Nome"); }

    String nomeForma(int id) { JsonObject f = formas.get(id); return f == null ? "FORMA " + id : str(f, "Nome"); }

    /** Only cash ("DINHEIRO", as the app's FormaPagamento.isMoney reads it) may exceed the balance. */
    boolean permiteTroco(int forma) { JsonObject f = formas.get(forma); return f != null && "DINHEIRO".equalsIgnoreCase(str(f, "Tipo")); }

    JsonObject usuarioPorLogin(String login) {
        for (JsonObject u : usuarios.values()) {
            if (str(u, "Login").equalsIgnoreCase(login.trim()) || str(u, "Nome").equalsIgnoreCase(login.trim())) return u;
        }
        return null;
    }

    /** The app sends either the SimpleCipher text of the password (trimmed) or the plain text. */
    static boolean senhaConfere(JsonObject user, String given) {
        if (user == null || given == null) return false;
        String senha = str(user, "Senha");
        return !senha.isEmpty() && (given.equals(senha) || given.equals(SimpleCipher.encrypt(senha, "").trim()));
    }

    static boolean temPermissao(JsonObject user, String chave) {
        if (chave == null || chave.isBlank() || "null".equals(chave)) return true;
        String want = norm(chave);
        for (JsonElement p : user.getAsJsonArray("Permissoes")) {
            if ("*".equals(p.getAsString()) || norm(p.getAsString()).equals(want)) return true;
        }
        return false;
    }

    private static String norm(String s) { return s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", ""); }

    // ---- sales, lines, totals ------------------------------------------------------------------

    Sale newSale(String tipo, int unidade, int atendimento, int garcon) {
        return newSale(String.valueOf(nextLanc++), tipo, unidade, atendimento, garcon);
    }

    Sale newSale(String id, String tipo, int unidade, int atendimento, int garcon) {
        Sale s = new Sale();
        s.id = id;
        s.tipo = tipo;
        s.unidade = unidade;
        s.atendimento = atendimento;
        s.garcon = garcon;
        s.abertura = System.currentTimeMillis();
        s.taxaPct = "MESA".equals(tipo) ? taxaPct() : 0;
        vendas.put(s.id, s);
        return s;
    }

    /** Adds a line; the price is the product's plus the extras ("A" items) that carry a price. */
    Line addLine(Sale s, int produto, double qtd, String obs, String sub, int garcon, JsonArray itens) {
        Line l = new Line();
        l.id = nextLine++;
        l.produto = produto;
        l.qtd = qtd;
        l.obs = obs == null || "null".equals(obs) ? "" : obs;
        l.sub = sub == null || sub.isBlank() || "null".equals(sub) || TODOS.equalsIgnoreCase(sub) ? null : sub;
        l.garcon = garcon;
        l.unidade = s.unidade;
        l.atendimento = s.atendimento;
        l.hora = System.currentTimeMillis();
        l.preco = money(str(produtos.get(produto), "Preco"));
        if (itens != null) {
            for (JsonElement e : itens) {
                JsonObject it = e.getAsJsonObject();
                int subProduto = num(it, "SubProdutoID", 0).intValue();
                double q = num(it, "Quantidade", 1).doubleValue();
                String tipo = str(it, "Tipo");
                if ("A".equalsIgnoreCase(tipo)) l.preco += q * precoComposicao(produto, subProduto);
                l.itens.add(fmtQtd(q) + "x " + nomeProduto(subProduto) + (str(it, "Observacoes").isEmpty() || "null".equals(str(it, "Observacoes")) ? "" : " (" + str(it, "Observacoes") + ")"));
            }
        }
        l.preco = round(l.preco);
        s.linhas.add(l);
        historico.add(l);
        return l;
    }

    double precoComposicao(int produto, int subProduto) {
        for (JsonElement e : seed.getAsJsonArray("composicoes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("ProdutoID").getAsInt() == produto && c.get("SubProdutoID").getAsInt() == subProduto) return money(str(c, "Preco"));
        }
        return 0;
    }

    static boolean doSub(Line l, String sub) {
        return sub == null || sub.isBlank() || TODOS.equalsIgnoreCase(sub) || sub.equalsIgnoreCase(l.sub);
    }

    List<Line> linhas(Sale s, String sub) {
        List<Line> out = new ArrayList<>();
        for (Line l : s.linhas) if (doSub(l, sub)) out.add(l);
        return out;
    }

    double subtotal(Sale s, String sub) {
        double t = 0;
        for (Line l : linhas(s, sub)) t += l.qtd * l.preco;
        return round(t);
    }

    double taxa(Sale s, String sub) { return round(subtotal(s, sub) * s.taxaPct / 100); }

    double total(Sale s) { return round(subtotal(s, null) + taxa(s, null) + s.frete - s.desconto); }

    double pago(Sale s) {
        double t = 0;
        for (Payment p : s.pagamentos) t += p.valor;
        return round(t);
    }

    double troco(Sale s) {
        double t = 0;
        for (Payment p : s.pagamentos) t += p.troco;
        return round(t);
    }

    double saldo(Sale s) { return Math.max(0, round(total(s) - pago(s))); }

    /**
     * Records a payment (idempotent by guuid). Money may exceed the balance (the rest is change);
     * other methods may not. Returns null or an error text.
     */
    String pagar(Sale s, Payment p, Session sessao) {
        for (Payment q : s.pagamentos) if (p.guuid != null && p.guuid.equals(q.guuid)) return null;
        double saldo = saldo(s);
        if (p.valor <= 0) return "Valor do pagamento inválido.";
        if (saldo <= 0) return "O lançamento " + s.id + " não tem saldo a pagar.";
        if (p.valor > saldo + 0.005) {
            if (!permiteTroco(p.forma)) return "O valor " + fmt(p.valor) + " é maior que o saldo " + fmt(saldo) + " e " + nomeForma(p.forma) + " não permite troco.";
            p.troco = round(p.valor - saldo);
            p.valor = saldo;
        }
        p.hora = System.currentTimeMillis();
        p.sessao = sessao.id;
        s.pagamentos.add(p);
        sessao.pagamentos.add(p);
        return null;
    }

    /** Closes a sale: it must be fully paid; emits a fiscal document when the device has a DF-e computer. */
    void encerrar(Sale s, String conexao, Session sessao, String cpf, JsonObject perfil) {
        s.situacao = "ENCERRADA";
        s.encerramento = System.currentTimeMillis();
        s.conexao = conexao;
        s.sessao = sessao.id;
        s.cpf = cpf == null ? "" : cpf;
        s.usuario = sessao.usuario;
        s.fiscal = perfil != null && !str(perfil, "ComputadorDFEId").isBlank() && !"null".equals(str(perfil, "ComputadorDFEId"));
        if (s.fiscal) s.nnf = (int) nextNf++;
    }

    /** Frees the table of a closed sale. */
    void liberar(Table t) {
        t.venda = null;
        t.contaImpressa = false;
        t.bloqueada = false;
        t.fechandoPor = null;
        t.homens = t.mulheres = t.criancas = 0;
        t.subs.clear();
    }

    String atendentes(Sale s) {
        Set<String> nomes = new LinkedHashSet<>();
        for (Line l : s.linhas) if (l.garcon > 0) nomes.add(nomeUsuario(l.garcon));
        if (nomes.isEmpty() && s.garcon > 0) nomes.add(nomeUsuario(s.garcon));
        return String.join(", ", nomes);
    }

    String situacao(Table t) {
        if (t.venda == null) return "Atendimento livre";
        if (t.fechandoPor != null) return "Atendimento em fechamento no caixa";
        if (t.contaImpressa) return "Conta impressa";
        return "Atendimento em andamento";
    }

    // ---- shared JSON pieces --------------------------------------------------------------------

    /** The sector a product's kitchen ticket goes to. */
    JsonObject setorDe(int produto) {
        JsonObject p = produtos.get(produto);
        JsonObject s = p == null ? null : setores.get(num(p, "SetorId", 0).intValue());
        return s == null ? setores.values().iterator().next() : s;
    }

    /** Production (kitchen) tickets of some lines, one per sector. */
    JsonArray comandas(Sale s, List<Line> lines, int usuario, boolean cancelado) {
        Map<Integer, JsonObject> porSetor = new LinkedHashMap<>();
        for (Line l : lines) {
            JsonObject setor = setorDe(l.produto);
            int sid = setor.get("Id").getAsInt();
            JsonObject t = porSetor.get(sid);
            if (t == null) {
                String desc = ("MESA".equals(s.tipo) ? "MS: " + String.format("%02d", s.atendimento) : s.tipo) + " (" + s.id + ")";
                t = o("CabecalhoProducao", o("Cancelado", String.valueOf(cancelado), "CodigoBarras", "", "Localizacao", "",
                        "Pacote", "", "Cliente", "", "DataHora", fmtDate(l.hora, "dd/MM/yyyy HH:mm"), "DescricaoAtendimento", desc,
                        "Pedido", String.valueOf(l.pedido), "Protocolo", "", "Senha", "", "Setor", "ST: " + str(setor, "Nome"),
                        "Telefones", "", "Tipo", "MESA".equals(s.tipo) ? "MS" : s.tipo.substring(0, 2), "Usuario", nomeUsuario(usuario)),
                        "ProdutosProducao", new JsonArray());
                porSetor.put(sid, t);
            }
            JsonArray obs = new JsonArray();
            if (!l.obs.isEmpty()) obs.add(l.obs);
            JsonArray acomp = new JsonArray();
            l.itens.forEach(acomp::add);
            t.getAsJsonArray("ProdutosProducao").add(o("Acompanhamentos", acomp, "Codigo", String.format("%03d", l.produto),
                    "CodigoBarras", "", "Comanda", "MESA".equals(s.tipo) ? "MS " + s.atendimento : s.id, "Descricao", nomeProduto(l.produto),
                    "ImprimirSeparado", false, "Observacoes", obs, "PrecoTotal", round(l.qtd * l.preco), "Qde", l.qtd,
                    "QdeFormatada", fmtQtd(l.qtd) + " UN", "SetorId", sid, "SetorNome", str(setor, "Nome"), "UnidadeMedida", "UN"));
        }
        JsonArray out = new JsonArray();
        porSetor.values().forEach(out::add);
        return out;
    }

    /** A bill line as PedidoAtendimentoDTO (all strings; header values repeated on each line). */
    JsonObject linhaConta(Sale s, Line l, String sub, String mensagem) {
        long secs = (System.currentTimeMillis() - s.abertura) / 1000;
        double subtotal = subtotal(s, sub), taxa = taxa(s, sub), adiant = pago(s);
        String qtd = fmtNum(l.qtd);
        return o("ProdutoID", String.valueOf(l.produto), "ProdutoNome", nomeProduto(l.produto), "Qtd", qtd, "Quantidade", qtd,
                "Preco", fmtNum(l.preco), "TotalUn", fmtNum(l.qtd * l.preco), "Un", "UN", "Subtotal", fmtNum(subtotal),
                "TotalAPagar", fmtNum(Math.max(0, subtotal + taxa + s.frete - s.desconto - adiant)), "Taxa", fmtNum(taxa),
                "Atendimento", String.valueOf(s.atendimento), "Dias", String.valueOf(secs / 86400), "Horas", String.valueOf(secs / 3600 % 24),
                "Minutos", String.valueOf(secs / 60 % 60), "Segundos", String.valueOf(secs % 60), "Desconto", fmtNum(s.desconto),
                "Adiantamento", fmtNum(adiant), "DataHora", fmtDate(s.abertura, DATE_TIME), "Total", fmtNum(subtotal + taxa + s.frete - s.desconto),
                "LancamentoId", s.id, "Mensagem", mensagem, "Atendentes", atendentes(s), "SubAtendimento", l.sub == null ? TODOS : l.sub,
                "PedidoProdutoID", String.valueOf(l.id));
    }

    JsonArray conta(Sale s, String sub, String mensagem) {
        JsonArray a = new JsonArray();
        for (Line l : linhas(s, sub)) a.add(linhaConta(s, l, sub, mensagem));
        return a;
    }

    /** FormaPagamento as the app reads it (Id, Nome, Valor, Tipo: DINHEIRO / CARTAO / other). */
    JsonObject forma(int id, double valor) {
        JsonObject f = formas.get(id);
        String nome = f == null ? "FORMA " + id : str(f, "Nome");
        return o("Id", id, "Nome", nome, "Descricao", nome, "Valor", round(valor), "Tipo", str(f, "Tipo"));
    }

    JsonArray formasDe(Sale s) {
        Map<Integer, Double> porForma = new LinkedHashMap<>();
        for (Payment p : s.pagamentos) porForma.merge(p.forma, p.valor + p.troco, Double::sum);
        JsonArray a = new JsonArray();
        porForma.forEach((k, v) -> a.add(forma(k, v)));
        return a;
    }

    /** Id/name item for printers, sectors, accounts, DF-e computers, units. */
    static JsonObject item(JsonObject seedItem, String idKey) {
        if (seedItem == null) return null;
        String nome = str(seedItem, "Nome");
        return o("Id", seedItem.get(idKey).getAsInt(), "Nome", nome, "Descricao", nome);
    }

    // ---- JSON / format utilities ---------------------------------------------------------------

    /** Builds an object from key, value pairs (null values are left out). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) j.addProperty((String) kv[i], v.toString());
        }
        return j;
    }

    static JsonObject dataSet(String name, JsonArray items) {
        return o("DataSetName", name, "DataFieldList", items, "DataSetCount", items.size());
    }

    static String str(JsonObject j, String key) {
        if (j == null) return "";
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** First non-blank of several keys (for request fields whose key spelling the app may vary). */
    static String any(JsonObject j, String... keys) {
        for (String k : keys) {
            String v = str(j, k);
            if (!v.isBlank() && !"null".equals(v)) return v;
        }
        return "";
    }

    static Number num(JsonObject j, String key, Number def) {
        String s = str(j, key).trim();
        if (s.isEmpty() || "null".equals(s)) return def;
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double money(String s) {
        if (s == null || s.isBlank()) return 0;
        s = s.trim();
        if (s.contains(",")) s = s.replace(".", "").replace(',', '.');
        return Double.parseDouble(s);
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** "12,5" style (comma, no trailing zeros) as the server's string money fields are. */
    static String fmtNum(double v) {
        String s = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(round(v));
        return s.replace('.', ',');
    }

    static String fmtQtd(double v) { return fmtNum(v).replace(',', '.'); }

    /** "1.234,50" style for reports. */
    static String fmt(double v) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR"))).format(v);
    }

    static String fmtDate(long millis, String pattern) { return new SimpleDateFormat(pattern).format(new Date(millis)); }

    static String newId() { return UUID.randomUUID().toString().toUpperCase(Locale.ROOT); }
}
