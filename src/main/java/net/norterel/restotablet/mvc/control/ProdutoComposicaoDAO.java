package net.norterel.restotablet.mvc.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.database.DatabaseVersion;

import java.util.ArrayList;

import net.norterel.restotablet.mvc.model.CategoriaComposicao;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.utils.JSONUtils;

/**
 * Classe para mapeamento de dados dos Produtos de Composição (Montagens, Complementos, etc.)
 *
 */
public class ProdutoComposicaoDAO implements InterfaceDAO {

    private static final String    TAG                  = "produtocomposicao";
    private static final String    DATABASE_NAME        = "SSRestoTablet.db";
    private static final int       DATABASE_VERSION     = DatabaseVersion.getVersion();
    public static final String     DATABASE_TABLE       = "tb_produtocomposicao";

    private static final String KEY_ID = "ID";
    private static final String KEY_CATEGORIAID = "CATEGORIAID";
    private static final String KEY_CATEGORIANOME = "CATEGORIANOME";
    private static final String KEY_PRODUTOID = "PRODUTOID";
    private static final String KEY_PRODUTONOME = "PRODUTONOME";
    private static final String KEY_SUBPRODUTOID = "SUBPRODUTOID";
    private static final String KEY_PRODUTO2NOME = "SUBPRODUTONOME";
    private static final String KEY_PRECO = "PRECO";
    private static final String KEY_FRACIONAVEL = "FRACIONAVEL";
    private static final String KEY_PARTES = "PARTES";
    private static final String KEY_TIPO = "TIPO";

    private static final String[] DROP_PRODUTOCOMPOSICAO_TABLE = {
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";", };

    private static final String[] CREATE_OPCIONAIS_TABLE = { "CREATE TABLE "
            + DATABASE_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_CATEGORIAID + " INTEGER NOT NULL, "
            + KEY_CATEGORIANOME + " TEXT NOT NULL, "
            + KEY_PRODUTOID + " INTEGER NOT NULL, "
            + KEY_PRODUTONOME + " TEXT NOT NULL, "
            + KEY_SUBPRODUTOID + " INTEGER NOT NULL, "
            + KEY_PRODUTO2NOME + " TEXT NOT NULL, "
            + KEY_PRECO + " REAL NOT NULL, "
            + KEY_FRACIONAVEL + " BOOL NOT NULL, "
            + KEY_PARTES + " INTEGER NULL, "
            + KEY_TIPO + " TEXT NOT NULL " + ");" };

    /**
     * The read methods rely on this column order, reading indexes 0 to 10 in exactly this
     * sequence. Reordering or inserting a column here shifts every getInt and getString.
     */
    private static final String[] COLUNAS = new String[] { KEY_ID, KEY_CATEGORIAID, KEY_CATEGORIANOME, KEY_PRODUTOID, KEY_PRODUTONOME, KEY_SUBPRODUTOID, KEY_PRODUTO2NOME, KEY_PRECO, KEY_FRACIONAVEL, KEY_PARTES, KEY_TIPO };
    /**
     * categoriasDeOpcionais, categoriasDeAdicionais and categoriaDoSubProduto read indexes 0 to 3
     * in this order. The category's id comes from CATEGORIAID, not from the row ID.
     */
    private static final String[] COLUNAS_CATEGORIA = new String[] { KEY_CATEGORIAID, KEY_CATEGORIANOME, KEY_PARTES, KEY_TIPO };
    private DatabaseHelper  helper;
    private SQLiteDatabase         database;

    public ProdutoComposicaoDAO(final Context context) {
        // The helper receives only this table's CREATE and DROP scripts, with the version taken
        // from DatabaseVersion.
        helper = new DatabaseHelper(context, DATABASE_NAME, ProdutoComposicaoDAO.DATABASE_VERSION, ProdutoComposicaoDAO.CREATE_OPCIONAIS_TABLE,
                ProdutoComposicaoDAO.DROP_PRODUTOCOMPOSICAO_TABLE);
        // The writable handle is opened once here and kept until finalize closes it.
        database = helper.getWritableDatabase();
    }

