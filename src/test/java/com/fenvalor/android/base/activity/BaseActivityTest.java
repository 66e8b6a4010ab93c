/*
 * Robolectric tests for shared activity behaviour, seen through MainActivity. They cover the
 * static waiting dialog and its back key, the confirm and alert dialogs, and passing parameter
 * maps as intent extras or a result. They also cover the addParam, getVal and removeVal store.
 * Each test gets a freshly set-up activity and tears it down afterwards.
 */
package com.fenvalor.android.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.activity.IPActivity;
import com.fenvalor.android.wdasubtitle.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup runs create, start, resume and visible, so dialogs can show.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // the waiting dialog is static: none is left showing for the next test
        activity.dismissWattingDialog();
        // Runs the remaining lifecycle steps in order so each test leaves no live activity.
        controller.pause().stop().destroy();
    }

    /**
     * Reads the R.id.message TextView; a dialog without one would throw NullPointerException here.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theWaitingDialogsBackKeyCancelsTheCurrentTask() {
        // The task is never executed; the test only needs cancel to set isCancelled.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        };
        activity.setCurrentTask(task);
        activity.showWattingDialog();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // A second call while the dialog is showing must reuse it rather than open another.
        activity.showWattingDialog();
        assertSame(waiting, ShadowDialog.getLatestDialog());

        // Back on the waiting dialog must cancel the current task and dismiss the dialog.
        waiting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(task.isCancelled());
        assertFalse(waiting.isShowing());
    }

    @Test
    public void confirmCallsItsListenerAndAlertBacksOkGoesBack() {
        // A one-element array lets the lambda write the value. Starting at 0 means a missed call
        // fails against BUTTON_POSITIVE, which is -1.
        int[] clicked = {0};
        activity.confirm("Clear the boards?", (dialog, which) -> clicked[0] = which);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Clear the boards?", message(confirm));
        confirm.findViewById(R.id.positiveButton).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);

        activity.alertBack("Saved");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so queued work from the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // MainActivity's back asks whether to leave the app
        assertEquals("你确定退出本系统吗？", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void parameterMapsTravelAsExtrasAndTheCacheKeepsValues() {
        Map<String, Serializable> params = new HashMap<>();
        params.put("opera", "act1.txt");

        // Each params entry should arrive as an extra, with the request code and target class
        // unchanged.
        activity.startActivityForResult(params, 7, activity, IPActivity.class);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(IPActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("act1.txt", started.intent.getStringExtra("opera"));
        // With a null context, nothing is started.
        activity.startActivityForResult(params, 7, null, IPActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // setResult carries both the code and the same extras.
        activity.setResult(params, 39168, activity, MainActivity.class);
        assertEquals(39168, shadowOf(activity).getResultCode());
        assertEquals("act1.txt", shadowOf(activity).getResultIntent().getStringExtra("opera"));

        // The value is stored as Integer 5, so assertEquals compares it with the boxed 5 using
        // equals. removeVal returns the value and deletes it.
        activity.addParam("row", 5);
        assertEquals(5, activity.getVal("row"));
        assertEquals(5, activity.removeVal("row"));
        assertNull(activity.getVal("row"));
    }
}
