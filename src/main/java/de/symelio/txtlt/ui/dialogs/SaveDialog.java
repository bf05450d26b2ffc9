/*
 * Asks for a file name, turns it into an .xml file in the given folder and passes that file to
 * Callback.onSave, asking first whether to overwrite if the file already exists. show builds the
 * input dialog, prefilled from the current file's name via nameOnly. Its OK handler reopens show
 * when the name is empty; otherwise it saves directly, or goes through askOverwrite when the
 * target exists. askOverwrite runs its yes or no Runnable after closing its own dialog.
 */
package de.symelio.txtlt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;

import de.symelio.txtlt.R;
import de.symelio.txtlt.ui.UIHelper;

import java.io.File;

public class SaveDialog {

	/** Callback for save-confirmation */
	public interface Callback {
		/** Result of the save-dialog */
		void onSave(File file);
	}

	/**
	 * dir is the folder the file is created in, and curFile, when not null, supplies the suggested
	 * name. callback fires only after a non-empty name is confirmed and, for an existing file, the
	 * overwrite is approved.
	 */
	public static void show(final Context ctx, final File dir, final File curFile, final Callback callback) {

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.dlg_save_title);
		builder.setMessage(R.string.dlg_save_msg);

		// Add input-field
		final EditText txtFilename = new EditText(ctx);
		final FrameLayout layout = new FrameLayout(ctx);
		layout.addView(txtFilename);
		UIHelper.setDialogPadding(layout);
		builder.setView(layout);

		// Prefill filename
		if (curFile != null)
			txtFilename.setText(nameOnly(curFile));

		// Buttons
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// An empty name opens a fresh copy of this dialog with the same arguments instead
				// of saving, while the current one closes as it does on any button click.
				if (txtFilename.getText().toString().isEmpty()) {
					show(ctx, dir, curFile, callback);
					return;
				}

				// The extension is appended, e.g. typing lamp gives lamp.xml inside dir.
				final File target = new File(dir, txtFilename.getText() + ".xml");

				// The save runs only from the overwrite dialog's OK button; its abort action is
				// null, so aborting leaves nothing saved.
				if (target.exists()) {
					// Note: The abort-button handler (and further backhandling)
					// is inside the dialog.
					askOverwrite(ctx, new Runnable() {
						@Override
						public void run() {
							callback.onSave(target);
							dialog.cancel();
						}
					}, null);
				} else {
					callback.onSave(target);
					dialog.cancel();
				}
			}
		});

		builder.setNegativeButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/** Returns a file's name except for the extension */
	private static final String nameOnly(File f) {
		if (f == null) return null;
		String name = f.getName();
		// Drops the last four characters, assuming a .xml suffix, e.g. lamp.xml becomes lamp.
		return name.substring(0, name.length()-4);
	}

	/** Asks whether an existing file should be overwritten */
	private static void askOverwrite(Context ctx, final Runnable yes, final Runnable no) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.dlg_save_duplicate_title);
		builder.setMessage(R.string.dlg_save_duplicate_msg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The question is closed before the action runs; a null action is skipped.
				dialog.cancel();
				if (yes != null) yes.run();
			}
		});
		builder.setNegativeButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (no != null) no.run();
			}
		});
		builder.show();
	}
}
