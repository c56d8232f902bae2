/*
 * Shows one grid cell per attendance, with a background colour set by its state and a pop-up
 * BoomMenuButton of actions. A tap on a menu button sends the bound AttendanceDTO and an
 * AttendanceAction to the listener given at construction. The adapter itself starts no activity.
 * The adapter keeps permission flags that applyPermissions derives from a Perfil and a
 * CaixaStatus. Each holder reads those flags in buildMenu on every bind, so new flags only show
 * after the rows are rebound. AttendanceAction pairs each action with a request code and the
 * activity class a caller can start for it.
 */
package net.norterel.restotablet.tasks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.Util;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.mvc.model.AttendanceDTO;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.reports.EncerrarVendaActivity;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;
import net.norterel.restotablet.tasks.CheckAtendimentoActivity;
import net.norterel.restotablet.tasks.ExcluirActivity;
import net.norterel.restotablet.tasks.ExcluirActivityV14;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.tasks.TransferirActivity;
import net.norterel.restotablet.tasks.TransferirActivityV14;

public class AttendanceRecyclerViewAdapter extends RecyclerView.Adapter<AttendanceRecyclerViewAdapter.AttendanceViewHolder> {

    /**
     * Receives every menu choice made in any cell; the caller decides what to open for the action
     * it is given.
     */
    public interface AttendanceActionListener {
        void onAttendanceAction(AttendanceDTO dto, AttendanceAction action);
    }

    public enum AttendanceAction {
        NEW_ORDER(RequestCodeHelper.NEW_ORDER.ordinal(), CheckAtendimentoActivity.class, null),
        VIEW_BILL(RequestCodeHelper.VIEW_BILL.ordinal(), RptPosicaoDaMesaActivity.class, null),
        REQUEST_PRINT_BILL(RequestCodeHelper.REQUEST_PRINT_BILL.ordinal(), SolicitarContaActivity.class, null),
        TRANSFER_ORDER(RequestCodeHelper.TRANSFER_ORDER.ordinal(), TransferirActivity.class, TransferirActivityV14.class),
        EXCLUDE_ORDER(RequestCodeHelper.EXCLUDE_ORDER.ordinal(), ExcluirActivity.class, ExcluirActivityV14.class),
        /**
         * This constant carries no request code and no classes: getRequestCode unboxes a null
         * Integer and throws NullPointerException, and createIntent builds an Intent with a null
         * class, so callers must handle it without these methods.
         */
        UNLOCK_ATTENDANCE(null, null, null),
        CLOSE_ATTENDANCE(RequestCodeHelper.CLOSE_ATTENDANCE.ordinal(), EncerrarVendaActivity.class, null);

        private final Class activityClass;
        private final Class legacyActivityClass;
        /**
         * Kept as Integer so an action can have no code; otherwise it is the ordinal of the
         * RequestCodeHelper constant with the same name.
         */
        private final Integer requestCode;

        AttendanceAction(final Integer requestCode, final Class activityClass, final Class legacyActivityClass) {
            this.activityClass = activityClass;
            this.legacyActivityClass = legacyActivityClass;
            this.requestCode = requestCode;
        }

