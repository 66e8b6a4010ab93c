/*
 * Preference row holding a width*height pair that the user edits in a two-field CustomDialog. The
 * summary is both what the row displays and the source of the dialog's initial values. Confirming
 * rebuilds the summary from the fields and writes that same string to the supplied
 * SharedPreferences under the preference key, since the framework's own persistence is switched
 * off. setActivity and setSharedPreferences must be called before the first click.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.widget.CustomDialog;

public class MultiEditTextPreference extends Preference {

	private PreferenceActivity parent;
	private SharedPreferences prefs;
	
    private TextView titleView;
    private TextView summaryView;

    public MultiEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MultiEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MultiEditTextPreference(Context context) {
        super(context);
    }
    
    public void setActivity(PreferenceActivity parent) {
    	this.parent = parent;
    }
    
    public void setSharedPreferences(SharedPreferences prefs) {
    	this.prefs = prefs;
    }
    
    @Override
    public boolean isPersistent() {
        // False stops the framework from saving this preference itself; the dialog's confirm
        // handler writes the value instead.
        return false;
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The default view is discarded in favour of the custom layout's frame, whose title and
        // summary are copied in when the view is created.
        super.onCreateView(parent);
        return initViewByXML(parent);
    }
    
    private LinearLayout initViewByXML(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //读取我们自己写的xml
        View viewGroup = inflater.inflate(R.layout.view_multiedittextpreference, null);
        //获取我们写的xml部件的根布局
        LinearLayout frame = (LinearLayout) viewGroup.findViewById(R.id.frame);
        
        titleView = (TextView) viewGroup.findViewById(R.id.titleText);
        //读取我们写的布局内部的组件，然后赋值
        titleView.setText(getTitle());
        
        summaryView = (TextView) viewGroup.findViewById(R.id.summaryText);
        summaryView.setText(getSummary());

        return frame;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
    
    @Override
    protected void onClick() {
    	super.onClick();
        CharSequence defaultValue = getSummary();
    	// Uses the activity set through setActivity as the dialog context.
    	showSizeInputDialog(parent, defaultValue);
    }
	
    protected void showSizeInputDialog(final Activity parent, CharSequence defaultValue) {
		// Splits on a literal asterisk, escaped because split takes a regex: "640*360" gives
		// ["640", "360"]. The summary must have text on both sides of the asterisk, or reading
		// values[1] throws ArrayIndexOutOfBoundsException.
		String[] values = defaultValue.toString().split("\\*");
		final View textEntryView = LayoutInflater.from(parent).inflate(R.layout.view_subtitlesize_input, null);
		
		final EditText editTextWidth = (EditText) textEntryView.findViewById(R.id.editTextWidth);
		editTextWidth.setText(values[0]);
		
		final EditText editTextHeight = (EditText) textEntryView.findViewById(R.id.editTextHeight);
		editTextHeight.setText(values[1]);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(parent);
		builder.setTitle(getTitle().toString());
		builder.setContentView(textEntryView);
		
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//设置摘要内容
				setSummary(editTextWidth.getText() + "*" + editTextHeight.getText());
				
				//保存当前的值
		        SharedPreferences.Editor editor = prefs.edit();
		        // The stored value equals the new summary, with no check that the fields hold
		        // numbers; e.g. 800 and 600 store "800*600".
		        editor.putString(getKey(), getSummary().toString());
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
}
