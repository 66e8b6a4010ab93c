/*
 * Drives a set of networked subtitle screens from a text script loaded on the device, one
 * highlighted row at a time. Settings are read from shared preferences into prefsMap on each
 * resume, which then builds one SubTitle per enabled screen (screen 3 also gets a twin,
 * subTitle31) and schedules periodic connection checks on a shared Timer. Selecting, stepping or
 * loading a row renders the following rows into an image on background threads, converts it to
 * byte blocks stored on each SubTitle, and a later send pushes those stored blocks over UDP
 * followed by a run command. The current row is kept in curPosition and mirrored to a remote host
 * so another device can resume at the same row. Sending is allowed only after the mode task has
 * confirmed subtitle-screen mode through isSubTitleStyle.
 */
package com.fenvalor.android.wdasubtitle.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvalor.android.base.activity.BaseActivity;
import com.fenvalor.android.base.dialog.AlertDialog;
import com.fenvalor.android.base.filedialog.CallbackBundle;
import com.fenvalor.android.base.filedialog.OpenFileDialog;
import com.fenvalor.android.wdasubtitle.R;
import com.fenvalor.android.wdasubtitle.application.ExitApplication;
import com.fenvalor.android.wdasubtitle.model.SubTitle;
import com.fenvalor.android.wdasubtitle.parser.ImageParser;
import com.fenvalor.android.wdasubtitle.parser.TextParser;
import com.fenvalor.android.wdasubtitle.task.SendHandler;
import com.fenvalor.android.wdasubtitle.task.SendTask;
import com.fenvalor.android.wdasubtitle.util.ConstantUtil;
import com.fenvalor.android.wdasubtitle.util.FileUtil;
import com.fenvalor.android.wdasubtitle.util.RunStyle;
import com.fenvalor.android.wdasubtitle.util.StringUtil;
import com.fenvalor.android.wdasubtitle.util.UDPClient;
import com.fenvalor.android.wdasubtitle.util.VersionUtil;
import com.fenvalor.android.wdasubtitle.widget.CustomDialog;
import com.fenvalor.android.wdasubtitle.widget.ListAdapter;
import com.fenvalor.android.wdasubtitle.widget.URLSpanAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the UI, the per-screen SubTitle objects and the shared row position; background threads
 * read and write curPosition and the SubTitle byte blocks, while list and adapter changes happen
 * on the UI thread.
 */
