/*
 * Runs the main screen with UDP sockets of the test's own on board 1's address and on the remote
 * host's address, reading the packets they receive by text prefix. Preferences are committed
 * before MainActivity is built, and sockets are opened before it starts, so nothing it sends at
 * startup is lost. Scripts are written to OperasActivity.sRoot and loaded through the open button
 * and OperasActivity's result, as a user does. Board 1's rendered frame, row position and file
 * name are read from private fields by reflection. Rendering and sending happen away from the test
 * thread, so each step waits through Host's looper-running helpers, never a fixed pause alone.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvalor.android.base.SysApplication;
import com.fenvalor.android.wdasubtitle.Host;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.model.SubTitle;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.fenvalor.android.wdasubtitle.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 13: the main screen, with sockets of the test's own on board 1 and the remote host.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A BUF_WRITE block starts with 21 ASCII bytes: this 10-character header, a six-digit field
     * and a three-digit field, each followed by a space.
     */
    private static final String HEADER = "BUF_WRITE ";
    private static final String SUBTITLE_MODE = "当前模式为字幕屏模式！";
    /**
     * The toast shown when sending is refused outside subtitle mode.
     */
    private static final String REFUSED = "当前字幕连接模式不正确，请确认为字幕屏模式后再发送数据！";

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This file name is the package's default shared preferences, the store IPActivity writes.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.fenvalor.android.wdasubtitle_preferences", Context.MODE_PRIVATE);
        // Clears scripts left by earlier tests. listFiles returns null if sRoot is not a
        // directory, and the loop would then throw.
        for (File f : new File(OperasActivity.sRoot).listFiles()) {
            f.delete();
        }
    }

    @Test
    public void startShowsListButtonsAndBoardLabels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getApplication() instanceof SysApplication);
        // The application keeps each started activity in activityMap under its simple class name.
        Map<?, ?> registered = ReflectionHelpers.getField(main.getApplication(), "activityMap");
        assertEquals(main, registered.get("MainActivity"));
        assertTrue(main.findViewById(R.id.subtitleList) instanceof ListView);
        for (int id : new int[]{R.id.open, R.id.setting, R.id.backBtn, R.id.sendClearBtn, R.id.sendByteBtn}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Each board label shows its board's name as soon as the screen starts.
        assertEquals("屏1", label(main, R.id.connStatus1));
        assertEquals("屏2", label(main, R.id.connStatus2));
        assertEquals("屏3", label(main, R.id.connStatus3));
        assertEquals("屏31", label(main, R.id.connStatus31));
    }

    @Test
    public void loadFromScriptListFillsRowsHighlightsFirstAndPreparesFrame() {
        subtitleBoard1("64*16");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        load(main, script("act1.txt", "第一句", "第二句", "第三句"));
        assertEquals(0, adapter(main).getSelectedPosition());
        assertEquals("第二句", ((Map<?, ?>) adapter(main).getItem(1)).get("info"));
        // The loaded script's name is kept for the row reports sent to the host.
        assertEquals("act1.txt", ReflectionHelpers.getField(main, "fileName"));
        frameAfter(main, null);
        // Preparing the frame also writes the rendered text as an image file in the cache
        // directory.
        assertTrue(new File(main.getCacheDir(), ConstantUtil.TEXT_TO_PIC_FILE_NAME_1).isFile());
    }

    @Test
    public void sendPutsEachRowOnTheBoardAndWrapsAfterTheLast() throws Exception {
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true);
             Host.Udp host = new Host.Udp(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS, false)) {
            MainActivity main = subtitleModeStarted();
            load(main, script("act1.txt", "第一句", "第二句", "第三句"));
            // Starting from null lets the first wait accept any frame; after that each wait needs
            // a new list.
            List<byte[]> frame = null;
            int[] lit = new int[3];
            for (int i = 0; i < 3; i++) {
                frame = frameAfter(main, frame);
                main.findViewById(R.id.sendByteBtn).performClick();
                // Only the BUF_WRITE packet is taken; packets with other text are skipped by the
                // await.
                byte[] block = block(board.await(p -> text(p).startsWith(HEADER)));
                assertEquals(HEADER + "000000 400 ", new String(block, 0, 21, StandardCharsets.US_ASCII));
                // After the 21-byte header, the block carries 1024 bytes of pixels.
                assertEquals(21 + 1024, block.length);
                lit[i] = litPixels(block);
                assertTrue(lit[i] > 0);
                assertEquals(ConstantUtil.DRAMARUN_0000_01, board.awaitText("DRAMARUN"));
                // The reported row is the next one, wrapping: sends 1, 2 and 3 report 1, 2 and 0.
                assertEquals("{SET_ROWNUM:act1.txt:" + (i + 1) % 3 + "}", host.awaitText("{SET_ROWNUM"));
            }
            // After the last row, the position is back on the first.
            assertEquals(0, adapter(main).getSelectedPosition());
            // The three rows render differently, so their lit counts are not all equal.
            assertTrue(lit[0] != lit[1] || lit[1] != lit[2]);
        }
    }

    @Test
    public void backMovesUpOneRowButNotBelowTheFirst() throws Exception {
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true);
             Host.Udp host = new Host.Udp(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS, false)) {
            MainActivity main = subtitleModeStarted();
            load(main, script("act4.txt", "一", "二", "三"));
            List<byte[]> frame = frameAfter(main, null);
            rows(main).performItemClick(null, 1, 0);
            // Tapping row 1 reports it to the host before any back press.
            assertEquals("{SET_ROWNUM:act4.txt:1}", host.awaitText("{SET_ROWNUM"));
            frame = frameAfter(main, frame);
            main.findViewById(R.id.backBtn).performClick();
            assertEquals(0, adapter(main).getSelectedPosition());
            assertEquals("{SET_ROWNUM:act4.txt:0}", host.awaitText("{SET_ROWNUM"));
            frameAfter(main, frame);
            main.findViewById(R.id.backBtn).performClick();
            assertEquals(0, adapter(main).getSelectedPosition());
            // At the first row, back keeps position 0 but still reports it.
            assertEquals("{SET_ROWNUM:act4.txt:0}", host.awaitText("{SET_ROWNUM"));
        }
    }

    @Test
    public void clearSendsBlankBlocksTwiceOnATwoColourBoard() throws Exception {
        // A 128*64 board with the two-colour setting, for which the test expects two blank blocks.
        subtitleBoard1("128*64");
        prefs.edit().putString("subColorList1", ConstantUtil.SUB_COLOR_2).commit();
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = subtitleModeStarted();
            SubTitle board1 = ReflectionHelpers.getField(main, "subTitle1");
            // The blank frame is built in the background, so the button is pressed only after it
            // exists.
            Host.idleUntil(() -> board1.getByteTextClear() != null);
            main.findViewById(R.id.sendClearBtn).performClick();
            byte[] first = block(board.await(p -> text(p).startsWith(HEADER)));
            byte[] second = block(board.await(p -> text(p).startsWith(HEADER)));
            assertEquals(HEADER + "000000 400 ", new String(first, 0, 21, StandardCharsets.US_ASCII));
            // The two blocks differ only in the six-digit field, 000000 and then 000400.
            assertEquals(HEADER + "000400 400 ", new String(second, 0, 21, StandardCharsets.US_ASCII));
            // Both blocks are blank: no bit is set after either header.
            assertEquals(0, litPixels(first) + litPixels(second));
            board.awaitText("DRAMARUN");
            // The success toast shows up only once the main looper has run.
            Host.idleUntil(() -> "清屏成功！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void adModeRefusesSendClearAndAutoSend() throws Exception {
        subtitleBoard1("64*16");
        prefs.edit().putString("subModelList", ConstantUtil.SUBTITLE_MODEL_AD).commit();
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // In ad mode, the first RUN_SEL the board receives names the ad model.
            assertEquals(ConstantUtil.SUBTITLE_MODEL_AD, board.awaitText("RUN_SEL"));
            Host.idleUntil(() -> "当前模式为广告屏模式！".equals(ShadowToast.getTextOfLatestToast()));
            load(main, script("ad.txt", "广告"));
            frameAfter(main, null);
            main.findViewById(R.id.sendByteBtn).performClick();
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
            // Resetting the toast shadow makes each following check see only the toast from its
            // own button.
            ShadowToast.reset();
            main.findViewById(R.id.sendClearBtn).performClick();
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            shadowOf(main).clickMenuItem(R.id.action_autoSend);
            // Confirming auto-send in ad mode is refused like the two buttons.
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
            // For 1.5 seconds no block or run command reaches the board.
            assertNull(board.within(p -> text(p).startsWith(HEADER) || text(p).startsWith("DRAMARUN"), 1500));
            // A refused send does not move the position.
            assertEquals(0, adapter(main).getSelectedPosition());
        }
    }

    @Test
    public void tappedRowBecomesThePositionAndIsReported() throws Exception {
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true);
             Host.Udp host = new Host.Udp(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS, false)) {
            MainActivity main = subtitleModeStarted();
            load(main, script("act6.txt", "一", "二", "三"));
            List<byte[]> frame = frameAfter(main, null);
            rows(main).performItemClick(null, 2, 0);
            assertEquals(2, adapter(main).getSelectedPosition());
            assertEquals("{SET_ROWNUM:act6.txt:2}", host.awaitText("{SET_ROWNUM"));
            frameAfter(main, frame);
        }
    }

    @Test
    public void quickTapsOnOneRowRenderItsFrameWithoutAnyRenderDying() {
        subtitleBoard1("64*16");
        List<Throwable> died = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected instead of killing the run, so a
        // render that dies can be counted.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            load(main, script("act8.txt", "一", "第二句台词", "三"));
            frameAfter(main, null);
            // Twenty taps on the same row start overlapping renders of that row.
            for (int i = 0; i < 20; i++) {
                rows(main).performItemClick(null, 1, 0);
            }
            Host.idleFor(500);
            // Waits until no thread has text2Byte on its stack, so every render has finished
            // before the checks.
            Host.idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                    Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("text2Byte"))));
            assertEquals(Arrays.asList(), died);
            SubTitle board1 = ReflectionHelpers.getField(main, "subTitle1");
            List<byte[]> tapped = board1.getByteText();
            // Renders row 1 once more, on the test thread, through the same private method.
            ReflectionHelpers.callInstanceMethod(main, "text2Byte",
                    ReflectionHelpers.ClassParameter.from(int.class, 1),
                    ReflectionHelpers.ClassParameter.from(SubTitle.class, board1));
            // deepEquals compares the bytes, so the frame left by the taps must match a single
            // clean render of row 1.
            assertTrue(Arrays.deepEquals(board1.getByteText().toArray(), tapped.toArray()));
        } finally {
            // The default handler is process-wide, so it is put back even if the test fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void resumeSendsModeAndColourBuildsBlankFramesAndTakesTheHostRow() throws Exception {
        subtitleBoard1("64*16");
        // With this colour key set to "3", the board should receive "SET_COLOUR 3".
        prefs.edit().putString(ConstantUtil.DEFAULT_SUBTITLE_COLOR_KEY, "3").commit();
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true);
             Host.Udp host = new Host.Udp(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS, false)) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            Predicate<DatagramPacket> settings = p -> text(p).startsWith("RUN_SEL") || text(p).startsWith("SET_COLOUR");
            // The mode and colour commands are awaited as two packets, so either order passes.
            List<String> sent = Arrays.asList(text(board.await(settings)), text(board.await(settings)));
            assertTrue(sent.containsAll(Arrays.asList(ConstantUtil.SUBTITLE_MODEL_CONTEXT, "SET_COLOUR 3")));
            Host.idleUntil(() -> SUBTITLE_MODE.equals(ShadowToast.getTextOfLatestToast()));
            SubTitle board1 = ReflectionHelpers.getField(main, "subTitle1");
            Host.idleUntil(() -> board1.getByteTextClear() != null);
            load(main, script("act7.txt", "一", "二", "三"));

            // Each resume asks the host for the current row of the loaded script.
            controller.pause().resume();
            DatagramPacket ask = host.await(p -> text(p).startsWith("{GET_ROWNUM"));
            assertEquals("{GET_ROWNUM:act7.txt}", text(ask));
            // A reply for another file is ignored: the position stays at 0.
            host.answer(ask, "{ROWNUM:other.txt:1}");
            Host.idleFor(300);
            assertEquals(0, (int) ReflectionHelpers.getField(main, "curPosition"));

            controller.pause().resume();
            // A file name that differs only in case is taken, and the position moves to the host's
            // row 2.
            host.answer(host.await(p -> text(p).startsWith("{GET_ROWNUM")), "{ROWNUM:ACT7.txt:2}");
            Host.idleUntil(() -> adapter(main).getSelectedPosition() == 2);
            assertEquals(2, (int) ReflectionHelpers.getField(main, "curPosition"));
        }
    }

    @Test
    public void boardLabelsShowWhetherEachBoardAnswers() throws Exception {
        subtitleBoard1("64*16");
        // Board 2 is in use but nothing answers on its address, so its label turns red. Board 1
        // answers GETVER and turns green, and board 3, not in use, stays light grey.
        prefs.edit().putString("subTtile2", "1").commit();
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView label1 = main.findViewById(R.id.connStatus1);
            TextView label2 = main.findViewById(R.id.connStatus2);
            Host.idleUntil(() -> label1.getCurrentTextColor() == Color.GREEN
                    && label2.getCurrentTextColor() == Color.RED);
            assertEquals(Color.LTGRAY, ((TextView) main.findViewById(R.id.connStatus3)).getCurrentTextColor());
        }
    }

    @Test
    public void chosenRunStyleGoesIntoLaterRunCommands() throws Exception {
        String horizontal = ConstantUtil.DRAMARUN_0000_01;
        String vertical = ConstantUtil.DRAMARUN_0000_01_VERTICAL;
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = subtitleModeStarted();
            load(main, script("act9.txt", "一"));
            shadowOf(main).clickMenuItem(R.id.action_switch);
            // item 7 is 自左移入: 13 across, 7 upright
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
            // Picking a style rewrites the static ConstantUtil run commands, which the next send
            // then uses.
            assertEquals("DRAMARUN 0013 01", ConstantUtil.DRAMARUN_0000_01);
            assertEquals("DRAMARUN 0007 01", ConstantUtil.DRAMARUN_0000_01_VERTICAL);
            frameAfter(main, null);
            main.findViewById(R.id.sendByteBtn).performClick();
            assertEquals("DRAMARUN 0013 01", board.awaitText("DRAMARUN"));
        } finally {
            // The fields are static and would carry into later tests, so they are restored
            // whatever the outcome.
            ConstantUtil.DRAMARUN_0000_01 = horizontal;
            ConstantUtil.DRAMARUN_0000_01_VERTICAL = vertical;
        }
    }

    @Test
    public void brightnessBarSendsTheLevel() throws Exception {
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(main).clickMenuItem(R.id.action_light);
            Dialog dialog = ShadowDialog.getLatestDialog();
            SeekBar bar = dialog.findViewById(R.id.lightBar);
            // setProgress updates the shown value at once.
            bar.setProgress(5);
            assertEquals("5", ((TextView) dialog.findViewById(R.id.lightVal)).getText().toString());
            // Calling the listener's stop-tracking method stands in for the user lifting a finger;
            // the level is sent then.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            // The packet must be exactly "SET_LIGHT 5".
            board.await(p -> text(p).equals("SET_LIGHT 5"));
        }
    }

    @Test
    public void autoSendSendsEachPeriodUntilCancelled() throws Exception {
        subtitleBoard1("64*16");
        try (Host.Udp board = new Host.Udp(ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1, true)) {
            MainActivity main = subtitleModeStarted();
            load(main, script("act11.txt", "一", "二", "三"));
            frameAfter(main, null);
            shadowOf(main).clickMenuItem(R.id.action_autoSend);
            Dialog chooser = ShadowDialog.getLatestDialog();
            Spinner periods = chooser.findViewById(R.id.spinner1);
            // The first entry in the period list is "1".
            periods.setSelection(0);
            assertEquals("1", periods.getSelectedItem());
            chooser.findViewById(R.id.positiveButton).performClick();
            Dialog doing = ShadowDialog.getLatestDialog();
            assertTrue(doing.isShowing());
            // each tick is posted to the UI thread: the position stays until that thread runs
            Thread.sleep(1500);
            // The position is still 0 because no tick has run on the main looper yet.
            assertEquals(0, (int) ReflectionHelpers.getField(main, "curPosition"));
            board.awaitText("DRAMARUN");
            board.awaitText("DRAMARUN");
            // Two ticks have run, so the position is now 2.
            Host.idleUntil(() -> adapter(main).getSelectedPosition() == 2);
            doing.findViewById(R.id.negativeButton).performClick();
            Host.idleFor(300);
            // Clearing drops anything queued before the cancel, so only later packets count.
            board.clear();
            assertNull(board.within(p -> text(p).startsWith("DRAMARUN"), 2500));

            // the chooser's stop button ends a running auto-send as well
            chooser.findViewById(R.id.positiveButton).performClick();
            board.awaitText("DRAMARUN");
            shadowOf(main).clickMenuItem(R.id.action_autoSend);
            // The chooser's negative button is pressed while auto-send is running.
            chooser.findViewById(R.id.negativeButton).performClick();
            Host.idleFor(300);
            board.clear();
            assertNull(board.within(p -> text(p).startsWith("DRAMARUN"), 2500));
        }
    }

    @Test
    public void menuAboutAndSettingsAndGearButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        // The about text must include the app name.
        assertTrue(about.contains(main.getString(R.string.app_name)));
        assertTrue(about.contains("http://www.vendor.example"));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(IPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.setting).performClick();
        // The settings menu item and the gear button both start IPActivity.
        assertEquals(IPActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAskedAndConfirmedFinishesEveryActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second live activity shows that confirming the exit finishes it too, not only main.
        OperasActivity operas = Robolectric.buildActivity(OperasActivity.class).setup().get();
        main.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你确定退出本系统吗？",
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // The question alone does not finish main; only the positive button does.
        assertFalse(main.isFinishing());
        confirm.findViewById(R.id.positiveButton).performClick();
        assertTrue(main.isFinishing());
        assertTrue(operas.isFinishing());
    }

    /**
     * Puts board 1 in use, sets the subtitle model and its pixel size; this must be committed
     * before MainActivity is built.
     */
    private void subtitleBoard1(String size) {
        prefs.edit().putString("subTtile1", "1")
                .putString("subModelList", ConstantUtil.SUBTITLE_MODEL_CONTEXT)
                .putString(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY1, size).commit();
    }

    private MainActivity subtitleModeStarted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The subtitle-mode toast shows that the board took the mode, so sends are not refused.
        Host.idleUntil(() -> SUBTITLE_MODE.equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    private static File script(String name, String... lines) {
        File file = new File(OperasActivity.sRoot, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lines are joined with "\n" and no trailing newline, one row per line.
            out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Open button, tap the script in the script list, and back with its result. */
    private static void load(MainActivity main, File script) {
        main.findViewById(R.id.open).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // OperasActivity is built from the intent main asked a result for, so the picked script's
        // result can go back to main.
        OperasActivity operas = Robolectric.buildActivity(OperasActivity.class, request.intent).setup().get();
        ListView list = operas.findViewById(R.id.operaList);
        // The script list fills in the background, so the test waits until it has rows.
        Host.idleUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (script.getName().equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
                list.performItemClick(null, i, 0);
            }
        }
        // If no row matched the script name, OperasActivity does not finish and this assertion
        // fails.
        assertTrue(operas.isFinishing());
        // The recorded result is handed to main as the system would deliver it.
        shadowOf(main).receiveResult(request.intent, shadowOf(operas).getResultCode(),
                shadowOf(operas).getResultIntent());
        Host.idleUntil(() -> rows(main).getAdapter().getCount() > 0);
    }

    /** Board 1's frame once it is prepared and differs from the given one. */
    private static List<byte[]> frameAfter(MainActivity main, List<byte[]> last) {
        SubTitle board1 = ReflectionHelpers.getField(main, "subTitle1");
        // The comparison is by identity: it waits for a new list object, not for different bytes.
        // A null last accepts the first frame built.
        Host.idleUntil(() -> board1.getByteText() != null && board1.getByteText() != last);
        return board1.getByteText();
    }

    private static ListView rows(MainActivity main) {
        return main.findViewById(R.id.subtitleList);
    }

    private static ListAdapter adapter(MainActivity main) {
        // This is the app's own ListAdapter, which knows the selected position.
        return (ListAdapter) rows(main).getAdapter();
    }

    private static String label(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static byte[] block(DatagramPacket packet) {
        // The receive buffer holds 2048 bytes, so the copy is cut to the packet's real length.
        return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
    }

    private static int litPixels(byte[] block) {
        int lit = 0;
        for (int i = 21; i < block.length; i++) {
            // Masking with 0xFF counts the bits of each byte as 0 to 255; for example 0x81 counts
            // 2, where its sign-extended int would count 26.
            lit += Integer.bitCount(block[i] & 0xFF);
        }
        return lit;
    }
}
