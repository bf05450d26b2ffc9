/*
 * Shows an alert dialog for editing a block's parameters, titled with the block's name. getView
 * builds a two-column table: each parameter gets a label and an editor chosen by its type, and
 * each editor writes its changes straight into the Parameter as the user works. The OK button
 * therefore only redraws the block, and closing the dialog any other way keeps the edits. A
 * neutral button removes the block from the workbench.
 */
package de.symelio.txtlt.ui.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.symelio.txtlt.R;
import de.symelio.txtlt.backend.meta.Parameter;
import de.symelio.txtlt.backend.meta.ParameterEnum;
import de.symelio.txtlt.backend.meta.ParameterRange;
import de.symelio.txtlt.ui.MySeekBar;
import de.symelio.txtlt.ui.UIHelper;
import de.symelio.txtlt.ui.main.Workbench;

public class ParameterDialog {

	public static void edit(Context c, Workbench wb, final UIBlock elem) {
		Parameter[] params = elem.getParameters();
		// A null parameter list is treated as empty, which yields a single row saying the block
		// has no options.
		if (params == null)
			params = new Parameter[] {};

		View view = getView(c, elem, params);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setTitle(elem.getName()).setView(view)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					// The values were already stored by the editors; this only invalidates the
					// block so it redraws with them.
					@Override
					public final void onClick(DialogInterface dialogInterface, int i) {
						((UIBlockBase) elem).invalidate();
					}
				}).setNeutralButton(R.string.btn_delete_block, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Deletes the edited block from the workbench; no confirmation step is
						// shown.
						wb.removeBlock(elem);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private final static void setLeftColumnParams(View v) {
		v.setPadding(0, 0, UIHelper.dp2px(10), 0);

		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		v.setLayoutParams(lp);
	}

	private final static View getView(Context c, final UIBlock elem, final Parameter[] params) {
		final int color_label = Color.rgb(0, 0, 0);

		final TableLayout table = new TableLayout(c);
		// Column 0 keeps the labels at their natural width and column 1 stretches so the editors
		// take the remaining space.
		table.setColumnStretchable(0, false);
		table.setColumnStretchable(1, true);
		// 10dp on top; the sides use the shared 25dp dialog padding.
		UIHelper.setDialogPadding(table, UIHelper.dp2px(10));

		TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);

		if (params.length == 0) {
			TableRow row = new TableRow(c);
			table.addView(row);
			TextView text = new TextView(c);
			text.setText(R.string.blk_has_no_options);
			text.setTextColor(color_label);
			row.addView(text);
		}

		for (int i = 0; i < params.length; i++) {
			final Parameter p = params[i];
			TableRow row = new TableRow(c);
			row.setLayoutParams(tlp);
			table.addView(row);

			TextView text = new TextView(c);
			text.setText(p.getName());
			text.setTextColor(color_label);
			setLeftColumnParams(text);
			row.addView(text);

			switch (p.getType()) {
			case STRING:
				final EditText txtStr = new EditText(c);
				txtStr.setText("" + p.getValue());
				txtStr.addTextChangedListener(new TextWatcher() {
					@Override
					public final void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public final void afterTextChanged(Editable s) {
						// Stores the Editable itself rather than a String.
						p.setValue(txtStr.getText());
					}
				});
				row.addView(txtStr);
				break;
			case FLOAT:
				final EditText txtFloat = new EditText(c);
				txtFloat.setText("" + p.getValue());
				txtFloat.addTextChangedListener(new TextWatcher() {
					@Override
					public final void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public final void afterTextChanged(Editable s) {
						// When setValueSer rejects the text with NumberFormatException, the value
						// falls back to 0f while the field keeps the typed text, so intermediate
						// input does not abort editing.
						try {
							p.setValueSer(txtFloat.getText().toString());
						} catch (NumberFormatException ex) {
							p.setValue(0f);
						}
					}
				});
				row.addView(txtFloat);
				break;
			case INTEGER:
				final EditText txtInt = new EditText(c);
				txtInt.setText("" + p.getValue());
				txtInt.addTextChangedListener(new TextWatcher() {
					@Override
					public final void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public final void afterTextChanged(Editable s) {
						// Same fallback as the float case, with integer 0.
						try {
							p.setValueSer(txtInt.getText().toString());
						} catch (NumberFormatException ex) {
							p.setValue(0);
						}
					}
				});
				row.addView(txtInt);
				break;
			case RANGE:
				final ParameterRange pr = (ParameterRange) p;
				final MySeekBar bar = new MySeekBar(c);
				// Both bounds are set before the value, since setValue subtracts the current min;
				// the order of setMax and setMin does not matter. getValue must hold an Integer
				// for the cast.
				bar.setMax(pr.getMax());
				bar.setMin(pr.getMin());
				bar.setValue((Integer) pr.getValue());
				bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
						// Reads the shifted value from the bar instead of the raw progress i.
						pr.setValue(bar.getValue());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				row.addView(bar);
				break;
			case ENUM:
				final ParameterEnum pe = (ParameterEnum) p;
				final TextView txtCur = new TextView(c);
				txtCur.setText("" + pe.getValue());
				// Built once per row from the enum's values; a tap on the current value opens a
				// list dialog over this adapter.
				final ArrayAdapter adapter = new ArrayAdapter(c, android.R.layout.simple_list_item_1, pe.getValues());
				txtCur.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
						builder.setTitle(p.getName()).setAdapter(adapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes the same getValues array the adapter was built
								// from, and the label is updated to the chosen value.
								Object val = pe.getValues()[which];
								pe.setValue(val);
								txtCur.setText("" + val);
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
				row.addView(txtCur);
				break;
			// Parameter types without a case get only their label.
			default:
				break;
			}
		}

		return table;
	}
}
