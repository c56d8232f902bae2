/*
 * Runs the tablet screen where a waiter keys a product code and a quantity on an on-screen keypad,
 * confirms each item into the local store of pending orders, and then sends the pending orders to
 * the server. Text watchers on the two entry fields keep the static currentOrder in step with what
 * is typed: they load the product and the quantity and refresh the price label. confirmSaveOrder
 * checks and saves one item at a time. sendPendingOrders runs a chain of checks and then starts
 * one of two background tasks: a counter-sale task that opens the closing screen, or a normal task
 * that empties the store and may print production tickets. Several fields are static and shared
 * with other screens, so onCreate must read the intent extras and set instance before the views
 * are bound.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.api.OrderApi;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.database.PedidoDao;

import app.ui.dialogs.SubAttendanceDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;
import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.receiver.listener.WifiListener;
import net.norterel.restotablet.reports.EncerrarVendaBalcaoActivity;

import app.support.DialogHelper;
import app.support.AppSettings;
import app.support.WifiHelper;
import support.DecimalInputFilter;
import app.support.EntityRecord;
import app.support.InputDialog;
import app.support.NumberUtils;
import app.support.ObservationDialog;
import app.support.SimpleCipher;
import app.support.SoundPlayer;
import app.support.StringUtils;

import app.ui.TabletApplication;

import app.wifi.WifiBaseReceiver;

/**
 * The keypad, the quantity steppers and most command buttons share one onClick. That method tells
 * them apart either by view identity or by the code in their EntityRecord tag.
 */
