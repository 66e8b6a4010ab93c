/*
 * Highlights the row at selectedPosition in red as SimpleAdapter binds each map, and copies that
 * row's R.id.info text into selectedText while drawing it. setSelectedPosition only moves the
 * marker, so selectedText changes when getView next renders the selected row, not at once.
 */
package com.fenvalor.android.wdasubtitle.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;

import java.util.List;
import java.util.Map;

public class ListAdapter extends SimpleAdapter {

	// 全局变量，用于接收选中项的位置  
	private int selectedPosition = 0;
	private String selectedText = "";

	public ListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View main = super.getView(position, convertView, parent);
		//设置选中的行变红  
		if (position == selectedPosition) {
			main.setBackgroundColor(0xFFFF0000);
			TextView text = (TextView) main.findViewById(R.id.info);
			String bitText = text.getText().toString();
			setSelectedText(bitText);
		} else {
			// Recycled convertView rows may still be red from an earlier selection, so every row
			// that is not selected is reset to transparent.
			main.setBackgroundColor(0x00000000);
		}
		return main;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

}
