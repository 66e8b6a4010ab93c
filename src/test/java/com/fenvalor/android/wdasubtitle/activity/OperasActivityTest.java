/*
 * Robolectric tests of how OperasActivity lists its scripts folder. Before each test the root
 * folder is created and emptied. Each test then builds the activity and waits through
 * Host.idleUntil, because the list and the toast only appear after setup returns. One test expects
 * folders first and then only .txt files, whatever their case. The other points the "sRoot"
 * preference at a plain file and expects the toast.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvalor.android.wdasubtitle.Host;
import com.fenvalor.android.wdasubtitle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OperasActivityTest {

    /**
     * Built once per test instance from the static field, so every test works in the same folder.
     */
    private final File root = new File(OperasActivity.sRoot);

    /** sRoot is static: it keeps the first test's folder for the whole run. */
    @Before
    public void emptyScriptsFolder() {
        // mkdirs comes first because listFiles gives null for a folder that does not exist, and
        // the loop would then throw.
        root.mkdirs();
        for (File file : root.listFiles()) {
            // Deleting recursively is needed because File.delete fails on a folder that still has
            // entries.
            delete(file);
        }
    }

    @Test
    public void listsFoldersThenTxtFilesOnly() throws Exception {
        new File(root, "act1").mkdir();
        new File(root, "act1.txt").createNewFile();
        new File(root, "ACT2.TXT").createNewFile();
        new File(root, "notes.doc").createNewFile();
        new File(root, "README").createNewFile();

        OperasActivity operas = Robolectric.buildActivity(OperasActivity.class).setup().get();
        ListAdapter adapter = ((ListView) operas.findViewById(R.id.operaList)).getAdapter();
        // Waiting for a non-empty adapter keeps the test from reading the list before it is
        // filled.
        Host.idleUntil(() -> adapter.getCount() > 0);

        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a map whose "name" key holds the entry's file name.
            names.add(((Map<?, ?>) adapter.getItem(i)).get("name"));
        }
        // Five entries were made; notes.doc and README are expected to be dropped, leaving 3.
        assertEquals(3, names.size());
        assertEquals("act1", names.get(0));
        // The order of the two .txt files is not fixed, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("act1.txt", "ACT2.TXT")), new HashSet<>(names.subList(1, 3)));
    }

    @Test
    public void unreadableFolderShowsAToast() throws Exception {
        File plain = new File(root, "plain.txt");
        plain.createNewFile();
        // The stored root is a file rather than a folder, which the activity is expected to report
        // with the toast awaited below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sRoot", plain.getPath()).commit();

        Robolectric.buildActivity(OperasActivity.class).setup();
        Host.idleUntil(() -> "没有访问权限！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A plain file gives null children, which ends the recursion there.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