public class NovosPedidos2Activity extends SSActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Order being entered.
	 */
	public static Pedido currentOrder;
	public static Produto currentProduct;
	/**
	 * Entry fields; focusedField is either productField or quantityField.
	 */
	public static EditText
			productField,
			quantityField,
			focusedField;
	/**
	 * typingQuantity becomes true once the quantity has been typed or stepped, so the next keypad
	 * digit appends instead of replacing the default 1. editingOrder is read by onCreate to load a
	 * stored item for change, and onDestroy clears it.
	 */
	public static boolean typingQuantity,
			editingOrder,
			checkInRequired; // Requires a verified attendance check-in.
	/**
	 * These ids are read from settings in onCreate and copied into each item by confirmSaveOrder.
	 * userId is also replaced by the waiter who logs in before a send.
	 */
	public static int
			attendanceId,
			localId,
			terminalId,
			userId;
	/**
	 * Class instance.
	 */
	public static NovosPedidos2Activity
			instance;

	/**
	 * Counter-sale mode, read once from the intent's VENDA_BALCAO extra and false when the extra
	 * is absent. It drops the attendance and location from items and selects the counter send
	 * task.
	 */
	private boolean balcaoMode;
	private View subAttendanceContainer;
	private TextView subAttendanceLabel;
	private String subAttendanceFilter = "";

	/**
	 * Image and video paths of the current product.
	 */
	public static String
			imagePath,
			videoPath;

	TextView
			attendanceLabel,
			statusLabel,
			priceLabel;
	ImageView
			minusImage,
			plusImage,
			compositionUpImage;
	Button
			searchButton,
			button0,
			button1,
			button2,
			button3,
			button4,
			button5,
			button6,
			button7,
			button8,
			button9,
			commaButton,
			clearButton,
			orderDetailsButton,
			notesButton,
			enterButton,
			imageButton,
			videoButton,
			cancelButton,
			editButton,
			sendButton;
	/**
	 * The #.## pattern keeps at most two fraction digits and drops a zero fraction, so 3.0 prints
	 * as 3.
	 */
	DecimalFormat
			quantityFormat; // Used with quantityField parsing.
	boolean
			voiceSearchEnabled = false,
			verifyAttendance;
	private TextView
			wifiNotificationLabel;
	/**
	 * Non-null only while registered. unregisterWifiReceiver clears it, so registering again never
	 * stacks a second receiver.
	 */
	private WifiBaseReceiver
			wifiReceiver;

	// Send order.
	private View.OnClickListener saveOrderViewClickListener = v -> {
		// The button is disabled at once so a second tap cannot start another send. It comes back
		// through the delayed post in sendPendingOrders, or through the login dialog on cancel or
		// refusal.
		sendButton.setEnabled(false);
		// When the setting asks for the user on send, the waiter must log in first, and the dialog
		// calls sendPendingOrders only after a successful login.
		if (AppSettings.isSolicitaUsuarioNoEnvio(NovosPedidos2Activity.this))
			new WaiterAuthDialog(NovosPedidos2Activity.this, NovosPedidos2Activity.this).show();
		 else {
			sendPendingOrders();
		}
	};

	/**
	 * Drives the Wi-Fi banner. Each callback takes the text style and the background from the same
	 * style resource, so the two always match.
	 */
	private final WifiListener wifiListener = new WifiListener() {

		// Reads only the background attribute of a style resource and paints it as a plain colour,
		// transparent when the style defines none. The TypedArray is recycled after use.
		private void applyStyleBackground(int styleResid, View view) {
			@SuppressWarnings("deprecation")
			TypedArray typed = obtainStyledAttributes(styleResid, new int[] { android.R.attr.background });
			view.setBackgroundColor(typed.getColor(0, Color.TRANSPARENT));
			typed.recycle();
		}

		@Override
		public void onWifiDisabled() {// Wifi disabled
			wifiNotificationLabel.setVisibility(View.VISIBLE);
			wifiNotificationLabel.setText(R.string.wifi_disabled);
			wifiNotificationLabel.setTextAppearance(NovosPedidos2Activity.this, R.style.wifi_disabled_notification);
			applyStyleBackground(R.style.wifi_disabled_notification, wifiNotificationLabel);
		}

		@Override
		public void onWifiEnabled() {// Wifi enabled
			wifiNotificationLabel.setVisibility(View.GONE);
			wifiNotificationLabel.setText(R.string.wifi_enabled);
			wifiNotificationLabel.setTextAppearance(NovosPedidos2Activity.this, R.style.wifi_enabled_notification);
			applyStyleBackground(R.style.wifi_enabled_notification, wifiNotificationLabel);
		}

		@Override
		public void onWifiDisconnected() {// Wifi disconnected
			wifiNotificationLabel.setVisibility(View.VISIBLE);
			wifiNotificationLabel.setText(R.string.wifi_disconnected);
			wifiNotificationLabel.setTextAppearance(NovosPedidos2Activity.this, R.style.wifi_disconnected_notification);
			applyStyleBackground(R.style.wifi_disconnected_notification, wifiNotificationLabel);
		}

		@Override
		public void onSignalChanged(WifiSignalNotificationMessage message) {// Wifi signal level
			wifiNotificationLabel.setText(message.getMessageResId());
			wifiNotificationLabel.setTextAppearance(NovosPedidos2Activity.this, message.getStyleResId());
			applyStyleBackground(message.getStyleResId(), wifiNotificationLabel);
			// A good or medium signal hides the banner; any other level keeps it visible with the
			// matching style.
			wifiNotificationLabel.setVisibility((WifiSignalNotificationMessage.GOOD_SIGNAL == message || WifiSignalNotificationMessage.MEDIUM_SIGNAL == message) ? View.GONE : View.VISIBLE);
		}

		@Override
		public void onWifiConnected() {// Wifi connected
			wifiNotificationLabel.setVisibility(View.GONE);
			wifiNotificationLabel.setText(R.string.wifi_connected);
			wifiNotificationLabel.setTextAppearance(NovosPedidos2Activity.this, R.style.wifi_connected_notification);
			applyStyleBackground(R.style.wifi_connected_notification, wifiNotificationLabel);
		}
	};

	/**
	 * A change of sub-attendance is refused while any item is stored or a product is typed,
	 * because each saved item already carries the filter that was current when it was confirmed.
	 */
	private final View.OnClickListener subAttendanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (hasPendingItems()) {
				showPendingChangeWarning();
				return;
			}

			new SubAttendanceDialog(NovosPedidos2Activity.this, attendanceId, subAttendanceFilter) {
				@Override
				public void onConfirmed() {
				}

				@Override
				public void onCleared() {
				}

				@Override
				public boolean onTagSelected(String selectedTag) {
					// Only picking a tag changes the filter; confirming or clearing the dialog
					// leaves it as it was.
					subAttendanceFilter = selectedTag;
					showSubAttendance(selectedTag);
					return true;
				}
			}.setCancelable(false).show();
		}
	};

	private void enableSendButton() {
		sendButton.setEnabled(true);
	}

	/**
	 * Starts a blank item and moves focus back to the product field. Setting both texts fires
	 * their watchers, so the new order's product and quantity follow the fields.
	 */
	public void resetOrder() {
		currentOrder = new Pedido();
		productField.setText("");
		quantityField.setText("1");
		currentOrder.getProduto().reset();
		productField.requestFocus();
		focusedField = productField;
		statusLabel.setText("Informe o código do produto...");
		typingQuantity = false;
	}

	/**
	 * Clears only the focused field. The product field goes empty; the quantity field returns to
	 * 1, and the next digit replaces it again.
	 */
	public void clearInput() {
		if (focusedField == productField) {
			productField.setText("");
			statusLabel.setText("Informe o código do produto...");
		} else if (focusedField == quantityField) {
			quantityField.setText("1");
			statusLabel.setText("Informe a quantidade...");
			typingQuantity = false;
		}
	}

	/**
	 * Asks whether the order should be saved.
	 * @return Always true.
	 */
	public boolean saveOrder() {
		// Only Yes goes on to confirmSaveOrder; No closes the dialog and leaves the typed item
		// untouched.
		SSAlertDialog confirm = new SSAlertDialog(NovosPedidos2Activity.this, "Pedido", "Salvar o pedido?", R.drawable.questao, true) {
			@Override
			public boolean onCancelClicked() {
				return true;
			}

			@Override
			public boolean onOkClicked() {
				confirmSaveOrder();
				return true;
			}
		};
		confirm.setBtnOkText(getString(R.string.yes));
		confirm.setBtnCancelText(getString(R.string.no));
		confirm.show();
		return true;
	}

	/**
	 * Opens the image screen for the loaded product. Without an order, or with product id 0,
	 * nothing happens.
	 */
	public void openImageDetails() {
		if (currentOrder == null || currentOrder.getProduto().getId() == 0) return;

		// The currency format is fixed at two fraction digits, so a price of 12.5 is passed as
		// text showing 50 cents.
		NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
		priceFormat.setMinimumFractionDigits(2);
		priceFormat.setMaximumFractionDigits(2);
		String nome = currentOrder.getProduto().getNome(), valor = priceFormat.format(currentOrder.getProduto().getPreco()).toString();
		// Open product image file using intents.
		Intent intent = new Intent(NovosPedidos2Activity.this, DetalhesImagemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", currentOrder.getProduto().getId());
		bundle.putString("nome", nome);
		bundle.putString("preco", valor);
		// completo carries S when the item already passes isPedidoValido and N otherwise.
		bundle.putString("completo", currentOrder.isPedidoValido() ? "S" : "N");
		// The image is looked up as the storage dir plus the product id plus .jpg, for example
		// 15.jpg for product 15.
		bundle.putString("path", AppSettings.getStorageDir(instance) + "/" + String.valueOf(currentOrder.getProduto().getId()) + ".jpg");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Works like openImageDetails but opens the .mp4 file and sends no completo flag.
	 */
	public void openVideoDetails() {
		if (currentOrder == null || currentOrder.getProduto().getId() == 0) return;

		NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
		priceFormat.setMinimumFractionDigits(2);
		priceFormat.setMaximumFractionDigits(2);
		String nome = currentOrder.getProduto().getNome(), valor = priceFormat.format(currentOrder.getProduto().getPreco()).toString();
		// Open product video file using intents.
		Intent intent = new Intent(NovosPedidos2Activity.this, DetalhesVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("id", currentOrder.getProduto().getId());
		bundle.putString("nome", nome);
		bundle.putString("preco", valor);
		bundle.putString("path", AppSettings.getStorageDir(instance) + "/" + String.valueOf(currentOrder.getProduto().getId()) + ".mp4");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The question depends on whether items are stored. Yes deletes every stored item and closes
	 * the screen; No keeps everything.
	 */
	public void confirmAbandon() {
		String message;
		if (Pedido.countPedidos() > 0) {
			message = "Cancelar todos os pedidos?";
		} else {
			message = "Voltar ao menu?";
		}
		SSAlertDialog confirm = new SSAlertDialog(NovosPedidos2Activity.this, "Abandonar", message, R.drawable.delete2, true) {
			@Override
			public boolean onCancelClicked() {
				return true;
			}

			@Override
			public boolean onOkClicked() {
				PedidoDao dao = new PedidoDao(instance);
				// The DAO is released with finalize right after the delete.
				dao.deleteAll();
				dao.finalize();
				instance.finish();
				return true;
			}
		};
		confirm.setBtnOkText(getString(R.string.yes));
		confirm.setBtnCancelText(getString(R.string.no));
		confirm.show();
	}

	public void toggleLock() {
		// Locking needs no password. Unlocking asks for it, ciphers it as a server login stores it
		// (the demo stores it plain), and compares both texts trimmed, so leading or trailing
		// spaces never matter.
		boolean locked = AppSettings.isBloqueado(instance);
		if (locked) {
			InputDialog inputDialog = new InputDialog(instance, "Bloqueio", "Informe a senha de " + (locked ? "desbloqueio" : "bloqueio"), "*", InputDialog.TYPE_TEXT) {
				@Override
				public boolean onCancel() {
					return true;
				}

				@Override
				public boolean onConfirm(String input) {
					try {
						String senha = AppSettings.getSenha(instance);
						// The lock state is read again inside the callback, so a correct password
						// flips whatever state holds when the dialog is confirmed.
						boolean locked = AppSettings.isBloqueado(instance);
						String typed = AppSettings.isDemoActive(instance) ? input.trim() : SimpleCipher.encrypt(input.trim(), "");
						if (typed.compareTo(senha.trim()) == 0) {
							AppSettings.setBloqueado(instance, !locked);
							SSAlertDialog.showInfo(instance, "Desbloqueio", "Desbloqueado com sucesso!");
						} else {
							SSAlertDialog.showErro(instance, "Desbloqueio", "Senha inválida. Programa bloqueado para envio pelo garçom.");
						}

					} catch (Exception e) {
						// Any failure while reading or ciphering the password leaves the lock as
						// it was.
						SSAlertDialog.showErro(instance, "Desbloqueio", "Não foi possível verificar a senha.");
					}
					return true;
				}
			};
			inputDialog.show();
		} else {
			// Locking takes effect at once. The menu title and icon follow it the next time the
			// menu is prepared.
			AppSettings.setBloqueado(instance, true);
			SSToast.toastAtencao("bloqueado", 2, instance);
		}
	}

	/**
	 * 1. Open the product lookup screen.
	 */
	public void openProductList() {
		Intent intent = new Intent(NovosPedidos2Activity.this, Produto_ListView.class);
		// The result comes back as request 2, which puts the chosen id in the product field.
		startActivityForResult(intent, 2); // Pesquisa de produtos.
	}

	/**
	 * 2. Start voice-search. Callback sends to results in 3.
	 */
	public void startVoiceSearch() {
		// Uses free-form speech; the recognised alternatives come back under request 3.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale o nome ou parte do nome do produto");
		startActivityForResult(intent, 3); // Voice search request code.
	}

	/**
	 * 3. Results of the product lookup, voice search, composition and order list screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Setting the product text fires its watcher, which loads the product for that id.
			productField.setText(intent.getStringExtra("Id").toString());
		}
		else if (requestCode == 3 && resultCode == RESULT_OK) {
			// Get the list of alternative names the dialog offers.
			ArrayList<String> textList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Intent intentProduct = new Intent(NovosPedidos2Activity.this, Produto_ListView.class);
			Bundle b = new Bundle();
			// Only the first alternative is used. The list screen opens filtered by it and reports
			// back as request 2 in turn.
			b.putString("nome", textList.get(0).toString()); // Filter with the top alternative name.
			intentProduct.putExtras(b);
			startActivityForResult(intentProduct, 2); // Pesquisa de produtos.
		}
		else if (requestCode == 0) {// Back from the composition screen.
			// After the composition screen, a valid item goes straight to the save question;
			// otherwise the status shows the order's product message.
			if (resultCode == RESULT_OK && currentOrder.isPedidoValido()) {
				saveOrder();
			} else statusLabel.setText(currentOrder.getMensagemProduto());
		}
		else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String action = intent.getStringExtra("acao");
				// The order list returns an acao value. enviar sends everything; any other value
				// loads the stored item with that uniqueID for editing.
				if (action.equalsIgnoreCase("enviar")) {
					sendPendingOrders();
				} else {
					String uniqueID = intent.getStringExtra("uniqueID");
					editingOrder = true;
					currentOrder.withUniqueID(uniqueID);
					productField.setText(String.valueOf(currentOrder.getProduto().getId()));
					// The product watcher reloaded the product and took the quantity field's value:
					// the stored item, with its quantity and composition, is loaded again over them.
					currentOrder.withUniqueID(uniqueID);
					statusLabel.setText("Alteração de pedido em andamento...");
					editingOrder = true;
					updatePrice();
					// The quantity is shown without zero cents and with a comma as separator, so a
					// formatted 2,00 shows as 2 and 1.50 shows as 1,50.
					quantityField.setText(TabletApplication.formatCurrency(currentOrder.getQuantidade()).replace(",00", "").replace(".00", "").replace(".", ","));
				}
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			sendPendingOrders();
		}
	}

	@Override
	public void onBackPressed() {
		// In counter mode, or with sub-attendance on, leaving the screen discards every stored
		// item. In the other modes the items are left in the store.
		PedidoDao dao = new PedidoDao(NovosPedidos2Activity.this);
		try {

			if ((isBalcao() || AppSettings.isSubAttendance(this))
					&& !dao.findAll().isEmpty()) {
				dao.deleteAll();
			}
		} finally {
			// The finally block releases the DAO even when the lookup or the delete throws.
			dao.finalize();
		}

		super.onBackPressed();
	}

	/**
	 * Button and image controller.
	 * bt_act == Command button.
	 * bt_qtd == Quantity buttons.
	 * lb_msg == Status string / Labels.
	 * ed_ent == Entry.
	 * tc_num == Numeric button.
	 */
	@Override
	public void onClick(View v) {
		EntityRecord theTag;
		if (v == searchButton) {
			openProductList();
		}
		else if (v == imageButton) {
			openImageDetails();
		}
		else if (v == videoButton) {
			openVideoDetails();
		}
		else if (v == editButton) {
			// The order list returns under request 1, with either a send action or an item to
			// edit.
			Intent intent = new Intent(NovosPedidos2Activity.this, PedidosListarActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (v == orderDetailsButton) {
			String message;
			// The composition screen opens only for a loaded product that has an additional,
			// optional or assembly list. Otherwise a warning names the reason.
			if (currentOrder.getProduto().getId() > 0) {
				if (currentOrder.getProduto().temListaAdicional || currentOrder.getProduto().temListaOpcional || currentOrder.getProduto().temListaMontagem) {
					Intent intentDetalhe = new Intent(NovosPedidos2Activity.this, PedidoComposicaoActivity.class);
					startActivityForResult(intentDetalhe, 0);
					return;
				} else {
					message = "O produto é simples sem opcionais.";
				}
			} else {
				message = "Primeiro escolha um produto.";
			}
			SSAlertDialog.showAtencao(NovosPedidos2Activity.this, "Composição", message);
		}
		else if (v == notesButton) {
			// The dialog is prefilled with the current notes, and confirming overwrites them on
			// the order in memory.
			InputDialog inputDialog = new InputDialog(NovosPedidos2Activity.this, "Observações", "Texto ou númeração pré-definida separada por vírgula", currentOrder.getObservacoes(), InputDialog.TYPE_TEXT) {
				@Override
				public boolean onCancel() {
					return false;
				}

				@Override
				public boolean onConfirm(String input) {
					currentOrder.setObservacoes(input);
					return true;
				}
			};
			inputDialog.show();
		}
		else if (v == cancelButton) {
			confirmAbandon();
		}
		else if (v == enterButton) {
			// Enter works in two steps. With a product code typed it moves to the quantity field;
			// from the quantity field it asks to save when the order is valid.
			if (focusedField == productField) {
				if(productField.getText().toString().trim().length() > 0) {
					focusedField = quantityField;
					quantityField.requestFocus();
					statusLabel.setText("Informe a quantidade...");
				}
			} else if (focusedField == quantityField) {
				if (currentOrder.isPedidoValido()) {
					saveOrder();
				} else {
					statusLabel.setText(currentOrder.getMensagemProduto());
				}
			}
		}
		else if (v.getTag() instanceof EntityRecord) {
			theTag = ((EntityRecord) v.getTag());
			if (theTag.getCode().compareTo("tc_num") == 0) {
				if (focusedField == productField) {
					appendDigit(theTag.getId());
				}
				else if (focusedField == quantityField) {
					// The first digit after focus reaches the quantity replaces the default, so
					// with 1 shown, pressing 5 gives 5 and not 15.
					if (!typingQuantity) {
						quantityField.setText("");
					}
					appendQuantityDigit(theTag.getId(), false);
					typingQuantity = true;
				}
			}
			else if (theTag.getCode().compareTo("bt_qtd") == 0) {
				focusedField = quantityField;
				quantityField.requestFocus();
				// The steppers work on the parsed field value, so 2,5 plus one is 3,5. Minus never
				// goes below 1, so 1 stays 1 and 1,5 stays 1,5.
				if (isValidDecimal(quantityField.getText().toString())) {
					double number = Double.parseDouble(quantityField.getText().toString().replace(",", "."));
					if (theTag.getName().compareTo("mais") == 0) {
						number = number + 1;
						typingQuantity = true;
					} else if (theTag.getName().compareTo("menos") == 0) {
						if (number >= 2) {
							number = number - 1;
						}
						typingQuantity = true;
					}
					// #.## drops a zero fraction, and any dot the formatter writes becomes a
					// comma, so 2 plus one shows 3.
					String txt = quantityFormat.format(number).replace(".", ",");
					if (txt.length() > 3) {
						if (txt.substring(txt.length() - 4).compareTo(",00") == 0) {
							txt = StringUtils.substring1Based(txt, 1, txt.length() - 2);
						}
					}
					quantityField.setText(txt);
				} else {
					// Text that is not a valid decimal is replaced by 1.
					quantityField.setText("1");
				}
			} else if(v == clearButton) {
				clearInput();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novospedidos2activity);
		// Must run before bindScreenViews, which reads the counter flag for the attendance label.
		readScreenExtras();
		// instance is set before bindScreenViews because the watchers and the long-click handlers
		// reach the activity through it.
		instance = this;
		quantityFormat = new DecimalFormat("#.##");
		terminalId = AppSettings.getUnidade(NovosPedidos2Activity.this);
		attendanceId = AppSettings.getAtendimentoAtual(NovosPedidos2Activity.this);
		localId = AppSettings.getLocalizacaoAtual(NovosPedidos2Activity.this);
		verifyAttendance = AppSettings.isInformaAmbienteNoPedido(NovosPedidos2Activity.this);
		userId = AppSettings.getUsuarioId(NovosPedidos2Activity.this);
		voiceSearchEnabled = AppSettings.isPesquisaPorVoz(instance);
		// Creates a fresh item with quantity 1; bindScreenViews replaces it with another new
		// Pedido before any input arrives.
		currentOrder = new Pedido();
		currentOrder.setQuantidade(1);
		currentProduct = new Produto();
		// Play tune.
		SoundPlayer.play(NovosPedidos2Activity.this, R.raw.voz22);
		bindScreenViews();

		// editingOrder is static, so the caller must set it before this activity starts. The item
		// with the intent's uniqueID is then loaded and shown for change.
		if (editingOrder) {
			Intent intent = getIntent();
			if (intent != null) {
				currentOrder.withUniqueID(intent.getStringExtra("uniqueID"));
				productField.setText(String.valueOf(currentOrder.getProduto().getId()));
				statusLabel.setText("Alteração de pedido em andamento...");
				editingOrder = true;
				updatePrice();
				// Only ,00 is stripped here, so 2,00 shows as 2.
				quantityField.setText(TabletApplication.formatCurrency(currentOrder.getQuantidade()).replace(",00", ""));
			}
		}
		// This runs last because it needs the inflated layout, and it acts only when
		// sub-attendance is on.
		setupSubAttendance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Voice search is read again here, so a changed setting shows on the next menu build. The
		// lock item is hidden and disabled when locking is not accepted.
		boolean locked = AppSettings.isBloqueado(instance);
		voiceSearchEnabled = AppSettings.isPesquisaPorVoz(instance);
		getMenuInflater().inflate(R.layout.novospedidos2menu, menu);
		MenuItem miVoice = menu.findItem(R.id.novosPedidos2Menu_BuscaPorVoz);
		if (miVoice != null) {
			miVoice.setVisible(voiceSearchEnabled);
		}
		MenuItem miLock = menu.findItem(R.id.novosPedidos2Menu_Bloqueio);
		if (miLock != null) {
			if (!AppSettings.isAceitaBloqueio(instance)) {
				miLock.setEnabled(false);
				miLock.setVisible(false);
			} else {
				miLock.setTitle(locked ? "Desbloquear" : "Bloquear");
				miLock.setIcon(locked ? R.drawable.lock : R.drawable.lock_open);
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the static flag so the next launch opens a blank entry unless the caller sets the
		// flag again.
		editingOrder = false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.novosPedidos2Menu_Buscar:
				openProductList();
				break;
			case R.id.novosPedidos2Menu_Bloqueio:
				toggleLock();
				break;
			case R.id.novosPedidos2Menu_BuscaPorVoz:
				startVoiceSearch();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The unregister on pause pairs with refreshWifi in onResume.
		unregisterWifiReceiver();
		super.onPause();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so the lock title and icon follow the latest change
		// made by toggleLock.
		boolean locked = AppSettings.isBloqueado(instance);
		MenuItem miLock = menu.findItem(R.id.novosPedidos2Menu_Bloqueio);
		if (miLock != null) {
			miLock.setTitle(locked ? "Desbloquear" : "Bloquear");
			miLock.setIcon(locked ? R.drawable.lock : R.drawable.lock_open);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (currentOrder != null && currentOrder.getProduto() != null && productField != null && quantityField != null) {
			// If the product text no longer matches the order's product id, both fields are
			// emptied. For example, 15 is typed but the order holds product 0.
			if (productField.getText().toString().length() > 0 && (Long.parseLong(productField.getText().toString()) != currentOrder.getProduto().getId())) {
				productField.setText("");
				quantityField.setText("");
			}
		}
		// The up arrow shows only while stored items exist.
		compositionUpImage.setVisibility(Pedido.countPedidos() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (currentOrder != null && currentOrder.getProduto() != null && productField != null && quantityField != null) {
			if (productField.getText().toString().length() > 0 && (Long.parseLong(productField.getText().toString()) != currentOrder.getProduto().getId())) {
				productField.setText("");
				quantityField.setText("");
			}
		}
		compositionUpImage.setVisibility(Pedido.countPedidos() > 0 ? View.VISIBLE : View.INVISIBLE);
		// Registers Wi-Fi monitoring again after onPause removed it.
		refreshWifi();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Marks the touched field in bold and records it as focusedField, the field the keypad
		// writes into.
		if (v.getTag() instanceof EntityRecord) {
			EntityRecord entityRecord = ((EntityRecord) v.getTag());
			if (entityRecord.getCode().compareTo("ed_ent") == 0) {
				if (entityRecord.getName().compareTo("produto") == 0) {
					focusedField = productField;
					productField.setTypeface(null, Typeface.BOLD);
					quantityField.setTypeface(null, Typeface.NORMAL);
				} else if (entityRecord.getName().compareTo("qtd") == 0) {
					focusedField = quantityField;
					productField.setTypeface(null, Typeface.NORMAL);
					quantityField.setTypeface(null, Typeface.BOLD);
				}
			}
		}
		// Touching the product field clears it, and through the watcher this also resets the
		// loaded product.
		if (v == productField) {
			productField.setText("");
			statusLabel.setText("Informe o código do produto...");
		} else if (v == quantityField) {
			statusLabel.setText("Informe a quantidade...");
		}
		// Returns false so the field still handles the touch itself.
		return false;
	}

	/**
	 * Finds each view, gives it an EntityRecord tag of id, name and code that onClick and onTouch
	 * read, and wires its listeners.
	 */
	private void bindScreenViews() {
		wifiNotificationLabel = findViewById(R.id.wifiNotificationMessage);

		// Attendance number's label.
		attendanceLabel = (TextView) findViewById(R.id.novospedidos2activity_lbAtendimentoELocal);
		attendanceLabel.setTag(EntityRecord.create(1, "local", "lb_msg"));
		currentOrder = new Pedido();// Reset order.
		// Counter mode shows Balcão. Otherwise the location is shown only when its id is positive.
		if (isBalcao()) {
			attendanceLabel.setText("Atendimento: Balcão");
		} else if (localId > 0) {
			attendanceLabel.setText("Atend.: " + attendanceId + " / Local: " + localId);
		} else {
			attendanceLabel.setText("Atendimento: " + attendanceId);
		}
		// Shown when there are pending orders.
		compositionUpImage = (ImageView) findViewById(R.id.pedidoComposicao_ImgUp);
		compositionUpImage.setVisibility(Pedido.countPedidos() > 0 ? View.VISIBLE : View.INVISIBLE);
		// Product code entry field.
		productField = (EditText) findViewById(R.id.novospedidos2activity_edProduto);
		productField.setTag(EntityRecord.create(1, "produto", "ed_ent"));
		productField.setOnTouchListener(this);
		productField.setInputType(InputType.TYPE_NULL); // Never open the keyboard.
		productField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank text resets the product. Text made only of digits loads the product with
				// that id; any other text leaves the product as it was.
				String newText = productField.getText().toString();
				if (newText.trim().isEmpty()) {
					currentOrder.getProduto().reset();
				} else if (isIntegerText(newText)) {
					long n = Long.parseLong(newText);
					currentOrder.getProduto().setIdAndMaybeSave(n, true);
				}

				// The quantity field is read again so the order's quantity matches it after a
				// product change. An empty field is set back to 1.
				String newText2 = quantityField.getText().toString().trim();
				if (newText2.isEmpty()) {
					currentOrder.setQuantidade(1);
					quantityField.setText("1");
				} else if (newText2.length() > 0) {
					setQuantityFromText(newText2);
				}
				// The media paths follow the id: product 15 gives 15.jpg and 15.mp4 under the
				// storage dir. They are kept in the static imagePath and videoPath fields.
				imagePath = AppSettings.getStorageDir(instance) + "/" + String.valueOf(currentOrder.getProduto().getId()) + ".jpg";
				videoPath = AppSettings.getStorageDir(instance) + "/" + String.valueOf(currentOrder.getProduto().getId()) + ".mp4";
                if(imageButton != null && videoButton != null){
                    imageButton.setEnabled(new File(imagePath).exists());
                    videoButton.setEnabled(new File(videoPath).exists());
                }

				if(orderDetailsButton != null)  {
					// The details button is enabled and bold only when the order has a
					// composition.
					if (currentOrder.hasComposicao()) {
						orderDetailsButton.setEnabled(true);
						orderDetailsButton.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						orderDetailsButton.setEnabled(false);
						orderDetailsButton.setTypeface(Typeface.DEFAULT);
					}
				}

				NovosPedidos2Activity.this.updatePrice();

			}
		});

		// Quantity entry field.
		quantityField = (EditText) findViewById(R.id.novospedidos2activity_edQuantidade);
		quantityField.setText("1");
		quantityField.setTag(EntityRecord.create(2, "qtd", "ed_ent"));
		quantityField.setOnTouchListener(this);
		quantityField.setInputType(InputType.TYPE_NULL); // Never open the keyboard.
		quantityField.setFilters(new InputFilter[]{new DecimalInputFilter(100, 3)});
		quantityField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or invalid text sets the quantity to 0, so the price shows zero until a
				// valid value is typed.
				String newText = quantityField.getText().toString();
				if (newText.trim().length() > 0 && isValidDecimal(newText)) {
					setQuantityFromText(newText);
				} else {
					currentOrder.setQuantidade(0);
				}
				NovosPedidos2Activity.this.updatePrice();
			}
		});

		focusedField = productField; // Cursor indicator of product / quantity fields.
		// Quantity increment and decrement.
		plusImage = (ImageView) findViewById(R.id.novospedidos2activity_btnMais);
		plusImage.setTag(EntityRecord.create(1, "mais", "bt_qtd"));
		plusImage.setOnClickListener(this);
		minusImage = (ImageView) findViewById(R.id.novospedidos2activity_btnMenos);
		minusImage.setTag(EntityRecord.create(2, "menos", "bt_qtd"));
		minusImage.setOnClickListener(this);
		// Product lookup button.
		searchButton = (Button) findViewById(R.id.novospedidos2activity_btnPesquisarProduto);
		searchButton.setTag(EntityRecord.create(1, "pesq", "bt_act"));
		searchButton.setOnClickListener(this);
		// A long press opens the image screen only when a product name is loaded, and it consumes
		// the press only in that case.
		searchButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (currentOrder.getProduto().getNome().trim().length() > 0)
					openImageDetails();
				return currentOrder.getProduto().getNome().trim().length() > 0;
			}
		});
		// Status bar.
		statusLabel = (TextView) findViewById(R.id.novospedidos2activity_lbStatus);
		statusLabel.setTag(EntityRecord.create(2, "status", "lb_msg"));
		// Product price output label.
		priceLabel = (TextView) findViewById(R.id.novospedidos2activity_vwPreco);
		priceLabel.setText(TabletApplication.formatNumber(0.0));
		// Keypad buttons.
		button0 = (Button) findViewById(R.id.novospedidos2activity_btn0);
		button0.setTag(EntityRecord.create(0, "0", "tc_num"));
		button0.setOnClickListener(this);
		button0.setOnLongClickListener(new View.OnLongClickListener() {// Shortcut.
			@Override
			public boolean onLongClick(View v) {
				// A long press on 0 empties the quantity field when that field has focus. The
				// method returns false, leaving the press unconsumed.
				if (focusedField == quantityField) quantityField.setText("");
				return false;
			}
		});
		button1 = (Button) findViewById(R.id.novospedidos2activity_btn1);
		button1.setTag(EntityRecord.create(1, "1", "tc_num"));
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.novospedidos2activity_btn2);
		button2.setTag(EntityRecord.create(2, "2", "tc_num"));
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.novospedidos2activity_btn3);
		button3.setTag(EntityRecord.create(3, "3", "tc_num"));
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.novospedidos2activity_btn4);
		button4.setTag(EntityRecord.create(4, "4", "tc_num"));
		button4.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.novospedidos2activity_btn5);
		button5.setTag(EntityRecord.create(5, "5", "tc_num"));
		button5.setOnClickListener(this);
		button6 = (Button) findViewById(R.id.novospedidos2activity_btn6);
		button6.setTag(EntityRecord.create(6, "6", "tc_num"));
		button6.setOnClickListener(this);
		button7 = (Button) findViewById(R.id.novospedidos2activity_btn7);
		button7.setTag(EntityRecord.create(7, "7", "tc_num"));
		button7.setOnClickListener(this);
		button8 = (Button) findViewById(R.id.novospedidos2activity_btn8);
		button8.setTag(EntityRecord.create(8, "8", "tc_num"));
		button8.setOnClickListener(this);
		button9 = (Button) findViewById(R.id.novospedidos2activity_btn9);
		button9.setTag(EntityRecord.create(9, "9", "tc_num"));
		button9.setOnClickListener(this);
		// Comma.
		commaButton = (Button) findViewById(R.id.novospedidos2activity_btnVirgula);
		// The comma key has id 10. appendQuantityDigit turns that id into a comma, and appendDigit
		// ignores it.
		commaButton.setTag(EntityRecord.create(10, "v", "tc_num"));
		commaButton.setOnClickListener(this);
		// "Details".
		orderDetailsButton = (Button) findViewById(R.id.novospedidos2activity_btnDetalhesPedido);
		orderDetailsButton.setTag(EntityRecord.create(3, "det_ped", "bt_act"));
		orderDetailsButton.setOnClickListener(this);
		orderDetailsButton.setEnabled(false); // Enabled when the product has a composition.
		orderDetailsButton.setTypeface(Typeface.DEFAULT);
		// "Notes"
		notesButton = (Button) findViewById(R.id.novospedidos2activity_btnObservacoes);
		notesButton.setTag(EntityRecord.create(4, "observ", "bt_act"));
		notesButton.setOnClickListener(this);
		notesButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the observation dialog for the current order instead of the
				// free-text input.
				ObservationDialog.showForPedido(instance, currentOrder);
				return true;
			}
		});
		// "Enter".
		enterButton = (Button) findViewById(R.id.novospedidos2activity_btnEnter);
		enterButton.setTag(EntityRecord.create(5, "enter", "bt_act"));
		enterButton.setOnClickListener(this);
		enterButton.setOnLongClickListener(new View.OnLongClickListener() {// Shortcut.
			@Override
			public boolean onLongClick(View v) {
				// A long press saves the item at once and skips the Yes/No question of saveOrder.
				instance.confirmSaveOrder();
				return false;
			}
		});
		// "Cancel".
		cancelButton = (Button) findViewById(R.id.novospedidos2activity_btnCancelar);
		cancelButton.setTag(EntityRecord.create(8, "can_ped", "bt_act"));
		cancelButton.setOnClickListener(this);
		// "Edit".
		editButton = (Button) findViewById(R.id.novospedidos2activity_btnEditar);
		editButton.setTag(EntityRecord.create(9, "edi_ped", "bt_act"));
		editButton.setOnClickListener(this);
		// "Send".
		sendButton = (Button) findViewById(R.id.novospedidos2activity_btnEnviar);
		sendButton.setTag(EntityRecord.create(10, "env_ped", "bt_act"));
		// Send uses its own listener instead of onClick, so the disable-and-login step always runs
		// first.
		sendButton.setOnClickListener(saveOrderViewClickListener);
		// Clear the product or quantity field.
		clearButton = (Button) findViewById(R.id.novospedidos2activity_btnLimpar);
		clearButton.setTag(EntityRecord.create(11, "limpar_entradas", "bt_act"));
		clearButton.setOnClickListener(this);
		clearButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press clears both fields and starts a blank item.
				instance.resetOrder();
				return false;
			}
		});
	}


	/**
	 * @param impressoes Production documents returned by the API.
	 */
	private void printProductionTickets(List<ImpressaoProducao> impressoes) {
		// A missing or empty list only shows a toast. Otherwise tickets print only when production
		// printing is on and the profile has an embedded printer.
		if(impressoes == null || impressoes.isEmpty()){
			Toast.makeText(this, "API não retornou dados para impressão", Toast.LENGTH_LONG).show();
		}else {
			if (AppSettings.isPrintProductionDoc(this) && AppSettings.getPerfil(this).isImpressoraEmbarcada()) {
				// The list is copied into an array for the printer call.
				ImpressaoProducao[] variaveis = new ImpressaoProducao[impressoes.size()];
				variaveis = impressoes.toArray(variaveis);
				ReceiptPrinter.getInstance().printProductionDocuments(this, variaveis);
			}
		}
	}

	/**
	 * Shows unit price times quantity, for example 12.5 × 2 = 25.0. With no product name loaded,
	 * the search button reads < pesquisar > and the price shows 0.
	 */
	private void updatePrice() {
		if (currentOrder.getProduto().getNome().trim().length() == 0) {
			searchButton.setText("< pesquisar >");
			priceLabel.setText(TabletApplication.formatNumber(0.0));
		} else {
			searchButton.setText(currentOrder.getProduto().getNome());
			priceLabel.setText(TabletApplication.formatNumber(currentOrder.getProduto().getPreco() * currentOrder.getQuantidade()));
		}
	}

	private void refreshWifi() {
		// Unregistering first means a repeated resume never leaves two receivers.
		unregisterWifiReceiver();
		registerWifiListener();
	}

	private void registerWifiListener() {
		Boolean monitorWifi = AppSettings.getShowWifiSignalStatistics(NovosPedidos2Activity.this);
		// Monitoring runs only when the setting is true; null counts as off.
		if (monitorWifi != null && monitorWifi) {
			wifiReceiver = WifiBaseReceiver.registerReceiver(this, WifiManager.RSSI_CHANGED_ACTION,
					WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION);

			if (wifiReceiver == null) {
				// Without a receiver the banner simply never updates.
				Log.w("SSResto", "Could not register wifi receiver.");
			}
			else {
				wifiReceiver.addListener(wifiListener);
			}
		}
	}

	private void unregisterWifiReceiver() {
		// Takes a local copy, then clears the field after unregistering, so a second call does
		// nothing.
		WifiBaseReceiver receiver = wifiReceiver;
		if (receiver != null) {
			unregisterReceiver(receiver);
			wifiReceiver = null;
		}
	}

	/**
	 * Validates the entry and adds the current item to the order.
	 * @return Whether the item was added.
	 */
	private boolean confirmSaveOrder() {

		// The attendance must have been verified by a check-in.
		if (checkInRequired && !currentOrder.isAtendimentoVerificado()) {
			statusLabel.setText("Atendimento não verificado\nFaça novo check-in...");
			return false;
		}

		// Counter sales carry no attendance or location. Unit, waiter and sub-attendance are set
		// on every item.
		if (!isBalcao()) {
			currentOrder.setAtendimento(attendanceId);
			currentOrder.setLocalizacao(localId);
		}
		currentOrder.setUnidade(terminalId);
		currentOrder.setGarcon(userId);
		currentOrder.setSubAtendimento(subAttendanceFilter);

		// The customer is attached only when customer search is on and the current customer has a
		// non-zero id.
		if (AppSettings.isPesquisarCliente(instance)) {
			if(AppSettings.getClienteAtual(instance) != null && AppSettings.getClienteAtual(instance).getId() != 0) {
				currentOrder.setCliente(AppSettings.getClienteAtual(instance).getId());
			}
		}

		String text = quantityField.getText().toString();
		// A comma or a dot is accepted as separator: 2.5 passes as 2,5 and is parsed as 2.5. Any
		// other text gives quantity 0.
		if (text.trim().length() > 0 && (isValidDecimal(text) || isValidDecimal(text.replace(".", ",")))) {
			currentOrder.setQuantidade(Double.parseDouble(text.replace(",", ".")));
		} else {
			currentOrder.setQuantidade(0);
		}
		// 999 is the upper limit; a quantity of 999 passes, while 999.5 or 1000 is refused.
		if (currentOrder.getQuantidade() > 999) {
			statusLabel.setText("999 é a quantidade máxima permitida");
			SSAlertDialog.showAtencao(NovosPedidos2Activity.this, "Atenção", "Valor de 999 é a quantidade máxima permitida. Reduza a quantidade.");
			return false;
		}

		// For a product that is not fractional, a quantity for which hasFraction is true stops the
		// save with a warning.
		if (!currentOrder.getProduto().isFracionavel()) {
			//parte inteira
			if(NumberUtils.hasFraction(currentOrder.getQuantidade())) {
				statusLabel.setText("O produto não aceita valor fracionado");
				SSAlertDialog.showAtencao(NovosPedidos2Activity.this, "Atenção", "O produto não aceita valor fracionado");
				return false;
			}
		}

		// A blank name means no product was loaded for the code, so the code is cleared and focus
		// returns to it.
		if (currentOrder.getProduto().getNome().trim().length() == 0) {
			SSAlertDialog.showAtencao(NovosPedidos2Activity.this, "Atenção", "Código de produto inexistente");
			productField.setText("");
			currentOrder.getProduto().reset();
			focusedField = productField;
			productField.requestFocus();
			statusLabel.setText("Informe o código do produto...");
			typingQuantity = false;
			return false;
		}

		boolean saved = currentOrder.isPedidoValido();
		String error = currentOrder.getMensagemProduto();

		if (saved) {
			// The status reports true from salvar() as a change to an existing item and false as a
			// new item. After that, a blank item with quantity 1 is prepared.
			statusLabel.setText(currentOrder.salvar() ? "Alterado com sucesso!\nInforme o código do produto..." : "Pedido adicionado!\nInforme o código do produto...");
			currentOrder = new Pedido();
			currentOrder.setQuantidade(1);
			productField.setText("");
			quantityField.setText("1");
			currentOrder.getProduto().reset();
			focusedField = productField;
			productField.requestFocus();
			typingQuantity = false;
		} else {
			statusLabel.setText(error);
			// An invalid item opens the composition screen. Its result under request 0 brings back
			// the save question once the item is valid.
			Intent detailsIntent = new Intent(NovosPedidos2Activity.this, PedidoComposicaoActivity.class);
			startActivityForResult(detailsIntent, 0);
		}

		compositionUpImage.setVisibility(Pedido.countPedidos() > 0 ? View.VISIBLE : View.INVISIBLE);
		return saved;
	}

	/**
	 * @param d - Digit to insert in the text box.
	 * @return Whether the digit could be added to the field.
	 */
	private boolean appendDigit(int d) {
		boolean isAdded = false;
		String text = productField.getText().toString();
		if (text.length() > 9) return false; // Lookup max. 10 digits.
		// Only ids 0 to 9 add a digit. The comma key adds nothing, so the code stays digits only.
		String num = (d >= 0 && d <= 9) ? String.valueOf(d) : "";
		if (num.length() > 0) {
			text = text + String.valueOf(num);
		}
		if (isValidDecimal(text)) {
			// Setting the text fires the product watcher, which loads the product for the new
			// code.
			productField.setText(text);
			isAdded = true;
		}
		return isAdded;
	}

	/**
	 * @param text
	 * Sets the order quantity from a field text; empty text is ignored.
	 */
	private void setQuantityFromText(String text) {
		if(text == null || text.trim().isEmpty()) return;
		// The comma becomes a dot for parsing, so 2,5 sets 2.5.
		currentOrder.setQuantidade(Double.parseDouble(text.replace(",", ".")));
	}

	/**
	 * @param d - Digit to insert in the text box (10 is the comma).
	 * @param forceUpdate - Save to the order object?
	 * @return Whether the digit could be added.
	 */
	private boolean appendQuantityDigit(int d, boolean forceUpdate) {
		boolean isAdded = false;
		String text = quantityField.getText().toString();
		String num = "";
		if (d >= 0 && d <= 9) {
			num = String.valueOf(d);
		} else if (d == 10) num = ",";
		if (num.length() > 0) {
			text = text + num;
		}
		// A leading comma gets a zero in front, so , becomes 0,.
		if (StringUtils.substring1Based(text, 1, 1).compareTo(",") == 0) {
			text = "0" + text;
		}
		// A trailing comma is completed only for validation.
		String checkedText = text;
		if (StringUtils.substring1Based(text, text.length(), 1).compareTo(",") == 0) {
			checkedText = text + "0";
		}
		// Remove leading zeroes.
		while (text.length() > 1
				&& StringUtils.substring1Based(text, 2, 1).compareTo(",") != 0
				&& StringUtils.substring1Based(text, 1, 1).compareTo("0") == 0
				) {
			// Leading zeros are dropped unless the next character is the comma, so 07 becomes 7
			// while 0,5 stays.
			text = StringUtils.substring1Based(text, 2, text.length());
		}
		// Trace from an empty field: the comma gives 0, (checked as 0,0), then 5 gives 0,5.
		if (isValidDecimal(checkedText)) {
			if (forceUpdate) {
				currentOrder.setQuantidade(Double.parseDouble(checkedText));
			}
			quantityField.setText(text);
			isAdded = true;
		}
		return isAdded;
	}

	private void showPendingChangeWarning() {
		SSAlertDialog.showAtencao(this, getString(R.string.label_atencao),
				getString(R.string.warning_pending_orders_change_subattendance));
	}

	/**
	 * A null id is ignored. Otherwise the DAO's updateGarcon receives the authorized waiter's id,
	 * and the DAO is released even when that call fails.
	 */
	final void storeAuthorizedUser(Integer usuarioId) {
		if (usuarioId == null) {
			return;
		}
		PedidoDao dao = new PedidoDao(this);
		try {
			dao.updateGarcon(usuarioId);
		} finally {
			dao.finalize();
		}
	}

	/**
	 * Sends the pending orders; the send button is enabled again a second later.
	 */
	final void sendPendingOrders() {
		try {
			// The checks run in this order: preferred Wi-Fi, any data connection, the lock,
			// expired items, anything to send, and an unconfirmed product. The first check to fail
			// stops the send.
			if (!WifiHelper.ensurePreferredWifi(this, true)) {
				return;
			}
			if (!WifiHelper.isOnline()) {
				DialogHelper.showError(this, "Conectividade",
						"Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi para enviar os pedidos.");
				return;
			}
			if (AppSettings.isBloqueado(this)) {
				statusLabel.setText("Bloqueado para envio pelo atendente...");
				return;
			}
			PedidoDao dao = new PedidoDao(this);
			try {
				// Expired items need an answer first. No deletes them, Yes renews their times, and
				// either way the send starts again.
				if (dao.countClosed() > 0) {
					String message = "Existem pedidos com mais de "
							+ String.valueOf(AppSettings.getPedidoMinutosExpira(this))
							+ " minutos em cache.  Enviar estes também?";
					new SSAlertDialog(this, "Pedidos Expirados", message, R.drawable.questao, true, "Sim", "Não") {
						// The dialog holds its own DAO because the outer one is released in
						// finally before any button is pressed.
						final PedidoDao expiredDao = new PedidoDao(NovosPedidos2Activity.this);

						@Override
						public boolean onCancelClicked() {
							expiredDao.deleteClosed();
							expiredDao.finalize();
							NovosPedidos2Activity.this.sendPendingOrders();
							return true;
						}

						@Override
						public boolean onOkClicked() {
							expiredDao.updateDateTimes();
							expiredDao.finalize();
							NovosPedidos2Activity.this.sendPendingOrders();
							return true;
						}
					}.show();
					return;
				}
				if (Pedido.countPedidos() == 0) {
					statusLabel.setText("Não existem pedidos pendentes de envio.");
					SSAlertDialog.showAtencao(this, "Envio de Pedidos", "Não existem pedidos pendentes de envio.");
					return;
				}
				// A product still loaded in the entry means an item was typed but not confirmed,
				// so the send waits.
				if (currentOrder.getProduto().getId() > 0L) {
					statusLabel.setText("Atenção no envio!");
					SSAlertDialog.showAtencao(this, "Envio de Pedidos",
							"Há um produto não confirmado.  Inclua ou limpe o campo de inclusão.");
					return;
				}
				// Counter mode sends with the counter task and every other mode with the normal
				// task. Both tasks take every stored item.
				if (isBalcao()) {
					new SendCounterOrdersTask().execute(dao.findAll());
				} else {
					new SendOrdersTask().execute(dao.findAll());
				}
			} finally {
				dao.finalize();
			}
		} finally {
			// Runs on every exit, including early returns and the dialog path, so the button
			// disabled by the send listener comes back after 1000 ms.
			new Handler().postDelayed(() -> enableSendButton(), 1000L);
		}
	}

	private void readScreenExtras() {
		balcaoMode = getIntent().getBooleanExtra(BundleKey.VENDA_BALCAO.name(), false);
	}

	private void setupSubAttendance() {
		if (!AppSettings.isSubAttendance(this)) {
			return;
		}
		// Wired only when sub-attendance is on; the label opens the tag dialog.
		subAttendanceContainer = findViewById(R.id.containerSubAttendance);
		subAttendanceLabel = (TextView) findViewById(R.id.labelSubAttendance);
		subAttendanceLabel.setOnClickListener(subAttendanceClickListener);
		subAttendanceContainer.setVisibility(View.VISIBLE);
		showSubAttendance("TODOS");
	}

	private void showSubAttendance(String filter) {
		subAttendanceLabel.setText(getString(R.string.label_sub_attendance,
				filter == null || filter.trim().isEmpty() ? "TODOS" : filter));
	}

	private boolean hasPendingItems() {
		// True when any item is stored, or when a product is loaded but not yet saved.
		return Pedido.countPedidos() > 0 || hasSelectedProduct();
	}

	private boolean hasSelectedProduct() {
		return currentOrder != null && currentOrder.getProduto() != null && currentOrder.getProduto().getId() > 0L;
	}

	/**
	 * @param text
	 * Whether a text holds only digits and at most one comma.
	 */
	private boolean isValidDecimal(String text) {
		// Blank text is invalid. Otherwise only digits and at most one comma pass: 12, passes,
		// while 1,2,3 and 2.5 fail.
		if (text.trim().length() == 0) return false;
		boolean valid = true;
		int counter = 0;
		for (int i = 1; valid && i <= text.length(); i++) {
			String c = StringUtils.substring1Based(text, i, 1);
			valid = (c.matches("[0-9]") || c.compareTo(",") == 0);
			if (c.compareTo(",") == 0) {
				counter++;
			}
			if (counter > 1) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * @param text
	 * Whether a text is positive integer.
	 */
	private boolean isIntegerText(String text) {
		// Passes only a text of digits with at least one digit; an empty text, a sign or a comma
		// fails.
		if (text.matches("(?:\\d)?\\d+")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isBalcao() {
		return balcaoMode;
	}

	/**
	 * Sends the stored items as a counter sale in the background. On a non-empty reply it opens
	 * the closing screen with the reply and finishes this one.
	 */
	private class SendCounterOrdersTask extends AsyncTask<List<Pedido>, Void, List<PedidoAtendimentoDTO>> {
		private ProgressDialog progressDialog;
		/**
		 * error is set in the background step and read in onPostExecute; orders keeps the list for
		 * a retry.
		 */
		private Throwable error;
		private List<Pedido> orders;

		private void openCounterClosing(List<PedidoAtendimentoDTO> list) {
			Intent intent = new Intent(NovosPedidos2Activity.this, EncerrarVendaBalcaoActivity.class);
			intent.putParcelableArrayListExtra(BundleKey.PEDIDO_ATENDIMENTO.name(), (ArrayList) list);
			NovosPedidos2Activity.this.startActivity(intent);
			NovosPedidos2Activity.this.finish();
		}

		@Override
		protected List<PedidoAtendimentoDTO> doInBackground(List<Pedido>... lists) {
			try {
				orders = lists[0];
				// Any throwable is kept instead of thrown, so onPostExecute decides the message.
				return OrderApi.getInstance().getCounterSale(orders);
			} catch (Throwable e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<PedidoAtendimentoDTO> list) {
			try {
				if (error != null) {
					statusLabel.setText("Erro no envio!");
					// A GenericException shows its own message and any other error shows a generic
					// one. Yes retries with the same list.
					String message = (error instanceof GenericException ? error.getMessage()
							: "Os pedidos não puderam ser enviados.") + "\nDeseja tentar novamente ?";
					SSAlertDialog retry = new SSAlertDialog(NovosPedidos2Activity.this, "Envio de Pedidos", message,
							R.drawable.error, true) {
						@Override
						public boolean onCancelClicked() {
							return true;
						}

						@Override
						public boolean onOkClicked() {
							new SendCounterOrdersTask().execute(SendCounterOrdersTask.this.orders);
							return true;
						}
					};
					retry.setBtnOkText(getString(R.string.yes));
					retry.setBtnCancelText(getString(R.string.no));
					retry.setCancelable(false);
					retry.show();
					return;
				}
				// A reply with no error but no data is reported without a retry offer.
				if (list == null || list.isEmpty()) {
					SSAlertDialog.showErro(NovosPedidos2Activity.this, "Envio de Pedidos",
							"Um erro inesperado ocorreu. Tente novamente.");
					return;
				}
				openCounterClosing(list);
			} finally {
				// The progress dialog is dismissed on every path.
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(NovosPedidos2Activity.this, null, "Aguarde, enviando pedido(s)...", true, false);
		}
	}

	/**
	 * Sends the stored items of a normal attendance. On success the local store is emptied,
	 * production tickets may print, and the user may go back to the menu.
	 */
	private class SendOrdersTask extends AsyncTask<List<Pedido>, Void, AtendimentoDTOResponse> {
		private ProgressDialog progressDialog;
		private Throwable error;
		private List<Pedido> orders;

		@Override
		protected AtendimentoDTOResponse doInBackground(List<Pedido>... lists) {
			try {
				orders = lists[0];
				// The second argument is true when local production printing is off.
				return OrderApi.getInstance().submitOrders(orders,
						!AppSettings.isPrintProductionDoc(NovosPedidos2Activity.this.getBaseContext()));
			} catch (Throwable e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AtendimentoDTOResponse response) {
			try {
				// Success requires no thrown error, a response, and no error flag in that
				// response.
				if (error == null && response != null && !response.hasError()) {
					statusLabel.setText("Sucesso no envio!");
					PedidoDao dao = new PedidoDao(NovosPedidos2Activity.this);
					// Stored items are deleted only after a successful send, so a failed send
					// keeps them for the retry.
					dao.deleteAll();
					dao.finalize();
					printProductionTickets(response.getImpressoesProducao());
					SSAlertDialog success = new SSAlertDialog(NovosPedidos2Activity.this, "Envio de Pedidos",
							"Sucesso no envio.\nVoltar ao menu?", R.drawable.informacao, true) {
						@Override
						public boolean onCancelClicked() {
							return true;
						}

						@Override
						public boolean onOkClicked() {
							NovosPedidos2Activity.this.finish();
							return true;
						}
					};
					success.setBtnOkText(getString(R.string.yes));
					success.setBtnCancelText(getString(R.string.no));
					success.setCancelable(false);
					success.show();
					return;
				}
				statusLabel.setText("Erro no envio!");
				// The message takes the thrown error's text first, then a null response, then the
				// response's own error message.
				String message = (error != null
						? "Os pedidos não puderam ser enviados.\n\nErro:" + error.getMessage()
						: response == null ? "Error ao processar o pedido(API)." : response.getErrorMessage())
						+ "\nDeseja tentar novamente ?";
				SSAlertDialog retry = new SSAlertDialog(NovosPedidos2Activity.this, "Envio de Pedidos", message,
						R.drawable.error, true) {
					@Override
					public boolean onCancelClicked() {
						return true;
					}

					@Override
					public boolean onOkClicked() {
						// Retry sends the same list again.
						new SendOrdersTask().execute(SendOrdersTask.this.orders);
						return true;
					}
				};
				retry.setBtnOkText(getString(R.string.yes));
				retry.setBtnCancelText(getString(R.string.no));
				retry.setCancelable(false);
				retry.show();
			} finally {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(NovosPedidos2Activity.this, null, "Aguarde, enviando pedido(s)...", true, false);
		}
	}
}
