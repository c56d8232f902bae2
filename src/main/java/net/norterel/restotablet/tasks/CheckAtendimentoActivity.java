/*
 * A keypad screen where the user enters an atendimento number and, when settings ask for it, a
 * location, then starts the server check. The digit, asterisk and sharp buttons edit or move
 * between the two fields. Confirmar passes both trimmed values to consultarAtendimento, which runs
 * its guards and then starts ConsultaAtendimentoTask; that task chains to
 * DisponibilidadeAtendimentoTask, which may finish this activity. A long press on sharp opens the
 * scanner, whose result fills the atendimento field. If the launching intent carries an
 * atendimento, the field is prefilled and the search is submitted at once, unless a visible
 * location field still needs input.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSToast;

import app.support.DialogHelper;
import app.support.NumberUtils;
import app.support.ScanHelper;
import app.support.SoundPlayer;
import app.support.WifiHelper;
import app.support.AppSettings;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;

public class CheckAtendimentoActivity extends SSActivity implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
    private TextView txtLocalizacao;
    private EditText editAtendimento;
    private EditText editLocalizacao;
    private Button btnBuscar;
    private Button btnDigito0;
    private Button btnDigito1;
    private Button btnDigito2;
    private Button btnDigito3;
    private Button btnDigito4;
    private Button btnDigito5;
    private Button btnDigito6;
    private Button btnDigito7;
    private Button btnDigito8;
    private Button btnDigito9;
    private Button btnAsterisco;
    private Button btnSharp;
    private Button btnConfirmar;
    private Button btnVoltar;
    private CheckAtendimentoActivity self;
    /**
     * While false, onDestroy leaves SoundPlayer playing. submitSearch clears it, and onCreate,
     * Voltar and Back set it again, so a Voltar after a failed submit still stops the sound.
     */
    private boolean ownsVoice = true;

    /**
     * The most recently created instance, set in onCreate and cleared by its own onDestroy.
     */
    private static CheckAtendimentoActivity activeInstance;

    /**
     * Static, taking the host Activity as a parameter, so the guards and both tasks run against
     * whatever activity is passed. Each guard returns early: ensurePreferredWifi false, no data
     * connection (error dialog), or an atendimento that is not an integer, such as "" or "12a"
     * (toast plus voz17). The localizacao is not checked here. finish is only used after a
     * successful availability check.
     */
    public static void consultarAtendimento(String atendimento, String localizacao, Activity activity, Boolean finish) {
        if (!WifiHelper.ensurePreferredWifi(activity, true))
            return;
        if (!WifiHelper.isOnline()) {
            DialogHelper.showError(activity, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
            return;
        }

        // Both tasks call Integer.valueOf on this value, so it must pass this check first.
        if (!NumberUtils.isInteger(atendimento)) {
            SSToast.toastAtencao("Informe o número do atendimento.", 3, activity);
            SoundPlayer.play(activity, R.raw.voz17);
            return;
        }
        new ConsultaAtendimentoTask(activity, atendimento, localizacao, finish).execute();
    }

    private void submitSearch() {
        String atendimento = this.editAtendimento.getText().toString().trim();
        String localizacao = this.editLocalizacao.getText().toString().trim();
        // Cleared before the call, so a finish triggered later by DisponibilidadeAtendimentoTask
        // does not stop the sound in onDestroy.
        ownsVoice = false;
        consultarAtendimento(atendimento, localizacao, this, true);
    }

    private void openScanner() {
        ScanHelper.startScan(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String scanned = ScanHelper.parseScanResult(requestCode, resultCode, intent);
        // A null parse result leaves the field as it was.
        if (scanned != null) {
            this.editAtendimento.setText(scanned);
        }

    }

    @Override
    public void onClick(View target) {
        int id = target.getId();
        // The keypad writes to localizacao whenever atendimento is not focused, including when
        // neither field has focus.
        EditText focus = this.editAtendimento.isFocused() ? this.editAtendimento : this.editLocalizacao;
        if (id == btnBuscar.getId()) {
            // Opens the list screen and closes this one; ownsVoice keeps its current value.
            this.startActivity(new Intent(this, AtendimentosDoGarconActivity.class));
            finish();
        } else if (id == R.id.btnCheckAtend_0) {
            // Each field is capped at six characters: with "12345" a press gives "123456", and a
            // seventh press is ignored. Every digit branch below repeats this rule.
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "0");
            }
        } else if (id == R.id.btnCheckAtend_1) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "1");
            }
        } else if (id == R.id.btnCheckAtend_2) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "2");
            }
        } else if (id == R.id.btnCheckAtend_3) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "3");
            }
        } else if (id == R.id.btnCheckAtend_4) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "4");
            }
        } else if (id == R.id.btnCheckAtend_5) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "5");
            }
        } else if (id == R.id.btnCheckAtend_6) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "6");
            }
        } else if (id == R.id.btnCheckAtend_7) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "7");
            }
        } else if (id == R.id.btnCheckAtend_8) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "8");
            }
        } else if (id == R.id.btnCheckAtend_9) {
            if (focus.getText().toString().length() < 6) {
                focus.setText(focus.getText().toString() + "9");
            }
        } else if (id == R.id.btnCheckAtend_Ast) {
            // The first press clears the focused field and stops there. A press on an already
            // empty localizacao moves focus back to atendimento. On an empty atendimento it does
            // nothing.
            if (focus.getText().toString().length() > 0) {
                focus.setText("");
                return;
            } else if (focus.getId() == R.id.editCheckAtendLocalizacao)
                this.editAtendimento.requestFocus();
        } else if (id == R.id.btnCheckAtend_Sha) {
            // Moves forward from atendimento to localizacao; if localizacao is hidden, the keypad
            // will type into a field the user cannot see.
            if (focus.getId() == R.id.editCheckAtendAtendimento)
                this.editLocalizacao.requestFocus();
        } else if (id == R.id.btnCheckAtendConfirmar) {
            submitSearch();
        } else if (id == R.id.btnCheckAtendVoltar) {
            // Makes onDestroy stop the sound again, even after a submit cleared the flag.
            ownsVoice = true;
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so the Wi-Fi check further down can use it.
        activeInstance = this;
        setContentView(R.layout.checkatendimentoactivity);
        self = this;
        // Cleared on every creation of this screen, before any search runs.
        NovosPedidos2Activity.checkInRequired = false;
        ownsVoice = true;

        // Setup edit text
        this.txtLocalizacao = (TextView) this.findViewById(R.id.txtCheckAtendLocalizacao);
        this.editAtendimento = (EditText) this.findViewById(R.id.editCheckAtendAtendimento);
        this.editAtendimento.setOnTouchListener(this);
        this.editLocalizacao = (EditText) this.findViewById(R.id.editCheckAtendLocalizacao);
        editLocalizacao.setOnTouchListener(this);

        // Setup buttons
        this.btnBuscar = (Button) this.findViewById(R.id.btnBuscar);
        this.btnBuscar.setOnClickListener(this);
        this.btnBuscar.setOnTouchListener(this);
        this.btnDigito0 = (Button) this.findViewById(R.id.btnCheckAtend_0);
        this.btnDigito0.setOnClickListener(this);
        this.btnDigito0.setOnTouchListener(this);
        this.btnDigito1 = (Button) this.findViewById(R.id.btnCheckAtend_1);
        this.btnDigito1.setOnClickListener(this);
        this.btnDigito1.setOnTouchListener(this);
        this.btnDigito2 = (Button) this.findViewById(R.id.btnCheckAtend_2);
        this.btnDigito2.setOnClickListener(this);
        this.btnDigito2.setOnTouchListener(this);
        this.btnDigito3 = (Button) this.findViewById(R.id.btnCheckAtend_3);
        this.btnDigito3.setOnClickListener(this);
        this.btnDigito3.setOnTouchListener(this);
        this.btnDigito4 = (Button) this.findViewById(R.id.btnCheckAtend_4);
        this.btnDigito4.setOnClickListener(this);
        this.btnDigito4.setOnTouchListener(this);
        this.btnDigito5 = (Button) this.findViewById(R.id.btnCheckAtend_5);
        this.btnDigito5.setOnClickListener(this);
        this.btnDigito5.setOnTouchListener(this);
        this.btnDigito6 = (Button) this.findViewById(R.id.btnCheckAtend_6);
        this.btnDigito6.setOnClickListener(this);
        this.btnDigito6.setOnTouchListener(this);
        this.btnDigito7 = (Button) this.findViewById(R.id.btnCheckAtend_7);
        this.btnDigito7.setOnClickListener(this);
        this.btnDigito7.setOnTouchListener(this);
        this.btnDigito8 = (Button) this.findViewById(R.id.btnCheckAtend_8);
        this.btnDigito8.setOnClickListener(this);
        this.btnDigito8.setOnTouchListener(this);
        this.btnDigito9 = (Button) this.findViewById(R.id.btnCheckAtend_9);
        this.btnDigito9.setOnClickListener(this);
        this.btnDigito9.setOnTouchListener(this);
        this.btnAsterisco = (Button) this.findViewById(R.id.btnCheckAtend_Ast);
        this.btnAsterisco.setOnClickListener(this);
        this.btnAsterisco.setOnTouchListener(this);
        this.btnSharp = (Button) this.findViewById(R.id.btnCheckAtend_Sha);
        this.btnSharp.setOnClickListener(this);
        this.btnSharp.setOnTouchListener(this);
        this.btnSharp.setOnLongClickListener(this);
        this.btnConfirmar = (Button) this.findViewById(R.id.btnCheckAtendConfirmar);
        this.btnConfirmar.setOnClickListener(this);
        this.btnConfirmar.setOnTouchListener(this);
        this.btnVoltar = (Button) this.findViewById(R.id.btnCheckAtendVoltar);
        this.btnVoltar.setOnClickListener(this);
        this.btnVoltar.setOnTouchListener(this);
        // TYPE_NULL keeps the soft keyboard away, so text arrives only from the keypad, the
        // scanner or the intent.
        this.editAtendimento.setInputType(InputType.TYPE_NULL);
        this.editLocalizacao.setInputType(InputType.TYPE_NULL);
        // The keypad types into the focused field; in touch mode (target SDK 28+) Android gives no
        // field focus by itself, so the screen starts on atendimento.
        this.editAtendimento.requestFocus();
        // When no location is asked for, the hidden field holds "0". Later submits therefore pass
        // "0", and the current location is also reset to 0 here.
        if (AppSettings.isPedidoInformarLocal(this)) {
            this.txtLocalizacao.setVisibility(View.VISIBLE);
            this.editLocalizacao.setVisibility(View.VISIBLE);
            SoundPlayer.play(self, R.raw.voz23);
        } else {
            this.editLocalizacao.setText("0");
            this.txtLocalizacao.setVisibility(View.INVISIBLE);
            this.editLocalizacao.setVisibility(View.INVISIBLE);
            AppSettings.setLocalizacaoAtual(this, 0);
            SoundPlayer.play(self, R.raw.voz17);
        }

        // When this check fails, onCreate stops and any atendimento in the intent extras is
        // ignored.
        if (!WifiHelper.ensurePreferredWifi(activeInstance, true))
            return;

        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                String atendimento = extras.getString(BundleKey.ATENDIMENTO.name());
                // getInt yields 0 when "localid" is absent; only a positive value is copied into
                // the field.
                int localizacao = extras.getInt("localid");
                if (atendimento != null && !atendimento.trim().isEmpty()) {
                    this.editAtendimento.setText(atendimento);
                    // With the location visible, the screen waits for the user with focus on
                    // localizacao. Otherwise the search runs straight away, using the "0" set
                    // above.
                    if (this.editLocalizacao.getVisibility() == View.VISIBLE) {
                        if (localizacao > 0)
                            this.editLocalizacao.setText(String.valueOf(localizacao));
                        this.editLocalizacao.requestFocus();
                        SSToast.toastAtencao("Informe a localização", 2, this);
                    } else
                        submitSearch();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (ownsVoice)
            SoundPlayer.stop();
        // Cleared only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (activeInstance == this)
            activeInstance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back counts as leaving the screen, so onDestroy stops the sound.
        ownsVoice = true;
        super.onBackPressed();
    }


    @Override
    public boolean onLongClick(View target) {
        openScanner();
        // Returning false leaves the long press unconsumed, so the click that follows on release
        // also runs the sharp branch of onClick.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on a field or button stops playback. When the returned activity result is
        // false, the view goes on to handle the touch itself, so clicks and focus still work.
        SoundPlayer.stop();
        return super.onTouchEvent(event);
    }


}
