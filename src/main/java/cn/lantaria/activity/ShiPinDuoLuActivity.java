/*
 * Shows several live video channels as a grid of tiles, two per row, each with its own surface,
 * play button, status text, decoder threads and TCP connection. Pressing a tile's button opens a
 * TcpConnection that sends the request string built in init; the connection calls back onSuccess
 * with video bytes and onSoundSuccess with sound bytes, tagged with the tile index. Those
 * callbacks cut the byte streams into frames on per-tile queues, which the ShipinFileDecoder and
 * SoundFileDecoder threads drain into MediaCodec decoders and audio tracks. Per-tile state lives
 * in lists and maps indexed by tile number, so tiles must be initialised in index order. A tile
 * stops on a second press, after the configured play time, or on a "socketClose" broadcast;
 * onDestroy ends both thread loops and releases sockets and audio objects.
 */
package cn.lantaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantaria.data.EXData;
import cn.lantaria.data.Frame;
import cn.lantaria.util.G711Codec;
import cn.lantaria.util.MyAudioTrack;
import cn.lantaria.util.MyDialog;
import cn.lantaria.util.TcpConnection;
import cn.lantaria.util.ToastUtils;
import cn.lantaria.util.Utils;
import cn.monitor.gd056.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 视频多路
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ShiPinDuoLuActivity extends Activity implements TcpConnection.TcpResult {
    Context context;
    Receiver receiver;
    private IntentFilter intentFilter;
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1088;
    NaluUnit nalu;
    int mCount = 0;
    private int FrameRate = 15;
    private Boolean UseSPSandPPS = false;
    ImageView yinliangbt;
    Socket socket = null;
    Socket socket1 = null;
    Socket socket2 = null;
    Socket socket3 = null;

    RelativeLayout qrelative;
    TextView manage_title;
    private SharedPreferences shipinIpPreferences = null;
    private SharedPreferences shipinPortPreferences = null;
    private SharedPreferences shezhiplaytimePreferences = null;
    private ScrollView scrollView;
    private String ip = "";
    private String port = "";
    LinearLayout llContent;
    LinearLayout jietulinear;
    /**
     * Per-tile hex text of video bytes received but not yet cut into frames; datachuli and
     * h265chuli append to it and delete what they queue.
     */
    List<StringBuilder> StringBuilderList = new ArrayList<>();
    Map<Integer, TcpConnection> tcpConnections = new HashMap<>();
    TcpConnection tcpConnection;
    List<Socket> socketList = new ArrayList<>();
    boolean isfirst = false;
    SurfaceView qsurfaceview;
    ImageButton quanpingzanting;
    String vehiclegprs;
    boolean shipinquanpingbloo = false;
    /**
     * Maximum play time per tile in milliseconds; onCreate replaces the one-hour default with the
     * stored minute count times 60,000, and onSuccess stops a tile once this much time has passed
     * since its start.
     */
    long playtime = 60 * 60 * 1000;
    MediaCodec qmediaCodec;
    @RequiresApi(api = 21)
    SurfaceHolder mquanpingHolder;
    private int width;
    private int height;
    /**
     * Per-tile start time in milliseconds; 0 marks a tile that is not playing, which the play-time
     * check and the full-screen and sound buttons rely on.
     */
    List<Long> timelist = new ArrayList<>();
    /**
     * Tile H.264 decoders keyed by the order their surfaces were created (mediacodecindex), which
     * equals the tile index only while surfaces appear in the same order as init was called.
     */
    private Map<Integer, MediaCodec> MediaCodecMap = new HashMap<>();
    private Map<Integer, SurfaceView> SurfaceViewList = new HashMap<>();
    private Map<Integer, ImageButton> ImageButtonList = new HashMap<>();
    /**
     * Per-tile playing flag flipped by the play button; chulimusic and decode play sound only
     * while it is true, and tubiaoxianshi re-hides the button only while it is true.
     */
    private Map<Integer, Boolean> ImageButtonisplayList = new HashMap<>();
    private Map<Integer, TextView> TextViewList = new HashMap<>();
    Integer index1 = 0;
    private List<String> minglingstrList = new ArrayList<>();
    List<Boolean> isshowTextstrFlagList = new ArrayList<>();
    Map<Integer, RelativeLayout> relativeLayoutMap = new HashMap<>();
    RelativeLayout relativeLayout = null;
    private int shipinheight = 0;
    int pingmuheight = 0;
    int pingmuwidth = 0;
    List<byte[]> byteList = new ArrayList<>();
    /**
     * Per-tile video frame queues filled by datachuli or h265chuli on the connection callback and
     * drained by that tile's ShipinFileDecoder.
     */
    List<LinkedBlockingQueue<Frame>> queueList = new ArrayList<>();
    /**
     * Per-tile G.711 chunk queues filled by onSoundSuccess after toPCM and drained by
     * SoundFileDecoder.
     */
    List<LinkedBlockingQueue<byte[]>> soundqueueList = new ArrayList<>();

    private List<StringBuilder> musiclistStringBuild = new ArrayList<>();
    List<byte[]> musicBytesList = new ArrayList<>();
    private static int mMode = AudioTrack.MODE_STREAM;
    private static final int mStreamType = AudioManager.STREAM_MUSIC;
    private static final int mSampleRateInHz = 8000;
    private static final int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mMinBufferSize;
    List<AudioTrack> audioTracklist = new ArrayList<>();
    /**
     * Chooses the video path: true sends stream bytes through datachuli and H.264 decoders, false
     * through h265chuli and an HEVC decoder.
     */
    private boolean ish264 = true;
    private static int FRAME_MAX_LEN = 100 * 1024;
    private static final int TIME_INTERNAL = 30;
    /**
     * Chooses the audio path: true routes sound bytes through ADTS framing and the AAC decoders,
     * false through toPCM and G.711 decoding.
     */
    boolean isaac = false;
    List<byte[]> framelist = new ArrayList<>();
    boolean isfinish = false;
    /**
     * Tile currently shown full screen, or -1; while it equals a thread's tile, ShipinFileDecoder
     * feeds qmediaCodec instead of the tile decoder.
     */
    private int openquanpingindex = -1;
    private Map<Integer, ShipinFileDecoder> videothreadmap = new HashMap<>();
    private Map<Integer, SoundFileDecoder> soundthreadmap = new HashMap<>();
    int mCount0 = 0;
    /**
     * Next key for MediaCodecMap; surfaceCreated increments it and surfaceDestroyed resets it to
     * 0.
     */
    int mediacodecindex = 0;
    /**
     * Per-tile sound switch set by the volume button and read by chulimusic and decode;
     * yinliangbt's icon is refreshed from it whenever a tile is selected.
     */
    private Map<Integer, Boolean> yinliangshowList = new HashMap<>();

    /**
     * AAC path state per tile: the MyAudioTrack player and the AAC decoder, both built and rebuilt
     * by prepare.
     */
    Map<Integer, MyAudioTrack> mPlayerList = new HashMap<>();
    Map<Integer, MediaCodec> mDecoderList = new HashMap<>();
    private int PRE_FRAME_TIME = 20;
    private final static int KEY_CHANNEL_COUNT = 2;
    private int FRAME_MIN_LEN = 50;
    /**
     * Per-tile queues of ADTS frames cut by chuliaacsound and consumed one per call by decode on
     * the SoundFileDecoder thread.
     */
    List<LinkedBlockingQueue<Frame>> aacsoundqueuelist = new ArrayList<>();
    List<StringBuilder> soundStringBuilderList = new ArrayList<>();
    List<byte[]> soundbyteList = new ArrayList<>();
    int selectindex = -1;
    /**
     * Running presentation time for AAC input in microseconds, shared by all tiles and advanced
     * only by getAudioPts.
     */
    long audioPts = 0;
    private static final int KEY_SAMPLE_RATE = 44100;
    private static final int AAC_BITRATE = 64000;
    int aaccount = 0;
    int frameCount = 0;
    /**
     * Reads connection and timing settings, wires the toolbar buttons and defers building the tile
     * grid until the first layout pass, when the height left for video is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //预计算的buffer大小
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
        // The receiver listens for the "socketClose" broadcast so a tile can be reset when its
        // connection ends; onDestroy unregisters it.
        intentFilter = new IntentFilter();
        isfinish = false;
        intentFilter.addAction("socketClose");
        receiver = new Receiver();
        registerReceiver(receiver, intentFilter);
        nalu = new NaluUnit();
        openquanpingindex = -1;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activitu_shipinduoluview);
        manage_title = findViewById(R.id.manage_title);
        manage_title.setText(EXData.currvhc.getName());
        vehiclegprs = getIntent().getStringExtra("vehiclegprs");
        shipinIpPreferences = getSharedPreferences(EXData.uid + "shipinIP", Context.MODE_PRIVATE);
        shipinPortPreferences = getSharedPreferences(EXData.uid + "shipinPort", Context.MODE_PRIVATE);
        shezhiplaytimePreferences = getSharedPreferences(EXData.uid + "shezhiplaytime", Context.MODE_PRIVATE);

        // An empty stored value counts as no setting, so the IP falls back to EXData.sip and the
        // port to 9917.
        if (shipinIpPreferences.getString("shipinIp", "").length() == 0) {
            ip = EXData.sip;
        }else {
            ip = shipinIpPreferences.getString("shipinIp", "");
        }
        if (shipinPortPreferences.getString("shipinPort", "").length() == 0) {
            port = "9917";
        }else {
            port = shipinPortPreferences.getString("shipinPort", "");
        }
        // The stored play time is a whole number of minutes; for example "30" gives 30 × 60 × 1000
        // = 1,800,000 ms. A non-numeric value makes parseInt throw here.
        if (shezhiplaytimePreferences.getString("shezhiplaytime", "").length() == 0) {
            playtime = 60 * 60 * 1000;
        }else {
            playtime = Integer.parseInt(shezhiplaytimePreferences.getString("shezhiplaytime", ""))* 60 * 1000;
        }
        context = this;
        scrollView = findViewById(R.id.scrollView);
        llContent = findViewById(R.id.ll_content);
        relativeLayout = findViewById(R.id.relativeLayouyt);
        findViewById(R.id.quanping).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                // Full screen is refused unless a tile is selected, has a start time, and has
                // hidden its status text, which ShipinFileDecoder does only after the first
                // decoded frame.
                if (selectindex < 0 || timelist.get(selectindex) == 0 || TextViewList.get(selectindex).getVisibility() == View.VISIBLE) {
                    ToastUtils.show(context, "请先开始播放视频");
                    return;
                }
                // Setting the index before the dialog opens tells that tile's decoder thread to
                // switch to qmediaCodec on its next pass.
                openquanpingindex = selectindex;
                showquanpinghuamian();
            }
        });
        yinliangbt = findViewById(R.id.yinliangbt);
        findViewById(R.id.yinliang).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                if (selectindex < 0 || timelist.get(selectindex) == 0 || TextViewList.get(selectindex).getVisibility() == View.VISIBLE) {
                    ToastUtils.show(context, "请先开始播放视频");
                    return;
                }
                // Toggles the selected tile's sound flag; the audio threads check it on every
                // chunk, so the change takes effect with the next queued packet.
                if (yinliangshowList.get(selectindex)) {
                    Log.i("", "===1=====");
                    yinliangshowList.put(selectindex, false);
                    yinliangbt.setBackground(context.getDrawable(R.drawable.nosound));
                } else {
                    Log.i("", "===2=====");
                    yinliangshowList.put(selectindex, true);
                    yinliangbt.setBackground(context.getDrawable(R.drawable.shipinyinliang));
                }
            }
        });
        jietulinear = findViewById(R.id.jietulinear);
        jietulinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        pingmuheight = m.getDefaultDisplay().getHeight();
        pingmuwidth = m.getDefaultDisplay().getWidth();
        // Runs once: the listener removes itself at once so the grid is not rebuilt on later
        // layout passes.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = relativeLayout.getHeight();
                // Height left for the tiles is the screen height minus this bar's height; each row
                // gets half of that less 1 dp, so two rows fill that space.
                shipinheight = pingmuheight - height;
                int m = 0;
                // Builds (n + 1) / 2 rows of two tiles, and m yields consecutive indices: with
                // three channels, row 0 gets tiles 0 and 1 and row 1 gets tiles 2 and 3, with tile
                // 3 made invisible because the count is odd. Indices must be consecutive because
                // init appends to per-tile lists.
                for (int i = 0; i < (EXData.shipinlushu + 1) / 2; i++) {// 一行两个
                    View childView = LayoutInflater.from(context).inflate(R.layout.surfaceview_item, null);
                    SurfaceView sur1 = childView.findViewById(R.id.surfaceview1);
                    SurfaceView sur2 = childView.findViewById(R.id.surfaceview2);
                    ImageButton imageButton1 = childView.findViewById(R.id.zanting1);
                    ImageButton imageButton2 = childView.findViewById(R.id.zanting2);
                    RelativeLayout rr = childView.findViewById(R.id.relative1);
                    RelativeLayout rr2 = childView.findViewById(R.id.relative2);
                    TextView tv1 = childView.findViewById(R.id.dis1);
                    TextView tv2 = childView.findViewById(R.id.dis2);
                    LinearLayout linear = childView.findViewById(R.id.linear);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                    layoutParams.height = shipinheight / 2 - Utils.dip2px(context, 1);
                    linear.setLayoutParams(layoutParams);
                    if (m == 0) {
                        init(sur1, imageButton1, tv1, rr, m);
                    } else {
                        init(sur1, imageButton1, tv1, rr, m + 1);
                        m++;
                    }
                    // Only the second tile of the last row can be surplus when the channel count
                    // is odd; it still goes through init, so the per-tile lists always hold an
                    // even number of entries.
                    if (m + 1 == EXData.shipinlushu ) {
                        if (EXData.shipinlushu % 2 != 0) {
                            rr2.setVisibility(View.INVISIBLE);
                        }
                    }
                    init(sur2, imageButton2, tv2, rr2, m + 1);
                    m++;
                    llContent.addView(childView);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Wraps yuvI420toARGB: the converted pixel array fills a new ARGB_8888 bitmap row by row with
     * a stride of iWidth.
     */
    public Bitmap byteArrayRGBABitmap(byte[] rgba_buf, int iWidth, int iHeight) {
        int[] data = yuvI420toARGB(rgba_buf, iWidth, iHeight);
        Bitmap bmpout = Bitmap.createBitmap(iWidth, iHeight,
                Bitmap.Config.ARGB_8888);
        bmpout.setPixels(data, 0, iWidth, 0, 0, iWidth, iHeight);
        return bmpout;
    }

    /*
     *YUV(I420/YUV420P)格式转Java的ARGB
     * */
    public static int[] yuvI420toARGB(byte[] yuv420sp, int width, int height) {
        // Expects a planar I420 buffer: width × height Y bytes, then a quarter-size U plane, then
        // a quarter-size V plane, so the array must be at least frameSize × 3 / 2 long.
        final int frameSize = width * height;
        int[] rgb = new int[frameSize];
        int r = 0;
        int g = 0;
        int b = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int indexY = j * width + i;//数组索引
                // Each 2 × 2 block of pixels shares one U and one V sample. For a 4 × 2 image
                // (frameSize 8), pixel i = 3, j = 1 reads Y at 7, U at 8 + 1 = 9 and V at 8 + 2 +
                // 1 = 11.
                int indexU = j / 2 * (width / 2) + i / 2;
                int indexV = j / 2 * (width / 2) + i / 2;
                //得到Y,U和V
                int y = yuv420sp[indexY] & 0xff;
                int u = yuv420sp[frameSize + indexU] & 0xff;
                int v = yuv420sp[frameSize + frameSize / 4 + indexV] & 0xff;
                //YUV转RGB
                r = (int) (y + 1.8556 * (u - 128));
                g = (int) (y - (0.1872 * (u - 128) + 0.4681 * (v - 128)));
                b = (int) (y + 1.5748 * (v - 128));
                //处理值域
                if (r > 255) r = 255;
                if (g > 255) g = 255;
                if (b > 255) b = 255;
                if (r < 0) r = 0;
                if (g < 0) g = 0;
                if (b < 0) b = 0;
                int alpha = 0xff;
                rgb[indexY] = (alpha << 24) | (b << 16) | (g << 8) | r;
            }
        }
        return rgb;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to DCIM/Camera on external storage, named by the
     * current time in milliseconds, then asks the media scanner to index it. The bitmap is
     * recycled after compressing, so the caller must not draw it afterwards.
     */
    private void saveMyBitmap(Bitmap bitmap) {
        File sdDir = Environment.getExternalStorageDirectory();
        File file = new File(sdDir.getPath() + "/DCIM/Camera/");
        // mkdirs creates the whole path, including DCIM, when any part of it is missing.
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = sdDir.getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
        Log.i("55656=======", fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the stream failed to open, bos is null and compress throws; the catch below logs it
        // and the scan broadcast is still sent.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bitmap.recycle();
        } catch (Exception e) {
            Log.e("=======", "");
            e.printStackTrace();

        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + fileName)));
    }

    /**
     * Builds all per-tile state for tile m. Lists here are appended, and musiclistStringBuild and
     * musicBytesList are inserted at position m, so calls must come in order 0, 1, 2, … for
     * positions to match tile indices. The view ids are set to m so click handlers can recover the
     * tile from view.getId().
     */
    private void init(SurfaceView surfaceView, ImageButton imageButton, TextView textView, RelativeLayout relativeLayout1, int m) {
        Log.i("3434==========", ",,,");
        prepare(m);
        socketList.add(null);
        // Request sent when playback starts; the channel field is one-based, so tile 0 asks for
        // channel 1, followed by the ip, port and EXData.uid read in onCreate.
        String mingliString = "*ex,requestvideo," + vehiclegprs + "," + (m + 1) + "," + ip + "," + port + "," + EXData.uid + "#";
        minglingstrList.add(mingliString);
        // 8 kHz mono 16-bit track for the G.711 path, sized by the minimum buffer computed in
        // onCreate.
        AudioTrack audioTrack = new AudioTrack(mStreamType, mSampleRateInHz,
                mChannelConfig, mAudioFormat, mMinBufferSize, mMode);
        audioTracklist.add(audioTrack);
        yinliangshowList.put(m, false);
        StringBuilder stringBuilder = new StringBuilder();
        musiclistStringBuild.add(m, stringBuilder);
        musicBytesList.add(m, null);//音频
        LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
        queueList.add(queue);
        LinkedBlockingQueue<byte[]> soundqueue = new LinkedBlockingQueue<>();//添加音频
        soundqueueList.add(soundqueue);//添加音频
        LinkedBlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>();
        aacsoundqueuelist.add(frameQueue);
        // 300 KB working buffer per tile that h265chuli uses to assemble start-code-delimited
        // units.
        byte[] framebuf = new byte[300 * 1024];
        framelist.add(framebuf);
        StringBuilder soundStringBuilder = new StringBuilder();
        soundStringBuilderList.add(soundStringBuilder);
        StringBuilder sb = new StringBuilder();
        StringBuilderList.add(sb);
        byteList.add(null);
        soundbyteList.add(null);
        //开始停止播放事件
        imageButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {

                // Buttons, tile layouts, surfaces and status text all carry the tile index as
                // their id, so the same lookup works from any of them.
                int index = view.getId();
                selectindex = index;
                Log.i("", index + ",");
                settingsurbg(index);
                SurfaceView surfaceView1 = SurfaceViewList.get(index);
                ImageButton imageButton1 = ImageButtonList.get(index);
                TextView textView1 = TextViewList.get(index);
                Log.i("", "==1==78==" + ImageButtonisplayList.get(index) + "," + index);
                if (ImageButtonisplayList.get(index)) {
                    //停止
                    if (tcpConnections.get(index) != null) {
                        tcpConnections.get(index).close();
                    }
                    isshowTextstrFlagList.set(index, false);
                    ImageButtonisplayList.put(index, false);
                    timelist.set(index, (long) 0);
                    Log.i("", "==1==5==" + index);
                    imageButton1.setBackground(context.getResources().getDrawable(R.drawable.zanting1));
                    surfaceView1.setBackgroundColor(getResources().getColor(R.color.surbg));
                    imageButton1.setVisibility(View.VISIBLE);
                } else {
                    //开始
                    timelist.set(index, getCurrentTime());
                    if (videothreadmap.get(index) == null) {
                        ShipinFileDecoder shipinFileDecoder = new ShipinFileDecoder();
                        shipinFileDecoder.setindex(index);
                        shipinFileDecoder.start();
                        videothreadmap.put(index, shipinFileDecoder);
                        Log.i("", "==1==5==0" + index);
                    } else {
                        Log.i("", "==1==5==1" + index);
                        videothreadmap.get(index).setindex(index);
                    }
                    if (soundthreadmap.get(index) == null) {
                        SoundFileDecoder soundFileDecoder = new SoundFileDecoder();
                        soundFileDecoder.setindex(index);
                        soundFileDecoder.start();
                        soundthreadmap.put(index, soundFileDecoder);
                    } else {
                        soundthreadmap.get(index).setindex(index);
                    }
                    // A new TcpConnection is made on every start; it reports video through
                    // onSuccess and sound through onSoundSuccess with this tile index.
                    TcpConnection tcpConnection0 = new TcpConnection(ip, Integer.parseInt(port), minglingstrList.get(index), socketList.get(index), index, context);
                    Log.i("ereer========", ip + "," + port + "," + minglingstrList.get(index));
                    tcpConnection0.setTcpResult(ShiPinDuoLuActivity.this);
                    tcpConnection0.start();
                    tcpConnections.put(index, tcpConnection0);
                    imageButton1.setBackground(context.getResources().getDrawable(R.drawable.play1));
                    // The button hides and the status text shows until ShipinFileDecoder renders
                    // the first frame and hides the text again.
                    imageButton1.setVisibility(View.GONE);
                    textView1.setVisibility(View.VISIBLE);
                    ImageButtonisplayList.put(index, true);
                    if (surfaceView1.getBackground() != null) {
                        surfaceView1.getBackground().setAlpha(0);
                    }
                }
            }
        });
        imageButton.setId(m);
        timelist.add((long) 0);
        ImageButtonList.put(m, imageButton);
        ImageButtonisplayList.put(m, false);
        //选择窗口事件
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                int index = view.getId();
                selectindex = index;
                Log.i("", index + ",");
                settingsurbg(index);
            }
        });
        relativeLayout1.setId(m);
        relativeLayoutMap.put(m, relativeLayout1);
        Log.i("", "===");
        final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Log.i("3434==========1==", ",,,");
                Log.i("", "===2=");
                MediaCodec mediaCodec1 = null;
                try {
                    mediaCodec1 = MediaCodec.createDecoderByType("video/avc");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                        VIDEO_WIDTH, VIDEO_HEIGHT);
                if (UseSPSandPPS) {
                    mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
                    mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
                }
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                mediaCodec1.configure(mediaFormat,
                        holder.getSurface(), null, 0);
                mediaCodec1.start();
                MediaCodecMap.put(mediacodecindex, mediaCodec1);
                mediacodecindex++;
                isfirst = true;
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediacodecindex = 0;
                Log.i("", "===3=");
                // isfirst is shared by every tile's callback, so the first surface to be destroyed
                // stops and releases all tile decoders and later callbacks do nothing until
                // another surface is created. The loop relies on keys 0 to size − 1 being present.
                if (isfirst) {
                    isfirst = false;
                    for (int i = 0; i < MediaCodecMap.size(); i++) {
                        MediaCodecMap.get(i).stop();
                        MediaCodecMap.get(i).release();
                    }
                }
            }
        };
        final SurfaceHolder holder = surfaceView.getHolder();
        // Tapping a playing tile briefly shows its play button through tubiaoxianshi.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                int index = view.getId();
                selectindex = index;
                Log.i("", index + ",");
                settingsurbg(index);
                ImageButton imageButton1 = ImageButtonList.get(index);
                TextView textView1 = TextViewList.get(index);
                tubiaoxianshi(imageButton1, textView1, index);
            }
        });
        surfaceView.setId(m);
        SurfaceViewList.put(m, surfaceView);
        textView.setId(m);
        TextViewList.put(m, textView);
        isshowTextstrFlagList.add(false);
        holder.addCallback(callback);
    }

    /**
     * Sets up the AAC path for tile i: releases any existing decoder and player, then creates a
     * 44.1 kHz stereo 16-bit MyAudioTrack and an AAC decoder for 2 channels at 44.1 kHz and 64
     * kbit/s. Returns false when createDecoderByType throws IOException, by which point the player
     * has already been replaced. decode calls it again to rebuild after an error.
     */
    public boolean prepare(int i) {
        if (mDecoderList.get(i) != null) {
            mDecoderList.get(i).release();
            mPlayerList.get(i).release();
        }
        //创建AudioTrack对象
        MyAudioTrack audioThread = new MyAudioTrack(KEY_SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioThread.init();
        mPlayerList.put(i, audioThread);
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);  //声道
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);  //采样率
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE);  //比特率
            // KEY_IS_ADTS tells the decoder that each input buffer starts with an ADTS header,
            // matching the frames chuliaacsound cuts at header positions.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 0); //aac格式
            mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
            mediaCodec.configure(mediaFormat, null, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (mediaCodec == null) {
            return false;
        }
        mediaCodec.start();
        mDecoderList.put(i, mediaCodec);
        return true;
    }

    /**
     * Highlights tile index and resets every other tile to the normal background; keys run from 0
     * to size − 1 because init adds them consecutively. The volume icon then shows the selected
     * tile's sound flag.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void settingsurbg(int index) {
        for (int i = 0; i < relativeLayoutMap.size(); i++) {
            RelativeLayout relativeLayout1 = relativeLayoutMap.get(i);
            Log.i("", "" + index + "," + i);
            if (index == i) {
                relativeLayout1.setBackground(context.getDrawable(R.drawable.videobg));
            } else {
                relativeLayout1.setBackground(context.getDrawable(R.drawable.videobgnormal));
            }
        }
        if (yinliangshowList.get(index)) {
            yinliangbt.setBackground(context.getDrawable(R.drawable.shipinyinliang));
        } else {
            yinliangbt.setBackground(context.getDrawable(R.drawable.nosound));
        }
    }

    /**
     * Called by TcpConnection with each video chunk and its tile index. Once the start time plus
     * playtime lies in the past, playback ends: if full screen is showing, only the full-screen
     * view is marked paused, otherwise the tile is reset on the UI thread. With the default
     * 3,600,000 ms, a tile started at time t stops with the first chunk after t + 3,600,000.
     * Exceptions are caught and printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSuccess(byte[] data, int index) {
        try {
            for (int i = 0; i < EXData.shipinlushu; i++) {
                if (index == i) {
                    if (timelist.get(index) + playtime < getCurrentTime() && timelist.get(index) != 0) {
                        //超过播放时长就停止播放
                        if (qmediaCodec != null && shipinquanpingbloo) {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("ResourceAsColor")
                                @Override
                                public void run() {
                                    Log.i("455====", (timelist.get(index) + playtime) + "," + getCurrentTime());
                                    shipinquanpingbloo = false;
                                    qsurfaceview.setBackgroundColor(getResources().getColor(R.color.surbg));
                                    quanpingzanting.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @SuppressLint("ResourceAsColor")
                                @Override
                                public void run() {
                                    // The reset mirrors the stop branch of the play button, but
                                    // also turns the sound flag on for the next start.
                                    timelist.set(index, (long) 0);
                                    if (tcpConnections.get(index) != null) {
                                        tcpConnections.get(index).close();
                                    }
                                    SurfaceViewList.get(index).setBackgroundColor(getResources().getColor(R.color.surbg));
                                    ImageButtonList.get(index).setVisibility(View.VISIBLE);
                                    ImageButtonisplayList.put(index, false);
                                    isshowTextstrFlagList.set(index, false);
                                    timelist.set(index, (long) 0);
                                    ImageButtonList.get(index).setBackground(context.getResources().getDrawable(R.drawable.zanting1));
                                    yinliangshowList.put(index, true);
                                }
                            });
                        }
                    } else {
                        // The per-tile text buffer carries bytes that did not yet form a whole
                        // frame over to the next call.
                        if (ish264) {
                            Log.i("43=========", "===" + i);
                            datachuli(StringBuilderList.get(i), byteList.get(i), 0, 0, data, MediaCodecMap.get(i), i, queueList.get(i));
                        } else {
                            //h265
                            Log.i("43=========", "===");
                            h265chuli(StringBuilderList.get(i), byteList.get(i), data, queueList.get(i), framelist.get(i), 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getCurrentTime() {
        return new Date().getTime();
    }

    /**
     * Splits the tile's stream into frames. New bytes are appended as hex to sb, which holds
     * everything not yet queued; the whole buffer is turned back into bytes and findHead gives the
     * offset of the next frame start. The bytes before it become one Frame and pos × 2 hex
     * characters, that is pos bytes, are deleted. The loop ends when findHead returns 0, leaving
     * the partial frame in sb; errors are dropped silently.
     */
    public void datachuli(StringBuilder sb, byte[] bytes, int recSize, int index1, byte[] data, MediaCodec mmediaCodec, int id, LinkedBlockingQueue<Frame> queue) {
        try {
            sb.append(Utils.bytesToHexString(data));
            byte[] received = Utils.hexString2Bytes(sb.toString());
            int pos = findHead(received, index1, received.length);
            while (pos > 0) {//视频分包，粘包处理
                Frame frame = new Frame();
                byte[] frameHex = new byte[pos - index1];
                System.arraycopy(received, index1, frameHex, 0, frameHex.length);
                frame.setBuf(frameHex);
                frame.setLength(frameHex.length);
                frame.setOffset(0);
                queue.put(frame);
                sb.delete(0, pos * 2);
                received = Utils.hexString2Bytes(sb.toString());
                index1 = 0;
                pos = findHead(received, index1, received.length);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Skips index × 2 + 6 hex characters, that is three bytes past index, so a marker at the start
     * of the current frame is not found again. A match position in the trimmed text is shifted
     * back by that skip and halved to turn hex characters into a byte offset; 0 means no marker,
     * which ends the loop in datachuli.
     */
    public int findHead(byte[] received, int index, int length) {
        String str = Utils.bytesToHexString(received);
        String tempStr = str.substring(index * 2 + 6, str.length());
        int i = 0;
        if (tempStr.indexOf("") > -1) {
            i = tempStr.indexOf("") + index * 2 + 6;
        } else if (tempStr.indexOf("") > -1) {
            i = tempStr.indexOf("") + index * 2 + 6;
        } else {
            return 0;
        }
        return i / 2;
    }

    /**
     * Splits buffered H.265 data into NAL units delimited by 00 00 01 start codes and queues each
     * one. A unit is emitted only once the start code after it is seen, so the last unit in the
     * buffer waits for more data; sb is shortened by two hex characters per emitted byte.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void h265chuli(StringBuilder sb, byte[] bytes, byte[] data, LinkedBlockingQueue<Frame> queue, byte[] framebuf, int index1) {
        sb.append(Utils.bytesToHexString(data));
        byte[] encodeByte = Utils.hexString2Bytes(sb.toString());
        ByteArrayInputStream fis = new ByteArrayInputStream(encodeByte);
        int len = 0;
        int bytesRead;
        int offset;
        try {
            while (fis.available() > 0) {
                bytesRead = fis.read(framebuf, len, framebuf.length - len);
                if (bytesRead <= 0) {
                    Log.i("", "==");
                    return;
                }
                int total = bytesRead + len;
                // Set up the search end point near the end of the input
                int searchEnd = total - 4;
                // 最后一个完整NALU的结束位置
                int lastEnd = total;
                offset = 0;
                while (true) {
                    if (offset >= searchEnd) {
                        offset = lastEnd;
                        break;
                    }
                    if (framebuf[offset] == 0 && framebuf[offset + 1] == 0 && framebuf[offset + 2] == 1) {
                        int correctPrefix = 0;
                        // A zero before the match makes it a four-byte start code 00 00 00 01; the
                        // unit then begins one byte earlier so the whole prefix travels with it.
                        if (offset > 0 && framebuf[offset - 1] == 0) {
                            correctPrefix = 1;
                        }
                        boolean findNexeNallu = false;
                        int nextPrefix = 0;
                        int offsetNext = offset + 3;
                        int next;
                        for (next = offsetNext; next < searchEnd; next++) {
                            if (framebuf[next] == 0 && framebuf[next + 1] == 0 && framebuf[next + 2] == 1) {
                                nextPrefix = (framebuf[next - 1] == 0) ? 1 : 0;
                                findNexeNallu = true;
                                break;
                            }
                        }
                        if (!findNexeNallu) {
                            break;
                        }
                        // The HEVC NAL type is bits 1–6 of the first header byte after the start
                        // code, hence the mask 0x7E and the shift by one.
                        nalu.type = (framebuf[offsetNext] & 0x7E) >> 1;
                        offset -= correctPrefix;
                        next -= nextPrefix;
                        // Example: with 00 00 00 01 at offsets 0–3 and again at 29–32, matches are
                        // found at 1 and 30, both have a leading zero, offset becomes 0 and next
                        // 29, so 29 bytes are queued.
                        int naluSize = next - offset;
                        // 将h.265数据放到queue队列里面去
                        Frame frame = new Frame();
                        byte[] frameHex = new byte[naluSize];
                        System.arraycopy(framebuf, offset, frameHex, 0, naluSize);
                        frame.setBuf(frameHex);
                        frame.setLength(frameHex.length);

                        frame.setOffset(0);
                        queue.put(frame);
                        sb.delete(0, naluSize * 2);
                        // Scanning resumes at the byte after next, and lastEnd records where the
                        // unconsumed data begins.
                        offset = next;
                        lastEnd = offset;
                    }
                    offset++;
                }
                // Copy the bytes left in the buffer to the beginning for the next read
                if (offset > 0 && offset < total) {
                    System.arraycopy(framebuf, offset, framebuf, 0, total - offset);
                }
                len = total - offset;
            }
        } catch (Exception e) {
            Log.e("=========", "  error =  " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called by TcpConnection with each sound chunk and its tile index. With isaac the chunk joins
     * the tile's ADTS buffer; otherwise toPCM strips the packet header and the result is queued
     * for SoundFileDecoder. Exceptions, such as a chunk too short for toPCM, are caught here.
     */
    @Override
    public void onSoundSuccess(byte[] data, int id) {
        try {
            if (isaac) {
                chuliaacsound(soundStringBuilderList.get(id), soundbyteList.get(id), data, aacsoundqueuelist.get(id));
            } else {
                soundqueueList.get(id).put(toPCM(data));
            }
        } catch (Exception e) {
            Log.i("rerer=======", e.getMessage());
        }
    }

    /**
     * Same carry-over scheme as datachuli: hex text in sb holds bytes not yet queued, findAacHead
     * returns the offset of the next ADTS header, and the len bytes before it become one frame
     * before len × 2 hex characters are removed. A return of -1 ends the loop and leaves the last,
     * possibly partial frame for the next chunk.
     */
    public void chuliaacsound(StringBuilder sb, byte[] bytes, byte[] data, LinkedBlockingQueue<Frame> queue) {
        sb.append(Utils.bytesToHexString(data));
        byte[] received = Utils.hexString2Bytes(sb.toString());
        try {
            int len = findAacHead(received, 0, received.length);
            Log.i("", "" + len);
            while (len > 0) {//音频分包，粘包处理
                Frame frame = new Frame();
                byte[] frameHex = new byte[len];
                System.arraycopy(received, 0, frameHex, 0, frameHex.length);
                frame.setBuf(frameHex);
                frame.setLength(frameHex.length);
                frame.setOffset(0);
                queue.put(frame);
                sb.delete(0, len * 2);
                received = Utils.hexString2Bytes(sb.toString());
                len = findAacHead(received, 0, received.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts at index + 14 so the header of the frame at index is not matched again, and returns
     * the first header position found, or -1 when there is none before length.
     */
    private int findAacHead(byte[] b, int index, int length) {
        int i = index + 14;
        boolean start = false;
        for (i = index + 14; i <= length; i++) {
            if (isHead(b, i)) {
                start = true;
                break;
            }
        }
        Log.i("", "======" + i);
        if (start == false) {
            Log.i("", "======");
            return -1;
        } else if (i == length) {
            Log.i("", "======");
            return -1;
        } else {
            return i;
        }
    }

    /**
     * 判断是不是aac头
     */
    private boolean isHead(byte[] b, int offset) {
        // Matches 0xFF and 0xF1 at offset and offset + 1 and 0x80 at offset + 3; the byte at
        // offset + 2 is not checked. The first two bytes begin with the 12-bit ADTS sync word
        // 0xFFF.
        if (b[offset] == (byte) 0xff && b[offset + 1] == (byte) 0xf1 && b[offset + 3] == (byte) 0x80) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a non-cancelable dialog whose surface fills the screen. When that surface appears,
     * qmediaCodec is created for it, as H.264 at 1920 × 1088 or as HEVC at the surface size, and
     * the decoder thread of openquanpingindex feeds it from its next pass on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showquanpinghuamian() {
        shipinquanpingbloo = true;
        final MyDialog dialog = new MyDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_duolushipin, null);
        LinearLayout linear = linearLayout.findViewById(R.id.linear);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linear.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        linear.setLayoutParams(layoutParams);
        qsurfaceview = linearLayout.findViewById(R.id.surfaceview);
        mquanpingHolder = qsurfaceview.getHolder();
        mquanpingHolder.addCallback(new SurfaceHolder.Callback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (ish264) {
                    try {
                        qmediaCodec = MediaCodec.createDecoderByType("video/avc");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                            VIDEO_WIDTH, VIDEO_HEIGHT);
                    if (UseSPSandPPS) {
                        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
                        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
                    }
                    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                    qmediaCodec.configure(mediaFormat,
                            holder.getSurface(), null, 0);
                    qmediaCodec.start();
                    Log.i("4546=====1=", "" + index1);
                } else {
                    width = holder.getSurfaceFrame().width();
                    height = holder.getSurfaceFrame().height();
                    Log.i("=======", "surfaceCreated:  width = " + width + ", height = " + height);
                    try {
                        qmediaCodec = MediaCodec.createDecoderByType("video/hevc");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/hevc",
                            width, height);
                    qmediaCodec.configure(mediaFormat,
                            holder.getSurface(), null, 0);
                    qmediaCodec.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                System.out.println("surfaceChanged");
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                qmediaCodec.stop();
                qmediaCodec.release();
            }
        });
        ImageButton  quanpinganniu = linearLayout.findViewById(R.id.quanpingduofang);
        quanpinganniu. setBackgroundDrawable(context.getDrawable(R.drawable.suoxiao));
        quanpinganniu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing openquanpingindex and shipinquanpingbloo sends the tile thread back to
                // its tile decoder and lets the play-time check in onSuccess reset tiles again.
                dialog.cancel();
                qsurfaceview = null;
                mquanpingHolder = null;
                openquanpingindex = -1;
                shipinquanpingbloo = false;
            }
        });
        dialog.show();
        // With setCancelable(false), back presses and outside touches leave the dialog open; only
        // the shrink button closes it.
        dialog.setCancelable(false);
        dialog.setContentView(linearLayout);
    }

    /**
     * Acts only when both the button and the status text are hidden, that is on a tile already
     * showing video: the button appears and 3000 ms later hides again if the tile is still
     * playing. The Handler is created on the calling UI thread, so the delayed check runs there
     * too.
     */
    public void tubiaoxianshi(ImageButton imageButton1, TextView textView1, int id) {
        if (imageButton1.getVisibility() == View.GONE && textView1.getVisibility() == View.GONE) {
            Log.i("34343=========", "==3==");
            imageButton1.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("34343=========", "==1==6==");
                    if (ImageButtonisplayList.get(id)) {
                        imageButton1.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onFailed(String error) {
    }

    /**
     * Setting isfinish ends the loops of both decoder threads on their next pass; then each tile's
     * socket is closed and its audio objects released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isfinish = true;
        unregisterReceiver(receiver);
        Log.i("", "===2=");
        try {
            // Every tile, started or not: each has its track, AAC decoder and player.
            for (int i = 0; i < audioTracklist.size(); i++) {
                tcpConnection = tcpConnections.get(i);
                if (tcpConnection != null) {
                    if (tcpConnection.socket != null && tcpConnection.socket.isConnected()) {
                        if (!tcpConnection.socket.isClosed()) {
                            tcpConnection.socket.close();
                        }
                    }
                }
                AudioTrack stereoTrack = audioTracklist.get(i);
                if (stereoTrack != null) {
                    stereoTrack.release();
                }
                if (mDecoderList.get(i) != null) {
                    mDecoderList.get(i).release();
                }
                mPlayerList.get(i).release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the type of the last NAL unit parsed by h265chuli.
     */
    public class NaluUnit {
        int type;
        byte[] data = new byte[1024 * 20];
        int size = 0;
    }

    /**
     * Per-tile video thread: loops over the tile's frame queue, feeds each frame to the tile
     * decoder, or to qmediaCodec while that tile is full screen, and renders every available
     * output buffer to its surface.
     */
    class ShipinFileDecoder extends Thread {
        private int sindex;

        public void setindex(int index) {
            this.sindex = index;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            super.run();
            // The queue is fetched once, so setindex after start does not move the thread to
            // another queue.
            LinkedBlockingQueue<Frame> queue = queueList.get(sindex);
            while (true) {
                if (isfinish) {
                    break;
                }
                // An empty queue loops straight back without waiting, so the thread keeps spinning
                // until a frame or isfinish arrives.
                if (queue.size() == 0) {
                    continue;
                }
                try {
                    if (ish264) {
                        MediaCodec codec;
                        // The decoder is chosen again for every frame, which lets full screen
                        // start and end mid-stream.
                        if (openquanpingindex != -1 && openquanpingindex == sindex) {
                            Log.i("", "" + openquanpingindex);
                            codec = qmediaCodec;
                        } else {
                            codec = MediaCodecMap.get(sindex);
                        }
                        ByteBuffer[] inputBuffers = codec.getInputBuffers();
                        // Waits up to 100 µs for an input buffer; when none is free the frame
                        // stays queued for the next pass.
                        int inIndex = codec.dequeueInputBuffer(100);
                        if (inIndex >= 0) {
                            ByteBuffer buffer = inputBuffers[inIndex];
                            buffer.clear();
                            Frame frame = queue.poll();
                            buffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                            // Presentation time rises by 30 per frame through mCount, a field
                            // shared by every tile thread.
                            codec.queueInputBuffer(inIndex, frame.getOffset(), frame.getLength(), 30 * mCount, 0);
                            mCount++;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
                        while (outIndex >= 0) {
                            // The first rendered frame hides the status text and clears the
                            // surface background on the UI thread; later frames find the text
                            // already gone.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextViewList.get(sindex).getVisibility() == View.VISIBLE) {
                                        TextViewList.get(sindex).setVisibility(View.GONE);
                                        if (SurfaceViewList.get(sindex).getBackground() != null) {
                                            SurfaceViewList.get(sindex).getBackground().setAlpha(0);
                                        }
                                    }
                                }
                            });
                            // Render true sends the decoded picture to the surface the codec was
                            // configured with.
                            codec.releaseOutputBuffer(outIndex, true/* render */);
                            outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    } else {
                        //h265
                        Frame frame = queue.poll();
                        MediaCodec codec;
                        if (openquanpingindex != -1 && openquanpingindex == sindex) {//设置下全屏
                            codec = qmediaCodec;
                        } else {
                            codec = MediaCodecMap.get(sindex);
                        }
                        int inIndex = codec.dequeueInputBuffer(-1);
                        if (inIndex >= 0) {
                            ByteBuffer buffer = codec.getInputBuffer(inIndex);
                            buffer.clear();
                            buffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                            // Timestamps assume 25 frames per second: frame n gets n × 40,000 µs,
                            // so frame 3 gets 120,000.
                            long pts = mCount0 * 1000000 / 25;
                            codec.queueInputBuffer(inIndex, 0, frame.getLength(), pts, 0);
                            mCount0++;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                        while (outIndex >= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextViewList.get(sindex).getVisibility() == View.VISIBLE) {
                                        TextViewList.get(sindex).setVisibility(View.GONE);
                                        if (SurfaceViewList.get(sindex).getBackground() != null) {
                                            SurfaceViewList.get(sindex).getBackground().setAlpha(0);
                                        }
                                    }
                                }
                            });
                            codec.releaseOutputBuffer(outIndex, true/* render */);
                            outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Strips a 4-byte header from a sound packet when bytes 0 and 1 are 0 and 1, byte 3 is 0 and
     * byte 2 equals half the remaining length. For a 164-byte packet byte 2 must be 80, giving 160
     * payload bytes; any other packet is returned as is. A packet too short for the bytes being
     * checked throws.
     */
    public byte[] toPCM(byte[] pcmbbyte) {
        byte[] data = pcmbbyte;
        if (data[0] == 0 && data[1] == 1) {//相关标志
            int eff = data[2] & 0xFF;
            int length = (data.length - 4) / 2;
            if (eff == length && data[3] == 0) {
                //有效数据
                data = new byte[data.length - 4];
                System.arraycopy(pcmbbyte, 4, data, 0, data.length);
            }
        }
        return data;
    }

    /**
     * Per-tile sound thread: spins while isfinish is false and, depending on isaac, hands one ADTS
     * frame at a time to decode or one queued G.711 chunk to chulimusic.
     */
    class SoundFileDecoder extends Thread {
        private int sindex;

        public void setindex(int index) {
            this.sindex = index;
        }

        @Override
        public void run() {
            super.run();
            while (true) {
                if (isfinish) {
                    break;
                }
                if (isaac) {
                    LinkedBlockingQueue<Frame> musicqueue = aacsoundqueuelist.get(sindex);
                    Log.i("rerer========", "" + musicqueue.size());
                    if (musicqueue.size() > 0) {
                        decode(sindex, musicqueue, mDecoderList.get(sindex));
                    }
                } else {
                    LinkedBlockingQueue<byte[]> musicqueue = soundqueueList.get(sindex);//添加音频
                    if (musicqueue.size() > 0) {
                        byte[] musicByte = soundqueueList.get(sindex).poll();//添加音频
                        // Empty chunks are skipped; non-empty ones are taken off the queue whether
                        // or not chulimusic plays them.
                        if (musicByte.length > 0) {
                            chulimusic(musiclistStringBuild.get(sindex), musicBytesList.get(sindex), audioTracklist.get(sindex), sindex, musicByte);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the "socketClose" broadcast: closeindex names the tile, which is reset to its
     * stopped state with sound switched on, and the error extra selects the toast. For
     * timeouterror the toast text is the one-based channel number, so tile 2 shows "3".
     */
    public class Receiver extends BroadcastReceiver {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            int index = intent.getIntExtra("closeindex", -1);
            int num = 0;
            for (int i = 0; i < EXData.shipinlushu; i++) {
                if (index == i) {
                    TextViewList.get(index).setVisibility(View.GONE);
                    SurfaceViewList.get(index).setBackgroundColor(getResources().getColor(R.color.surbg));
                    ImageButtonList.get(index).setBackground(context.getResources().getDrawable(R.drawable.zanting1));
                    ImageButtonList.get(index).setVisibility(View.VISIBLE);
                    ImageButtonisplayList.put(index, false);
                    isshowTextstrFlagList.set(index, false);
                    timelist.set(index, (long) 0);
                    yinliangshowList.put(index, true);
                    num = i + 1;
                    if (intent.getStringExtra("error").equals("timeouterror")) {
                        Toast.makeText(context, "" + num + "", Toast.LENGTH_SHORT).show();
                    } else if (intent.getStringExtra("error").equals("iperror")) {
                        Toast.makeText(context, getResources().getString(R.string.shipinchucuo), Toast.LENGTH_SHORT).show();
                    } else if (intent.getStringExtra("error").equals("porterror")) {
                        Toast.makeText(context, getResources().getString(R.string.shipinchucuo), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Plays G.711 chunks for tile i only while the tile is playing and its sound flag is on;
     * otherwise the chunk is dropped. Data passes through the hex buffer musicsb and is read back
     * in pieces of mMinBufferSize bytes; each piece expands to 16-bit PCM, twice its size, so
     * bytesRead × 2 bytes are written and bytesRead × 2 hex characters removed. A 320-byte read
     * writes 640 PCM bytes.
     */
    public void chulimusic(StringBuilder musicsb, byte[] musicbyte, final AudioTrack audioTracks, int i, byte[] data) {
        if (audioTracks.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }
        if (ImageButtonisplayList.get(i) && yinliangshowList.get(i)) {
            try {
                // Raises the priority of the calling sound thread for the rest of its life, not
                // only for this call.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//开始处理
                musicsb.append(Utils.bytesToHexString(data));
                byte[] musicByte = Utils.hexString2Bytes(musicsb.toString());
                ByteArrayInputStream fis = new ByteArrayInputStream(musicByte);
                byte[] encodeByte = new byte[mMinBufferSize];
                byte[] pcmbyte = new byte[mMinBufferSize];
                int bytesRead = 0;
                while (fis.available() > 0) {
                    bytesRead = fis.read(encodeByte);
                    if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION
                            || bytesRead == AudioRecord.ERROR_BAD_VALUE
                            || bytesRead == 0
                            || bytesRead == AudioRecord.ERROR) {
                        continue;
                    }
                    audioTracks.getState();
                    audioTracks.play();
                    // _toPCM decodes the whole encodeByte array, so leftovers from an earlier,
                    // longer read sit past bytesRead × 2 and are not written.
                    pcmbyte = G711Codec._toPCM(encodeByte);
                    audioTracks.write(pcmbyte, 0, bytesRead * 2);
                    musicsb.delete(0, bytesRead * 2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Advances the shared audioPts by the duration of size bytes of 16-bit stereo at sampleRate,
     * in microseconds. For 4096 bytes at 44,100 Hz that is 4096 / 176,400 s, about 23,219 µs per
     * call.
     */
    private long getAudioPts(int size, int sampleRate) {
        audioPts += (long) (1.0 * size / (sampleRate * 2 * 2) * 1000000.0);
        return audioPts;
    }


    /**
     * Feeds at most one ADTS frame per call into the tile's AAC decoder without waiting for input
     * space, then plays every decoded output buffer through the tile's MyAudioTrack. When the tile
     * is stopped or muted one frame is polled and discarded so the queue does not grow. Any
     * failure rebuilds decoder and player through prepare; the caller takes the new decoder from
     * mDecoderList on its next pass.
     */
    @SuppressLint("WrongConstant")
    public void decode(int sindex, LinkedBlockingQueue<Frame> musicqueue, MediaCodec mediaCodec) {
        Log.e("", "" + sindex);
        if (ImageButtonisplayList.get(sindex) && yinliangshowList.get(sindex)) {
            Log.e("", "" + sindex);
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            try {
                int inIndex = mediaCodec.dequeueInputBuffer(0);
                if (inIndex >= 0) {
                    Frame frame = musicqueue.poll();
                    ByteBuffer buffer = inputBuffers[inIndex];
                    buffer.clear();
                    buffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                    // Each frame advances the timestamp as if it held 4096 bytes of 44.1 kHz
                    // stereo PCM, whatever its real size.
                    mediaCodec.queueInputBuffer(inIndex, 0, frame.getLength(), getAudioPts(4096, KEY_SAMPLE_RATE), 0);
                    //解码传入数据
                    aaccount++;
                }
                MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();//主要是设置解码后的相关信息
                int outIndex = mediaCodec.dequeueOutputBuffer(outputBufferInfo, 0);//只要还有解码后的数据，拿到out_index就>0
                while (outIndex >= 0) {
                    ByteBuffer buffer = outputBuffers[outIndex];
                    byte[] pcmData = new byte[outputBufferInfo.size];
                    buffer.get(pcmData);//把内容放到pcm数组中
                    buffer.clear();
                    mPlayerList.get(sindex).playAudioTrack(pcmData, 0, pcmData.length);
                    mediaCodec.releaseOutputBuffer(outIndex, false);//释放输出缓冲，只要这样做了，我们就可以再次通过dequeueOutputBuffer拿到接下来的out_index了
                    outIndex = mediaCodec.dequeueOutputBuffer(outputBufferInfo, 0);
                }
            } catch (Exception e) {
                prepare(sindex);
                Log.e("", e.toString());
                e.printStackTrace();
            }
        } else {
            musicqueue.poll();
        }
    }
}
