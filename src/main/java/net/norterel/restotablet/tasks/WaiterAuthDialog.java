/*
 * Shows the login dialog before a send when settings ask for the user. A successful login records
 * the waiter and starts the send; cancel or refusal only re-enables the send button.
 */
package net.norterel.restotablet.tasks;

import android.content.Context;

import net.norterel.restotablet.parent.SSAlertDialog;

import net.norterel.restotablet.mvc.model.Usuario;

import app.support.WaiterLoginDialog;

class WaiterAuthDialog extends WaiterLoginDialog{
	final NovosPedidos2Activity activity;

	WaiterAuthDialog(NovosPedidos2Activity activity, Context context){
		super(context);
		this.activity = activity;
	}

	@Override
	public boolean onCancelled() {
        // The send listener disabled the button, so cancelling must enable it again.
        activity.sendButton.setEnabled(true);
		return false;
	}

	@Override
	public boolean onLogin(Usuario usuario, boolean authorized) {
		if (!authorized) {
			// As on cancel: the refused waiter may try again.
			activity.sendButton.setEnabled(true);
			SSAlertDialog.showAtencao(NovosPedidos2Activity.instance, "Autenticação","O garçom precisa autenticar para enviar os pedidos.");
			return false;
		} else {
			// The static userId is replaced, so items confirmed later also carry this waiter.
			NovosPedidos2Activity.userId = usuario.getId();
			activity.storeAuthorizedUser(usuario.getId());
			activity.sendPendingOrders();
			return true;
		}
	}
}