public class MainActivity extends BaseActivity {
    /**
     * 震动
     */
    private Vibrator mVibrator;
    /**
     * 打开文件对话框
     * 文件选择框ID
     */
    private int openfileDialogId = 0;
    /**
     * 导入按钮
     */
    private ImageButton openBtn = null;
    /**
     * 设置按钮
     */
    private ImageButton settingBtn = null;
    /**
     * 导入列表
     */
    private ListView subtitleList = null;
    /**
     * 向前按钮
     */
    private Button backBtn = null;
    /**
     * 清屏按钮
     */
    private Button sendClearBtn = null;
    /**
     * 向后按钮
     */
    private Button sendBtn = null;
    /**
     * 初始化字幕控制器1
     */
    private SubTitle subTitle1 = null;
    /**
     * 初始化字幕控制器2
     */
    private SubTitle subTitle2 = null;
    /**
     * 初始化字幕控制器3
     */
    private SubTitle subTitle3 = null;
    /**
     * 获取字幕机31
     */
    private SubTitle subTitle31 = null;
    /**
     * 显示连接信息1
     */
    private TextView connStatus1 = null;
    /**
     * 显示连接信息2
     */
    private TextView connStatus2 = null;
    /**
     * 显示连接信息3
     */
    private TextView connStatus3 = null;
    /**
     * 显示连接信息31
     */
    private TextView connStatus31 = null;
    /**
     * 默认字体显示颜色
     */
    private final int DEFAULT_TEXT_COLOR = Color.LTGRAY;
    /**
     * 操作剧本名称
     */
    private String fileName = "";
    /**
     * listView数据项
     */
    List<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
    /**
     * 导入列表Adapter
     */
    private ListAdapter simpleAdapter = null;
    /**
     * 保存的配置
     * <p>
     * key值,对应值
     */
    private SharedPreferences prefs = null;
    /**
     * Typed copy of the preferences, rebuilt by initPrefsMap on each resume; booleans and row
     * counts are stored as Boolean and Integer, so the casts elsewhere depend on initPrefsMap
     * having run first.
     */
    private Map<String, Object> prefsMap = new HashMap<String, Object>();
    /**
     * 亮度调节
     */
    private TextView lightVal = null;
    /**
     * Created each time the brightness dialog view is inflated, so it refers to the most recently
     * built dialog.
     */
    private SeekBar lightBar = null;
    /**
     * Last brightness the user released the bar at; it is sent to every screen as SET_LIGHT
     * followed by this number.
     */
    private int defaultLightVal = 1;
    /**
     * 定义当前位置
     */
    private int curPosition = -1;
    /**
     * 定义数据项count
     */
    private int listCount = -1;
    /**
     * 定义定时器
     */
    private Timer timer = null;
    /**
     * 连接测试时的操作
     */
    private SendTask connTask1 = null;
    /**
     * One connection-check task per screen, created anew in buildTimer on each resume and
     * cancelled in onPause, since a cancelled TimerTask cannot be scheduled again.
     */
    private SendTask connTask2 = null;
    private SendTask connTask3 = null;
    private SendTask connTask31 = null;
    /**
     * 自动发送字幕
     */
    private Timer autoSendTimer = null;
    /**
     * Interval in seconds chosen in the auto-send dialog; used both for the timer period and for
     * the text of the progress dialog.
     */
    private int autoSec = 0;
    /**
     * Latest scheduled auto-send task; the stop and cancel buttons cancel only this one.
     */
    private AutoSendTask autoSendTask = null;
    /**
     * 通用下拉列表
     */
    private Spinner autoSpinner = null;
    /**
     * 文件读取中
     */
    private boolean isUpdating = false;
    /**
     * 设置上一次时间初始值
     */
    private Long curMillis = -1L;
    /**
     * 图片解析
     */
    private ImageParser imageParser = new ImageParser();
    /**
     * check is subtitle style
     */
    private boolean isSubTitleStyle = false;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and toastMsg can be called from worker threads.
     */
    ExceptionHander exceptionHander = new ExceptionHander();
    /*
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Every click first gives a short vibration: with repeat -1 the pattern waits 30 ms,
        // vibrates 30 ms and does not loop.
        @Override
        public void onClick(View v) {
            /**
             * vibrate pattern in milliseconds
             */
            mVibrator.vibrate(new long[]{30, 30}, -1);
            // Back and send move the current row; clear sends the pre-built blank frame; open and
            // setting leave for another screen.
            switch (v.getId()) {
                case R.id.open:
                    openOperas();
                    break;
                case R.id.setting:
                    openSetting();
                    break;
                case R.id.backBtn:
                    backLastLine();
                    break;
                case R.id.sendClearBtn:
                    sendClearData();
                    break;
                case R.id.sendByteBtn:
                    sendData();
                    break;
            }
        }
    };

    /*
     * 导入列表点击事件处理器
     */
    private AdapterView.OnItemClickListener itemClickLister = new AdapterView.OnItemClickListener() {

        // A tap only moves the selection and prepares frames; nothing is shown on the screens
        // until the send button is pressed.
        @Override
        public void onItemClick(AdapterView<?> adpterView, View view,
                                int position, long id) {
            // Sets curPosition to the tapped row as a side effect, which the rendering and
            // sendRownum below then use.
            hightLightBgColor(position);
            text2ByteByThread(position, subTitle1);
            text2ByteByThread(position, subTitle2);
            text2ByteByThread(position, subTitle3);
            text2ByteByThread(position, subTitle31);
            // Reports the new row to the remote host so the position survives on that side.
            sendRownum(false);
        }
    };

    @Override
    @Nullable
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    /*
     * 主方法，程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any view being created.
        VersionUtil.switchSysMode();
        super.onCreate(savedInstanceState);
        // initView must run before addListener, because the listeners are attached to the views it
        // looks up; initView also opens prefs, which onResume needs.
        setContentView(R.layout.activity_main);
        /**
         * 初始化视图
         */
        initView();
        /**
         * 添加监听器
         */
        addListener();
        /**
         * 注册Activity到程序中，方便退出
         */
        ExitApplication.getInstance().addActivity(this);

    }

    /*
     * 启用Menu
     */
    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    /*
     * 创建Menu选项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose items onOptionsItemSelected maps to dialogs and the settings
        // screen.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /*
     * 点击Menu事件监听器
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        // The four dialog items use the menu item id itself as the dialog id, which onCreateDialog
        // switches on.
        switch (item_id) {
            case R.id.action_switch:
            case R.id.action_light:
            case R.id.action_autoSend:
            case R.id.action_about:
                showDialog(item_id);
                break;
            case R.id.action_settings:
                openSetting();
                break;
            // Unhandled items return false so the framework may handle them.
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Order matters: prefsMap must be filled before initSubTitle and buildTimer read it, and
        // the SubTitle objects must exist before the timer tasks and sends below use them.
        initPrefsMap();
        initSubTitle();
        buildTimer();
        /**
         * 下发字幕屏模式
         */
        String subModelList = (String) prefsMap.get("subModelList");
        // The preference has no default, so on a fresh install no mode is sent and isSubTitleStyle
        // stays false, which blocks manual and automatic sending.
        if (subModelList != null) {
            new SendStatusTask().execute(subModelList);
        }

        /**
         * 下发字体颜色设置
         */
        String fontColor = (String) prefsMap.get("fontColor");
        if (fontColor != null) {
            // The colour preference has a default value, so this normally runs for each enabled
            // screen; disabled screens are null and setLightByThread skips them.
            setLightByThread(subTitle1, ConstantUtil.SET_COLOUR + fontColor);
            setLightByThread(subTitle2, ConstantUtil.SET_COLOUR + fontColor);
            setLightByThread(subTitle3, ConstantUtil.SET_COLOUR + fontColor);
            setLightByThread(subTitle31, ConstantUtil.SET_COLOUR + fontColor);
        }

        /**
         * 算出字幕清屏内容值
         */
        buildClearDataByThread(subTitle1);
        // Blank frames are rebuilt because the SubTitle objects were just recreated with possibly
        // new sizes and colours.
        buildClearDataByThread(subTitle2);
        buildClearDataByThread(subTitle3);
        buildClearDataByThread(subTitle31);
        // listCount stays -1 until a file is loaded, so a resume without a script skips the row
        // restore.
        if (listCount > 0) {
            /**
             * 同步字幕位置
             */
            receiveRownum(false);
            // Highlights the locally kept row straight away; if the host later replies with a row
            // for the same file, receiveRownum moves the highlight again.
            hightLightBgColor(curPosition);
            text2ByteByThread(curPosition, subTitle1);
            text2ByteByThread(curPosition, subTitle2);
            text2ByteByThread(curPosition, subTitle3);
            text2ByteByThread(curPosition, subTitle31);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code OPERA_CODE is handled, the same number openOperas passes as request
        // code. The path must be non-empty.
        if (resultCode == OperasActivity.OPERA_CODE) {
            String filepath = intent.getStringExtra("OPERA_PATH");
            if (filepath != null && !"".equals(filepath)) {
                // Keeps only the part after the last slash, for example a path ending in
                // dir/act.txt gives act.txt; this name is the key used with the remote row host.
                fileName = filepath.substring(filepath.lastIndexOf('/') + 1);
                new AsyncUpdateDatasTask().execute(filepath);
            }
        }
    }

    /**
     * 初始化定时器
     */
    private void buildTimer() {
        /**
         * 初始化发送控制指令
         */

        if ((Boolean) prefsMap.get("subTtile1")) {
            // Each enabled screen gets a task that sends GETVER every 1000 ms from now on, with a
            // SendHandler bound to that screen for the reply.
            connTask1 = new SendTask();
            initSendParam(connTask1, subTitle1, ConstantUtil.TASK_FLAG_CONN,
                    ConstantUtil.GETVER);
            // The Timer is created once in initView and shared by all tasks; only the tasks are
            // replaced on each resume.
            timer.schedule(connTask1, 0, 1000L);
        }
        if ((Boolean) prefsMap.get("subTtile2")) {
            connTask2 = new SendTask();
            initSendParam(connTask2, subTitle2, ConstantUtil.TASK_FLAG_CONN,
                    ConstantUtil.GETVER);
            timer.schedule(connTask2, 0, 1000L);
        }
        if ((Boolean) prefsMap.get("subTtile3")) {
            connTask3 = new SendTask();
            initSendParam(connTask3, subTitle3, ConstantUtil.TASK_FLAG_CONN,
                    ConstantUtil.GETVER);
            timer.schedule(connTask3, 0, 1000L);

            // Screen 3 also enables the twin subTitle31, which gets its own connection check.
            connTask31 = new SendTask();
            initSendParam(connTask31, subTitle31, ConstantUtil.TASK_FLAG_CONN,
                    ConstantUtil.GETVER);
            timer.schedule(connTask31, 0, 1000L);
        }
    }

    /**
     * Preferences store switches as the strings "1" and "0"; only "1" turns a screen or the bold
     * typeface on.
     */
    private void initPrefsMap() {
        /**
         * 获取用户配置参数
         */
        boolean subTtile1 = "1".equals(prefs.getString(
                "subTtile1", "0"));

        boolean subTtile2 = "1".equals(prefs.getString(
                "subTtile2", "0"));
        boolean subTtile3 = "1".equals(prefs.getString(
                "subTtile3", "0"));
        String subModelList = prefs.getString("subModelList", null);
        boolean typeFace = "1".equals(prefs.getString(
                "typeFace", "0"));
        String fontColor = prefs.getString(
                ConstantUtil.DEFAULT_SUBTITLE_COLOR_KEY,
                ConstantUtil.DEFAULT_SUBTITLE_COLOR_VALUE);
        String compressType = prefs
                .getString("compressType", "0");
        String subColorList1 = prefs.getString("subColorList1",
                ConstantUtil.SUB_COLOR_1);
        String curColorList1 = prefs.getString("curColorList1",
                ConstantUtil.RED);
        String subColorList2 = prefs.getString("subColorList2",
                ConstantUtil.SUB_COLOR_1);
        String curColorList2 = prefs.getString("curColorList2",
                ConstantUtil.RED);
        String subColorList3 = prefs.getString("subColorList3",
                ConstantUtil.SUB_COLOR_1);
        String curColorList3 = prefs.getString("curColorList3",
                ConstantUtil.RED);
        String subtitleSize1 = prefs.getString(
                ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY1, null);
        String subtitleSize2 = prefs.getString(
                ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY2, null);
        String subtitleSize3 = prefs.getString(
                ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY3, null);
        String subAlign = prefs.getString("subAlignStyle",
                ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
        String subAlign2 = prefs.getString("subAlignStyle2",
                ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
        String subAlign3 = prefs.getString("subAlignStyle3",
                ConstantUtil.ALIGN_STYPEL_HORIZONTAL);
        // Row counts are stored as strings and parsed here; a value that is not a number makes
        // Integer.parseInt throw NumberFormatException during onResume.
        int subtitleRows = Integer.parseInt(prefs.getString("subRowsList",
                ConstantUtil.DEFAULT_TEXT_ROWS + ""));
        int subtitleRows2 = Integer.parseInt(prefs.getString("subRowsList2",
                ConstantUtil.DEFAULT_TEXT_ROWS + ""));
        int subtitleRows3 = Integer.parseInt(prefs.getString("subRowsList3",
                ConstantUtil.DEFAULT_TEXT_ROWS + ""));

        prefsMap.put("subColorList1", subColorList1);
        prefsMap.put("curColorList1", curColorList1);
        prefsMap.put("subColorList2", subColorList2);
        prefsMap.put("curColorList2", curColorList2);
        prefsMap.put("subColorList3", subColorList3);
        prefsMap.put("curColorList3", curColorList3);
        prefsMap.put("subTtile1", subTtile1);
        prefsMap.put("subTtile2", subTtile2);
        prefsMap.put("subTtile3", subTtile3);
        prefsMap.put(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY1, subtitleSize1);
        prefsMap.put(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY2, subtitleSize2);
        prefsMap.put(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY3, subtitleSize3);
        prefsMap.put("subModelList", subModelList);
        prefsMap.put("typeFace", typeFace);
        prefsMap.put("fontColor", fontColor);
        prefsMap.put("compressType", compressType);
        prefsMap.put("subAlignStyle", subAlign);
        prefsMap.put("subAlignStyle2", subAlign2);
        prefsMap.put("subAlignStyle3", subAlign3);
        prefsMap.put("subRowsList", subtitleRows);
        prefsMap.put("subRowsList2", subtitleRows2);
        prefsMap.put("subRowsList3", subtitleRows3);
    }

    /**
     * Status labels return to grey on each resume; the SendHandler of each connection task takes
     * over their colour after that.
     */
    private void initSubTitle() {
        /**
         * reset conn. status
         */
        connStatus1.setTextColor(Color.LTGRAY);
        connStatus2.setTextColor(Color.LTGRAY);
        connStatus3.setTextColor(Color.LTGRAY);
        connStatus31.setTextColor(Color.LTGRAY);
        if ((Boolean) prefsMap.get("subTtile1")) {
            // Math.abs turns a negative stored row count into a positive one before it sizes the
            // row array in text2Byte.
            Integer rows = Math.abs((Integer) prefsMap.get("subRowsList"));
            subTitle1 = new SubTitle(false, (String) prefsMap.get("subModelList"),
                    ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_1,
                    (String) prefsMap.get(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY1),
                    (Boolean) prefsMap.get("typeFace"), prefsMap
                    .get("subColorList1").toString(), prefsMap
                    .get("curColorList1").toString(), rows,
                    (String) prefsMap.get("subAlignStyle"),
                    ConstantUtil.TEXT_TO_PIC_FILE_NAME_1, connStatus1);
        } else {
            // Disabled screens are set to null, and every helper that takes a SubTitle checks for
            // null and does nothing.
            subTitle1 = null;
        }

        if ((Boolean) prefsMap.get("subTtile2")) {
            Integer rows = Math.abs((Integer) prefsMap.get("subRowsList2"));
            subTitle2 = new SubTitle(false, (String) prefsMap.get("subModelList"),
                    ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_2,
                    (String) prefsMap.get(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY2),
                    (Boolean) prefsMap.get("typeFace"), prefsMap
                    .get("subColorList2").toString(), prefsMap
                    .get("curColorList2").toString(), rows,
                    (String) prefsMap.get("subAlignStyle2"),
                    ConstantUtil.TEXT_TO_PIC_FILE_NAME_2, connStatus2);
        } else {
            subTitle2 = null;
        }
        if ((Boolean) prefsMap.get("subTtile3")) {
            Integer rows = Math.abs((Integer) prefsMap.get("subRowsList3"));
            subTitle3 = new SubTitle(false, (String) prefsMap.get("subModelList"),
                    ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_3,
                    (String) prefsMap.get(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY3),
                    (Boolean) prefsMap.get("typeFace"), prefsMap
                    .get("subColorList3").toString(), prefsMap
                    .get("curColorList3").toString(), rows,
                    (String) prefsMap.get("subAlignStyle3"),
                    ConstantUtil.TEXT_TO_PIC_FILE_NAME_3, connStatus3);
            // The twin screen reuses all of screen 3's settings and differs only in its address
            // and in the cache image file it renders into.
            subTitle31 = new SubTitle(false, (String) prefsMap.get("subModelList"),
                    ConstantUtil.DEFAULT_SERVER_ADDRESS_VALUE_31,
                    (String) prefsMap.get(ConstantUtil.DEFAULT_SUBTITLE_SIZE_KEY3),
                    (Boolean) prefsMap.get("typeFace"), prefsMap
                    .get("subColorList3").toString(), prefsMap
                    .get("curColorList3").toString(), rows,
                    (String) prefsMap.get("subAlignStyle3"),
                    ConstantUtil.TEXT_TO_PIC_FILE_NAME_31, connStatus31);
        } else {
            subTitle3 = null;
            subTitle31 = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the connection checks while the activity is hidden; onResume schedules fresh tasks
        // because cancelled ones cannot be reused.
        if (connTask1 != null) {
            connTask1.cancel();
        }
        if (connTask2 != null) {
            connTask2.cancel();
        }
        if (connTask3 != null) {
            connTask3.cancel();
        }
        if (connTask31 != null) {
            connTask31.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation and then exits through ExitApplication rather than just
        // finishing this activity.
        confirm("你确定退出本系统吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                ExitApplication.getInstance().exit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * 取消定时任务
         */
        if (timer != null) {
            // Cancelling the timers ends their threads; any pending auto-send task stops with
            // them.
            timer.cancel();
        }
        if (autoSendTimer != null) {
            autoSendTimer.cancel();
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The four status labels found here are handed to the SubTitle objects in initSubTitle so
        // connection results can colour them.
        openBtn = (ImageButton) findViewById(R.id.open);
        settingBtn = (ImageButton) findViewById(R.id.setting);
        subtitleList = (ListView) findViewById(R.id.subtitleList);
        backBtn = (Button) findViewById(R.id.backBtn);
        sendClearBtn = (Button) findViewById(R.id.sendClearBtn);
        sendBtn = (Button) findViewById(R.id.sendByteBtn);
        connStatus1 = (TextView) findViewById(R.id.connStatus1);
        connStatus2 = (TextView) findViewById(R.id.connStatus2);
        connStatus3 = (TextView) findViewById(R.id.connStatus3);
        connStatus31 = (TextView) findViewById(R.id.connStatus31);
        TextView mbTitle = (TextView) findViewById(R.id.mbTitle);
        TextView infoLink = (TextView) findViewById(R.id.infoLink);
        /**
         * webside
         */
        buildURLView(mbTitle);
        buildURLView(infoLink);
        // The adapter keeps a reference to arrayList, so the list must be changed in place rather
        // than replaced for the view to see new rows.
        simpleAdapter = new ListAdapter(this, arrayList, R.layout.vlist,
                new String[]{"title", "info"}, new int[]{R.id.title, R.id.info});
        /**
         * 初始化设置信息
         */
        initPrefs();
        /**
         * 初始化定时器用以字幕连接状态判断
         */
        timer = new Timer();
        /**
         * 初始化自动发送任务
         */
        autoSendTimer = new Timer();
        /**
         * vibration
         */
        mVibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
    }

    /**
     * 创建链接显示
     *
     * @param tv TextView
     */
    private void buildURLView(TextView tv) {
        CharSequence source = tv.getText();
        int end = source.length();
        SpannableString text = new SpannableString(source);
        // The link span covers the whole current text of the view, from index 0 to its length.
        text.setSpan(
                new URLSpanAdapter(getText(R.string.cn_info_comp_link)
                        .toString()), 0, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 初始化亮度调节栏
     *
     * @param lightView View
     */
    private void buildLightBar(View lightView) {
        // The label starts with the bar's progress from the layout and is then kept in step while
        // the user drags.
        lightBar = (SeekBar) lightView.findViewById(R.id.lightBar);
        lightVal = (TextView) lightView.findViewById(R.id.lightVal);
        lightVal.setText(String.valueOf(lightBar.getProgress()));
        lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is sent only when the finger is lifted, not on every progress step,
                // so each screen gets one command per adjustment.
                defaultLightVal = seekBar.getProgress();
                toastMsg("亮度设置成功！");
                setLightByThread(subTitle1, ConstantUtil.SET_LIGHT
                        + defaultLightVal);
                setLightByThread(subTitle2, ConstantUtil.SET_LIGHT
                        + defaultLightVal);
                setLightByThread(subTitle3, ConstantUtil.SET_LIGHT
                        + defaultLightVal);
                setLightByThread(subTitle31, ConstantUtil.SET_LIGHT
                        + defaultLightVal);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lightVal.setText(String.valueOf(progress));
            }
        });
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        // The shared click listener tells the buttons apart by view id.
        settingBtn.setOnClickListener(clickListener);
        openBtn.setOnClickListener(clickListener);
        subtitleList.setAdapter(simpleAdapter);
        subtitleList.setOnItemClickListener(itemClickLister);
        backBtn.setOnClickListener(clickListener);
        sendClearBtn.setOnClickListener(clickListener);
        sendBtn.setOnClickListener(clickListener);
    }

    /**
     * 设置操作跳转
     */
    private void openSetting() {
        // The settings screen is not started for a result; its changes are picked up by onResume
        // when this activity comes back.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, IPActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 剧本操作跳转
     */
    private void openOperas() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, OperasActivity.class);
        // The request code is the same OPERA_CODE that onActivityResult checks as the result code.
        startActivityForResult(intent, OperasActivity.OPERA_CODE);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    /*
     * 向前
     */
    private void backLastLine() {
        // Steps one row up and stops at row 0; the list is scrolled so the chosen row sits two
        // rows below the top when possible.
        curPosition--;
        if (curPosition < 0) {
            curPosition = 0;
        }
        int selection = curPosition - 2;
        subtitleList.setSelection(selection);
        hightLightBgColor(curPosition);
        text2ByteByThread(curPosition, subTitle1);
        text2ByteByThread(curPosition, subTitle2);
        text2ByteByThread(curPosition, subTitle3);
        text2ByteByThread(curPosition, subTitle31);
        sendRownum(false);
    }

    /**
     * Id 0 is the value of openfileDialogId; the mask dialog layout id is used as an id for the
     * auto-send progress dialog; unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        removeDialog(id);
        switch (id) {
            case 0:
                dialog = buildOpenFileDialog(id);
                break;
            case R.layout.view_maskdialog:
                dialog = buildAutoDoingDialog(autoSec);
                break;
            case R.id.action_switch:
                dialog = buildRunDialog(id);
                break;
            case R.id.action_light:
                dialog = buildLightDialog(R.layout.view_seekbar);
                break;
            case R.id.action_autoSend:
                dialog = buildAutoDialog(R.layout.view_autosender);
                break;
            case R.id.action_about:
                dialog = buildAboutDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * 创建打开文件对话框
     *
     * @param id int
     * @return Dialog
     */
    private Dialog buildOpenFileDialog(int id) {
        /**
         * 文件列表
         */
        Map<String, Integer> images = new HashMap<String, Integer>();
        /**
         * 根目录
         */
        images.put(OpenFileDialog.sRoot, R.drawable.filedialog_root);
        /**
         * 父目录
         */
        images.put("..", R.drawable.filedialog_folder_up);
        /**
         * 文件夹
         */
        images.put(".", R.drawable.filedialog_folder);
        /**
         * wav文件
         */
        images.put("wav", R.drawable.filedialog_wavfile);
        /**
         * txt文件
         */
        images.put("txt", R.drawable.filedialog_file);
        /**
         * 空目录
         */
        images.put("", R.drawable.filedialog_root);

        // Only files passing the ".txt;" filter are offered; the chosen file's name becomes
        // fileName and its lines are loaded in the background.
        Dialog dialog = OpenFileDialog.createDialog(id, this, "打开文件",
                new CallbackBundle() {
                    @Override
                    public void callback(Bundle bundle) {
                        String filepath = bundle.getString("path");
                        Log.d("WDa", filepath);
                        fileName = bundle.getString("name");
                        AsyncUpdateDatasTask task = new AsyncUpdateDatasTask();
                        task.execute(filepath);
                    }
                }, ".txt;", images);
        return dialog;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 循环触发类型对话框
     *
     * @param dialogId int
     */
    private Dialog buildRunDialog(int dialogId) {
        // Item 1 is preselected; choosing an item rewrites two shared command strings that every
        // later send appends after the frame data.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("请选择字幕切换方式")
                .setSingleChoiceItems(RunStyle.toStringArray(), 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int item) {
                                String val = RunStyle.toStringArray()[item];
                                // The run style key is passed through StringUtil.toAssignLen with
                                // length 4, and the result replaces the first "0000" in the
                                // template.
                                String key = new StringUtil().toAssignLen(
                                        RunStyle.getKey(val), true, 4);
                                // Both commands are rebuilt from the untouched template, so
                                // choosing again replaces the earlier choice instead of stacking
                                // on it.
                                ConstantUtil.DRAMARUN_0000_01 = ConstantUtil.DRAMARUN_0000_01_TEMP
                                        .replaceFirst("0000", key);
                                String key4Vertical = new StringUtil()
                                        .toAssignLen(
                                                RunStyle.getKey4Vertical(val),
                                                true, 4);
                                ConstantUtil.DRAMARUN_0000_01_VERTICAL = ConstantUtil.DRAMARUN_0000_01_TEMP
                                        .replaceFirst("0000", key4Vertical);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).create();
        return dialog;
    }

    /**
     * 亮度调节对话框
     *
     * @param layoutId int
     */
    private Dialog buildLightDialog(int layoutId) {
        // A new view and seek bar are built for each dialog, and buildLightBar rebinds lightBar
        // and lightVal to them.
        View lightView = LayoutInflater.from(MainActivity.this).inflate(
                layoutId, null);
        buildLightBar(lightView);
        Dialog dialog = new CustomDialog.Builder(this).setTitle("提示")
                .setContentView(lightView)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).create();
        return dialog;
    }

    /**
     * 关于对话框
     *
     * @param dialogId int
     */
    private Dialog buildAboutDialog(int dialogId) {
        Dialog dialog = new CustomDialog.Builder(this)
                .setTitle("关于维达字幕")
                .setMessage(
                        "版本：" + getString(R.string.app_name) + "\n作者：张三\n"
                                + "网址：http://www.vendor.example")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).create();
        return dialog;
    }

    /**
     * 自动发送字幕参数对话框
     *
     * @param layoutId int
     */
    private Dialog buildAutoDialog(int layoutId) {
        // The spinner entries come from an array resource and are expected to be whole seconds,
        // since they are parsed with Integer.parseInt.
        View autoView = LayoutInflater.from(MainActivity.this).inflate(
                layoutId, null);
        autoSpinner = (Spinner) autoView.findViewById(R.id.spinner1);
        String[] mItems = getResources().getStringArray(
                R.array.entries_timer_period);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoSpinner.setAdapter(adapter);
        Dialog dialog = new CustomDialog.Builder(this).setTitle("请选择自动发送频率")
                .setContentView(autoView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (!isSubTitleStyle) {
                            toastShow("当前字幕连接模式不正确，请确认为字幕屏模式后再发送数据！");
                        } else {
                            autoSendTask = new AutoSendTask();
                            // A value of 5, for example, gives a first send after 5000 ms and one
                            // every 5000 ms after that.
                            autoSec = Integer.parseInt(autoSpinner
                                    .getSelectedItem().toString());
                            buildAutoDoingDialog(autoSec).show();
                            // A fresh AutoSendTask is scheduled each time because a TimerTask
                            // cannot be scheduled twice; pressing confirm again adds a second
                            // running task, and only the latest is kept in autoSendTask for
                            // cancelling.
                            autoSendTimer.schedule(autoSendTask,
                                    (autoSec * 1000),
                                    (autoSec * 1000));
                        }
                    }
                })
                .setNegativeButton("停止", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // Stopping cancels the task but leaves autoSendTimer alive for later
                        // schedules.
                        if (autoSendTask != null) {
                            autoSendTask.cancel();
                        }
                    }
                }).create();
        return dialog;
    }

    /**
     * 发送字幕等待进度对话框
     *
     * @param autoSec int
     */
    private Dialog buildAutoDoingDialog(int autoSec) {
        // The message resource holds a {0} placeholder that is replaced with the interval in
        // seconds.
        Dialog dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.autosend_doing)
                .setMessage(
                        getResources().getText(
                                R.string.autosend_sec_doing).toString()
                                .replace("{0}", autoSec + ""))
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (autoSendTask != null) {
                            autoSendTask.cancel();
                        }
                    }
                }).create();
        return dialog;
    }

    /**
     * 打印文字内容
     *
     * @param msgStr String
     */
    private void toastMsg(String msgStr) {
        // Sends the text through the handler, so it can be called from worker threads like
        // text2Byte while the toast is shown on the main thread.
        Bundle bundle = new Bundle();
        bundle.putString("ExceptionMsg", msgStr);
        Message msg = new Message();
        msg.setData(bundle);
        exceptionHander.sendMessage(msg);
    }

    /**
     * 设定亮度
     *
     * @param subTitle
     * @param val
     */
    private void setLightByThread(final SubTitle subTitle, final String val) {
        // Screen commands go out on a new thread each time so the UDP send does not block the UI
        // thread.
        if (subTitle != null) {
            new Thread() {
                public void run() {
                    setLight(subTitle, val);
                }
            }.start();
        }
    }

    /**
     * Sends the command string unchanged through that screen's own UDP client.
     */
    private void setLight(SubTitle subTitle, String val) {
        subTitle.getUdpClient().send(val);
    }

    /**
     * send data
     */
    private void sendData() {
        // Manual sending is blocked until SendStatusTask has confirmed subtitle-screen mode.
        if (!isSubTitleStyle) {
            toastShow("当前字幕连接模式不正确，请确认为字幕屏模式后再发送数据！");
        } else if (curPosition++ < listCount) {
            String text = simpleAdapter.getSelectedText();
            Log.d("WDa", "本次发送：" + text);
            new SendAndParserTask().execute();
        }
    }

    /**
     * auto send data
     */
    private void sendDataAuto() {
        // Same post-increment as sendData. Posted by AutoSendTask, without the mode check.
        if (curPosition++ < listCount) {
            // The selected text is only logged; the bytes sent come from the frames stored on each
            // SubTitle.
            String text = simpleAdapter.getSelectedText();
            Log.d("WDa", "本次发送：" + text);
            new SendAndParserTaskAuto().execute();
        }
    }

    /**
     * send clear data
     */
    private void sendClearData() {
        // Sends the blank frames that buildClearData prepared in onResume; it needs
        // subtitle-screen mode like normal sending.
        if (!isSubTitleStyle) {
            toastShow("当前字幕连接模式不正确，请确认为字幕屏模式后再发送数据！");
        } else {
            new SendClearDataTask().execute();
        }
    }

    /**
     * 设置所选项背景色
     *
     * @param position int
     */
    private void hightLightBgColor(int position) {
        // Besides repainting, this stores the row in curPosition, which every later send, step and
        // row report reads.
        this.curPosition = position;
        simpleAdapter.setSelectedPosition(position);
        simpleAdapter.notifyDataSetInvalidated();
    }

    /**
     * start @thread
     *
     * @param index    int
     * @param subTitle SubTitle
     */
    private void text2ByteByThread(final int index, final SubTitle subTitle) {
        // The index is captured when the thread is created, so later changes to curPosition do not
        // alter which rows this thread renders.
        if (subTitle != null) {
            new Thread() {
                public void run() {
                    text2Byte(index, subTitle);
                }
            }.start();
        }
    }

    /**
     * transform text to byte block
     *
     * @param index    int
     * @param subTitle SubTitle
     */
    private synchronized void text2Byte(int index, final SubTitle subTitle) {
        // Synchronized on the activity, so the per-screen threads render one after another and do
        // not share imageParser at the same time.
        if (subTitle != null) {
            boolean isBold = subTitle.isBold();
            String subAlign = subTitle.getLayout();
            int subtitleRows = subTitle.getRows();
            String subtitleSize = subTitle.getTitleSize();
            int[] indexs = new int[subtitleRows];
            // One entry per screen row: with 3 rows and index 7 the rows 7, 8 and 9 are drawn
            // together.
            for (int i = 0; i < subtitleRows; i++) {
                indexs[i] = index + i;
            }
            // Each screen has its own image file name, so renders for different screens do not
            // overwrite each other's image.
            String destPath = this.getCacheDir().toString() + "/"
                    + subTitle.getEffectPicName();
            Log.d("WDa", "图片缓存路径" + destPath);
            try {
                // The size must match the size pattern before it is split; otherwise the user is
                // told and the stored frame is left as it was.
                if (subtitleSize == null || !subtitleSize
                        .matches(ConstantUtil.DEFAULT_SUBTITLE_SIZE_VALUE_EL)) {
                    toastMsg("字幕尺寸设置格式不正确！");
                    return;
                }
                // A size such as "128*32" splits into width 128 and height 32 in pixels.
                String[] size = subtitleSize
                        .split("\\*");
                int width = Integer.parseInt(size[0]);
                int height = Integer.parseInt(size[1]);
                int len = indexs.length;
                int totalSize = arrayList.size();
                String[] infos = new String[len];
                String[] infosClear = new String[len];
                for (int i = 0; i < len; i++) {
                    infosClear[i] = "";
                    // Rows past the end of the script become empty strings, so the last lines of a
                    // file still fill every screen row.
                    if (indexs[i] >= totalSize) {
                        infos[i] = "";
                    } else {
                        // Each line is passed through toAssignSpace with the compress type
                        // preference, which is parsed as an integer here.
                        infos[i] = new StringUtil().toAssignSpace(arrayList
                                        .get(indexs[i]).get("info").toString(), Integer
                                        .parseInt(
                                                (String) prefsMap.get("compressType")),
                                false);
                    }
                }
                // The alignment setting picks horizontal or vertical text layout in the image.
                if (ConstantUtil.ALIGN_STYPEL_HORIZONTAL.equals(subAlign)) {
                    new TextParser().str2ImageHorizontal(infos, destPath, width,
                            height, isBold, this.getAssets());
                } else {
                    new TextParser().str2ImageVertical(infos, destPath, width,
                            height, isBold, this.getAssets());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The rendered image file is read back as a list of bytes.
            List<Byte> decimals = imageParser.pixels2byte(destPath);
            /**
             * add clear data
             */
            List<Byte> decimals4Send = new ArrayList<Byte>();
            // On two-colour screens the frame carries two planes: red puts the text plane first
            // then a blank plane, green the blank first, yellow the text in both; any other
            // current colour leaves the list empty. Single-colour screens get the text plane only.
            if (ConstantUtil.SUB_COLOR_2.equals(subTitle.getSubColorList())) {
                if (ConstantUtil.RED.equals(subTitle.getCurColorList())) {
                    decimals4Send.addAll(decimals);
                    // The blank plane is the one buildClearData stored, so that must have run for
                    // this screen before.
                    decimals4Send.addAll(subTitle.getSingleClearData());
                } else if (ConstantUtil.GREEN.equals(subTitle.getCurColorList())) {
                    decimals4Send.addAll(subTitle.getSingleClearData());
                    decimals4Send.addAll(decimals);
                } else if (ConstantUtil.YELLOW.equals(subTitle
                        .getCurColorList())) {
                    decimals4Send.addAll(decimals);
                    decimals4Send.addAll(decimals);
                }
            } else {
                decimals4Send.addAll(decimals);
            }
            // The data blocks stored here are what sendData sends for this screen on the next
            // send.
            subTitle.setByteText(imageParser.hexString2dataBlock(decimals4Send));
        }
    }

    /**
     * 基于线程构建清屏数据
     *
     * @param subTitle SubTitle
     */
    private void buildClearDataByThread(final SubTitle subTitle) {
        // Run from onResume for each enabled screen, on its own thread.
        if (subTitle != null) {
            new Thread() {
                public void run() {
                    buildClearData(subTitle);
                }
            }.start();
        }
    }

    /**
     * 构建清屏数据
     *
     * @param subTitle SubTitle
     */
    private void buildClearData(SubTitle subTitle) {
        // Builds an all-blank frame of the screen's pixel size, used by the clear button and as
        // the blank plane in two-colour frames.
        if (subTitle != null) {
            String subtitleSize = subTitle.getTitleSize();
            if (subtitleSize != null
                    && subtitleSize
                    .matches(ConstantUtil.DEFAULT_SUBTITLE_SIZE_VALUE_EL)) {
                String[] size = subtitleSize
                        .split("\\*");
                int width = Integer.parseInt(size[0]);
                int height = Integer.parseInt(size[1]);
                List<Byte> decimalsClear = imageParser.pixels2byteClear(width,
                        height);
                // The single plane is kept separately because text2Byte mixes it with text planes.
                subTitle.setSingleClearData(decimalsClear);
                List<Byte> decimalsClear4Send = new ArrayList<Byte>(
                        decimalsClear);
                /**
                 * add extend clear data
                 */
                if (ConstantUtil.SUB_COLOR_2.equals(subTitle.getSubColorList())) {
                    // Two-colour screens get the blank plane twice, so both colour planes are
                    // cleared.
                    decimalsClear4Send.addAll(decimalsClear);
                }
                // Stored blocks are sent by sendData when isClear is true.
                subTitle.setByteTextClear(imageParser
                        .hexString2dataBlock(decimalsClear4Send));
            } else {
                // A malformed size leaves both the clear frame and the single blank plane unset
                // for this screen.
                toastMsg("字幕尺寸设置格式不正确！");
            }
        }
    }

    /**
     * 加载效果图片
     *
     * @param srcPath
     */
    private void setEffectIv(String srcPath) {
        Drawable.createFromPath(srcPath);
    }

    private void initPrefs() {
        // Opens the same preferences file the settings screen writes, read in private mode.
        prefs = getSharedPreferences("com.fenvalor.android.wdasubtitle_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * 设置保存的信息
     *
     * @param params Map
     * @return boolean
     */
    private boolean putValues(Map<String, Object> params) {
        // Returns false for null or empty input, true once the editor has committed.
        boolean isFinish = false;
        if (params != null && params.size() != 0) {
            SharedPreferences.Editor editor = prefs.edit();
            Set<Map.Entry<String, Object>> sets = params.entrySet();
            for (Map.Entry<String, Object> entry : sets) {
                // Only keys not yet present are written, so existing user settings are never
                // overwritten here; values are stored as their toString.
                if (!prefs.contains(entry.getKey())) {
                    editor.putString(entry.getKey(), entry.getValue().toString());
                }
            }
            // commit writes synchronously before returning.
            editor.commit();
            isFinish = true;
        }
        return isFinish;
    }

    /**
     * 初始化发送数据所需参数
     *
     * @param sendTask SendTask
     * @param subTitle SubTitle
     * @param flag     int
     * @param context  String
     */
    private void initSendParam(SendTask sendTask, SubTitle subTitle, int flag,
                               String context) {
        // Binds the task to the screen's own UDP client, so each periodic check goes to that
        // screen's address.
        sendTask.setUdpClient(subTitle.getUdpClient());
        sendTask.setFlag(flag);
        sendTask.setContext(context);
        // The handler is built for this screen, so replies update the matching status label.
        sendTask.setHandler(new SendHandler(subTitle));
    }

    /**
     * send data
     *
     * @param subTitles SubTitle[]
     * @param isClear   boolean
     */
    private Map<String, Object> sendData(final SubTitle[] subTitles, final boolean isClear) {
        // The threads are started and not awaited, so the map returns with FLAG 0 in every case
        // and callers continue before the packets are out.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("FLAG", 1);
        // Null entries are disabled screens and are skipped.
        for (final SubTitle subTitle : subTitles) {
            if (subTitle != null) {
                // Taken before the thread starts, so a frame rebuilt for the next row meanwhile
                // is not sent in place of this one.
                final List<byte[]> texts;
                if (isClear) {
                    texts = subTitle.getByteTextClear();
                } else {
                    texts = subTitle.getByteText();
                }
                // One thread per screen, so a slow screen does not hold up the others.
                new Thread() {
                    public void run() {
                        Log.d("WDa",
                                "向["
                                        + subTitle.getUdpClient().getIpAddress()
                                        + "]发送数据，开始…");
                        for (byte[] param : texts) {
                            subTitle.getUdpClient().send(param);
                        }
                        // After the frame blocks, the run command matching the layout tells the
                        // screen to show them; both commands may have been rewritten by the switch
                        // dialog.
                        if ("HORIZONTAL"
                                .equals(subTitle.getLayout())) {
                            subTitle.getUdpClient().send(
                                    ConstantUtil.DRAMARUN_0000_01);
                        } else {
                            subTitle.getUdpClient().send(
                                    ConstantUtil.DRAMARUN_0000_01_VERTICAL);
                        }
                        Log.d("WDa",
                                "向["
                                        + subTitle.getUdpClient().getIpAddress()
                                        + "]发送数据，结束…");
                    }
                }.start();
            }
        }
        map.put("FLAG", 0);
        return map;
    }

    /**
     * 发送字幕偏移行号
     *
     * @param isClear boolean
     */
    private void sendRownum(boolean isClear) {
        // With isClear true nothing is sent.
        if (!isClear) {
            new Thread() {
                public void run() {
                    // The packet is PK_START, SET_ROWNUM, file name and row joined with colons,
                    // then PK_END; for act.txt at row 7 the middle reads act.txt:7. curPosition is
                    // read when the thread runs, not when it was started.
                    new UDPClient(ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS)
                            .send(ConstantUtil.PK_START
                                    + ConstantUtil.SET_ROWNUM + ":"
                                    + fileName + ":" + curPosition
                                    + ConstantUtil.PK_END);
                    Log.d("WDa", fileName + ":" + curPosition);
                }
            }.start();
        }
    }

    /**
     * 接收字幕偏移行号
     *
     * @param isClear boolean
     */
    private void receiveRownum(boolean isClear) {
        // With isClear true nothing is requested.
        if (!isClear) {
            new Thread() {
                public void run() {
                    // Blocks this worker thread until the host answers or the client gives up,
                    // keeping the wait off the UI thread.
                    String rt = new UDPClient(
                            ConstantUtil.DEFAULT_REMOTING_HOST_ADDRESS)
                            .sendAndReceive(ConstantUtil.PK_START
                                    + ConstantUtil.GET_ROWNUM
                                    + ":" + fileName
                                    + ConstantUtil.PK_END);
                    // Replies that are null or do not match the packet pattern are ignored and the
                    // local row is kept.
                    if (rt != null
                            && rt.matches(ConstantUtil.PACKAGE_PATTERN)) {
                        String[] fr = new StringUtil().findByPattern(rt,
                                ConstantUtil.PACKAGE_PATTERN).toArray(
                                new String[0]);
                        // The first field is the file name and the second the row; the row is used
                        // only if the host answers for the same file, ignoring case.
                        if (fileName.equalsIgnoreCase(fr[0])) {
                            curPosition = Integer
                                    .parseInt(fr[1]);
                            // The highlight and adapter change must happen on the UI thread, while
                            // the frame rendering then moves back to worker threads.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    hightLightBgColor(curPosition);
                                    text2ByteByThread(curPosition, subTitle1);
                                    text2ByteByThread(curPosition, subTitle2);
                                    text2ByteByThread(curPosition, subTitle3);
                                    text2ByteByThread(curPosition, subTitle31);
                                }
                            });
                        }
                    }
                    Log.d("WDa", fileName + ":" + curPosition);
                }
            }.start();
        }
    }

    /**
     * 基于多线程设置字幕机模式（逐行/广告屏）
     *
     * @param subTitle
     * @param subModelList
     */
    private void SendStatusByThread(final SubTitle subTitle,
                                    final String subModelList) {
        // Sends the mode string to one screen on its own thread; null screens are skipped.
        if (subTitle != null) {
            new Thread() {
                public void run() {
                    subTitle.getUdpClient().send(subModelList);
                }
            }.start();
        }
    }

    /**
     * 异常处理
     */
    public class ExceptionHander extends Handler {
        /**
         * Shows the text stored under "ExceptionMsg" as a toast on the thread that owns this
         * handler.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            toastShow(bundle.getString("ExceptionMsg"));
        }
    }

    /**
     * asyncTaskPage.
     */
    private class SendStatusTask extends
            AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The mode packets are sent from further threads, so the result here reflects only the
            // requested mode, not any reply from the screens.
            setCurrentTask(this);
            showWattingDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The mode string comes from the preference and is also the command sent to each
            // screen.
            String subModelList = params[0];
            if (subModelList != null
                    && !"".equals(subModelList)) {
                SendStatusByThread(subTitle1, subModelList);
                SendStatusByThread(subTitle2, subModelList);
                SendStatusByThread(subTitle3, subModelList);
                SendStatusByThread(subTitle31, subModelList);
                map.put("FLAG", 0);
                // Only the subtitle-context mode maps to RUN_SEL_2, which onPostExecute treats as
                // subtitle-screen mode.
                if (ConstantUtil.SUBTITLE_MODEL_CONTEXT.equals(subModelList)) {
                    map.put("RT", ConstantUtil.RUN_SEL_2);
                } else {
                    map.put("RT", ConstantUtil.RUN_SEL_1);
                }
            } else {
                // An empty mode gives an RT text that matches neither selection, so onPostExecute
                // reports failure.
                map.put("FLAG", 1);
                map.put("RT", "切换字幕屏失败！");
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            dismissWattingDialog();
            // Sets isSubTitleStyle, the flag that allows manual sending, clearing and starting
            // automatic sending.
            if (ConstantUtil.RUN_SEL_1.equals(map.get("RT").toString()
                    .trim())) {
                isSubTitleStyle = false;
                toastShow("当前模式为广告屏模式！");
            } else if (ConstantUtil.RUN_SEL_2.equals(map.get("RT").toString()
                    .trim())) {
                isSubTitleStyle = true;
                toastShow("当前模式为字幕屏模式！");
            } else {
                isSubTitleStyle = false;
                toastShow("设置屏幕模式失败，请检查网络！");
            }
        }
    }

    /**
     * asyncTaskPage.<br>
     * send data and parser
     */
    private class SendAndParserTask extends
            AsyncTask<Object, Integer, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setCurrentTask(this);
            showWattingDialog();
        }

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // The array is built when the task runs, so it holds the SubTitle objects current at
            // that moment.
            SubTitle[] titles = {subTitle1, subTitle2, subTitle3, subTitle31};
            return sendData(titles, false);
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            dismissWattingDialog();
            // sendData returns FLAG 0 in every case, so this branch runs after every send.
            if ((Integer) map.get("FLAG") == 0) {
                // curPosition was already moved on in sendData; once it passes the last row it
                // wraps back to 0, so sending continues from the top.
                if (curPosition >= listCount) {
                    curPosition = 0;
                }
                // Keeps the current row two rows below the top of the list so the lines just sent
                // stay visible.
                int selection = curPosition - 2;
                subtitleList.setSelection(selection);
                hightLightBgColor(curPosition);
                text2ByteByThread(curPosition, subTitle1);
                text2ByteByThread(curPosition, subTitle2);
                text2ByteByThread(curPosition, subTitle3);
                text2ByteByThread(curPosition, subTitle31);
                sendRownum(false);
            }
        }
    }

    /**
     * asyncTaskPage.<br>
     * send clear data
     */
    private class SendClearDataTask extends
            AsyncTask<Object, Integer, Map<String, Object>> {

        /**
         * No waiting dialog is shown for clearing; the toast below appears as soon as the send
         * threads are started.
         */
        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            SubTitle[] titles = {subTitle1, subTitle2, subTitle3, subTitle31};
            return sendData(titles, true);
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // Reports success once the sends are started; it does not wait for them to finish.
            toastShow("清屏成功！");
        }
    }

    /**
     * asyncTaskPage.<br>
     * send data and parser
     */
    private class SendAndParserTaskAuto extends
            AsyncTask<Object, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            // Same as SendAndParserTask but without the waiting dialog, so timed sends do not
            // interrupt the screen.
            SubTitle[] titles = {subTitle1, subTitle2, subTitle3, subTitle31};
            return sendData(titles, false);
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            super.onPostExecute(map);
            // Same wrap and advance as the manual send: after the last row the timer keeps going
            // from row 0.
            if ((Integer) map.get("FLAG") == 0) {
                if (curPosition >= listCount) {
                    curPosition = 0;
                }
                int selection = curPosition - 2;
                subtitleList.setSelection(selection);
                hightLightBgColor(curPosition);
                text2ByteByThread(curPosition, subTitle1);
                text2ByteByThread(curPosition, subTitle2);
                text2ByteByThread(curPosition, subTitle3);
                text2ByteByThread(curPosition, subTitle31);
                sendRownum(false);
            }
        }
    }

    /**
     * layout init & run data init
     */
    private class AsyncUpdateDatasTask extends
            AsyncTask<String, Object, List<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The waiting dialog stays up until onPostExecute finishes setting up the new rows.
            setCurrentTask(this);
            showWattingDialog();
        }

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // Reading happens on a worker thread; the list itself is only changed on the UI thread
            // in onPostExecute.
            isUpdating = true;
            // Each map is one script line; the adapter shows its "title" and "info" values and
            // text2Byte renders "info".
            List<Map<String, Object>> list = FileUtil.readFileByLines(params[0]);
            return list;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            // Cleared and refilled in place because the adapter keeps this list.
            arrayList.clear();
            arrayList.addAll(result);
            simpleAdapter.notifyDataSetChanged();
            isUpdating = false;
            // listCount follows the adapter, so sendData's range test matches what the list shows.
            listCount = simpleAdapter.getCount();
            /**
             * list point to 0 line when fetch new data
             */
            hightLightBgColor(0);
            // curPosition is 0 here because hightLightBgColor just set it.
            subtitleList.setSelection(curPosition);
            text2ByteByThread(0, subTitle1);
            text2ByteByThread(0, subTitle2);
            text2ByteByThread(0, subTitle3);
            text2ByteByThread(0, subTitle31);
            // Closed after the render threads are started, not after they finish.
            dismissWattingDialog();
        }
    }

    /**
     * send subtitle task
     */
    private class AutoSendTask extends TimerTask {
        /**
         * Posting to the UI thread keeps curPosition and the list from being changed from the
         * timer thread.
         */
        @Override
        public void run() {
            // Runs on autoSendTimer's thread; the send is posted to the UI thread, which owns the
            // position and the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    sendDataAuto();
                }
            });
        }
    }
}
