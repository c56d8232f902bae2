/*
 * Shows a table's account for one attendance. onPostCreate takes the attendance number from the
 * intent or from an input dialog, loadPedidos fetches the account JSON from the active server on a
 * background task, and showOrders fills the totals header from the first order and lists the items
 * merged by product. When sub-attendance is enabled, items are split per sub-attendance tag and
 * can be long-pressed to start a rateio through RatearItemDialog, whose save callback calls
 * loadPedidos again. attendanceNumber, subAttendance and orders are shared by these steps, and the
 * views must be bound in onCreate before any load result arrives.
 */
package net.norterel.restotablet.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.api.ConfigurationRepository;
import net.norterel.restotablet.parent.SSAlertDialog;
import app.server.ServerHttpClient;
import app.support.AppSettings;
import app.support.InputDialog;
import app.support.MoneyFormat;
import app.support.NumberUtils;
import app.support.StringUtils;
import app.support.WifiHelper;
import app.ui.TabletApplication;
import app.ui.dialogs.SubAttendanceDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoGroupDTO;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.response.PedidoAtendimentoResponse;
import net.norterel.restotablet.tasks.SolicitarContaActivity;

public class RptPosicaoDaMesaActivity extends AppCompatActivity {

    protected int unitId;
    /**
     * Null until onPostCreate parses it; buildContaUrl unboxes it, so a load before then fails
     * inside the task and ends in the error dialog.
     */
    protected Integer attendanceNumber;
    protected Perfil perfil;
    /**
     * Last list returned by the server, set to null when a fetch throws and handed as-is to
     * SolicitarContaActivity.
     */
    protected List<PedidoAtendimentoDTO> orders;
    /**
     * Set in showOrders to the first order's amount to pay; keeps its previous value if that
     * amount cannot be parsed.
     */
    protected Double tipAmount = null;
    protected Double serviceAmount = null;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView attendanceView;
    protected TextView subAttendanceLabel;
    /**
     * Selected sub-attendance tag; null or blank means all, and buildContaUrl then leaves out the
     * filter parameter.
     */
    protected String subAttendance;
    protected TextView unitView;
    /**
     * Number of sub-attendance groups last shown; reset to 0 on every showOrders and stays 0 when
     * items are listed flat.
     */
    private int groupCount;
    protected TextView stayView;
    protected TextView subtotalView;
    protected TextView advanceView;
    protected TextView discountView;
    protected TextView commissionView;
    protected TextView totalView;
    protected TextView subtotalLabel;
    protected TextView advanceLabel;
    protected TextView discountLabel;
    protected TextView commissionLabel;
    protected TextView totalLabel;
    protected TextView statusView;
    protected TextView totalPaidView;
    protected TextView amountTextView;
    protected View optionalView;
    protected LinearLayout itemsLayout;
    /**
     * Copied from the sub-attendance setting in onCreate; it gates grouping by tag and the
     * long-press handlers.
     */
    private boolean rateioEnabled;

    /**
     * Placeholder header shown before the first load finishes.
     */
    private void clearTotals() {
        unitView.setText("UNIDADE: " + AppSettings.getUnidade(this));
        stayView.setText(((("PERM.: " != null && !"PERM.: ".trim().isEmpty()) ? "PERM.: " : "") + "- "));
        statusView.setText("SITUAÇÃO: " + "-");
        attendanceView.setText("ATENDIMENTO: " + "-");

        final String mark = "R$0,00";
        subtotalView.setText("R$0,00");
        advanceView.setText(mark);
        discountView.setText(mark);
        commissionView.setText(mark);
        totalView.setText(mark);
    }

    /**
     * The label is bound only when sub-attendance is enabled; otherwise subAttendanceLabel stays
     * null, which is safe only because updateSubAttendanceLabel is reached just from here and from
     * this label's own click.
     */
    private void setupSubAttendance() {
        if (!AppSettings.isSubAttendance(this))
            return;

        subAttendanceLabel = findViewById(R.id.labelSubAttendance);
        subAttendanceLabel.setOnClickListener(subAttendanceClickListener);
        subAttendanceLabel.setVisibility(View.VISIBLE);
        subAttendanceLabel.setTextSize(TabletApplication.getMediumTextSize() - 5);
        updateSubAttendanceLabel("TODOS");
    }