        /**
         * When a legacy class is set (only TRANSFER_ORDER and EXCLUDE_ORDER, with the V14
         * activities), it is chosen over activityClass; every other action opens activityClass.
         */
        public Intent createIntent(final Context context) {
            if (legacyActivityClass != null) {
                return new Intent(context, legacyActivityClass);
            }
            return new Intent(context, activityClass);
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private final List<AttendanceDTO> attendances;
    private final AttendanceActionListener listener;
    private boolean restrictedProfile;
    private boolean cashClosed;
    private boolean billsPending;
    private boolean canCloseAttendance;


    public AttendanceRecyclerViewAdapter(final List<AttendanceDTO> attendances, final Perfil perfil, final CaixaStatus status,
            final AttendanceActionListener listener) {
        this.attendances = attendances;
        this.listener = listener;
        applyPermissions(perfil, status);
    }

    /**
     * Recomputes all four flags from scratch on each call. For example, a profile whose isCaixa()
     * is true with a null status gives cashClosed true and canCloseAttendance false. With an open
     * status whose isCaixaAberto24h() is false, every profile gets cashClosed false and
     * canCloseAttendance true.
     */
    public void applyPermissions(final Perfil perfil, final CaixaStatus status) {
        restrictedProfile = perfil != null && perfil.isCaixa();
        // With no status, only a restricted profile treats the cash as closed; other profiles keep
        // every action except closing.
        cashClosed = restrictedProfile && status == null;
        billsPending = false;
        canCloseAttendance = false;

        // A known status overrides cashClosed for every profile; closing is offered only when the
        // cash is open and isCaixaAberto24h() is false.
        if (status != null) {
            cashClosed = status.isNotOpened();
            billsPending = status.isCaixaAberto24h();
            canCloseAttendance = !cashClosed && !billsPending;
        }
    }

    /**
     * With a null or empty list the flags are not updated at all, so items added later still see
     * the old permissions until a refresh finds the list non-empty.
     */
    public void refreshPermissions(final Perfil perfil, final CaixaStatus status) {
        if (attendances != null && !attendances.isEmpty()) {
            applyPermissions(perfil, status);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but onBindViewHolder then must never be reached.
        return attendances == null ? 0 : attendances.size();
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_grid_item, parent, false);
        return new AttendanceViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final AttendanceViewHolder holder, final int position) {
        // Binding also rebuilds the menu, which is how permission changes reach visible cells.
        holder.bind(attendances.get(position));
    }

    /**
     * Non-static inner class so each holder's menu can read the adapter's flags and listener
     * directly.
     */
    class AttendanceViewHolder extends RecyclerView.ViewHolder {

        private final View rootContainer;
        private final TextView labelItem;
        private final BoomMenuButton attendanceMenu;
        /**
         * Set by bind and read by the click listeners when a button is pressed, so a recycled
         * holder always reports the attendance it currently shows.
         */
        private AttendanceDTO attendance;

        /**
         * The seven listeners are created once per holder and reused across rebinds; inside them,
         * listener is the adapter's field, not the constructor parameter.
         */
        private final OnBMClickListener newOrderListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.NEW_ORDER);
            }
        };