    public static ProdutoComposicaoDAO create(final Context context) {
        return new ProdutoComposicaoDAO(context);
    }

    /**
     * This closes the database and then the helper, and clears both fields. Any DAO call made
     * afterwards throws NullPointerException.
     */
    @Override
    public void finalize() {
        if (database != null) {
            database.close();
        }
        if (helper != null) {
            helper.close();
        }
        database = null;
        helper = null;
    }

    @Override
    public void recreate() {
        // Fixed versions 1 and 2 are passed straight to the helper's onUpgrade, whatever
        // DATABASE_VERSION holds.
        helper.onUpgrade(database, 1, 2);
    }

    /**
     * Realiza o insert do item no banco de dados.
     *
     * @param p produto composição
     */
    public void insert(final ProdutoComposicao p) {
        ContentValues val = new ContentValues();
        val.put(KEY_ID, p.getId());
        val.put(KEY_CATEGORIAID, p.getCategoriaId());
        val.put(KEY_CATEGORIANOME, p.getCategoriaNome());
        val.put(KEY_PRODUTOID, p.getProdutoId());
        val.put(KEY_PRODUTONOME, p.getProdutoNome());
        val.put(KEY_SUBPRODUTOID, p.getSubProdutoId());
        val.put(KEY_PRODUTO2NOME, p.getSubProdutoNome());
        val.put(KEY_PRECO, p.getPreco());
        val.put(KEY_FRACIONAVEL, p.isFracionavel());
        val.put(KEY_PARTES, p.getPartes());
        val.put(KEY_TIPO, p.getTipo());
        // A repeated ID violates the primary key. SQLiteDatabase.insert then returns -1 instead of
        // throwing, so that row is not stored.
        database.insert(DATABASE_TABLE, null, val);
    }

    /**
     * Realiza o insert dos itens de uma arraylist no banco de dados.
     *
     * @param lprodutoComposicaos arraylist com os produtos de composição
     */
    public void insert(final ArrayList<ProdutoComposicao> lprodutoComposicaos) {
        // Each row is inserted on its own, outside a transaction, so a rejected row does not stop
        // the ones after it. An empty list inserts nothing.
        for (ProdutoComposicao p : lprodutoComposicaos) {
            ContentValues val = new ContentValues();
            val.put(KEY_ID, p.getId());
            val.put(KEY_CATEGORIAID, p.getCategoriaId());
            val.put(KEY_CATEGORIANOME, p.getCategoriaNome());
            val.put(KEY_PRODUTOID, p.getProdutoId());
            val.put(KEY_PRODUTONOME, p.getProdutoNome());
            val.put(KEY_SUBPRODUTOID, p.getSubProdutoId());
            val.put(KEY_PRODUTO2NOME, p.getSubProdutoNome());
            val.put(KEY_PRECO, p.getPreco());
            val.put(KEY_FRACIONAVEL, p.isFracionavel());
            val.put(KEY_PARTES, p.getPartes());
            val.put(KEY_TIPO, p.getTipo());
            database.insert(DATABASE_TABLE, null, val);
        }
    }

    /**
     * Realiza a atualização do item no banco de dados.
     *
     * @param p produto composição
     */
    public void update(final ProdutoComposicao p) {
        ContentValues val = new ContentValues();
        val.put(KEY_CATEGORIAID, p.getCategoriaId());
        val.put(KEY_CATEGORIANOME, p.getCategoriaNome());
        val.put(KEY_PRODUTOID, p.getProdutoId());
        val.put(KEY_PRODUTONOME, p.getProdutoNome());
        val.put(KEY_SUBPRODUTOID, p.getSubProdutoId());
        val.put(KEY_PRODUTO2NOME, p.getSubProdutoNome());
        val.put(KEY_PRECO, p.getPreco());
        val.put(KEY_FRACIONAVEL, p.isFracionavel());
        val.put(KEY_PARTES, p.getPartes());
        val.put(KEY_TIPO, p.getTipo());
        // The row is matched by ID, and ID itself is never changed here. If no row has this ID,
        // nothing is updated and nothing is inserted.
        database.update(DATABASE_TABLE, val, KEY_ID + " = ?",
                        new String[] { String.valueOf(p.getId()) });
    }

