/*
 * Preference row that lets the user pick a color from seven radio buttons in a CustomDialog and
 * saves the choice itself. The row shows the title, the color name as summary and a swatch looked
 * up from that name. Clicking opens the dialog with the current summary preselected. Confirming
 * sets the summary to the chosen label and writes COLOR_MAP's value for that label to the supplied
 * SharedPreferences under the preference key. setActivity and setSharedPreferences must be called
 * before the first click.
 */
package com.fenvalor.android.base.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.widget.CustomDialog;

public class MultiButtonPreference extends Preference {

	private PreferenceActivity parent;
	private SharedPreferences prefs;
	
    private TextView titleView;
    private TextView summaryView;
    private TextView summaryShowView;

    public MultiButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MultiButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MultiButtonPreference(Context context) {
        super(context);
    }
    
    public void setActivity(PreferenceActivity parent) {
    	this.parent = parent;
    }
    
    public void setSharedPreferences(SharedPreferences prefs) {
    	this.prefs = prefs;
    }
    
    /**
     * Returning false keeps the framework from persisting this preference; the value is written by
     * hand in the dialog's confirm handler.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The default view is built but discarded; only the custom layout's frame is returned.
        super.onCreateView(parent);
        return initViewByXML(parent);
    }
    
    private LinearLayout initViewByXML(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //读取我们自己写的xml
        View viewGroup = inflater.inflate(R.layout.view_multibuttonpreference, null);
        //获取我们写的xml部件的根布局
        LinearLayout frame = (LinearLayout) viewGroup.findViewById(R.id.frame);
        
        titleView = (TextView) viewGroup.findViewById(R.id.titleColor);
        titleView.setText(getTitle());
        
        summaryView = (TextView) viewGroup.findViewById(R.id.summaryColor);
        summaryView.setText(getSummary());
        
        summaryShowView = (TextView) viewGroup.findViewById(R.id.summaryColorShow);
        // The summary must be non-null; a name missing from COLOR_RESID_MAP falls back to red for
        // the swatch.
        Integer resId = ConstantUtil.COLOR_RESID_MAP.get(getSummary().toString());
        summaryShowView.setBackgroundResource(resId == null ? R.color.red : resId);

        return frame;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
    
    @Override
    protected void onClick() {
    	super.onClick();
        // The current summary, a color name, selects which radio starts checked.
        CharSequence defaultValue = getSummary();
    	showColorInputDialog(parent, defaultValue);
    }
	
    /**
     * parent is the activity set through setActivity, used as the inflater and dialog context.
     */
    protected void showColorInputDialog(final Activity parent, CharSequence defaultValue) {
		final View radioEntryView = LayoutInflater.from(parent).inflate(R.layout.view_subtitlecolor_input, null);
		
		fitColorCheck(radioEntryView, new int[]{R.id.radio_red, R.id.radio_green, R.id.radio_yellow, R.id.radio_blue, R.id.radio_purple, R.id.radio_cyan, R.id.radio_white}, defaultValue.toString());

		CustomDialog.Builder builder = new CustomDialog.Builder(parent);
		builder.setTitle(getTitle().toString());
		builder.setContentView(radioEntryView);
		
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// With no radio checked nothing is stored, as with 否.
				RadioButton checkedRadio = findColorChecked(radioEntryView, new int[]{R.id.radio_red, R.id.radio_green, R.id.radio_yellow, R.id.radio_blue, R.id.radio_purple, R.id.radio_cyan, R.id.radio_white});
				if (checkedRadio == null) {
					dialog.dismiss();
					return;
				}
				// The label, not the stored value, becomes the summary, so the row and the next
				// dialog show the name.
				setSummary(checkedRadio.getText());	//设置摘要内容
				
				// Translates the label into the value kept in preferences; prefs must already have
				// been set through setSharedPreferences.
				String colorVal = ConstantUtil.COLOR_MAP.get(checkedRadio.getText().toString());
				
				//保存颜色的值
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putString(getKey(), colorVal);
		        editor.commit();
				
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    
    /**
     * 适应所选颜色
     * @param view
     * @param radioIds
     * @param text
     */
    private void fitColorCheck(View view, int[] radioIds, String text) {
    	RadioButton radRadio = null;
    	// Every radio is unchecked first, then checked if its label equals the text or equals
    	// COLOR_MAP's entry for the text, so any earlier choice in the layout is cleared.
    	for (int radioId : radioIds) {
			radRadio = (RadioButton) view.findViewById(radioId);
			radRadio.setChecked(false);
			if (radRadio.getText().equals(text) || radRadio.getText().equals(ConstantUtil.COLOR_MAP.get(text))) {
				radRadio.setChecked(true);
			}
		}
    }
    
    /**
     * 获取当前所点击的颜色
     * @param view
     * @param radioIds
     * @return
     */
    private RadioButton findColorChecked(View view, int[] radioIds) {
    	RadioButton radRadio = null;
    	// Radios are scanned in the given id order and the first checked one wins; the result is
    	// null when none is checked.
    	for (int radioId : radioIds) {
			radRadio = (RadioButton) view.findViewById(radioId);
			if (radRadio.isChecked()) {
				return radRadio;
			}
		}
    	return null;
    }
}
