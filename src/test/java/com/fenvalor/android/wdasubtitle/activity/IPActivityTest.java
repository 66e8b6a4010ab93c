/*
 * Tests the settings screen, IPActivity, through the app's default SharedPreferences. One test
 * checks that opening the screen stores a value and a matching summary for each preference, and
 * that the three dialogs write the user's choice. Another changes the colour from MainActivity's
 * gear button and expects SET_COLOUR on a UDP socket bound to board 1's address once the main
 * screen resumes. A third starts with stored values and checks that the dialogs preselect them and
 * that cancel leaves them as they are. Dialog buttons are pressed through the latest shown dialog.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvalor.android.base.preference.MultiButtonPreference;
import com.fenvalor.android.wdasubtitle.Host;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IPActivityTest {

    /**
     * This is the store the screen writes to, so the assertions read back what the dialogs saved.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void defaultsAreWrittenAndDialogsStoreTheChoice() {
        IPActivity settings = Robolectric.buildActivity(IPActivity.class).setup().get();
        // All 22 leaf preferences already have stored values right after setup, since
        // assertSummaries fails on any missing one.
        assertEquals(22, assertSummaries(settings.getPreferenceScreen()));

        open(settings, "subModelList");
        // The second radio button is stored as "RUN_SEL 2".
        radios().getChildAt(1).performClick();
        confirm();
        open(settings, "subtitleSize1");
        // The size dialog opens with the stored width, 128 before any change.
        assertEquals("128", field(R.id.editTextWidth).getText().toString());
        field(R.id.editTextWidth).setText("64");
        field(R.id.editTextHeight).setText("16");
        confirm();
        open(settings, "fontColor");
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_green).performClick();
        confirm();

        assertEquals("RUN_SEL 2", prefs.getString("subModelList", null));
        // Width and height are stored as one string joined by '*', here "64*16".
        assertEquals("64*16", prefs.getString("subtitleSize1", null));
        // radio_green is stored as "2".
        assertEquals("2", prefs.getString("fontColor", null));
        // Checking again shows that each summary follows its new value.
        assertEquals(22, assertSummaries(settings.getPreferenceScreen()));

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void colourChosenInSettingsReachesTheBoardOnResume() throws Exception {
        // "1" under subTtile1 puts board 1 in use, so MainActivity sends to the socket on its
        // address.
        prefs.edit().putString("subTtile1", "1").commit();
        // answerGetver makes the socket reply to GETVER as a board does.
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.setting).performClick();
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            // Main is paused while settings is in front, so resuming it later is what sends the
            // new colour.
            main.pause();
            IPActivity settings = Robolectric.buildActivity(IPActivity.class, intent).setup().get();
            open(settings, "fontColor");
            ShadowDialog.getLatestDialog().findViewById(R.id.radio_green).performClick();
            confirm();
            settings.onBackPressed();
            main.resume();
            // The colour chosen in settings reaches the board as "SET_COLOUR 2".
            assertEquals("SET_COLOUR 2", board.awaitText("SET_COLOUR 2"));
            main.pause().stop().destroy();
        }
    }

    @Test
    public void storedValuesAreKeptAndPreselectedAndCancelKeepsThem() {
        // "RUN_SEL 2" is the second radio button and "3" is radio_yellow, as the checks below
        // expect.
        prefs.edit().putString("subModelList", "RUN_SEL 2").putString("subtitleSize1", "64*16")
                .putString("fontColor", "3").commit();
        IPActivity settings = Robolectric.buildActivity(IPActivity.class).setup().get();
        // The stored mode is not replaced by a default when the screen opens.
        assertEquals("RUN_SEL 2", prefs.getString("subModelList", null));
        assertEquals(22, assertSummaries(settings.getPreferenceScreen()));

        open(settings, "subModelList");
        assertTrue(((RadioButton) radios().getChildAt(1)).isChecked());
        cancel();
        open(settings, "subtitleSize1");
        assertEquals("64", field(R.id.editTextWidth).getText().toString());
        assertEquals("16", field(R.id.editTextHeight).getText().toString());
        cancel();
        open(settings, "fontColor");
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radio_yellow)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_white).performClick();
        cancel();
        // White was tapped, but cancel leaves the stored "3".
        assertEquals("3", prefs.getString("fontColor", null));
    }

    /** Checks each preference's summary against its stored value; returns how many. */
    private int assertSummaries(PreferenceGroup group) {
        // Only leaves are counted: groups are entered recursively and add their own count instead
        // of one.
        int count = 0;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                count += assertSummaries((PreferenceGroup) pref);
                continue;
            }
            // A ListPreference's summary is the entry text for its stored value; for example
            // "RUN_SEL 2" is looked up by index among the values, and that index picks the entry.
            // A value that is not listed gives index -1, and the lookup throws.
            String meaning = prefs.getString(pref.getKey(), null);
            if (pref instanceof ListPreference) {
                ListPreference list = (ListPreference) pref;
                meaning = list.getEntries()[list.findIndexOfValue(meaning)].toString();
            } else if (pref instanceof MultiButtonPreference) {
                // A MultiButtonPreference shows the COLOR_MAP_VAL text for its stored value; other
                // preferences show the stored string itself.
                meaning = ConstantUtil.COLOR_MAP_VAL.get(meaning);
            }
            // The preference key is the assertion message, so a failure names the preference.
            assertNotNull(pref.getKey(), meaning);
            assertEquals(pref.getKey(), meaning, String.valueOf(pref.getSummary()));
            count++;
        }
        return count;
    }

    /** Taps the preference's row, as a user does; returns its position in the list. */
    private int open(IPActivity settings, String key) {
        Preference pref = settings.findPreference(key);
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            // The list adapter's items are the Preference objects themselves, so the row is found
            // by identity. Category rows take positions too, so the row's position can differ from
            // the preference's index in the screen.
            if (adapter.getItem(position) == pref) {
                settings.getListView().performItemClick(null, position, 0);
                return position;
            }
        }
        throw new AssertionError(key + " not listed");
    }

    private RadioGroup radios() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.e_group);
    }

    private EditText field(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void confirm() {
        press(R.id.positiveButton);
    }

    private void cancel() {
        press(R.id.negativeButton);
    }

    private void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Both confirm and cancel must close the dialog.
        assertFalse(dialog.isShowing());
    }
}