    /**
     * Realiza a exclusão do item do banco de dados.
     *
     * @param id PrimaryKey do produto de composição
     */
    public void delete(final int id) {
        database.delete(DATABASE_TABLE, KEY_ID + " = ?",
                        new String[] { String.valueOf(id) });
    }

    /**
     * Realiza a exclusão de todos os produtos de composição de um determinado produto.
     *
     * @param id PrimaryKey do produto
     */
    public void deletePorProduto(final long id) {
        // This removes every composition row of the product, of all types.
        database.delete(DATABASE_TABLE, KEY_PRODUTOID + " = ?",
                        new String[] { String.valueOf(id) });
    }

    /**
     * Realiza a exclusão de todos os produtos de composição de um determinado produto.
     *
     * @param p produto
     */
    public void deletePorProduto(final Produto p) {
        // A null produto is ignored and nothing is deleted.
        if (p != null) {
            deletePorProduto(p.id);
        }
    }

    /**
     * Realiza a exclusão de todos os produtos de composição do banco de dados.
     */
    public void deleteAll() {
        // This removes every row but keeps the table.
        database.delete(DATABASE_TABLE, null, null);
    }

    /**
     * Lista todos os produtos de composição no banco de dados.
     *
     * @return arraylist com os produtos de composição
     */
    public ArrayList<ProdutoComposicao> listar() {
        ArrayList<ProdutoComposicao> lpora = new ArrayList<>();
        // DISTINCT has no effect here because COLUNAS includes the primary key, so every row is
        // already unique.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS, null, null, null, null, null, null);

        // This guard is required because the do/while reads a row before testing moveToNext.
        // Without it, an empty cursor would be read at an invalid position.
        if (crs.getCount() > 0) {
            crs.moveToFirst();
            do {
                ProdutoComposicao p = new ProdutoComposicao();
                p.setId(crs.getInt(0));
                p.setCategoriaId(crs.getInt(1));
                p.setCategoriaNome(crs.getString(2));
                p.setProdutoId(crs.getInt(3));
                p.setProdutoNome(crs.getString(4));
                p.setSubProdutoId(crs.getInt(5));
                p.setSubProdutoNome(crs.getString(6));
                p.setPreco(crs.getDouble(7));
                p.setFracionavel(crs.getInt(8) != 0);
                p.setPartes(crs.getInt(9));
                p.setTipo(crs.getString(10));
                lpora.add(p);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lpora;
    }

    /**
     * Lista todos os produtos de composição de um determinado produto.
     *
     * @param produtoID produto
     * @return arraylist com os produtos de composição
     */
    public ArrayList<ProdutoComposicao> listarPorProduto(long produtoID) {
        ArrayList<ProdutoComposicao> lpora = new ArrayList<>();
        // produtoID is bound as text, and SQLite compares it against the INTEGER column using that
        // column's affinity. Results are ordered by subproduct name.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS,
                KEY_PRODUTOID + " = ?", new String[] { "" + produtoID }, null,
                null, KEY_PRODUTO2NOME, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            do {
                ProdutoComposicao p = new ProdutoComposicao();
                p.setId(crs.getInt(0));
                p.setCategoriaId(crs.getInt(1));
                p.setCategoriaNome(crs.getString(2));
                p.setProdutoId(crs.getInt(3));
                p.setProdutoNome(crs.getString(4));
                p.setSubProdutoId(crs.getInt(5));
                p.setSubProdutoNome(crs.getString(6));
                p.setPreco(crs.getDouble(7));
                p.setFracionavel(crs.getInt(8) != 0);
                p.setPartes(crs.getInt(9));
                p.setTipo(crs.getString(10));
                lpora.add(p);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lpora;
    }

    /**
     * Lista todos os produtos de composição de um determinado produto.
     *
     * @param produto produto
     * @return arraylist com os produtos de composição
     */
    public ArrayList<ProdutoComposicao> listarPorProduto(Produto produto) {
        // There is no null check, so produto must not be null.
        return listarPorProduto(produto.id);
    }

    /**
     * Lista todos os produtos de composição tipo MONTAGEM de um determinado produto.
     *
     * @param produtoID produto
     * @return arraylist com os produtos de composição tipo MONTAGEM
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Montagens(long produtoID) {
        ArrayList<ProdutoComposicao> lpora = new ArrayList<>();
        // Only rows with TIPO 'M' (montagem) are returned, ordered by subproduct name.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS,
                KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'M'", new String[] { "" + produtoID }, null,
                null, KEY_PRODUTO2NOME, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            do {
                ProdutoComposicao p = new ProdutoComposicao();
                p.setId(crs.getInt(0));
                p.setCategoriaId(crs.getInt(1));
                p.setCategoriaNome(crs.getString(2));
                p.setProdutoId(crs.getInt(3));
                p.setProdutoNome(crs.getString(4));
                p.setSubProdutoId(crs.getInt(5));
                p.setSubProdutoNome(crs.getString(6));
                p.setPreco(crs.getDouble(7));
                p.setFracionavel(crs.getInt(8) != 0);
                p.setPartes(crs.getInt(9));
                p.setTipo(crs.getString(10));
                lpora.add(p);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lpora;
    }

    /**
     * Lista todos os produtos de composição tipo MONTAGEM de um determinado produto.
     *
     * @param produto produto
     * @return arraylist com os produtos de composição tipo MONTAGEM
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Montagens(Produto produto) {
        // produto must not be null.
        return listarPorProduto_Montagens(produto.id);
    }

    /**
     * Lista todos os produtos de composição tipo OPCIONAL de um determinado produto.
     *
     * @param produtoID produto
     * @return arraylist com os produtos de composição tipo OPCIONAl
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Opcionais(long produtoID) {
        ArrayList<ProdutoComposicao> lpora = new ArrayList<>();
        // Only rows with TIPO 'O' (opcional) are returned, ordered by category name first. The
        // header tagging below depends on that order.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS,
                KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'O'", new String[] { "" + produtoID }, null,
                null, KEY_CATEGORIANOME + "," + KEY_PRODUTO2NOME, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            String cat_atual = "";
            do {
                ProdutoComposicao p = new ProdutoComposicao();
                p.setId(crs.getInt(0));
                p.setCategoriaId(crs.getInt(1));
                p.setCategoriaNome(crs.getString(2));
                p.setProdutoId(crs.getInt(3));
                p.setProdutoNome(crs.getString(4));
                p.setSubProdutoId(crs.getInt(5));
                p.setSubProdutoNome(crs.getString(6));
                p.setPreco(crs.getDouble(7));
                p.setFracionavel(crs.getInt(8) != 0);
                p.setPartes(crs.getInt(9));
                p.setTipo(crs.getString(10));

                // The null-safe overloads do not cover this step: rows arrive sorted by
                // CATEGORIANOME, so the first row of each run of equal category names is tagged
                // "HEADER" and the rest get an empty tag. For example, categories Bebidas,
                // Bebidas, Molhos give HEADER, "", HEADER. Changing the ORDER BY above breaks this
                // grouping.
                if (p.getCategoriaNome().toString().compareTo(cat_atual) != 0) {
                    cat_atual = "" + p.getCategoriaNome().toString();
                    p.getTag().setName("HEADER");
                } else {
                    p.getTag().setName("");
                }
                lpora.add(p);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lpora;
    }

    /**
     * Lista todos os produtos de composição tipo OPCIONAL de um determinado produto.
     *
     * @param produto produto
     * @return arraylist com os produtos de composição tipo OPCIONAL
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Opcionais(Produto produto) {
        // produto must not be null.
        return listarPorProduto_Opcionais(produto.id);
    }

    /**
     * Lista todos os produtos de composição tipo ADICIONAL de um determinado produto.
     *
     * @param produtoID produto
     * @return arraylist com os produtos de composição tipo ADICIONAL
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Adicionais(long produtoID) {
        ArrayList<ProdutoComposicao> lpora = new ArrayList<>();
        // Only rows with TIPO 'A' (adicional) are returned, ordered by category name first. The
        // header tagging below depends on that order.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS,
                KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'A'", new String[] { "" + produtoID }, null,
                null, KEY_CATEGORIANOME + "," + KEY_PRODUTO2NOME, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            String cat_atual = "";
            do {
                ProdutoComposicao p = new ProdutoComposicao();
                p.setId(crs.getInt(0));
                p.setCategoriaId(crs.getInt(1));
                p.setCategoriaNome(crs.getString(2));
                p.setProdutoId(crs.getInt(3));
                p.setProdutoNome(crs.getString(4));
                p.setSubProdutoId(crs.getInt(5));
                p.setSubProdutoNome(crs.getString(6));
                p.setPreco(crs.getDouble(7));
                p.setFracionavel(crs.getInt(8) != 0);
                p.setPartes(crs.getInt(9));
                p.setTipo(crs.getString(10));

                // This uses the same header tagging as listarPorProduto_Opcionais and depends on
                // the ORDER BY on CATEGORIANOME. Only the first row of each category name is
                // tagged "HEADER".
                if (p.getCategoriaNome().toString().compareTo(cat_atual) != 0) {
                    cat_atual = "" + p.getCategoriaNome().toString();
                    p.getTag().setName("HEADER");
                } else {
                    p.getTag().setName("");
                }
                lpora.add(p);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lpora;
    }

    /**
     * Lista todos os produtos de composição tipo ADICIONAL de um determinado produto.
     *
     * @param produto produto
     * @return arraylist com os produtos de composição tipo ADICIONAL
     */
    public ArrayList<ProdutoComposicao> listarPorProduto_Adicionais(Produto produto) {
        // produto must not be null.
        return listarPorProduto_Adicionais(produto.id);
    }

    /**
     * Obtém o produto de composição utilizando sua primary key.
     *
     * @param id PrimaryKey do produto de composição
     * @return produto de composição, se existir
     */
    public ProdutoComposicao getProdutoComposicao(final int id) {
        ProdutoComposicao p = null;
        // null is returned when no row has this ID.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS, KEY_ID
                                                                   + " = ?",
                                    new String[] { String.valueOf(id) }, null,
                                    null, null, null);
        if (crs.getCount() > 0) {
            crs.moveToFirst();
            p = new ProdutoComposicao();
            p.setId(crs.getInt(0));
            p.setCategoriaId(crs.getInt(1));
            p.setCategoriaNome(crs.getString(2));
            p.setProdutoId(crs.getInt(3));
            p.setProdutoNome(crs.getString(4));
            p.setSubProdutoId(crs.getInt(5));
            p.setSubProdutoNome(crs.getString(6));
            p.setPreco(crs.getDouble(7));
            p.setFracionavel(crs.getInt(8) != 0);
            p.setPartes(crs.getInt(9));
            p.setTipo(crs.getString(10));
        }
        crs.close();
        crs.deactivate();
        return p;
    }

    /**
     * Carrega todos os registro e insere na base, se o JSON for válido.
     *
     * @param cont contexto
     * @return arraylist com os produtos de composição
     */
    public ArrayList<ProdutoComposicao> carga(Context cont) {
        ArrayList<ProdutoComposicao> lprod = JSONUtils.readProdutoComposicao(null);

        // The table is wiped and reloaded only when both JSONUtils flags report success. Otherwise
        // the stored rows stay as they were, and the list read from JSON is still returned to the
        // caller.
        if (JSONUtils.cg_procomp_ok && JSONUtils.desser_procomp_ok) {
            // Old rows are deleted before inserting so the incoming IDs do not collide with
            // existing primary keys. The delete and the inserts are separate statements, not one
            // transaction.
            deleteAll();
            insert(lprod);
        }

        return lprod;
    }

    /**
     * Obtém a quantidade de MONTAGENS possíveis do produto
     *
     * @param produtoid PrimaryKey do produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdItensDeMontagem(final long produtoid) {
        // Every montagem row is counted, since including the ID makes every row distinct.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS,
                                    KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'M'",
                                    new String[] { "" + produtoid }, null, null, KEY_PRODUTO2NOME, null);
        crs.moveToFirst();
        int conta = crs.getCount();
        crs.close();
        crs.deactivate();
        return conta;
    }

    /**
     * Obtém a quantidade de MONTAGENS possíveis do produto
     *
     * @param produto produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdItensDeMontagem(final Produto produto) {
        int conta = 0;

        // A null produto yields 0 without querying.
        if (produto != null) {
            conta = qtdItensDeMontagem(produto.id);
        }

        return conta;
    }

    /**
     * Obtém a quantidade de CATEGORIAS de OPCIONAIS possíveis do produto
     *
     * @param produtoid PrimaryKey do produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdCategoriasDeOpcionais(final long produtoid) {
        // Because the query is DISTINCT over COLUNAS_CATEGORIA, this counts distinct category
        // tuples (id, name, partes, tipo), not opcional rows. For example, three opcionais spread
        // over two categories give 2.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS_CATEGORIA,
                                    KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'O'",
                                    new String[] { "" + produtoid }, null, null, KEY_PRODUTO2NOME, null);
        crs.moveToFirst();
        int conta = crs.getCount();
        crs.close();
        crs.deactivate();
        return conta;
    }

    /**
     * Obtém a quantidade de CATEGORIAS de OPCIONAIS possíveis do produto
     *
     * @param produto produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdCategoriasDeOpcionais(final Produto produto) {
        int conta = 0;

        // A null produto yields 0 without querying.
        if (produto != null) {
            conta = qtdCategoriasDeOpcionais(produto.id);
        }

        return conta;
    }

    /**
     * Obtém a lista de CATEGORIAS de OPCIONAIS possíveis do produto
     *
     * @param produtoid PrimaryKey do produto
     * @return lista de categorias, vazia se não houver registros
     */
    public ArrayList<CategoriaComposicao> categoriasDeOpcionais(final long produtoid) {
        CategoriaComposicao catcomp;
        ArrayList<CategoriaComposicao> lista_cats = new ArrayList<>();
        // Without an ORDER BY, the order of the categories is whatever SQLite returns.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS_CATEGORIA,
                KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'O'",
                new String[] { "" + produtoid }, null, null, null, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            do {
                catcomp = new CategoriaComposicao();
                catcomp.setCategoriaId(crs.getInt(0));
                catcomp.setCategoriaNome(crs.getString(1));
                // PARTES is the only nullable column in the table.
                catcomp.setPartes(crs.getInt(2));
                catcomp.setTipo(crs.getString(3));
                lista_cats.add(catcomp);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lista_cats;
    }

    /**
     * Obtém a lista de CATEGORIAS de OPCIONAIS possíveis do produto
     *
     * @param produto produto do qual se quer obter as categorias
     * @return lista de categorias, vazia se o produto for nulo
     */
    public ArrayList<CategoriaComposicao> categoriasDeOpcionais(final Produto produto) {
        ArrayList<CategoriaComposicao> lista_cats;

        // A null produto yields an empty list instead of null.
        if (produto != null) {
            lista_cats = categoriasDeOpcionais(produto.id);
        } else {
            lista_cats = new ArrayList<>();
        }

        return lista_cats;
    }

    /**
     * Obtém a quantidade de CATEGORIAS de ADICIONAIS possíveis do produto
     *
     * @param produtoid PrimaryKey do produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdCategoriasDeAdicionais(final int produtoid) {
        // This counts distinct category tuples of type 'A', not rows. The ORDER BY has no effect
        // on the count.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS_CATEGORIA,
                                    KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'A'",
                                    new String[] { "" + produtoid }, null, null, KEY_PRODUTO2NOME, null);
        crs.moveToFirst();
        int conta = crs.getCount();
        crs.close();
        crs.deactivate();
        return conta;
    }

    /**
     * Obtém a quantidade de CATEGORIAS de ADICIONAIS possíveis do produto
     *
     * @param produto produto
     * @return quantidade de registros se o produto existir
     */
    public int qtdCategoriasDeAdicionais(final Produto produto) {
        int conta = 0;

        if (produto != null) {
            // This narrows produto.id to int. An id outside the int range wraps and is queried as
            // a different number, unlike the long overloads used elsewhere.
            conta = qtdCategoriasDeAdicionais((int) produto.id);
        }

        return conta;
    }

    /**
     * Obtém a lista de CATEGORIAS de ADICIONAIS possíveis do produto
     *
     * @param produtoid PrimaryKey do produto
     * @return lista de categorias, vazia se não houver registros
     */
    public ArrayList<CategoriaComposicao> categoriasDeAdicionais(final long produtoid) {
        CategoriaComposicao catcomp;
        ArrayList<CategoriaComposicao> lista_cats = new ArrayList<>();
        // There is no ORDER BY, and each distinct category tuple of type 'A' appears once.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS_CATEGORIA,
                KEY_PRODUTOID + " = ? AND " + KEY_TIPO + " = 'A'",
                new String[] { "" + produtoid }, null, null, null, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            do {
                catcomp = new CategoriaComposicao();
                catcomp.setCategoriaId(crs.getInt(0));
                catcomp.setCategoriaNome(crs.getString(1));
                catcomp.setPartes(crs.getInt(2));
                catcomp.setTipo(crs.getString(3));
                lista_cats.add(catcomp);
            } while (crs.moveToNext());
        }
        crs.close();
        crs.deactivate();
        return lista_cats;
    }

    /**
     * Obtém a lista de CATEGORIAS de ADICIONAIS possíveis do produto
     *
     * @param produto produto do qual se quer obter as categorias
     * @return lista de categorias, vazia se o produto for nulo
     */
    public ArrayList<CategoriaComposicao> categoriasDeAdicionais(final Produto produto) {
        ArrayList<CategoriaComposicao> lista_cats;

        // A null produto yields an empty list instead of null.
        if (produto != null) {
            lista_cats = categoriasDeAdicionais(produto.id);
        } else {
            lista_cats = new ArrayList<>();
        }

        return lista_cats;
    }

    /**
     * Retorna a categoria a qual o produto composição pertence
     * @param produtoid id do produto ao qual o subproduto pertence
     * @param subprodutoid id do subproduto que se quer ver
     * @return categoria ou null caso não encontre
     */
    public CategoriaComposicao categoriaDoSubProduto(final int produtoid, final int subprodutoid) {
        CategoriaComposicao catcomp = null;
        // There is no TIPO filter and no ORDER BY, so if the subproduct appears under more than
        // one category for this product, only the first row SQLite returns is used.
        Cursor crs = database.query(true, DATABASE_TABLE, COLUNAS_CATEGORIA,
                KEY_PRODUTOID + " = ? AND " + KEY_SUBPRODUTOID + " = ?",
                new String[] { String.valueOf(produtoid), String.valueOf(subprodutoid) }, null, null, null, null);

        if (crs.getCount() > 0) {
            crs.moveToFirst();
            catcomp = new CategoriaComposicao();
            catcomp.setCategoriaId(crs.getInt(0));
            catcomp.setCategoriaNome(crs.getString(1));
            catcomp.setPartes(crs.getInt(2));
            catcomp.setTipo(crs.getString(3));
        }
        crs.close();
        crs.deactivate();
        return catcomp;
    }

}
