package de.symelio.txtlt.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import de.symelio.txtlt.R;

import java.io.File;
import java.io.InputStream;

/**
 * Lists the files of a folder or the bundled examples; picking an entry hands a File or an
 * InputStream to the Callback.
 */
public class LoadDialog {
	
	/** Callback for load-confirmation */
	public interface Callback {
		/** A file was selected for loading */
		public void onLoad(File file);
		
		/** A prefabricated example was selected */
		public void onLoad(InputStream stream);
	}

	/** A single text-entry */
	private static class Entry {
		final String name;
		/**
		 * Holds either a File or the id of a raw resource; onClick dispatches by type, so any
		 * other type would be ignored.
		 */
		final Object access;

		public Entry(String name, File access) {
			this.name = name;
			this.access = access;
		}

		public Entry(String name, Context ctx, int rId) {
			this.name = name;
			// The stream is opened only when the entry is picked, so the other examples open none.
			this.access = rId;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static void show(final Context ctx, File dir, final Callback callback) {

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.dlg_load_title);
		
		// Files of the folder, or the bundled examples if there is no folder
		final Entry[] entries;
		// A null dir selects the examples; the neutral button relies on this to re-show the dialog
		// with the examples.
		if (dir != null)
			entries = getNamed(dir.listFiles());
		else
			entries = getExamples(ctx);

		// Dialog is basically an adapter
		builder.setAdapter(new ArrayAdapter<Entry>(
			ctx, android.R.layout.simple_list_item_1, entries
		), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a position in entries, because the adapter was built from this same
				// array.
				Entry e = entries[which];
				if (e.access instanceof File)
					callback.onLoad((File)e.access);
				if (e.access instanceof Integer)
					callback.onLoad(ctx.getResources().openRawResource((Integer)e.access));
			}
		});
		
		// Offer to list the bundled examples instead
		if (dir != null) {
			builder.setNeutralButton(R.string.btn_examples, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
	            	// This opens a second dialog, and the current one closes on the button click.
	            	show(ctx, null, callback); // (Re-)show dialog, listing examples
	            }
	        });
		}

		// Abort-button
		builder.setNegativeButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/** Returns entries named after the files, without their extension */
	private static Entry[] getNamed(File[] files) {
		// listFiles returns null when dir is not a readable directory; the dialog then shows an
		// empty list.
		if (files == null || files.length == 0)
			return new Entry[0];

		Entry[] entries = new Entry[files.length];

		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			// This drops the last four characters, so "Robot.xml" becomes "Robot"; each name must
			// be at least four characters long.
			entries[i] = new Entry(
				name.substring(0, name.length()-4), files[i]
			);
		}

		return entries;
	}

	// FIXME: Does this really have to be hardcoded?
	private static Entry[] getExamples(Context ctx) {
		// Each display name is paired with its raw resource here, and this order is the order
		// shown in the list.
		return new Entry[] {
			new Entry("Barrier", ctx, R.raw.barrier),
			new Entry("Conveyor-belt-1", ctx, R.raw.conveyor_belt_1),
			new Entry("Conveyor-belt-2", ctx, R.raw.conveyor_belt_2),
			new Entry("Conveyor-belt-3", ctx, R.raw.conveyor_belt_3),
			new Entry("Conveyor-belt-punch-1", ctx, R.raw.conveyor_belt_punch_1),
			new Entry("Conveyor-belt-punch-2", ctx, R.raw.conveyor_belt_punch_2),
			new Entry("Hand-dryer", ctx, R.raw.hand_dryer),
			new Entry("Hindrance-detector", ctx, R.raw.hindrance_detector),
			new Entry("Lighthouse-1", ctx, R.raw.lighthouse_1),
			new Entry("Lighthouse-2", ctx, R.raw.lighthouse_2),
			new Entry("Lighthouse-3", ctx, R.raw.lighthouse_3),
			new Entry("Merry-go-round-3", ctx, R.raw.merry_go_round_3),
			new Entry("Merry-go-round-4", ctx, R.raw.merry_go_round_4),
			new Entry("Merry-go-round-5", ctx, R.raw.merry_go_round_5),
			new Entry("Mobile-robot-1", ctx, R.raw.mobile_robot_1),
			new Entry("Mobile-robot-2", ctx, R.raw.mobile_robot_2),
			new Entry("Mobile-robot-3", ctx, R.raw.mobile_robot_3),
			new Entry("Pedestrian-light-1", ctx, R.raw.pedestrian_light_1),
			new Entry("Pedestrian-light-2", ctx, R.raw.pedestrian_light_2),
			new Entry("Punch-with-safety-switch", ctx, R.raw.punch_with_safety_switch),
			new Entry("Refrigerator-1", ctx, R.raw.refrigerator_1),
			new Entry("Refrigerator-2", ctx, R.raw.refrigerator_2),
			new Entry("Washing-machine-1", ctx, R.raw.washing_machine_1),
			new Entry("Washing-machine-2", ctx, R.raw.washing_machine_2),
			new Entry("Washing-machine-3", ctx, R.raw.washing_machine_3),
			new Entry("Washing-machine-4", ctx, R.raw.washing_machine_4),
			new Entry("Washing-machine-5", ctx, R.raw.washing_machine_5)
		};
	}
}
