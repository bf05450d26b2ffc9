/*
 * Asks the user to confirm starting a new workbench in a two-button dialog; only the confirm
 * button runs the caller's callback, and either button then closes the dialog.
 */
package de.symelio.txtlt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.symelio.txtlt.R;

public class NewWorkbenchDialog {
	public interface Callback {
		public void onNew();
	}

	public static void show(final Context context, final Callback callback) {
		final AlertDialog.Builder btnBuilder = new AlertDialog.Builder(context);
		btnBuilder.setTitle(R.string.dlg_new_workbench_title);
		btnBuilder.setMessage(R.string.dlg_new_workbench_msg);
		btnBuilder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The callback runs before the dialog is dismissed, so it still sees the
						// dialog on screen.
						callback.onNew();
						dialog.cancel();
					}
				});
		btnBuilder.setNegativeButton(R.string.btn_abort,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Returns at once; the callback fires later, on the click.
		btnBuilder.show();
	}
}
