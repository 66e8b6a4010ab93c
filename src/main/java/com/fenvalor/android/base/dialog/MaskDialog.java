/*
 * Wraps a styled Dialog that shows an inflated message panel with a close icon; show and hide just
 * display and dismiss it.
 */
package com.fenvalor.android.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;

public class MaskDialog {
	
	private Activity mActivity;
	private Dialog dialog;
	
	public MaskDialog(Activity activity) {
		this.mActivity = activity;
		dialog = new Dialog(mActivity, R.style.mask_dialog);

		LinearLayout center = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_maskdialog, null);
		ImageView viewClose = (ImageView) center.findViewById(R.id.win_close);
		TextView viewMsg = (TextView)center.findViewById(R.id.win_msg);
		// The message template's {0} is replaced by the launching intent's autoSec extra, or 0
		// when it is absent; e.g. autoSec=5 turns "{0}" into "5".
		int val = mActivity.getIntent().getIntExtra("autoSec", 0);
		viewMsg.setText(viewMsg.getText().toString().replace("{0}", val + ""));
		
		viewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		// The panel fills the width and its height follows its content.
		dialog.setContentView(center, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setFeatureDrawableAlpha(0, 0);
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.dismiss();
	}

}
