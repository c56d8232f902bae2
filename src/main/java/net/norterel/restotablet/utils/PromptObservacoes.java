/*
 * Shows a checklist dialog of registered order observations and converts between its checked state
 * and the comma-separated text stored on an order. All state is static and shared by every dialog:
 * the current order, the loaded list, the selected entries and the free text that matched no
 * registered observation. The usual path is Show with an order, which checks that the product has
 * observations, stores the order and splits its text into selection and extra text. It then builds
 * a dialog whose constructor loads the list and pre-checks the selected ids. Confirming copies the
 * checked boxes into the selection and writes the joined text back to the order.
 */
package net.norterel.restotablet.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.control.ObservacaoDAO;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.parent.SSAlertDialog;

public abstract class PromptObservacoes extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * Comma-joined pieces of parsed text that matched no registered observation; kept across
     * dialogs and reset only by the setter or by Show with an order.
     */
    private static String textoExtra = "";
    /**
     * Created lazily by getSelecao.
     */
    private static ArrayList<Observacao> selecao;
    /**
     * Observations shown by the current dialog, each linked to its checkbox; set to null after a
     * confirm.
     */
    private static ArrayList<Observacao> lista;
    /**
     * Order whose observations are being edited; replaced only by Show with an order, and the
     * constructor creates a blank Pedido when it is null.
     */
    private static Pedido PedidoAtual;
    private ScrollView scroll;
    private LinearLayout layout;
    private Context parentContext;
    private Context mContext;

    public static String getTextoExtra() {
        return textoExtra;
    }

    public static void setTextoExtra(String textoExtra) {
        PromptObservacoes.textoExtra = textoExtra;
    }

    /**
     * Parses comma-separated text into the selection. The selection is cleared, tokens are
     * upper-cased and de-duplicated, and a token matching a registered text (trimmed, case
     * ignored) adds that registered object. Other tokens are appended to textoExtra, which this
     * method never clears. Example: with only Sal registered, the text sal, pimenta,SAL gives the
     * tokens SAL and ' PIMENTA'; the selection gets Sal, and textoExtra gains ' PIMENTA' with its
     * leading space.
     */
    public static void setSelecaoText(String str) {

        getSelecao().clear();

        ObservacaoDAO odao = new ObservacaoDAO(TabletApplication.getAppContext());

        //Array com todas as observações registradas no banco
        ArrayList<Observacao> obsLista = odao.listar();
        ArrayList<Observacao> obsArraySelecao = new ArrayList<Observacao>();

        //fecha o DAO
        odao.finalize();

        // Blank input leaves the array empty, so nothing is selected or appended.
        String[] vet = new String[]{};

        if (str.trim().length() > 0) {
            str = str.toUpperCase();
            vet = str.split(",");
        }

        //agrupa os itens em um conjunto, para descartar os repetidos
        Set<String> wordsToAdd = new HashSet<String>();
        // The HashSet drops repeats but keeps no order, so the extra text may come out in a
        // different order than it was typed.
        wordsToAdd.addAll(Arrays.asList(vet));

        for (String sObs : wordsToAdd) {
            Observacao o = new Observacao();
            // Temporary holders for the tokens; only their text is compared.
            o.setId(0);
            o.setTexto(sObs);
            obsArraySelecao.add(o);
        }

        //o que existe no cadastro vai para a seleção, o resto vai para o texto extra
        boolean existeNaLista;
        for (Observacao oSel : obsArraySelecao) {
            existeNaLista = false;
            for (Observacao ob : obsLista) {
                if (ob.getTexto().trim().compareToIgnoreCase(oSel.getTexto().trim()) == 0) {
                    existeNaLista = true;
                    // Every registered entry with matching text is added, so duplicate registered
                    // texts are all selected.
                    getSelecao().add(ob);
                }
            }

            if (!existeNaLista) {
                if (textoExtra.length() > 0) {
                    textoExtra += ",";
                }
                textoExtra += oSel.getTexto();
            }

        }

    }

    /**
     * Joins the selected texts, upper-cased, with commas and then appends textoExtra. For example,
     * the selection Sal with the extra text pimenta gives SAL,PIMENTA, and an empty state gives an
     * empty string.
     */
    public static String getSelecaoText() {

        // Called only to make sure selecao is not null before the loop reads the field.
        getSelecao();

        String out = "";

        for (Observacao aSelecao : selecao) {
            Observacao o = aSelecao;
            if (out.length() > 0) {
                out += ",";
            }
            out += o.getTexto().toUpperCase();
        }

        //adiciona o que tiver como texto extra
        if (textoExtra.length() > 0) {
            if (out.length() > 0) {
                out += ",";
            }

            out += textoExtra.toUpperCase();
        }

        return out;
    }

    public static ArrayList<Observacao> getSelecao() {
        if (selecao == null) {
            selecao = new ArrayList<Observacao>();
        }

        return selecao;
    }

    public static void clearSelecao() {
        getSelecao().clear();
    }

    /**
     * Loads the observations for the current order's product (or all of them when it has none) and
     * builds one checkbox per observation. Boxes are checked when their id appears in the
     * selection. clearSel empties the selection before the boxes are built.
     */
    @SuppressLint("NewApi")
    public PromptObservacoes(Context context, boolean clearSel) {
        super(context);
        CheckBox cb;
        mContext = context;
        this.setTitle("Observações");
        this.setMessage("Marque as Observações");

        ObservacaoDAO odao = new ObservacaoDAO(context);

        if (PedidoAtual == null) {
            PedidoAtual = new Pedido();
        }

        if (PedidoAtual != null && PedidoAtual.getProduto() != null) {
            //lista armazena as observações
            lista = odao.listarPorProduto(PedidoAtual.getProduto().getId(), ConfiguracoesUtils.getConfig_ObservacoesPreDef_ExibirTodas(context));
        } else {
            lista = odao.listar();
        }

        //fecha o DAO
        odao.finalize();

        getSelecao();

        if (clearSel) {
            getSelecao().clear();
        }

        this.parentContext = context;

        scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setScrollbarFadingEnabled(false);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        // The checkboxes go in a vertical layout inside a scroll view so long lists can scroll;
        // show later caps the height.
        scroll.addView(layout);

        for (Observacao aLista : lista) {
            Observacao o = aLista;
            cb = new CheckBox(context);
            cb.setText(o.getTexto());
            cb.setTag(o);

            // Each observation keeps its checkbox, which is how the clear button and onClick read
            // and reset the state through lista.
            o.setControl(cb);

            cb.setBackgroundColor(Color.WHITE);
            cb.setTextColor(Color.BLACK);
            cb.setTextSize(TabletApplication.getMediumTextSize());

            cb.setChecked(false);

            // Matching is by id, so entries parsed from text match because setSelecaoText stores
            // the registered objects themselves.
            for (Observacao aSelecao : selecao) {
                if (aSelecao.id == o.id) {
                    cb.setChecked(true);
                }
            }

            layout.addView(cb);
        }

        this.setView(scroll);

        this.setIcon(R.drawable.questao);

        this.setPositiveButton("Cancela", this);
        this.setNegativeButton("Ok", this);

    }

    @SuppressLint("NewApi")
    @Override
    public AlertDialog show() {
        // Shows only for a null context or an Activity that is not finishing; otherwise it returns
        // null without displaying anything.
        if (hasInvalidContext()) {
            return null;
        }

        //Pega AlertDialog criado
        AlertDialog diag = super.show();

        //Pega componentes padrões
        TextView message = (TextView) diag.findViewById(android.R.id.message);

        //Procura estilizar de acordo com o componente especificado
        int alertTitleId = TabletApplication.getAppContext().getResources()
                .getIdentifier("alertTitle", "id", "android");
        // Resolved by name because alertTitle is an internal platform id; the views found here
        // exist only after super.show.
        TextView alertTitle = (TextView) diag.findViewById(alertTitleId);

        //Estiliza conteiner superior
        alertTitle.setBackgroundColor(Color.rgb(220, 220, 220));
        alertTitle.setTextColor(Color.BLACK);

        //Estiliza e ajusta margin desse conteiner
        LinearLayout ll = (LinearLayout) alertTitle.getParent();
        ll.setBackgroundColor(Color.rgb(220, 220, 220));

        //Pega nível abaixo
        ll = (LinearLayout) ll.getParent();
        ll.setBackgroundColor(Color.rgb(220, 220, 220));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lp.setMargins(5, 5, 5, 0);
        ll.setLayoutParams(lp);

        //Estiliza conteiner de mensagem
        message.setBackgroundColor(Color.WHITE);
        message.setTextColor(Color.BLACK);

        //Estiliza aninhamento de conteiner de mensagem
        //e ajusta seu margin
        View v = (View) message.getParent();
        v.setBackgroundColor(Color.WHITE);

        //Pega nível abaixo
        v = (View) v.getParent();
        v.setBackgroundColor(Color.WHITE);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        vlp.setMargins(5, 0, 5, 0);
        v.setLayoutParams(vlp);

        //Pega botões
        Button b1 = (Button) diag.findViewById(android.R.id.button2);
        // b1 is the negative (Ok) button and b2 the positive (Cancela) one, as set in the
        // constructor; both are relabelled below.
        Button b2 = (Button) diag.findViewById(android.R.id.button1);

        //Estiliza aninhamento
        v = (View) b1.getParent();
        v.setBackgroundColor(Color.rgb(220, 220, 220));

        //Pega nível abaixo
        v = (View) v.getParent();
        v.setBackgroundColor(Color.rgb(220, 220, 220));
        vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        vlp.setMargins(5, 0, 5, 5);
        v.setLayoutParams(vlp);

        //Estiliza título e textos
        alertTitle.setTextSize(TabletApplication.getBaseTextSize());
        message.setTextSize(TabletApplication.getMediumTextSize());
        b1.setTextSize(TabletApplication.getMediumTextSize());
        b2.setTextSize(TabletApplication.getMediumTextSize());

        //Estiliza botões
        b1.setBackgroundResource(R.drawable.botao_indigo);
        b2.setBackgroundResource(R.drawable.botao_cinza);
        vlp = (ViewGroup.MarginLayoutParams) b1.getLayoutParams();
        vlp.setMargins(5, 0, 5, 0);
        b1.setLayoutParams(vlp);
        vlp = (ViewGroup.MarginLayoutParams) b2.getLayoutParams();
        vlp.setMargins(5, 0, 5, 0);
        b2.setLayoutParams(vlp);

        b1.setTextColor(Color.WHITE);
        b2.setTextColor(Color.WHITE);

        b1.setText("Confirma");
        b2.setText("Limpa");

        //Estiliza conteiner do scroll view
        v = (View) scroll.getParent();
        v.setBackgroundColor(Color.WHITE);

        //Pega nível abaixo
        v = (View) v.getParent();
        v.setBackgroundColor(Color.WHITE);
        vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        // The scroll container gets half the screen height, for example 400 px on a screen 800 px
        // tall, so long lists scroll inside the dialog; parentContext must be an Activity for
        // getSizeMax.
        Point size = getSizeMax(parentContext);
        vlp.setMargins(5, 0, 5, 0);
        vlp.height = size.y / 2;
        v.setLayoutParams(vlp);

        //Botões e função
        b2.setOnClickListener(new View.OnClickListener() {

            // This listener replaces the button's own, so Limpa runs this instead of the dialog's
            // onClick: it unchecks every box and empties the selection while the dialog stays
            // open.
            @Override
            public void onClick(View p1) {
                selecao.clear();
                for (Observacao o : lista) {
                    ((CheckBox) o.getControl()).setChecked(false);
                }
            }

        });

        return diag;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ok rebuilds the selection from the checked boxes as new Observacao copies, drops the
        // loaded list and writes the joined text, textoExtra included, into the current order's
        // observations.
        if (which == DialogInterface.BUTTON_NEGATIVE) {

            selecao.clear();
            Observacao o0;
            for (Observacao o : lista) {
                if (((CheckBox) o.getControl()).isChecked()) {
                    o0 = new Observacao();
                    o0.setId(o.getId());
                    o0.setTexto(o.getTexto());
                    o0.setControl(o.getControl());
                    selecao.add(o0);
                }
            }

            // lista is released here and loaded again by the next constructor.
            lista.clear();
            lista = null;

            // getSelecaoText also appends textoExtra, so free text from the parsed input survives
            // a confirm.
            PedidoAtual.setObservacoes(PromptObservacoes.getSelecaoText());

            dialog.dismiss();

        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            selecao.clear();
            for (Observacao o : lista) {
                ((CheckBox) o.getControl()).setChecked(false);
            }
        }
    }

    /**
     * Returns the default display's size in pixels; ctx must be an Activity. Display.getSize is
     * used from API 13, and the older width and height getters before that.
     */
    @SuppressLint("NewApi")
    public static Point getSizeMax(Context ctx) {

        Point point = new Point();
        int w, h;

        WindowManager w1 = ((Activity) ctx).getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display d = w1.getDefaultDisplay();

            d.getSize(point);

            w = point.x;
            h = point.y;
        } else {
            Display d = w1.getDefaultDisplay();

            w = d.getWidth();
            h = d.getHeight();
        }

        point.x = w;
        point.y = h;

        return point;
    }

    /**
     * Creates an anonymous subclass because the class is abstract, and passes false because any
     * clearing has already been done here.
     */
    public static void Show(Context context, boolean clearSel) {

        if (clearSel) {
            getSelecao().clear();
        }

        PromptObservacoes ad = new PromptObservacoes(context, false) {
        };

        ad.show();

    }

    /**
     * Parses the given text into the selection first; textoExtra is appended to rather than reset,
     * so it keeps any earlier content.
     */
    public static void Show(Context context, String selectText) {

        //sempre limpa
        PromptObservacoes.setSelecaoText(selectText);
        Show(context, false);

    }

    /**
     * Entry point for an order. No product, or a product id of 0, shows a warning to enter the
     * product code, and a count of zero shows that none are registered. Otherwise textoExtra is
     * reset, the order becomes PedidoAtual, and its current text seeds the selection before the
     * dialog opens.
     */
    public static void Show(Context context, Pedido p) {

        ObservacaoDAO odao = new ObservacaoDAO(context);
        int pQtd = 0;
        long pCod = 0;

        if (p != null && p.getProduto() != null) {
            pCod = p.getProduto().getId();
            pQtd = odao.getQtdPorProduto(pCod, ConfiguracoesUtils.getConfig_ObservacoesPreDef_ExibirTodas(context));
        }

        // The DAO is closed before any dialog is shown; the constructor opens its own.
        odao.finalize();

        if (pCod == 0) {
            SSAlertDialog.showAtencao(context, "Observações", "Informe primeiro o código do produto.");
        } else if (pQtd > 0) {
            String selText = "";
            textoExtra = "";

            if (p != null) {
                PedidoAtual = p;
                selText = PedidoAtual.getObservacoes().toString();
            }

            PromptObservacoes.setSelecaoText(selText);
            Show(context, false);
        } else {
            SSAlertDialog.showAtencao(context, "Observações", "Não existem observações cadastradas para este produto.");
        }

    }

    /**
     * Invalid means a finishing Activity or any context that is not an Activity; a null context
     * passes.
     */
    private boolean hasInvalidContext() {
        Context ctx = getContext();
        if (ctx == null) {
            return false;
        }
        if (ctx instanceof Activity) {
            return ((Activity) ctx).isFinishing();
        }
        return true;
    }

    /**
     * Returns the constructor's context when set, otherwise the builder's.
     */
    @Override
    public Context getContext() {
        if (this.mContext != null) {
            return this.mContext;
        }
        return super.getContext();
    }
}
