/*
 * Builds a system-settings screen with a custom title bar and four rows: software reset (clears
 * the local database), help, version check and points query. A version check calls a web service
 * on a worker thread, parses the XML reply with a SAX handler, and reports back through thhandler
 * on the UI thread. If the user accepts an update, a second worker downloads the package to the SD
 * card and opens it with an ACTION_VIEW intent. Workers talk to the UI only by sending an int
 * under the "state" key. The shared ProgressDialog is shown before each worker starts and
 * dismissed when its result arrives or when the package is opened.
 */
package cn.com.ixvelor.popmanage.xitongshezhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.bean.ServerAddressBean;
import cn.com.ixvelor.popmanage.db.DbAdapter;
import cn.com.ixvelor.popmanage.handler.VersionHandler;
import cn.com.ixvelor.popmanage.help.GetSoftVersion;
import cn.com.ixvelor.popmanage.help.SdcardInfo;
import cn.com.ixvelor.popmanage.tools.BtnWithImg;
import cn.com.ixvelor.popmanage.webservices.webservice;

import com.example.popmanage_v2.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XitongshezhiActivity extends Activity implements View.OnClickListener {
    //Patroler preferences
    public static final String SETTING_INFOS = "PatrolerInfo";
    // 版本检测相关变量
    private static final int NEW_VERSION = 5;
    /**
     * Together with NEW_VERSION above, these are the values sent under the "state" Bundle key and
     * matched in thhandler; the handler also matches the literal codes -1, 1 and 3.
     */
    private static final int NO_VERSION = 6;
    private static final int ERROR_VERSION = 7;
    private static final int CLESHOW = 4;
    private static final int DELMAPSHOW = 8;
    private static final int DELSHOW = 3;
    /**
     * Set on the UI thread in onClick just before checkVersionRun's thread starts, so the worker
     * sends the version read at that click.
     */
    private String version = "";
    /**
     * Absolute path of the downloaded package, set in getDataSource and checked in onDestroy so
     * the file can be deleted.
     */
    private String tempApk = "";
    /**
     * Loaded in onCreate and substituted into the update URL by getFileRunnable.
     */
    private String serverip = "";
    //audto login
    private String AUTOLOGIN = "autologin";
    /**
     * Phone number from the "calltel" preferences; null or empty means an anonymous login, which
     * blocks the points query.
     */
    private String calltel;
    //titlebar
    private ImageButton backbtn;
    private ImageButton locationbtn;
    private ImageButton gongnengbtn;
    private TextView titletv;

    private BtnWithImg pwdbtn, mapclearbtn, dateclearbtn, syshelpbtn, timebtn, versionbtn, updatebtn
            , cancellationbtn, addtextbtn, jifenbtn;
    /**
     * One spinner shared by the version check and the download; handleMessage and openFile dismiss
     * it.
     */
    private ProgressDialog pd;
    private DbAdapter db;

    //handler
    private final Handler thhandler = new Handler() {
        // The Handler is created during activity construction on the main thread, so handleMessage
        // runs on the UI thread and can show toasts and dialogs for worker threads.
        @Override
        public void handleMessage(Message msg) {
            // Every result ends whatever wait the spinner was showing, so it is dismissed before
            // the state is examined.
            if (pd.isShowing()) {
                pd.cancel();
            }
            // getInt returns 0 when the key is missing, and 0 falls through to the default branch,
            // doing nothing.
            int state = msg.getData().getInt("state");
            switch (state) {
                case -1:
                    Toast.makeText(XitongshezhiActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(XitongshezhiActivity.this, "更新成功", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(XitongshezhiActivity.this, "已注销", Toast.LENGTH_SHORT).show();
                    break;
                case CLESHOW:
                    Toast.makeText(XitongshezhiActivity.this, "初始化完毕", Toast.LENGTH_LONG).show();
                    break;
                case DELMAPSHOW:
                    Toast.makeText(XitongshezhiActivity.this, "已清除地图缓存", Toast.LENGTH_SHORT).show();
                    break;
                case NEW_VERSION:
                    new AlertDialog.Builder(XitongshezhiActivity.this)
                            .setTitle("提示").setMessage("检测到新版本，是否要更新？")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The handler has just dismissed the spinner, so it is
                                            // shown again for the download, which runs on its own
                                            // thread to keep network I/O off the UI thread.
                                            pd.show();
                                            Thread td = new Thread(getFileRunnable);
                                            td.start();
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                            .show();
                    break;
                case NO_VERSION:
                    Toast.makeText(XitongshezhiActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_VERSION:
                    Toast.makeText(XitongshezhiActivity.this, "版本检测失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    //version
    //runable
    private Runnable checkVersionRun = new Runnable() {
        public void run() {
            // Runs on a worker thread; CheckVersion posts exactly one of NEW_VERSION, NO_VERSION
            // or ERROR_VERSION back to thhandler.
            CheckVersion(version);
        }
    };

    //runable
    private Runnable getFileRunnable = new Runnable() {
        public void run() {
            String urlString = getString(R.string.updateUrl);
            // String.replace substitutes every "@" in the updateUrl resource with the server
            // address loaded in onCreate.
            String url_file = urlString.replace("@", serverip);
            getFile(url_file);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature must be requested before setContentView, and setFeatureInt can
        // only set the title layout after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.xitongshezhi);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        //titlebar
        gongnengbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
        gongnengbtn.setVisibility(View.GONE);
        locationbtn = (ImageButton) findViewById(R.id.set_locationButton);
        locationbtn.setVisibility(View.GONE);
        backbtn = (ImageButton) findViewById(R.id.set_backButton);
        backbtn.setBackgroundResource(R.drawable.back);
        backbtn.setOnClickListener(this);
        titletv = (TextView) findViewById(R.id.set_titleTextView);
        titletv.setText("系统设置");
        initCtrl();
        //dialog
        pd = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
        pd.setTitle("请稍候...");// 设置ProgressDialog 标题
        pd.setMessage("系统处理中...");// 设置ProgressDialog 提示信息
        pd.setCancelable(false);
        ServerAddressBean sab = new ServerAddressBean(this);
        serverip = sab.getServerip();
        SharedPreferences sharedPreferences = getSharedPreferences("calltel", MODE_PRIVATE);
        // The default is the field's current value, which is null on first creation, so a missing
        // preference leaves calltel null.
        calltel = sharedPreferences.getString("calltel", calltel);
    }

    private void initCtrl() {
        //4.数据初始化
        LinearLayout pLine = (LinearLayout) findViewById(R.id.dateclear);
        // Each row is a BtnWithImg added to its LinearLayout container. The activity is the
        // listener for all of them, and onClick tells them apart by reference.
        dateclearbtn = new BtnWithImg(this, "软件初始化", R.drawable.bg_shape2, BtnWithImg.Layout_bg.TEXT_LEFT_IMG_RIGHT);
        //设置监听事件
        dateclearbtn.setOnClickListener(this);
        pLine.addView(dateclearbtn);

        //5.系统帮助
        LinearLayout hLine = (LinearLayout) findViewById(R.id.helpset);
        syshelpbtn = new BtnWithImg(this, "系统帮助", R.drawable.bg_shape, BtnWithImg.Layout_bg.TEXT_LEFT_IMG_RIGHT);
        //设置监听事件
        syshelpbtn.setOnClickListener(this);
        hLine.addView(syshelpbtn);

        //8.检测版本
        LinearLayout vLine = (LinearLayout) findViewById(R.id.versionset);
        versionbtn = new BtnWithImg(this, "检测新版本", R.drawable.bg_shape, BtnWithImg.Layout_bg.TEXT_LEFT_IMG_RIGHT);
        //设置监听事件
        versionbtn.setOnClickListener(this);
        vLine.addView(versionbtn);

        //9.积分查询
        LinearLayout jLine = (LinearLayout) findViewById(R.id.jifencx);
        jifenbtn = new BtnWithImg(this, "积分查询", R.drawable.bg_shape, BtnWithImg.Layout_bg.TEXT_LEFT_IMG_RIGHT);
        //设置监听事件
        jifenbtn.setOnClickListener(this);
        jLine.addView(jifenbtn);


    }

    //OnClick
    public void onClick(View v) {
        // Buttons are compared by identity with the fields set in initCtrl and onCreate.
        if (v == dateclearbtn) {
            // The adapter is created at click time but only opened, cleared and closed if the user
            // confirms.
            db = new DbAdapter(this);
            new AlertDialog.Builder(this).setTitle("提示").setMessage("确定清除吗?所有数据将会全部清除!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            db.open();
                            db.clearDb();
                            db.close();
                            // Although this runs on the UI thread already, the result goes through
                            // thhandler like the worker results, so one place shows the toast.
                            Message ms = thhandler.obtainMessage();
                            Bundle p = new Bundle();
                            p.putInt("state", CLESHOW);
                            ms.setData(p);
                            thhandler.sendMessage(ms);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } else if (v == syshelpbtn) {
            Intent it = new Intent(this, XitongBangzhuActivity.class);
            startActivity(it);
        } else if (v == versionbtn) {
            GetSoftVersion gSoftVersion = new GetSoftVersion(this);
            version = gSoftVersion.getVersion();
            // Without a local version string there is nothing to send to the server, so no thread
            // is started.
            if (version != null && !version.equalsIgnoreCase("")) {
                pd.show();
                Thread td = new Thread(checkVersionRun);
                td.start();
            } else {
                Toast.makeText(this, "版本号获取失败", Toast.LENGTH_LONG).show();
            }
        } else if (v == backbtn) {
            finish();
        } else if (v == jifenbtn) {
            // The points query needs the phone number saved at login; both null and empty count as
            // anonymous.
            if (calltel == null || calltel.equals("")) {
                Toast.makeText(this, "匿名登陆无法查询积分", Toast.LENGTH_LONG).show();
            } else {
                Intent it = new Intent(this, JifencxActivity.class);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the downloaded package when the screen is destroyed, so it does not stay on the
        // SD card.
        File tempApkFile = new File(tempApk);
        if (tempApkFile.exists()) {
            tempApkFile.delete();
        }
        super.onDestroy();
    }

    //version Check
    public void CheckVersion(String Version) {
        webservice webservice1 = new webservice(this);
        String[] para = {"version", "type"};
        String[] paravalues = {Version, "0"};
        // Calls the "checkVersion" web method with the current version and type "0"; a false
        // result means the call itself failed.
        boolean result = webservice1.callFromweb("checkVersion", para, paravalues);
        if (result) {
            try {
                //parer Data String
                String oStr = webservice1.getXmlString();
                // The reply string is wrapped in a byte stream because SAXParser.parse takes an
                // InputStream rather than a String.
                byte[] xmlBytes = oStr.getBytes();
                ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
                // 得到一个属性解析工厂类的实例
                SAXParserFactory factory = SAXParserFactory.newInstance();

                // 从属性解析工厂类进一步得到一个解析器
                SAXParser parser = factory.newSAXParser();
                VersionHandler handler = new VersionHandler();
                parser.parse(oInputStream, handler);
                // VersionHandler decides from the parsed XML whether a newer version exists; a
                // true result leads to the update prompt.
                if (handler.getResult()) {
                    Message msg = thhandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("state", NEW_VERSION);
                    msg.setData(b);
                    thhandler.sendMessage(msg);
                } else {
                    Message msg = thhandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putInt("state", NO_VERSION);
                    msg.setData(b);
                    thhandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = thhandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("state", ERROR_VERSION);
                msg.setData(b);
                thhandler.sendMessage(msg);
            }
        } else {
            Message msg = thhandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("state", ERROR_VERSION);
            // The "error" extra carries the web service object's string form; the ERROR_VERSION
            // branch shows only a fixed toast.
            b.putString("error", webservice1.toString());
            msg.setData(b);
            thhandler.sendMessage(msg);

        }

    }

    private void getFile(String strPath) {
        try {
            // Every exception from connecting, reading or writing becomes state -1, the "update
            // failed" toast, which also dismisses the spinner.
            getDataSource(strPath);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = thhandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("state", -1);
            msg.setData(b);
            thhandler.sendMessage(msg);
        }
    }

    private void getDataSource(String strPath) throws Exception {
        // Only http or https style URLs are fetched; any other string returns without sending a
        // message.
        if (URLUtil.isNetworkUrl(strPath)) {
            URL myURL = new URL(strPath);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            SdcardInfo sInfo = new SdcardInfo();
            // The package always goes to the same fixed name under the SD card path, so a second
            // download overwrites the first; tempApk records it for onDestroy.
            File myTempFile = new File(sInfo.getSdcardpath() + "/pubinfoCGT.apk");
            tempApk = myTempFile.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(myTempFile);

            // Copies in 128-byte chunks. read returns -1 at end of stream, and a return of 0 also
            // stops the loop, so a 300-byte body is written as 128 + 128 + 44 bytes.
            byte buf[] = new byte[128];
            do {
                int numread = is.read(buf);
                if (numread <= 0) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (true);
            fos.close();
            // The file is closed before it is handed on, so the viewer sees complete data; the
            // input stream is closed only afterwards.
            openFile(myTempFile);

            try {
                is.close();
            } catch (Exception ex) {
                Log.e("huanying", "error: " + ex.getMessage(), ex);
            }

        }

    }

    /**
     * 打开对应的文件
     */
    private void openFile(File f) {
        // On success no message is sent, so the spinner is dismissed here instead of in the
        // handler.
        if (pd.isShowing()) {
            pd.cancel();
        }
        Intent intent = new Intent();
        // Needed when starting an activity from a context that may not be in a task; it keeps the
        // viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        String type = getMIMEType(f);
        // 设置intent的data和Type属性。
        intent.setDataAndType(Uri.fromFile(f), type);
        // 跳转
        startActivity(intent);

    }

    /**
     * 获取对应的MIME类型
     */
    private String getMIMEType(File f) {

        String type = "";
        // The extension is the text after the last dot, lowercased. With no dot, lastIndexOf gives
        // -1, so the whole name is used. For example "pubinfoCGT.apk" gives "apk", and "Photo.JPG"
        // gives "jpg", which maps to "image".
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        /* 按扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        // 非apk文件补全为通配子类型
        if (!end.equals("apk")) {
            type += "/*";
        }

        return type;
    }
}
