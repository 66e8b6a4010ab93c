/*
 * Shows a MaskDialog on an activity whose intent carries autoSec 5. It checks that the message
 * view holds a sentence built from those seconds and that tapping the close icon dismisses the
 * dialog.
 */
package com.fenvalor.android.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MaskDialogTest {

    @Test
    public void showsTheIntentsSecondsAndTheCloseIconDismissesIt() {
        Intent intent = new Intent().putExtra("autoSec", 5);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();

        new MaskDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The 5 in the expected text comes only from the intent's autoSec extra, so the dialog
        // reads it from the activity it is given.
        assertEquals("每5秒自动发送下一句字幕",
                ((TextView) dialog.findViewById(R.id.win_msg)).getText().toString());
        dialog.findViewById(R.id.win_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
