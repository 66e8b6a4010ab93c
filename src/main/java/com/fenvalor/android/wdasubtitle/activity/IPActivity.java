/*
 * Shows a preference screen loaded from an XML resource, writes default string values for any
 * missing subtitle settings, and then sets each stored preference's summary from its current
 * value. onCreate sets the layout, turns two header texts into links, loads the preferences,
 * registers a change listener on the default SharedPreferences and then calls initPreference.
 * initPreference runs initCustom first so the defaults are committed before getAll is read. The
 * custom preference types receive this activity and the shared preferences object. The listener
 * keeps ListPreference summaries current while the screen is open and is removed in onDestroy.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvalor.android.base.preference.MultiButtonPreference;
import com.fenvalor.android.base.preference.MultiEditTextPreference;
import com.fenvalor.android.base.preference.NormalListPreference;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.application.ExitApplication;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.util.VersionUtil;
import com.fenvalor.android.wdasubtitle.widget.URLSpanAdapter;

import java.util.HashMap;
import java.util.Map;

public class IPActivity extends PreferenceActivity {

	/**
	 * Set in onCreate before initPreference, initCustom, putValues and findSummary use it, and
	 * read again in onDestroy to unregister the listener.
	 */
	private SharedPreferences prefs = null;
	private ImageButton backBtn = null; // 返回主界面按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VersionUtil.switchSysMode();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
		
		// buildURLView reads the text the layout already holds, so setContentView must run first.
		this.buildURLView((TextView) this.findViewById(R.id.mbTitle));
		this.buildURLView((TextView) this.findViewById(R.id.infoLink));
		
		// 添加列表项目
		addPreferencesFromResource(R.xml.ip_preference);
		// Lets focusable child views inside each list row take focus instead of only the row as a
		// whole.
		getListView().setItemsCanFocus(true);
		// 创建配置对象,并绑定变化监听器
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before initPreference, so the commit of newly written defaults also reaches
		// the listener for each added key.
		prefs.registerOnSharedPreferenceChangeListener(changeListner);
		initPreference();
		
		// The back button does the same as the hardware back key, including the exit animation.
		backBtn = (ImageButton)this.findViewById(R.id.back);
		backBtn.setOnClickListener(bakcListener);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Wraps the view's whole current text in one URLSpanAdapter span built from the
	 * cn_info_comp_link string, and LinkMovementMethod makes that span react to taps; with
	 * SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either end is not covered by the span.
	 */
	private void buildURLView(TextView tv) {
		CharSequence source = tv.getText();
		SpannableString text = new SpannableString(source);
		text.setSpan(new URLSpanAdapter(getText(R.string.cn_info_comp_link).toString()), 0,
				source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(text);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 初始化参数
	 */
	private void initPreference() {
		// 初始化一次性参数
		initCustom();
		// 读取现有参数
		Map<String, ?> ps = prefs.getAll();
		// Only keys that already have a stored value are visited, so a preference with no stored
		// value keeps its XML summary; a stored key with no preference on this screen gives null,
		// which fails every instanceof check and is skipped.
		for (String key : ps.keySet()) {
			Preference pref = findPreference(key);
			// The continue means a NormalListPreference never reaches the checks below.
			if(pref instanceof NormalListPreference) {
				NormalListPreference etp = (NormalListPreference) pref;
				etp.setActivity(this);
				etp.setSharedPreferences(prefs);
				// The summary is the visible label that matches the stored value rather than the
				// raw value.
				pref.setSummary(this.findSummary(etp));
				continue;
			}
			// The remaining checks are not exclusive, so a preference matching more than one type
			// runs each block in order and the last summary set wins.
			if (pref instanceof ListPreference) {
				ListPreference etp = (ListPreference) pref;
				pref.setSummary(etp.getEntry());
			}
			if (pref instanceof MultiEditTextPreference) {
				MultiEditTextPreference etp = (MultiEditTextPreference) pref;
				etp.setActivity(this);
				etp.setSharedPreferences(prefs);
				// A missing value falls back to an empty string, which gives a blank summary.
				String defaultValue = prefs.getString(etp.getKey(), "");
				etp.setSummary(defaultValue);
			}
			if (pref instanceof MultiButtonPreference) {
				MultiButtonPreference etp = (MultiButtonPreference) pref;
				etp.setActivity(this);
				etp.setSharedPreferences(prefs);
				// The stored value, or "1" if absent, is looked up in COLOR_MAP_VAL to get the
				// summary text.
				String defaultValue = prefs.getString(etp.getKey(), "1");
				etp.setSummary(ConstantUtil.COLOR_MAP_VAL.get(defaultValue));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		prefs.unregisterOnSharedPreferenceChangeListener(changeListner);
	}

    @Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);  
    } 
    
    
	/**
	 * 初始化一次性参数列表
	 */
	private void initCustom() {
		// 创建参数数组
		Map<String, Object> params = new HashMap<String, Object>();
		// Each key gets a default only when absent, so values already chosen are kept; every
		// default is gathered into params and then written in one commit by putValues, and the
		// keys come in three numbered groups for title, colour, alignment, row count and size.
		String key = "subTtile1";
		if (!prefs.contains(key)) {
			params.put(key, "0");
		}
		key = "subTtile2";
		if (!prefs.contains(key)) {
			params.put(key, "0");
		}
		key = "subTtile3";
		if (!prefs.contains(key)) {
			params.put(key, "0");
		}
		key = ConstantUtil.SUB_MODEL_LIST;
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.SUBTITLE_MODEL_AD);
		}
		key = "typeFace";
		if (!prefs.contains(key)) {
			params.put(key, "0");
		}
		key = ConstantUtil.DEFAULT_SUBTITLE_COLOR_KEY;
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.DEFAULT_SUBTITLE_COLOR_VALUE);
		}
		key = "compressType";
		if (!prefs.contains(key)) {
			params.put(key, "0");
		}
		key = "subColorList1";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.SUB_COLOR_1);
		}
		key = "curColorList1";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.RED);
		}
		key = "subColorList2";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.SUB_COLOR_1);
		}
		key = "curColorList2";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.RED);
		}
		key = "subColorList3";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.SUB_COLOR_1);
		}
		key = "curColorList3";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.RED);
		}
		
		key = "subAlignStyle";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
		}
		key = "subAlignStyle2";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
		}
		key = "subAlignStyle3";
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
		}
		String sKey = "subRowsList";
		if (!prefs.contains(sKey)) {
			// Concatenating with "" turns the number into a String, matching the string values
			// stored everywhere else.
			params.put(sKey, "" + ConstantUtil.DEFAULT_TEXT_ROWS);
		}
		sKey = "subRowsList2";
		if (!prefs.contains(sKey)) {
			params.put(sKey, "" + ConstantUtil.DEFAULT_TEXT_ROWS);
		}
		sKey = "subRowsList3";
		if (!prefs.contains(sKey)) {
			params.put(sKey, "" + ConstantUtil.DEFAULT_TEXT_ROWS);
		}
		sKey = ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY1;
		if (!prefs.contains(sKey)) {
			params.put(sKey, ConstantUtil.DEFAULT_SUBTITLE_SIZE_VALUE);
		}
		sKey = ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY2;
		if (!prefs.contains(sKey)) {
			params.put(sKey, ConstantUtil.DEFAULT_SUBTITLE_SIZE_VALUE);
		}
		sKey = ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY3;
		if (!prefs.contains(sKey)) {
			params.put(sKey, ConstantUtil.DEFAULT_SUBTITLE_SIZE_VALUE);
		}
		key = ConstantUtil.DEFAULT_SUBTITLE_COLOR_KEY;
		if (!prefs.contains(key)) {
			params.put(key, ConstantUtil.DEFAULT_SUBTITLE_COLOR_VALUE);
		}
		// 保存参数
		putValues(params);
	}

	/**
	 * 获取当前值对应的显示文本
	 * 
	 * @param etp
	 * @return
	 */
	private String findSummary(NormalListPreference etp) {
		String defaultValue = prefs.getString(etp.getKey(), "");
		// findIndexOfValue gives the position of the stored value among the entry values, and the
		// entry at the same position is its label; for example, values {"0","1"} with entries
		// {"A","B"} and a stored "1" give index 1 and the summary "B".
		return etp.getEntries()[etp.findIndexOfValue(defaultValue)].toString();
	}

	/**
	 * 如果参数不存在则存入参数
	 * 
	 * @param params
	 * @return
	 */
	private boolean putValues(Map<String, Object> params) {
		boolean result = false;
		// A null or empty map returns false without opening an editor.
		if (params != null && params.size() != 0) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				// Each key is checked against storage again, so only missing keys are written;
				// every value is stored as the String from toString.
				if (!prefs.contains(param.getKey())) {
					editor.putString(param.getKey(), param.getValue().toString());
				}
			}
			// commit writes synchronously, so the getAll in initPreference that runs right after
			// already sees the defaults.
			editor.commit();
			result = true;
		}
		return result;
	}

	/**
	 * 返回事件监听器
	 */
	private View.OnClickListener bakcListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 参数变更监听器
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener changeListner = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// 找出当前变更的参数对象
			Preference pref = findPreference(key);
			if (pref instanceof MultiEditTextPreference) {
			}
			// Only ListPreference summaries are refreshed live; getEntry returns the label for the
			// newly stored value, and a key with no preference on this screen gives null and is
			// ignored.
			if (pref instanceof ListPreference) {
				ListPreference etp = (ListPreference) pref;
				pref.setSummary(etp.getEntry());
			}
		}
	};

}
