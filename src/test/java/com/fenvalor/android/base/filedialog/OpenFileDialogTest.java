/*
 * Drives the file dialog that MainActivity shows for id 0, browsing into a test folder under
 * OpenFileDialog.sRoot. Setup writes a three-line act1.txt and a non-text notes.doc there, then
 * starts the activity. The test moves down and back up, checks which rows appear at each level,
 * and picks the text file. Once picked, the file's lines fill the activity's subtitle list.
 * Teardown ends the activity, then deletes the folder and its files.
 */
package com.fenvalor.android.base.filedialog;

import android.app.AlertDialog;
import android.widget.Adapter;
import android.widget.ListView;

import com.fenvalor.android.wdasubtitle.Host;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenFileDialogTest {

    // sRoot is static and keeps the first test's folder for the run: a folder of its own, removed after
    private final File folder = new File(OpenFileDialog.sRoot, "scripts-" + System.nanoTime());
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        // The nanoTime suffix keeps the name unused, so mkdirs returns true; a leftover folder of
        // the same name would fail here.
        assertTrue(folder.mkdirs());
        // Three lines, so three subtitle rows are expected once the file is loaded.
        Files.write(new File(folder, "act1.txt").toPath(), "one\ntwo\nthree\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.doc").toPath(), new byte[] {1});
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void cleanUp() {
        // The activity is torn down before the folder is deleted.
        controller.pause().stop().destroy();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
    }

    @Test
    public void browsesToATxtAndLoadsItIntoTheList() {
        MainActivity activity = controller.get();

        activity.showDialog(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is the file ListView; each adapter item is a map whose "name" entry is
        // the row's label.
        ListView files = (ListView) shadowOf(dialog).getView();
        // At sRoot there is no row for going up.
        assertFalse(names(files).contains(".."));
        tap(files, folder.getName());
        // Inside the folder, the first row's name is the sRoot path, then "..", then act1.txt;
        // notes.doc is not listed.
        assertEquals(Arrays.asList(OpenFileDialog.sRoot, "..", "act1.txt"), names(files));
        tap(files, "..");
        assertFalse(names(files).contains(".."));
        assertTrue(names(files).contains(folder.getName()));

        tap(files, folder.getName());
        tap(files, "act1.txt");
        // Picking the text file closes the dialog.
        assertFalse(dialog.isShowing());
        Adapter rows = ((ListView) activity.findViewById(R.id.subtitleList)).getAdapter();
        // The file loads while the main looper runs, so the test waits until all three lines are
        // rows.
        Host.idleUntil(() -> rows.getCount() == 3);
        assertEquals("one", ((Map<?, ?>) rows.getItem(0)).get("info"));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        // If name is not listed, indexOf gives -1 and the click goes to that position.
        list.performItemClick(null, names(list).indexOf(name), 0);
    }
}
