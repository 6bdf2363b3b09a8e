/*
 * Popup with one or two NumberPickers for choosing options. setPicker fills the columns from
 * string lists. With linkage on, changing the first column refills the second from the matching
 * inner list. Submit reports the chosen indexes and closes the popup; the second index is 0 until
 * a two-column picker is set, and the third is always 0.
 */
package com.pelnodor.jufenbao.views.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.pelnodor.jufenbao.R;

import java.util.ArrayList;

/**
 * 选项选择器：一列或两列（第二列随第一列变化），确定后回传选中位置并关闭
 */
public class OptionsPopupWindow extends PopupWindow {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker options1;
	private final NumberPicker options2;
	/**
	 * Inner lists for the second column, one per first-column item. It stays null until the
	 * two-column setPicker is called, and the one-column setPicker does not clear it.
	 */
	private ArrayList<ArrayList<String>> secondItems;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.pw_options, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		View view = getContentView();
		options1 = (NumberPicker) view.findViewById(R.id.options1);
		options2 = (NumberPicker) view.findViewById(R.id.options2);
		view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The third argument is fixed at 0 because there is no third column.
					listener.onOptionsSelect(options1.getValue(), secondItems == null ? 0 : options2.getValue(), 0);
				}
				dismiss();
			}
		});
	}

	public void setPicker(ArrayList<String> items) {
		fill(options1, items);
		options2.setVisibility(View.GONE);
	}

	public void setPicker(ArrayList<String> items1, ArrayList<ArrayList<String>> items2, boolean linkage) {
		secondItems = items2;
		fill(options1, items1);
		// An empty outer list gives an empty second column instead of an index error.
		fill(options2, items2.isEmpty() ? new ArrayList<String>() : items2.get(0));
		options2.setVisibility(View.VISIBLE);
		if (linkage) {
			options1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// newVal is the first column's index, so secondItems needs one entry for each
					// first-column item.
					fill(options2, secondItems.get(newVal));
				}
			});
		}
	}

	public void setSelectOptions(int option1) {
		options1.setValue(option1);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		options1.setValue(option1);
		// An out-of-range first index leaves the second column as it was.
		if (secondItems != null && option1 < secondItems.size()) {
			fill(options2, secondItems.get(option1));
			options2.setValue(option2);
		}
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	private static void fill(NumberPicker picker, ArrayList<String> items) {
		// Clearing the labels first stops the old array from being used while the new range is
		// set.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// Three items give the range 0 to 2. An empty list still gets 0 to 0, with no labels.
		picker.setMaxValue(Math.max(0, items.size() - 1));
		picker.setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
		// Every fill returns the picker to its first entry, so a linked refill resets the second
		// column's choice.
		picker.setValue(0);
	}
}
