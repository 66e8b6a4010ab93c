/*
 * A list preference whose choices are picked in a custom dialog of radio buttons instead of the
 * stock list dialog. Clicking the row builds one button per entry and preselects the entry whose
 * text equals the current summary. Confirming copies the chosen entry's text into the summary, its
 * entry value into the preference value, and writes that value to the injected SharedPreferences
 * under the preference key. setActivity and setSharedPreferences must both be called before the
 * first click, because the dialog needs the activity and the confirm handler needs the prefs.
 */
package com.fenvalor.android.base.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.widget.CustomDialog;

public class NormalListPreference extends ListPreference {

	public NormalListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PreferenceActivity parent;
	private SharedPreferences prefs;
	private TextView titleView;
	private TextView summaryView;
	
	public NormalListPreference(Context context) {
		super(context);
	}

	public void setActivity(PreferenceActivity parent) {
		this.parent = parent;
	}
	
	public void setSharedPreferences(SharedPreferences prefs){
		this.prefs = prefs;
	}

	/**
	 * Returning false stops the base class from storing the value itself, so the value is stored
	 * only through the explicit editor write in the confirm handler.
	 */
	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		// The view built by the base class is thrown away, and the inflated frame is shown
		// instead.
		return initViewByXML(parent);
	}
	
	/**
	 * The title and summary are copied into the text views once, when the view is inflated.
	 */
	private LinearLayout initViewByXML(ViewGroup parent){
		View view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_multiedittextpreference, null);
		LinearLayout frame = (LinearLayout) view.findViewById(R.id.frame);
		
    	titleView = (TextView)view.findViewById(R.id.titleText);
    	titleView.setText(this.getTitle());
    	summaryView = (TextView)view.findViewById(R.id.summaryText);
    	summaryView.setText(this.getSummary());
    	
    	return frame;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}
	
    @Override
	protected void onClick() {
    	// The summary, not the stored value, decides which button is preselected, so it must hold
    	// an entry's display text.
    	CharSequence defaultKey = this.getSummary();
		showListInputDialog(parent, defaultKey);
	}
    
    /*
     * 弹出编辑对话框
     */
    protected void showListInputDialog(Activity parent, CharSequence defaultKey){
    	 LayoutInflater inflater = LayoutInflater.from(parent);
    	 View radioEntryView = inflater.inflate(R.layout.ip_preference_cell, null);
    	 
    	 final RadioGroup group = (RadioGroup)radioEntryView.findViewById(R.id.e_group);
    	 // Buttons are added in entry order, so button index i matches entry index i as long as
    	 // the layout's group starts empty; getChildAt(checkedIndex) below depends on this.
    	 for(int i=0; i<super.getEntries().length; i++){
    		 RadioButton button = new RadioButton(parent);
    		 button.setText(super.getEntries()[i]);
    		 group.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	 }
    	 // 当前summary不在entries中时不预选任何项
    	 int checkedIndex = this.findCheckedIndex(defaultKey.toString());
    	 if(checkedIndex >= 0){
    		 ((RadioButton)group.getChildAt(checkedIndex)).setChecked(true);
    	 }
    	 
    	 CustomDialog.Builder customBuilder = new CustomDialog.Builder(parent).setTitle(super.getTitle().toString()).setContentView(radioEntryView);
		 
		 customBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RadioButton checkedRadio = findChecked(group);
					// 未选中任何项时直接关闭
					if(checkedRadio == null){
						dialog.dismiss();
						return;
					}
					//更改summary
					NormalListPreference.this.setSummary(checkedRadio.getText());
					//更改value
					String cVal = findCheckedVal(checkedRadio.getText().toString());
					// For example, with entries {"Low","High"}, values {"1","2"} and "High"
					// chosen, the summary becomes "High", the index is 1 and the value is "2".
					NormalListPreference.this.setValue(cVal);
					NormalListPreference.this.setValueIndex(findCheckedIndex(checkedRadio.getText().toString()));
					//将更改后的值保存到prefs中
				    SharedPreferences.Editor editor = prefs.edit();
				    editor.putString(NormalListPreference.this.getKey(), cVal);
				    // commit writes synchronously on the calling thread and returns only after the
				    // write is done.
				    editor.commit();
					dialog.dismiss();
				}
			});
		 
			customBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			customBuilder.create().show();
    }
    
    /*
     * 获取被选中的item
     */
    private RadioButton findChecked(RadioGroup group){
    	// Children that are not radio buttons are skipped, and the first checked button found is
    	// returned.
    	for(int i=0; i<group.getChildCount(); i++){
    		View v = group.getChildAt(i);
    		if(v instanceof RadioButton && ((RadioButton)v).isChecked()){
    			return (RadioButton)v;
    		}
    	}
    	return null;
    }
    
    /*
     * 获取被选中项的value
     */
    private String findCheckedVal(String key){
    	// If no entry matches, the empty string is returned.
    	String cVal = "";
    	for(int i=0; i<super.getEntries().length; i++){
    		if(key.equals(super.getEntries()[i])){
    			cVal = super.getEntryValues()[i].toString();
    			return cVal;
    		}
    	}
    	return cVal;
    }
    
    private int findCheckedIndex(String key){
    	// String.equals matches only an entry that is a String with identical text, and duplicate
    	// entries resolve to the first one.
    	for(int i=0; i<super.getEntries().length; i++){
    		if(key.equals(super.getEntries()[i])){
    			return i;
    		}
    	}
    	return -1;    	
    }
}