    private void updateSubAttendanceLabel(String s) {
        subAttendanceLabel.setText(getString(R.string.label_sub_attendance, (s == null || s.trim().isEmpty()) ? "TODOS" : s).toUpperCase());
    }

    private final View.OnClickListener subAttendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only choosing a tag has an effect; confirm and clear leave the current filter as it
            // is.
            SubAttendanceDialog dialog = new SubAttendanceDialog(RptPosicaoDaMesaActivity.this, RptPosicaoDaMesaActivity.this.attendanceNumber, RptPosicaoDaMesaActivity.this.subAttendance) {

                @Override
                public void onConfirmed() {
                }

                @Override
                public void onCleared() {
                }

                @Override
                public boolean onTagSelected(String selected) {
                    // Storing the tag first matters: loadPedidos builds its URL from
                    // subAttendance, so the reload is filtered by the new choice.
                    RptPosicaoDaMesaActivity.this.subAttendance = selected;
                    RptPosicaoDaMesaActivity.this.updateSubAttendanceLabel(RptPosicaoDaMesaActivity.this.subAttendance);
                    RptPosicaoDaMesaActivity.this.loadPedidos();
                    return true;
                }
            };
            dialog.setCancelable(false).show();
        }
    };

    /**
     * Deep copy made by writing the item to a Parcel and reading it back, so groupByProduct can
     * add into the copy without changing the entries in orders; the Parcel is recycled even if
     * reading fails.
     */
    private PedidoAtendimentoDTO copyOf(PedidoAtendimentoDTO item) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(item, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(PedidoAtendimentoDTO.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    // Merges items of the same product, summing quantities and totals
    private Map<String, PedidoAtendimentoDTO> groupByProduct(List<PedidoAtendimentoDTO> items) {
        // A HashMap keeps no insertion order, so entries come back in the hash order of the
        // product ID rather than in the date order addItemViews sorted by.
        Map<String, PedidoAtendimentoDTO> map = new HashMap();
        for (PedidoAtendimentoDTO item : items) {
            if (!map.containsKey(item.getProdutoID())) {
                map.put(item.getProdutoID(), copyOf(item));
            } else {
                // Example: quantities "2" and "1" of one product give "3", while "0.5" and "1"
                // take the float path below.
                PedidoAtendimentoDTO group = map.get(item.getProdutoID());
                // Quantities are added as int only when both the group's and the item's are whole.
                if (NumberUtils.isInteger(group.getQuantidade()) && NumberUtils.isInteger(item.getQuantidade()))
                    group.setQuantidade(String.valueOf(group.getQuantidadeInt() + item.getQuantidadeInt()));
                else
                    group.setQuantidade(MoneyFormat.formatRaw((double) (group.getQuantidadeFloat() + item.getQuantidadeFloat())));
                // The line total is summed on every merge, whatever the quantity type; the price
                // stays that of the first item, so it is the unit price, not a sum.
                group.setTotalUn(MoneyFormat.formatDecimal(group.getTotalUn() + item.getTotalUn()));
                map.put(item.getProdutoID(), group);
            }
        }

        return map;
    }

    /**
     * Style 1 gives bold and any other value normal; a monospace face keeps the padded quantity
     * and price columns aligned.
     */
    private TextView createItemView(String value, int style) {

        Typeface normalFace = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        Typeface boldFace = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        TextView itemView = new TextView(this);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        itemView.setGravity(Gravity.LEFT);
        itemView.setTextColor(Color.BLACK);
        itemView.setVisibility(View.VISIBLE);
        itemView.setTextSize(TabletApplication.getMediumTextSize() - 4);
        if (style == 1)
            itemView.setTypeface(boldFace);
        else
            itemView.setTypeface(normalFace);
        itemView.setText(value);
        return itemView;
    }

    /**
     * For unit 3, attendance 42 and no tag, the query is ?und=3&atd=42 on port 8682 of the active
     * server; a non-blank tag adds an URL-encoded subatendimento parameter.
     */
    private String buildContaUrl(int attendanceNumber, String subAttendance) {
        String baseUrl = AppSettings.getActiveServer(TabletApplication.getAppContext());
        String url = "http://" + baseUrl + ":8682/conta_json.html?und=" + String.valueOf(AppSettings.getUnidade(this)) + "&atd=" + String.valueOf(attendanceNumber);
        if (subAttendance != null && !subAttendance.trim().isEmpty())
            url = url.concat("&subatendimento=").concat(ServerHttpClient.urlEncode(subAttendance));
        return url;
    }

    /**
     * Attached only when rateioEnabled, so without sub-attendance a long press does nothing.
     */
    private final View.OnLongClickListener itemLongClickListener =
            view -> RptPosicaoDaMesaActivity.this.onItemLongClick(view);

    private boolean onItemLongClick(final View itemView) {
        // The tag is the merged copy set in addItemViews, so the prompt shows the summed quantity
        // and total, and that merged item is what the rateio dialogs receive.
        PedidoAtendimentoDTO detailOrder = (PedidoAtendimentoDTO) itemView.getTag();
        // The message repeats the list line layout: name cut to characters 1 to 20, quantity
        // padded to 5 and price padded to 6.
        String name = StringUtils.substring1Based(detailOrder.getProdutoNome(), 1, 20).trim();
        String qty = StringUtils.padLeft(detailOrder.getQuantidade(), 5);
        String price = StringUtils.padLeft(TabletApplication.formatCurrency(detailOrder.getPreco()), 6);
        String total = TabletApplication.formatNumber(detailOrder.getTotalUn());
        String strMessage = "Deseja ratear o item:\n" +
                detailOrder.getProdutoID() + " " + name + "\n" + qty + " X " + price + " = " + total + " ?";
        RatearItemDialog dialog = new RatearItemDialog(this, RptPosicaoDaMesaActivity.this, getString(R.string.app_name), strMessage, R.drawable.informacao, true, detailOrder);
        dialog.setBtnOkText(getString(R.string.yes));
        dialog.setBtnCancelText(getString(R.string.no));
        dialog.setCancelable(false);
        dialog.show();

        return true;
    }

    private void loadPerfil() {
        // A profile passed in the intent takes precedence; the stored setting is only the
        // fallback.
        perfil = (Perfil) getIntent().getSerializableExtra(BundleKey.PERFIL.name());
        if (perfil == null)
            perfil = AppSettings.getPerfil(this);
    }

    /**
     * One fetch of the account. A progress dialog is shown before it starts and removed after it
     * ends, and exceptions are kept in loadError so the UI thread can report them instead of the
     * background thread throwing.
     */
    private class LoadPedidosTask extends AsyncTask<Void, Void, PedidoAtendimentoResponse> {

        private Exception loadError;
        private ProgressDialog progressDialog;

        @Override
        protected PedidoAtendimentoResponse doInBackground(Void... voids) {
            try {
                String uri = buildContaUrl(attendanceNumber, subAttendance);
                PedidoAtendimentoResponse response = ServerHttpClient.fetchObject(uri, PedidoAtendimentoResponse.class);

                return response;
            } catch (Exception e) {
                loadError = e;
                // Clearing orders makes hasOrders report false after a failed fetch.
                orders = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the screen is blocked until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(RptPosicaoDaMesaActivity.this, null, "Aguarde...", true, false);
        }

        @Override
        protected void onPostExecute(PedidoAtendimentoResponse response) {
            try {
                if (loadError != null || response == null || response.hasError()) {
                    // The message reports the first failure found, in this order: a thrown
                    // exception, a null response, then the server's own error message.
                    String message = loadError != null
                            ? "Ocorreu erro ao tentar recuperar os pedido.\n\nErro:" + loadError.getMessage()
                            : response == null
                            ? "Error ao recuperar os pedido(API)."
                            : response.getErrorMessage();
                    message += "\nDeseja tentar novamente ?";
                    // Yes retries through loadPedidos with a fresh task; no closes the whole
                    // screen.
                    SSAlertDialog dialog = new SSAlertDialog(RptPosicaoDaMesaActivity.this, "Envio de Pedidos", message, R.drawable.error, true) {

                        @Override
                        public boolean onOkClicked() {
                            loadPedidos();
                            return true;
                        }

                        @Override
                        public boolean onCancelClicked() {
                            RptPosicaoDaMesaActivity.this.finish();
                            return true;
                        }
                    };
                    dialog.setBtnOkText(getString(R.string.yes));
                    dialog.setBtnCancelText(getString(R.string.no));
                    dialog.setCancelable(false);
                    dialog.show();
                    // Returning from inside the try still runs the finally block, so the progress
                    // dialog is dismissed on failure as well.
                    return;
                }
                // orders is replaced only when the response has no error.
                orders = response.getList();
                showOrders(orders);
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

    }

    /**
     * Entry point for every reload: first load, tag change, retry and saved rateio. It does
     * nothing when ensurePreferredWifi returns false, and it creates a new task each time because
     * an AsyncTask instance can execute only once.
     */
    final void loadPedidos() {
        if (!WifiHelper.ensurePreferredWifi(this, true))
            return;

        new LoadPedidosTask().execute();
    }

    private void addItemViews(List<PedidoAtendimentoDTO> items) {
        // Sorts the caller's list in place, so in the flat case the orders field itself is
        // reordered.
        Collections.sort(items, PedidoAtendimentoDTO.comparatorDate);
        int i = 0;
        for (Map.Entry<String, PedidoAtendimentoDTO> entry : groupByProduct(items).entrySet()) {
            i++;

            // The counter is padded to three digits, so the third entry for product 123 reads "003
            // 123" followed by the shortened name.
            String name = StringUtils.padLeftWith(String.valueOf(i), '0', 3) + " " + entry.getValue().getProdutoID() + " " + StringUtils.substring1Based(entry.getValue().getProdutoNome(), 1, 20).trim();
            TextView nameView = createItemView(name, 1);
            // The tag and listener go on both lines of an entry so either line can be
            // long-pressed.
            if (rateioEnabled) {
                nameView.setOnLongClickListener(itemLongClickListener);
                nameView.setTag(entry.getValue());
            }

            itemsLayout.addView(nameView);

            String qty = StringUtils.padLeft(entry.getValue().getQuantidade(), 5);
            String price = StringUtils.padLeft(TabletApplication.formatCurrency(entry.getValue().getPreco()), 6);
            String total = TabletApplication.formatNumber(entry.getValue().getTotalUn());
            TextView infoView = createItemView(qty + " X " + price + " = " + total, 0);
            if (rateioEnabled) {
                infoView.setOnLongClickListener(itemLongClickListener);
                infoView.setTag(entry.getValue());
            }
            itemsLayout.addView(infoView);
        }
    }

    /**
     * Hook called after a non-empty list has been shown; empty here.
     */
    protected void onOrdersLoaded() {

    }

    protected boolean hasOrders() {
        return orders != null && !orders.isEmpty();
    }

    /**
     * False here; when true, the header shows BALCÃO and onPostCreate shows orders without asking
     * for an attendance number.
     */
    protected boolean isBalcao() {
        return false;
    }

    /**
     * On a null or empty list only the notice line is added and the header keeps its earlier text;
     * otherwise every header value is read from the first item.
     */
    protected void showOrders(List<PedidoAtendimentoDTO> items) {
        groupCount = 0;
        itemsLayout.removeAllViews();
        if (items == null || items.isEmpty()) {
            String msg = "- NÃO HÁ PEDIDOS PARA O ATENDIMENTO - ";
            TextView labelView = createItemView(msg, 0);
            itemsLayout.addView(labelView);
        } else {
            // Zero placeholders, overwritten below once the first order's values are read.
            String priceStr = TabletApplication.formatNumber(0d);
            String payStr = TabletApplication.formatNumber(0d);

            unitView.setText("UNIDADE: " + String.valueOf(AppSettings.getUnidade(this)));
            advanceView.setText("-");
            discountView.setText("-");
            commissionView.setText("-");
            subtotalView.setText(priceStr);
            totalView.setText(payStr);
            attendanceView.setText(isBalcao() ? "ATENDIMENTO: " + "BALCÃO" : "ATENDIMENTO: " + attendanceNumber);

            PedidoAtendimentoDTO order = items.get(0);
            serviceAmount = order.getTotal();
            // The stay line is shown only when minutes are non-blank, and hours are added only
            // when non-blank: "1" and "20" give "PERM.: 1 hora(s) e 20 minuto(s)".
            if (order.getMinutos() != null && !order.getMinutos().trim().isEmpty()) {
                stayView.setText(("PERM.: " + ((order.getHoras() != null && !order.getHoras().trim().isEmpty()) ? order.getHoras() + " hora(s) e " : "") + order.getMinutos() + " minuto(s)"));
                stayView.setVisibility(View.VISIBLE);
            }

            String advanceStr = TabletApplication.formatNumber(order.getAdiantamento());
            String discount = TabletApplication.formatNumber(order.getDesconto());
            String fee = TabletApplication.formatNumber(order.getTaxa());
            // getTotalAPagar can throw ParseException; then payStr keeps the zero text and
            // tipAmount keeps its previous value.
            try {
                payStr = TabletApplication.formatNumber(tipAmount = order.getTotalAPagar());
            } catch (ParseException e) {
            }

            // This local shadows the serviceAmount field and holds the formatted subtotal, not the
            // total stored above.
            String serviceAmount = TabletApplication.formatNumber(order.getSubtotal());
            advanceView.setText(advanceStr);
            discountView.setText(discount);
            commissionView.setText(fee);
            subtotalView.setText(serviceAmount);
            totalView.setText(payStr);

            // Empty amounts are shown struck through
            if (advanceStr.trim().equalsIgnoreCase("-") || advanceStr.trim().equalsIgnoreCase("R$0,00"))
                advanceView.setPaintFlags(advanceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                advanceView.setPaintFlags(advanceLabel.getPaintFlags());
            // Each value's flags are rebuilt from its label's flags, so a strike set by an earlier
            // load is removed once the amount is no longer zero.
            if (discount.trim().equalsIgnoreCase("-") || discount.trim().equalsIgnoreCase("R$0,00"))
                discountView.setPaintFlags(discountLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                discountView.setPaintFlags(discountLabel.getPaintFlags());
            if (fee.trim().equalsIgnoreCase("-") || fee.trim().equalsIgnoreCase("R$0,00"))
                commissionView.setPaintFlags(commissionLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                commissionView.setPaintFlags(commissionLabel.getPaintFlags());

            Configuration configuration = ConfigurationRepository.getInstance().getConfiguration();

            // The fee label text comes from the configuration repository, upper-cased and followed
            // by ": ".
            commissionLabel.setText(configuration.getLabelOfFee().toUpperCase().concat(": "));

            statusView.setText("SITUAÇÃO: " + order.getMensagem() + "\n" + "ATENDENTE: " + order.getAtendentes());

            // allTodos is checked on the orders field while grouping uses items; they are the same
            // list when called from onPostExecute.
            if (rateioEnabled && !PedidoAtendimentoGroupDTO.allTodos(orders)) {
                List<PedidoAtendimentoGroupDTO> groups =
                        PedidoAtendimentoGroupDTO.groupBySubAtendimento(items);
                groupCount = groups.size();
                showGroups(groups);
            } else
                addItemViews(items);
            onOrdersLoaded();
        }
    }

    /**
     * Each group gets a bold "KEY >" header followed by its items, and addItemViews restarts its
     * numbering at 001 for every group.
     */
    protected void showGroups(List<PedidoAtendimentoGroupDTO> list) {
        itemsLayout.removeAllViews();
        for (PedidoAtendimentoGroupDTO group : list) {
            TextView labelView = createItemView(group.getKey().toUpperCase() + " >", 1);
            itemsLayout.addView(labelView);
            addItemViews(group.getItems());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpt_posicao_da_mesa_activity);

        // The profile is loaded before the views are bound.
        loadPerfil();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once here, so changing the setting takes effect only when the screen is created
        // again.
        rateioEnabled = AppSettings.isSubAttendance(this);
        unitId = AppSettings.getUnidade(getApplicationContext());
        itemsLayout = (LinearLayout) findViewById(R.id.rptposicaodamesaactivity2_layout03);
        itemsLayout.removeAllViews();
        titleView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTitulo);
        attendanceView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvAtd);
        unitView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvUnd);
        stayView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvPermanencia);
        subtotalView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalParcial);
        advanceView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvAdiantamento);
        discountView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvDesconto);
        commissionView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvComissao);
        totalView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotal);
        subtotalLabel = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalParcialLb);
        advanceLabel = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvAdiantamentoLb);
        discountLabel = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvDescontoLb);
        commissionLabel = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvComissaoLb);
        totalLabel = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalLb);
        statusView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvStatus);
        totalPaidView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalPago);
        amountTextView = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvValorRestante);
        optionalView = findViewById(R.id.rptposicaodamesaactivity2_layoutOpcional);

        titleView.setTextSize(TabletApplication.getBaseTextSize());
        attendanceView.setTextSize(TabletApplication.getMediumTextSize() - 5);
        unitView.setTextSize(TabletApplication.getMediumTextSize() - 5);
        stayView.setTextSize(TabletApplication.getMediumTextSize() - 5);
        statusView.setTextSize(TabletApplication.getMediumTextSize() - 5);

        subtotalLabel.setTextSize(TabletApplication.getMediumTextSize() - 4);
        subtotalView.setTextSize(TabletApplication.getMediumTextSize() - 4);
        advanceLabel.setTextSize(TabletApplication.getMediumTextSize() - 4);
        advanceView.setTextSize(TabletApplication.getMediumTextSize() - 4);
        discountLabel.setTextSize(TabletApplication.getMediumTextSize() - 4);
        discountView.setTextSize(TabletApplication.getMediumTextSize() - 4);
        commissionLabel.setTextSize(TabletApplication.getMediumTextSize() - 4);
        commissionView.setTextSize(TabletApplication.getMediumTextSize() - 4);
        totalLabel.setTextSize(TabletApplication.getMediumTextSize() - 4);
        totalView.setTextSize(TabletApplication.getMediumTextSize() - 4);

        // Must stay after binding because clearTotals writes into unitView, stayView and the total
        // views.
        clearTotals();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rpt_posicao_de_mesa, menu);
        return true;
    }

    private void openSolicitarConta() {
        // Like loadPedidos, this is skipped when ensurePreferredWifi returns false.
        if (!WifiHelper.ensurePreferredWifi(this, true))
            return;

        Intent intent = new Intent(this, SolicitarContaActivity.class);
        // The attendance goes as a string, matching how onPostCreate reads ATENDIMENTO back, and
        // this screen closes after starting the next one.
        intent.putExtra(BundleKey.ATENDIMENTO.name(), String.valueOf(attendanceNumber));
        intent.putExtra(BundleKey.SUB_ATENDIMENTO.name(), subAttendance);
        intent.putParcelableArrayListExtra(BundleKey.PEDIDO_ATENDIMENTO.name(), (ArrayList<? extends Parcelable>) orders);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // A new query restarts this activity without extras, so onPostCreate asks for the
        // attendance number again.
        if (itemId == R.id.nova_consulta) {
            //Consultar Conta (Atendimento)
            Intent intent = new Intent(this, RptPosicaoDaMesaActivity.class);
            startActivity(intent);
            finish();
        } else if (itemId == R.id.imprimir) {
            //Imprimir Conta (Atendimento)
            openSolicitarConta();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Loading starts here, after onCreate has bound every view that showOrders writes to.
        super.onPostCreate(savedInstanceState);
        if (isBalcao())
            showOrders(orders);
        else {
            Bundle bundle = getIntent().getExtras();
            String value = null;
            if (bundle != null)
                value = bundle.getString(BundleKey.ATENDIMENTO.name());
            // A missing or blank extra falls back to asking the user for the number.
            if (value == null || value.trim().length() <= 0) {
                InputDialog dialog = new InputDialog(this, "Atendimento", "Informe o número do atendimento",
                        "", InputDialog.TYPE_INTEGER) {

                    @Override
                    public boolean onConfirm(String value) {
                        try {
                            // Integer.valueOf throws for input that is not a number or does not
                            // fit an int, for example "99999999999", and the screen is then
                            // restarted empty.
                            attendanceNumber = Integer.valueOf(value);
                            loadPedidos();
                            return true;
                        } catch (Exception e) {
                            Intent intent = new Intent(RptPosicaoDaMesaActivity.this, RptPosicaoDaMesaActivity.class);
                            RptPosicaoDaMesaActivity.this.startActivity(intent);
                            RptPosicaoDaMesaActivity.this.finish();
                        }
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        RptPosicaoDaMesaActivity.this.finish();
                        return true;
                    }
                };
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // Unlike the dialog path, a non-numeric extra is not caught here and throws
                // NumberFormatException.
                attendanceNumber = Integer.valueOf(value);
                loadPedidos();
            }
        }
        // Runs on every path, even while the input dialog is still open, so the tag label is ready
        // before any reload triggered from it.
        setupSubAttendance();
    }

}
