/*
 * Builds a login dialog in which an attendant is picked from a spinner, or typed by numeric code
 * when the setting allows it, and a password is entered. The pair is then authenticated and the
 * result is reported to a subclass through onOkClicked or onCancelClicked. The constructor loads
 * the attendant list, builds the views and resets the configured sending user to 0. show restyles
 * the platform dialog parts once super.show has inflated them, and onClick builds a Usuario from
 * the selected attendant's name and the password. The spinner listener and the code watcher both
 * write the garcom field, so whichever ran last decides which name is sent.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.mvc.control.GarconDAO;
import app.database.InterfaceObjSpinnerAdapter;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Usuario;

public abstract class PromptGarconLogin extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private static final int clGrey = Color.rgb(220, 220, 220);
    private static final int clWhite = Color.WHITE;
    private static final int clBlack = Color.BLACK;
    private EditText userIdEditText;
    private LinearLayout layout;
    private Context ctxParent;
    private EditText edPass;
    private Spinner spUser;
    /**
     * Result of the last Ok click; it is reset to false before each attempt so a failed attempt
     * never keeps an earlier true.
     */
    private boolean auth;
    /**
     * Attendant whose name is sent on Ok; while it is null, onClick sends an empty name.
     */
    private Garcon garcom;
    /**
     * Raw list from GarconDAO; spinner positions index straight into it because the adapter is
     * built on this same list.
     */
    private final ArrayList garcons;
    private final Context mContext;

    @SuppressLint("NewApi")
    public PromptGarconLogin(Context context) {
        super(context);
        auth = false;
        mContext = context;

        //seta o usuário de envio para o valor padrão
        ConfiguracoesUtils.setConfig_UsuarioEnvio(context, 0);

        setTitle("Atendente");
        setMessage("Identifique-se");

        ctxParent = context;

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(clWhite);

        TextView tv = new TextView(context);
        tv.setBackgroundColor(clWhite);
        tv.setTextColor(clBlack);
        tv.setTextSize(TabletApplication.getMediumTextSize());
        tv.setText("Atendente");
        layout.addView(tv);

        spUser = new Spinner(context);
        spUser.setPrompt("Selecione o Atendente");
        garcons = GarconDAO.listar(ctxParent);
        spUser.setAdapter(new InterfaceObjSpinnerAdapter(garcons, ctxParent, "{name}"));
        spUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Spinner position arg2 is the list index; copying the id into the code field
                // keeps both inputs showing the same attendant.
                garcom = ((Garcon) garcons.get(arg2));

                // The code field exists only when the setting below enabled it, so null means the
                // spinner is the only input.
                if (userIdEditText != null) {
                    userIdEditText.setText(String.valueOf(garcom.getId()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        layout.addView(spUser);

        //valida se deve mostrar o campo para preenchimento do id do garçom
        if (ConfiguracoesUtils.getAcceptInformUserIdInNewOrder(context)) {
            // Created only under that setting; each later use of userIdEditText checks it for
            // null.
            userIdEditText = new EditText(context);
            userIdEditText.setTextSize(TabletApplication.getMediumTextSize());
            userIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            userIdEditText.setGravity(Gravity.CENTER);
            userIdEditText.setHint("Código do garçom");
            userIdEditText.setMaxLines(1);
            //limita a quantidade de dígitos que o usuário pode inserir, para caber em um int
            userIdEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
            // The watcher relies on the 9-digit filter and the numeric input type: the largest
            // code, 999999999, is below Integer.MAX_VALUE 2147483647, so it fits in an int.
            userIdEditText.addTextChangedListener(createUserIdTextListener());
            layout.addView(userIdEditText);
        }

        tv = new TextView(context);
        tv.setBackgroundColor(clWhite);
        tv.setTextColor(clBlack);
        tv.setTextSize(TabletApplication.getMediumTextSize());
        tv.setText("Senha");
        layout.addView(tv);

        edPass = new EditText(context);
        edPass.setTextSize(TabletApplication.getMediumTextSize());
        // The password variation plus the transformation method masks the typed characters.
        edPass.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edPass.setGravity(Gravity.CENTER);
        layout.addView(edPass);

        this.setView(layout);

        setIcon(R.drawable.questao);

        // The positive button carries the cancel label and the negative one the ok label; onClick
        // branches on the same pairing, and show later renames both buttons.
        setPositiveButton("Cancela", this);
        setNegativeButton("Ok", this);

    }

    /**
     * Keeps the spinner in step with a typed code: after each edit it either returns to position 0
     * or selects the attendant whose id matches.
     */
    private TextWatcher createUserIdTextListener() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // noop
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // noop
            }

            @Override
            public void afterTextChanged(Editable s) {
                //aqui temos o valor do edittext
                String userId = s.toString();
                //primeiro checamos se tem algum valor digitado, se não tiver apenas voltamos o select para a posição inicial
                if (userId.isEmpty()) {
                    // An empty field sends the spinner back to its first entry, and garcom follows
                    // through the spinner listener.
                    spUser.setSelection(0);
                } else {
                    // se tiver digitado algo, fazemos a busca.
                    int usuarioId = Integer.parseInt(userId);
                    // The lookup uses indexOf, so it depends on Garcon's equals matching the probe
                    // built by Garcon.fromId; with no match (-1) the spinner and garcom stay as
                    // they were.
                    final int indexOfEmployee = garcons.indexOf(Garcon.fromId(usuarioId));
                    if (indexOfEmployee != -1) {
                        spUser.setSelection(indexOfEmployee);
                        // garcom is set directly as well, without waiting for the spinner
                        // callback.
                        garcom = (Garcon) garcons.get(indexOfEmployee);
                        // Moves the caret to the end of the typed code; for example, after typing
                        // 42 it sits at position 2.
                        userIdEditText.setSelection(userId.length());
                    }
                }
            }
        };
    }

    /**
     * Sets margins by casting the view's current layout params to FrameLayout or LinearLayout
     * params, chosen by the view's own type. Any exception, such as a failed cast or null params,
     * is swallowed and the margins stay unchanged. Returns the same view.
     */
    private View setMargin(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            try {
                if (view instanceof FrameLayout) {

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    view.setLayoutParams(params);

                } else {

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    view.setLayoutParams(params);

                }
            } catch (Exception ex) {
            }
        }

        return view;
    }

    /**
     * Level -1 never reaches 0, so this paints the view and then keeps climbing through its
     * ancestors.
     */
    private View setColor(View view, int colorBackGround, int colorText) {
        return setColor(view, colorBackGround, colorText, -1);
    }

    /**
     * Paints the view and then walks up its parents, with nivel counting how many views are
     * painted, the first one included. With 4: the view is painted at 4→3, its parent at 3→2, the
     * grandparent at 2→1 and the great-grandparent at 1→0. The next call then sees 0 and returns,
     * so four views change.
     */
    private View setColor(View view, int colorBackGround, int colorText, int nivel) {

        if (nivel == 0) {
            return view;
        }

        if (nivel != -1) {
            nivel--;
        }

        if (view instanceof TextView) {
            TextView v = (TextView) view;
            v.setTextColor(colorText);
        }

        if (view instanceof Button) {
            Button b = (Button) view;
            b.setTextColor(colorText);
        }

        view.setBackgroundColor(colorBackGround);

        // When the parent is the window's root object, which is not a View, this cast throws; in
        // nested calls the caller's catch stops the climb at that point.
        View parent = (View) view.getParent();

        if (parent != null) {
            try {
                setColor(parent, colorBackGround, colorText, nivel);
            } catch (Exception ex) {
            }
        }

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public AlertDialog show() {
        // The dialog is shown only when the context is null or is an Activity that is not
        // finishing; any other context makes show return null without displaying anything.
        if (hasInvalidContext()) {
            Log.w("SSResto", "Could not show AlertDialog because, context is invalid.");
            return null;
        }
        // super.show creates and inflates the dialog, so the platform views looked up below exist
        // only after this call.
        AlertDialog diag = super.show();

        // alertTitle is an internal platform id, so it is resolved by name at run time.
        int alertTitleId = TabletApplication.getAppContext().getResources()
                .getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = (TextView) diag.findViewById(alertTitleId);
        TextView message = (TextView) diag.findViewById(android.R.id.message);
        // button2 is the negative (Ok) button and button1 the positive (Cancela) one, matching the
        // pairing set in the constructor.
        Button b1 = (Button) diag.findViewById(android.R.id.button2);
        Button b2 = (Button) diag.findViewById(android.R.id.button1);
        // The custom layout's parent is the frame in which the dialog places the setView content.
        FrameLayout mainFrame = (FrameLayout) layout.getParent();

        // Level 4 paints the title and three of its ancestors grey.
        setColor(alertTitle, clGrey, clBlack, 4);
        setMargin((View) alertTitle.getParent().getParent(), 5, 5, 5, 0);

        setColor(message, clWhite, clBlack, 4);

        setColor(b1, clGrey, clWhite, 4);
        setColor(b2, clGrey, clWhite, 4);
        setMargin((View) b1.getParent().getParent(), 5, 0, 5, 5);

        b1.setBackgroundResource(R.drawable.botao_indigo);
        b2.setBackgroundResource(R.drawable.botao_cinza);

        setMargin(b1, 5, 0, 5, 0);
        setMargin(b2, 5, 0, 5, 0);

        // After show, the negative button reads Confirmar and the positive one Limpar.
        b1.setText("Confirmar");
        b2.setText("Limpar");

        alertTitle.setTextSize(TabletApplication.getBaseTextSize());
        message.setTextSize(TabletApplication.getMediumTextSize());
        b1.setTextSize(TabletApplication.getMediumTextSize());
        b2.setTextSize(TabletApplication.getMediumTextSize());

        // These calls run after the level-4 calls, so on any view that both reach, these colours
        // are the ones kept.
        setColor(mainFrame, clWhite, clBlack, 2);
        setColor((View) alertTitle.getParent(), clGrey, clBlack, 1);
        setColor((View) b1.getParent(), clGrey, clBlack, 1);

        // This replaces the button's own click listener, so it runs instead of the dialog's
        // onClick for that button and the dialog is not dismissed. The fields are cleared and
        // onCancelClicked is called, with its return value ignored.
        b2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edPass.setText("");

                if (userIdEditText != null) {
                    userIdEditText.setText("");
                }

                onCancelClicked();
            }

        });

        return diag;

    }

    /**
     * Ok (negative) authenticates and lets onOkClicked decide whether to dismiss; Cancela
     * (positive) resets the sending user to 0 and defers to onCancelClicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // With no attendant selected the name is empty, and the Usuario is still built with
            // it.
            String usr = garcom != null ? garcom.getNome() : "";
            String pwd = edPass.getText().toString();

            //auth começa sempre como false e só vira true se o usuário for autenticado
            auth = false;

            // Validity and authentication are both checked on this object, and an exception from
            // either is handled as a failed login.
            Usuario user = new Usuario(usr, pwd);

            //@auth começa sendo false
            try {
                //se o usuario é valido e está autenticado, auth será true
                if (user.isValido() && user.isAutenticado()) {
                    auth = true;
                    //seta o usuario de envio para o usuario autenticado
                    ConfiguracoesUtils.setConfig_UsuarioEnvio(ctxParent, user.getId());
                }
                else {
                    auth = false;
                    //se o usuário não deu certo, setamos o usuário de envio novamente para o padrão
                    ConfiguracoesUtils.setConfig_UsuarioEnvio(ctxParent, 0);
                }

            } catch (Exception ex) {
                auth = false;
                //se o usuário der erro, setamos o usuário de envio para o padrão
                ConfiguracoesUtils.setConfig_UsuarioEnvio(ctxParent, 0);
            }

            // The subclass receives the Usuario and the flag whatever the outcome; the
            // sending-user setting has already been updated before it runs.
            if (onOkClicked(user, auth)) {
                dialog.dismiss();
            }

        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            auth = false;
            ConfiguracoesUtils.setConfig_UsuarioEnvio(ctxParent, 0);
            if (onCancelClicked()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns the default display's size in pixels; ctx must be an Activity, or the cast throws
     * ClassCastException. From API 13 Display.getSize fills the point, while earlier releases use
     * the deprecated getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    public static Point getSizeMax(Context ctx) {

        Point point = new Point();
        int w, h;

        WindowManager w1 = ((Activity) ctx).getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            w1.getDefaultDisplay().getSize(point);
            w = point.x;
            h = point.y;

        } else {

            @SuppressWarnings("deprecation")
            Display d = w1.getDefaultDisplay();
            w = d.getWidth();
            h = d.getHeight();

        }

        point.x = w;
        point.y = h;

        return point;
    }

    /**
     * Calculate, if an action is necessary after cancel was clicked
     *
     * @return True if dialog should be closed, false otherwise
     */
    public abstract boolean onCancelClicked();

    /**
     * Calculate, if an action is necessary after ok was clicked
     *
     * @param usuario the user built from the selected name and the entered password
     * @param auth true, if the user is valid and authenticated, false otherwise
     * @return true if the dialog should be closed, false otherwise
     */
    public abstract boolean onOkClicked(Usuario usuario, boolean auth);

    /**
     * Returns the context handed to the constructor and falls back to the builder's own only when
     * that is null.
     */
    @Override
    public Context getContext() {
        if (this.mContext != null) {
            return this.mContext;
        }
        return super.getContext();
    }

    /**
     * Reports invalid for a finishing Activity and for any context that is not an Activity; a null
     * context counts as valid.
     */
    private boolean hasInvalidContext() {
        Context ctx = getContext();
        if (ctx == null) return false;
        if (ctx instanceof Activity) {
            return ((Activity) ctx).isFinishing();
        }
        return true;
    }

}