        private final OnBMClickListener printBillListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.REQUEST_PRINT_BILL);
            }
        };

        private final OnBMClickListener viewBillListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.VIEW_BILL);
            }
        };

        private final OnBMClickListener transferListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.TRANSFER_ORDER);
            }
        };

        private final OnBMClickListener excludeListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.EXCLUDE_ORDER);
            }
        };

        private final OnBMClickListener unlockListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.UNLOCK_ATTENDANCE);
            }
        };

        private final OnBMClickListener closeListener = new OnBMClickListener() {
            @Override
            public void onBoomButtonClick(int index) {
                listener.onAttendanceAction(attendance, AttendanceAction.CLOSE_ATTENDANCE);
            }
        };

        public AttendanceViewHolder(View itemView, final AttendanceActionListener listener) {
            super(itemView);

            rootContainer = itemView.findViewById(R.id.rootContainer);
            labelItem = (TextView) itemView.findViewById(R.id.labelItem);
            attendanceMenu = (BoomMenuButton) itemView.findViewById(R.id.attendanceMenu);

            // Toggles the menu open or closed
            rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attendanceMenu.isBoomed()) {
                        attendanceMenu.reboom();
                    } else {
                        attendanceMenu.boom();
                    }
                }
            });
        }

        private void bind(final AttendanceDTO dto) {
            attendance = dto;

            // The menu is rebuilt before the label because holders are recycled and the permission
            // flags may have changed since the previous bind.
            buildMenu();

            labelItem.setText(String.valueOf(dto.getAtendimento()));
            // Gray if not available, green if available but not open; if open, blue up to 20
            // minutes, yellow from 21 to 40, red above. For example, 35 minutes gives yellow.
            int colorId = R.drawable.attendance_grid_item_bg_gray;

            if (dto.isDisponivel()) {
                colorId = R.drawable.attendance_grid_item_bg_green;
                if (dto.isAberto()) {
                    colorId = R.drawable.attendance_grid_item_bg_red;
                    if (dto.getMinutos() <= 20) {
                        colorId = R.drawable.attendance_grid_item_bg_blue;
                    } else if (dto.getMinutos() <= 40) {
                        colorId = R.drawable.attendance_grid_item_bg_yellow;
                    }
                }
            }
            rootContainer.setBackgroundResource(colorId);

        }

        private void buildMenu() {
            // Cleared first because a recycled holder still has the buttons of its previous bind;
            // without this they would pile up.
            attendanceMenu.clearBuilders();
            attendanceMenu.setCacheOptimization(true);

            attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_menu_button_new_order,
                    "Novo Pedido", newOrderListener,
                    R.color.menu_button_new_order,
                    R.color.menu_button_new_order_pressed));

            // True only when a status is known, the cash is open and isCaixaAberto24h() is false.
            if (canCloseAttendance) {
                attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_close_attendance,
                        "Encerrar Atendimento", closeListener,
                        R.color.menu_button_close_attendance,
                        R.color.menu_button_close_attendance_pressed));
            }

            // For a restricted profile, this block and the close button depend on the same
            // condition, so such a profile sees either one button (new order only) or six. An
            // unrestricted profile always enters this block.
            if (!restrictedProfile || (!cashClosed && !billsPending)) {
                attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_menu_button_print_bill,
                        "Imprimir a Conta", printBillListener,
                        R.color.menu_button_print_bill,
                        R.color.menu_button_print_bill_pressed));

                // Viewing the bill is never offered to a restricted profile, even with the cash
                // open.
                if (!restrictedProfile) {
                    attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_menu_button_view_bill,
                            "Consultar Atendimento", viewBillListener,
                            R.color.menu_button_confer,
                            R.color.menu_button_confer_pressed));
                }

                attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_transferencia,
                        "Transfer\u00eancia", transferListener,
                        R.color.menu_button_transfer,
                        R.color.menu_button_transfer_pressed));

                attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_exclusao,
                        "Excluir", excludeListener,
                        R.color.menu_button_exclude,
                        R.color.menu_button_exclude_pressed));

                attendanceMenu.addBuilder(createMenuButton(R.drawable.ic_desbloqueio,
                        "Desbloquear Atendimento", unlockListener,
                        R.color.menu_button_unlock_table,
                        R.color.menu_button_unlock_table_pressed));
            }

            // By the flags, count can only be 1, 6 (an unrestricted profile without close, or a
            // restricted profile with the cash open) or 7 (an unrestricted profile with close).
            int count = attendanceMenu.getBuilders().size();
            if (count == 1) {
                attendanceMenu.setButtonPlaceEnum(ButtonPlaceEnum.SC_1);
                attendanceMenu.setPiecePlaceEnum(PiecePlaceEnum.DOT_1);
            } else {
                // Enum valueOf throws IllegalArgumentException when no constant has that name, so
                // every reachable count above 1 (SC_6_1, SC_7_1 and the DOT_ equivalents) must
                // exist in the library.
                attendanceMenu.setButtonPlaceEnum(ButtonPlaceEnum.valueOf("SC_" + count + "_1"));
                attendanceMenu.setPiecePlaceEnum(PiecePlaceEnum.valueOf("DOT_" + count + "_1"));
            }
        }

        private TextInsideCircleButton.Builder createMenuButton(final int imageResource,
                                                final String label,
                                                final OnBMClickListener listener,
                                                final int normalModeRes,
                                                final int touchModeRes) {
            // Piece colour reuses the normal colour so the collapsed dot matches its button. The
            // 40 px bottom padding with bottom gravity keeps the label under the icon, and the
            // corner radii are 10 dp converted to pixels.
            return new TextInsideCircleButton.Builder()
                    .isRound(false)
                    .buttonCornerRadius(Util.dp2px(10.0F))
                    .shadowCornerRadius(Util.dp2px(10.0F))
                    .normalImageRes(imageResource)
                    .textPadding(new Rect(0, 0, 0, 40))
                    .normalText(label)
                    .textGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .listener(listener)
                    .normalColorRes(normalModeRes)
                    .highlightedColorRes(touchModeRes)
                    .pieceColorRes(normalModeRes);
        }
    }
}
