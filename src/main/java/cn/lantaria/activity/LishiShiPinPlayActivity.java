/*
 * Plays a video and sound stream received over a TcpConnection1 socket and sends control commands
 * by HTTP. TcpConnection1 hands video bytes to onSuccess and sound bytes to onSoundSuccess; these
 * cut the bytes into frames and put them on mQueue0, aacmqueue or soundqueue. Two background
 * threads, started on the first surfaceCreated, drain those queues: ShipinFileDecoder feeds
 * mCodec, which renders onto the SurfaceView, and SoundFileDecoder either feeds aacmediaCodec into
 * myAudioTrack or converts raw packets through G711Codec into mAudioTrack. Button clicks go
 * through sendControl and request, whose HTTP reply updates isplay and the visibility of play and
 * zanting. isfinish, set in onDestroy, ends both threads.
 */
package cn.lantaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantaria.data.EXData;
import cn.lantaria.data.Frame;
import cn.lantaria.data.LishishipinData;
import cn.lantaria.util.G711Codec;
import cn.lantaria.util.HelpUtil;
import cn.lantaria.util.MyAudioTrack;
import cn.lantaria.util.TcpConnection1;
import cn.lantaria.util.Utils;
import cn.monitor.gd056.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Receives stream data through the TcpConnection1.TcpResult callbacks and handles clicks on its
 * own views through onClick.
 */
public class LishiShiPinPlayActivity extends Activity implements TcpConnection1.TcpResult, View.OnClickListener {

    /**
     * 视频Codec
     */
    private MediaCodec mCodec;
    /**
     * Set to this activity in onCreate; used for toasts and handed to every TcpConnection1 it
     * creates.
     */
    Context context;

    ByteArrayOutputStream coderesult = null;
    private static final int VIDEO_WIDTH = 1920;
    private static final int VIDEO_HEIGHT = 1088;
    /**
     * 8000 * 8 = 64000, passed as KEY_BIT_RATE when configuring the AAC decoder.
     */
    private static final int AAC_BITRATE = 8000 * 8;

    /**
     * Multiplied by mCount to give the H.264 input presentation time, which MediaCodec reads as
     * microseconds; the 10th frame gets 300.
     */
    private static final int TIME_INTERNAL = 30;

    private int height;
    private int width;

    /**
     * Holds received video bytes as hex text, two characters per byte. Consumed frames are deleted
     * from the front, so an incomplete tail carries over to the next onSuccess call.
     */
    StringBuilder stringBuilder = new StringBuilder();
    /**
     * offset, bytes0 and accout are passed by value into datachuli; assignments inside it change
     * only the local copies, so accout stays 0 and the first search of each call starts at byte 0.
     */
    int offset = 0;
    byte[] bytes0 = null;
    int accout = 0;
    /**
     * False until the first decoded video frame is shown; the zanting reconnect path resets it so
     * the first-frame UI block runs again.
     */
    boolean isshowFlag = false;
    /**
     * Count of video frames queued to mCodec, used only to derive presentation times.
     */
    int mCount = 0;

    private SurfaceView mSurface = null;
    private SurfaceHolder mSurfaceHolder;

    private int FrameRate = 15;

    private Boolean UseSPSandPPS = false;

    private static final String TAG = "AACDecoderUtil";

    //==================================================
    TcpConnection1 tcpConnection;
    Button backVhcinfo;
    Socket socket = null;

    /**
     * Built in onCreate as "*ex,requestvideo,<vehiclegprs>,<tongdao>#" and passed to each
     * TcpConnection1.
     */
    String minglingstr = "";
    /**
     * Each preferences file is named with EXData.uid as prefix, so settings are kept per user id.
     */
    private SharedPreferences shipinIpPreferences = null;
    private SharedPreferences shipinPortPreferences = null;
    private SharedPreferences shezhiplaytimePreferences = null;
    private String ip = "";
    private String port = "";

    private LinearLayout firstLiear;
    private LinearLayout firstoneLiear;
    private ImageButton guanbi, play, zanting;
    private RelativeLayout relativeLayouyt;
    String vehiclegprs = "";
    String tongdao = "1";
    TextView dis;
    /**
     * Chooses which button tubiaoxianshi shows, and speed commands (control 3 and 4) are sent only
     * while it is true. It becomes true when a frame is first shown or after a successful
     * non-repeat control 2, and false after a successful control 1.
     */
    boolean isplay = false;
    /**
     * Lets the first shown frame skip sendControl(2, true); after that, every time isshowFlag is
     * reset and a frame appears again, that command is sent.
     */
    boolean isfirstIsplay = true;

    /**
     * Working buffer for h265chuli of FRAME_MAX_LEN = 300 * 1024 = 307200 bytes; unconsumed bytes
     * are shifted to its front between read passes.
     */
    byte[] frame = new byte[FRAME_MAX_LEN];
    /**
     * Reset to 0 at the start of each h265chuli call and incremented per cut unit, so it counts
     * units cut in that call.
     */
    int frameNum = 0;

    StringBuilder stringBuildermusic1 = new StringBuilder();
    byte[] bytesmusic1 = null;


    /**
     * h265chuli writes only type; data and size keep their initial values in this class.
     */
    public class NaluUnit {
        int type;

        byte data[] = new byte[20480];
        int size = 0;

    }

    /**
     * Created in onCreate; h265chuli writes to it, so it must exist before video data arrives.
     */
    NaluUnit nalu;

    private IntentFilter intentFilter;
    Receiver receiver;

    /**
     * Created in onCreate for 8000 Hz mono 16-bit PCM with mMinBufferSize; chulimusic writes the
     * non-AAC sound to it.
     */
    private AudioTrack mAudioTrack;
    //用来播放的的编码格式
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    //输出通道
    private static final int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    //AudioManager.STREAM_MUSIC指使用扬声器,
    private static final int mStreamType = AudioManager.STREAM_MUSIC;

    //音源采样率，mAudioFormat是PCM编码，store in 16bit
    private static final int mSampleRateInHz = 8000;

    //AudioTrack的模式,当为MODE_STREAM时，我们可以重复写入流数据
    private static int mMode = AudioTrack.MODE_STREAM;

    /**
     * Smallest buffer for the 8000 Hz mono track; chulimusic also uses it as the size of each
     * chunk it reads.
     */
    private int mMinBufferSize;//缓冲区大小
    /**
     * True sends video to datachuli and the AVC decoder; false to h265chuli and the HEVC decoder
     * in surfaceCreated and ShipinFileDecoder.
     */
    private boolean ish264 = true;

    //===============音频================
    private static final int KEY_CHANNEL_COUNT = 2;
    /**
     * Used for the AAC format, for MyAudioTrack and as the rate in getAudioPts.
     */
    private static final int KEY_SAMPLE_RATE = 44100;
    /**
     * Created by prepare, used by decode, released in onDestroy or when prepare runs again.
     */
    MediaCodec aacmediaCodec = null;
    /**
     * Declared after frame, which uses it; static constants are initialised before instance
     * fields, so the size is already set.
     */
    private static final int FRAME_MAX_LEN = 300 * 1024;
    /**
     * Stereo 44100 Hz 16-bit output for decoded AAC; always created in prepare before the codec.
     */
    MyAudioTrack myAudioTrack = null;
    /**
     * Raw sound packets, after toPCM strips any recognised header, waiting for chulimusic.
     */
    LinkedBlockingQueue<byte[]> soundqueue = new LinkedBlockingQueue<>();
    /**
     * ADTS frames cut by chuliaacsound, consumed one per call by decode.
     */
    LinkedBlockingQueue<Frame> aacmqueue = new LinkedBlockingQueue<>();//音频
    /**
     * Video frames cut by datachuli or h265chuli, consumed by ShipinFileDecoder.
     */
    LinkedBlockingQueue<Frame> mQueue0 = new LinkedBlockingQueue<>();

    /**
     * Selects the AAC path (chuliaacsound and decode) when true, and the raw path (toPCM,
     * soundqueue, chulimusic) when false.
     */
    boolean isaac = false;
    int count1 = 0;

    /**
     * Hex text of received AAC bytes; consumed frames are deleted from the front and the rest
     * waits for more data.
     */
    StringBuilder aacstringBuilder = new StringBuilder();
    byte[] aacbytes0 = null;
    /**
     * Running presentation time in microseconds, advanced by getAudioPts on each queued AAC frame.
     */
    long audioPts = 0L;

    int count = 0;
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSuccess(byte[] param, int c) {
        // Exceptions from frame cutting are printed here and do not propagate back to
        // TcpConnection1.
        try {
            if (ish264) {
                // The fields are passed as arguments, so datachuli works on copies of offset,
                // accout and bytes0 but appends to the shared stringBuilder.
                datachuli(stringBuilder, bytes0, offset, accout, param, mCodec, 0);
            } else {
                h265chuli(stringBuilder, bytes0, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按起始码 00 00 01 拆分 NAL 单元，末尾不完整的数据留到下一次读取
    public void h265chuli(StringBuilder stringBuilder, byte[] bytes0, byte[] param) {
        // The whole buffered hex text is decoded back to bytes on every call, so bytes left from
        // earlier calls lead the new data.
        stringBuilder.append(Utils.bytesToHexString(param));

        byte[] bytestemp = Utils.hexString2Bytes(stringBuilder.toString());
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytestemp);
        frameNum = 0;
        int len = 0;
        // Local offset shadows the field; it counts the bytes already at the front of frame from
        // the previous read pass.
        int offset = 0;
        int readlength = FRAME_MAX_LEN;

        try {
            while (byteArrayInputStream.available() > 0) {
                // Read only into the space after the carried bytes, so the total never exceeds
                // FRAME_MAX_LEN.
                readlength = FRAME_MAX_LEN - offset;
                len = byteArrayInputStream.read(frame, offset, readlength);
                if (len <= 0) {
                    Log.i("", "==");

                    return;
                }
                // From here len is the total of valid bytes in frame, carried plus new.
                len += offset;

                // last marks where the unconsumed bytes begin; it stays at len when no start code
                // is found, so nothing is carried in frame, though those bytes remain in
                // stringBuilder.
                int last = len;
                int i;
                // Stopping at len - 4 keeps frame[i + 2] and the header byte at i + 3 inside the
                // valid data.
                for (i = 0; i < len - 4; ++i) {
                    if (frame[i] == 0x00 && frame[i + 1] == 0x00 && frame[i + 2] == 0x01) {
                        boolean shortHead = false;
                        boolean longHead = false;
                        // A zero before 00 00 01 makes a four-byte start code, so the unit is made
                        // to begin one byte earlier.
                        if (i > 0 && frame[i - 1] == 0x00) {
                            shortHead = true;
                        }

                        int st = i + 3;
                        int j;
                        boolean found = false;
                        // A unit ends only where the next start code begins; without one its
                        // length is unknown.
                        for (j = st; j < len - 4; ++j) {
                            if (frame[j] == 0x00 && frame[j + 1] == 0x00 && frame[j + 2] == 0x01) {
                                found = true;
                                if (frame[j - 1] == 0x00) {
                                    longHead = true;
                                }
                                break;
                            }
                        }

                        // Incomplete last unit: last moves to its start code so those bytes are
                        // shifted to the front of frame, and since they are not deleted from
                        // stringBuilder they also return with the next call.
                        if (!found) {
                            last = i;
                            break;
                        }

                        st = i;
                        // Takes bits 1 to 6 of the byte after the start code; a header byte of
                        // 0x40 gives (0x40 & 0x7E) >> 1 = 32.
                        nalu.type = (frame[st + 3] & 0x7E) >> 1;
                        if (shortHead) {
                            st -= 1;
                        }
                        if (longHead) {
                            // When the next start code is four bytes, its leading zero belongs to
                            // the next unit, so the end moves back one byte.
                            j -= 1;
                        }
                        // Example: a zero at 0, 00 00 01 at 1, and next code 00 00 01 at 11 with a
                        // zero at 10 give st = 0, j = 10 and nl = 10 bytes, start code included.
                        int nl = j - st;

                        Frame f = new Frame();
                        byte[] vbuf0 = new byte[nl];


                        System.arraycopy(frame, st, vbuf0, 0, nl);
                        //=============拆帧====================
                        f.setBuf(vbuf0);
                        f.setLength(nl);
                        f.setOffset(0);
                        mQueue0.put(f);
                        // Removes the same number of bytes from the front of the hex text, two
                        // characters per byte.
                        stringBuilder.delete(0, nl * 2);
                        last = j;
                        i = j;

                        frameNum++;
                    }
                }

                // Moves the unconsumed tail to index 0 so the next read appends right after it.
                if (last > 0 && last < len) {
                    System.arraycopy(frame, last, frame, 0, len - last);
                }

                // Number of bytes carried into the next pass of the while loop.
                offset = len - last;

            }
        } catch (Exception e) {
            Log.e("=========", "  error =  " + e.getMessage());
            e.printStackTrace();

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void datachuli(StringBuilder stringBuilder, byte[] bytes0, int offset, int accout, byte[] param, MediaCodec codec, int c) {
        try {
            stringBuilder.append(Utils.bytesToHexString(param));
            bytes0 = Utils.hexString2Bytes(stringBuilder.toString());
            // The first search begins at accout; after each cut the rest starts at 0, so
            // nullOffset is reset.
            int nullOffset = accout;
            int max = bytes0.length;
            // findHead gives the byte index of the next frame start past nullOffset; the bytes
            // before it form one frame.
            int index = findHead(bytes0, nullOffset, max);
            while (index > 0) {
                Frame f = new Frame();
                byte[] bytestemp = new byte[index - nullOffset];
                System.arraycopy(bytes0, nullOffset, bytestemp, 0, bytestemp.length);
                f.setBuf(bytestemp);
                f.setLength(bytestemp.length);
                f.setOffset(0);
                mQueue0.put(f);

                // Deletes index bytes (index * 2 hex characters) and decodes what is left, so each
                // loop pass searches a buffer that starts at the next frame; 1200 bytes remove
                // 2400 characters.
                stringBuilder.delete(0, index * 2);
                bytes0 = Utils.hexString2Bytes(stringBuilder.toString());
                max = bytes0.length;
                index = findHead(bytes0, 0, max);
                nullOffset = 0;

            }
        } catch (Exception e) {
        }

    }

    /**
     * Works on the hex text: k = numOfCurBuf * 2 + 6 skips the bytes before numOfCurBuf and three
     * more, so a header at the current position is not matched again. The hex position found,
     * offset by k, is halved into a byte index; a match at position 10 of strs with numOfCurBuf 0
     * gives (10 + 6) / 2 = 8.
     */
    public int findHead(byte[] bufp, int numOfCurBuf, int max) {
        String string = Utils.bytesToHexString(bufp);
        int k = numOfCurBuf * 2 + 6;
        String strs = string.substring(k, string.length());
        int index = 0;
        if (strs.indexOf("") > -1) {
            index = strs.indexOf("") + k;
        } else if (strs.indexOf("") > -1) {
            index = strs.indexOf("") + k;
        }

        index = index / 2;

        return index;
    }

    public boolean prepare() {

        // myAudioTrack is created before the codec in this method, so whenever aacmediaCodec
        // exists the track does too and both are released together.
        if (aacmediaCodec != null) {
            aacmediaCodec.release();
            myAudioTrack.release();
        }
        // Output track and decoder share KEY_SAMPLE_RATE and two channels, so decoded PCM can be
        // written straight to it.
        myAudioTrack = new MyAudioTrack(KEY_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        myAudioTrack.init();
        try {
            aacmediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE);
            // KEY_IS_ADTS = 1 tells the decoder each input frame keeps its ADTS header, which is
            // how chuliaacsound cuts frames.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));

            // Returns false if creating the decoder throws IOException; otherwise configure is
            // followed by start, the order MediaCodec requires.
            aacmediaCodec.configure(mediaFormat, null, null, 0);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (aacmediaCodec == null) {
            return false;
        }
        aacmediaCodec.start();

        return true;
    }

    @Override
    public void onSoundSuccess(byte[] param, int c) {
        try {
            if (isaac) {
                chuliaacsound(param);
            } else {
                soundqueue.put(toPCM(param));
            }
        } catch (Exception e) {
            Log.i("rerer=======", e.getMessage());
        }

    }

    /**
     * Adds the playing time of size bytes of 16-bit PCM with KEY_CHANNEL_COUNT channels: 4096
     * bytes at 44100 Hz is 4096 / 176400 s, adding 23219 microseconds after the cast.
     */
    private long getAudioPts(int size, int sampleRate) {
        audioPts += (long) (1.0 * size / (sampleRate * 2 * (KEY_CHANNEL_COUNT)) * 1000000.0);
        return audioPts;
    }

    /**
     * Feeds at most one frame per call, then drains every output buffer already ready into
     * myAudioTrack; both dequeue calls use timeout 0, so it never blocks.
     */
    public void decode() {

        ByteBuffer[] inputBuffers = aacmediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = aacmediaCodec.getOutputBuffers();
        try {
            int inputBufIndex = aacmediaCodec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                // SoundFileDecoder calls this only when aacmqueue is non-empty, and this is the
                // only place that polls it, so a frame is present.
                Frame frame = aacmqueue.poll();
                ByteBuffer buffer = inputBuffers[inputBufIndex];
                buffer.clear();
                buffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                // The timestamp always advances by the time of 4096 bytes, whatever this frame's
                // length.
                aacmediaCodec.queueInputBuffer(inputBufIndex, 0, frame.getLength(), getAudioPts(4096, KEY_SAMPLE_RATE), 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferIndex = aacmediaCodec.dequeueOutputBuffer(info, 0);
            if (outputBufferIndex < 0) {
                count++;
            }
            while (outputBufferIndex >= 0) {
                ByteBuffer buffer = outputBuffers[outputBufferIndex];
                // Copies info.size bytes out of the codec buffer so the buffer can be released
                // right after the write to the track.
                final byte[] outData = new byte[info.size];
                buffer.get(outData);
                buffer.clear();
                myAudioTrack.playAudioTrack(outData, 0, info.size);
                aacmediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = aacmediaCodec.dequeueOutputBuffer(info, 0);
            }

        } catch (Exception e) {
            // Any failure rebuilds the decoder and track through prepare; the frame being decoded
            // is dropped.
            prepare();
            e.printStackTrace();
        }

    }

    /**
     * Each AAC frame runs from the start of the buffer to the next ADTS header; cut frames go to
     * aacmqueue and their hex is removed from aacstringBuilder.
     */
    public void chuliaacsound(byte[] param) {
        aacstringBuilder.append(Utils.bytesToHexString(param));
        aacbytes0 = Utils.hexString2Bytes(aacstringBuilder.toString());


        try {
            // findAacHead starts its scan 14 bytes in, so the header at byte 0 is skipped and the
            // result is the start of the next frame, never 0.
            int index = findAacHead(aacbytes0, 0, aacbytes0.length);
            while (index > 0) {
                Frame f = new Frame();
                byte[] bytestemp = new byte[index];
                System.arraycopy(aacbytes0, 0, bytestemp, 0, bytestemp.length);
                f.setBuf(bytestemp);
                f.setLength(bytestemp.length);
                f.setOffset(0);
                aacmqueue.put(f);
                // Deleting index * 2 hex characters drops exactly the cut frame, so the buffer
                // starts at the next header again.
                aacstringBuilder.delete(0, index * 2);
                aacbytes0 = Utils.hexString2Bytes(aacstringBuilder.toString());
                index = findAacHead(aacbytes0, 0, aacbytes0.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans from numOfCurBuf + 14 for the first position where isHead matches.
     */
    private int findAacHead(byte[] bufp, int numOfCurBuf, int max) {
        int i = numOfCurBuf + 14;
        for (; i <= max; ) {
            if (!isHead(bufp, i))
                i++;
            else
                break;
        }
        if (i == max) {
            i = -1;
        }
        return i;
    }

    /**
     * Checks the ADTS sync word 0xFF 0xF1 (MPEG-4, no CRC) and the value of byte 3; byte 2 is not
     * compared.
     */
    private boolean isHead(byte[] bufp, int numOfCurBuf) {
        if (bufp[numOfCurBuf] != (byte) (0xFF)) {
            return false;
        }
        if (bufp[numOfCurBuf + 1] != (byte) (0xF1)) {
            return false;
        }
        if (bufp[numOfCurBuf + 3] != (byte) (0x80)) {
            return false;
        }
        return true;
    }

    public void chulimusic() {
        // Plays nothing while the track is uninitialised or zanting is visible; queued packets
        // wait in soundqueue.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {

        } else {
            if (zanting.getVisibility() == View.VISIBLE) {

            } else {
                try {
                    // Takes one packet per call and appends it to stringBuildermusic1, so data
                    // left from an earlier call is played first.
                    if (soundqueue.size() > 0) {
                        byte[] resultByte = soundqueue.poll();
                        // Raises the priority of the calling thread, which is SoundFileDecoder.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                        stringBuildermusic1.append(Utils.bytesToHexString(resultByte));
                        bytesmusic1 = Utils.hexString2Bytes(stringBuildermusic1.toString());

                        ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(bytesmusic1);
                        int nRead;
                        // Data is read in chunks of at most mMinBufferSize bytes.
                        byte[] decodedData = new byte[mMinBufferSize];
                        byte[] data = new byte[mMinBufferSize];
                        while (byteArrayInputStream1.available() > 0) {
                            nRead = byteArrayInputStream1.read(decodedData);
                            // ByteArrayInputStream.read returns -1 only at the end, which also
                            // ends the loop through available().
                            if (nRead == AudioTrack.ERROR_INVALID_OPERATION || nRead == AudioTrack.ERROR_BAD_VALUE || nRead == 0 || nRead == -1) {
                                continue;
                            }

                            mAudioTrack.getState();
                            mAudioTrack.play();
                            // G711Codec._toPCM converts the whole chunk, and 2 * nRead bytes are
                            // written, two output bytes per input byte read; 640 bytes read give a
                            // 1280-byte write.
                            byte[] data1 = G711Codec._toPCM(decodedData);
                            mAudioTrack.write(data1, 0, 2 * nRead);

                            // Removes the nRead consumed bytes (2 * nRead hex characters) from the
                            // buffered text.
                            stringBuildermusic1.delete(0, 2 * nRead);

                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh builder and NaluUnit are created before any data can arrive through the
        // connection.
        stringBuilder = new StringBuilder();
        nalu = new NaluUnit();


        vehiclegprs = getIntent().getStringExtra("vehiclegprs");
        // The int extra is stored as text for the request string; sendControl reads the same extra
        // again as hex.
        tongdao = getIntent().getIntExtra("tongdao", 1) + "";

        lishishipinData = (LishishipinData) getIntent().getSerializableExtra("obj");
        mobileId = getIntent().getStringExtra("mobileId");


        // The receiver reacts to "socketClose" broadcasts and is unregistered in onDestroy.
        intentFilter = new IntentFilter();
        intentFilter.addAction("socketClose");
        receiver = new Receiver();
        this.registerReceiver(receiver, intentFilter);

        this.context = LishiShiPinPlayActivity.this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_lishi_shi_pin_play);

        //=====SPK=======
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);

        //创建AudioTrack
        mAudioTrack = new AudioTrack(mStreamType, mSampleRateInHz, mChannelConfig, mAudioFormat, mMinBufferSize, mMode);
        backVhcinfo = findViewById(R.id.back);
        backVhcinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Must run after setContentView so the views exist, and before mSurface.getHolder below.
        initview();

        coderesult = new ByteArrayOutputStream();

//==========================================
        shipinIpPreferences = this.getSharedPreferences(EXData.uid + "shipinIP", Context.MODE_PRIVATE);
        shipinPortPreferences = this.getSharedPreferences(EXData.uid + "shipinPort", Context.MODE_PRIVATE);
        shezhiplaytimePreferences = this.getSharedPreferences(EXData.uid + "shezhiplaytime", Context.MODE_PRIVATE);

        // Empty stored values fall back to EXData.sip for the host and "9917" for the port.
        if (shipinIpPreferences.getString("shipinIp", "").length() == 0) {
            ip = EXData.sip;
        } else {
            ip = shipinIpPreferences.getString("shipinIp", "");
        }
        if (shipinPortPreferences.getString("shipinPort", "").length() == 0) {
            port = "9917";
        } else {
            port = shipinPortPreferences.getString("shipinPort", "");
        }

        // The AAC decoder and its track are ready before any sound data arrives.
        prepare();

        minglingstr = "*ex,requestvideo," + vehiclegprs +
                "," + tongdao +
                "#";
        Log.i("34535===", minglingstr);

        //=====================================


        mSurfaceHolder = mSurface.getHolder();
        // mCodec exists only between surfaceCreated and surfaceDestroyed, because it is configured
        // with this holder's Surface.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The decoder threads outlive the surface and take up the new codec.
                if (!isdecoderstart) {
                    // Set before starting the threads so a later surfaceCreated does not start a
                    // second pair of consumers on the same queues.
                    isdecoderstart = true;
                    new ShipinFileDecoder().start();
                    new SoundFileDecoder().start();
                }
                if (ish264) {
                    try {
                        mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The AVC decoder uses the fixed VIDEO_WIDTH by VIDEO_HEIGHT size and renders
                    // to the holder's Surface.
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
                    //这里面需要流媒体提供这两个帧，否则没法初始化
                    if (UseSPSandPPS) {
                        byte[] header_sps = {};
                        byte[] header_pps = {};
                        format.setByteBuffer("", ByteBuffer.wrap(header_sps));
                        format.setByteBuffer("", ByteBuffer.wrap(header_pps));
                    }
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, FrameRate);
                    mCodec.configure(format, holder.getSurface(), null, 0);
                    mCodec.start();
                } else {
                    // The HEVC decoder takes its size from the current surface frame instead of
                    // fixed constants.
                    width = holder.getSurfaceFrame().width();
                    height = holder.getSurfaceFrame().height();
                    try {
                        mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);

                    mCodec.configure(format, holder.getSurface(), null, 0);
                    mCodec.start();

                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // mCodec is stopped and released here; the next surfaceCreated creates and starts
                // a new one.
                mCodec.stop();
                mCodec.release();
            }

        });


        // Waits one second off the UI thread, then builds and starts the connection on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(1000);
                    LishiShiPinPlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The socket field is passed in as null; this activity is registered
                            // as the result callback before start.
                            tcpConnection = new TcpConnection1(ip, Integer.parseInt(port), minglingstr, socket, 0, context, lishishipinData, vehiclegprs, mobileId);
                            tcpConnection.setTcpResult(LishiShiPinPlayActivity.this);
                            tcpConnection.start();
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }.start();


    }

    /**
     * Two lowercase hex digits of the lowest byte: 5 gives "05", 0x1AB gives "ab", -1 gives "ff",
     * and null gives "00".
     */
    public String getHexString(Integer src) {
        String result = Integer.toHexString(src == null ? 0 : src);
        if (result.length() == 1) {
            result = "0" + result;
        } else {
            result = result.substring(result.length() - 2, result.length());
        }
        return result;
    }


    /**
     * XOR of all bytes of a hex string; "0102" gives 0x01 ^ 0x02 = 3, and an empty array leaves 0.
     */
    private int getXYValue(String tmpString) {
        byte[] value = Utils.hexString2Bytes(tmpString);
        int crc = 0x00;
        if (value != null && value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                crc ^= value[i] & 0xff;
            }
        }

        return crc;
    }


    /*
       * control 1.开始,2.暂停 3.开始减速 4.开始加速
       * */
    public void sendControl(int control, final boolean isrep) {

        // Left-pads the trimmed vehiclegprs with zeros to 12 characters, so "12345" becomes
        // "000000012345"; longer values are kept as they are.
        String vehiclegprs2 = "" + vehiclegprs.trim();
        if (vehiclegprs.trim().length() < 12) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12 - (vehiclegprs.trim().length()); i++) {
                sb.append("0");
            }
            vehiclegprs2 = sb.toString() + vehiclegprs.trim();
        }


        String channel = getHexString(getIntent().getIntExtra("tongdao", 1));

        // Control 1 and 2 set anniu; 3 and 4 move jindunum down or up within 1 to 5, with beisu as
        // its two-digit form. At either bound nothing changes, and onClick already stops the click
        // there.
        if (control == 1) {
            anniu = "01";
        } else if (control == 2) {
            anniu = "00";
        } else if (control == 3) {
            if (jindunum == 2) {
                jindunum = 1;
                beisu = "01";
                text.setText("");
            } else if (jindunum == 3) {
                jindunum = 2;
                beisu = "02";
                text.setText("");
            } else if (jindunum == 4) {
                jindunum = 3;
                beisu = "03";
                text.setText("");
            } else if (jindunum == 5) {
                jindunum = 4;
                beisu = "04";
                text.setText("");
            }

        } else if (control == 4) {
            if (jindunum == 1) {
                jindunum = 2;
                beisu = "02";
                text.setText("");
            } else if (jindunum == 2) {
                jindunum = 3;
                beisu = "03";
                text.setText("");
            } else if (jindunum == 3) {
                jindunum = 4;
                beisu = "04";
                text.setText("");
            } else if (jindunum == 4) {
                jindunum = 5;
                beisu = "05";
                text.setText("");
            }
        }
        // The checksum covers the whole payload in hex: the padded id, "0061", channel, anniu and
        // beisu.
        int xystr = getXYValue("" + vehiclegprs2 + "0061" + channel + anniu + beisu);
        String xy = getHexString(xystr);


        // Speed changes are sent only while isplay is true; controls 1 and 2 are always sent.
        if (control == 3 || control == 4) {
            if (isplay) {
                String str = "" + vehiclegprs2 + "0061" + channel + anniu + beisu + xy + "";
                Log.i("", str);
                request(str, control, isrep);
            }
        } else {
            String str = "" + vehiclegprs2 + "0061" + channel + anniu + beisu + xy + "";
            Log.i("", str);
            request(str, control, isrep);
        }

    }

    String anniu = "00";
    String beisu = "01";

    /**
     * Wraps str in a command with id 7052 between the vehicle id and "uid,mobileId", then sends it
     * as an HTTP POST to EXData.sip on port 89 with the version, uid and key fields.
     */
    public void request(final String str, final int control, final boolean isrep) {

        String xmlhead = vehiclegprs;
        String content = "<cmd><id>7052</id><param>" + str + "</param><param></param></cmd>";
        String xmlend = EXData.uid + "," + mobileId;
        String xml = xmlhead + "," + content + "," + xmlend;
        String url = "http://" + EXData.sip + ":89/gpsonline/NBAPI";

        Log.i("", url + "," + str);
        Log.i("", xml);
        Log.i("", "" + EXData.cid + "," + EXData.uid + "");

        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("version", "" + EXData.version);
        params.addBodyParameter("method", "sendCmd");
        params.addBodyParameter("uid", EXData.uid + "");
        params.addBodyParameter("key", EXData.key + "");
        params.addBodyParameter("cmd", xml);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("34355===", arg1);
                HelpUtil.makeText(context, LishiShiPinPlayActivity.this.context.getResources().getString(R.string.minglingfalse));

            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo)  {
                JSONObject obj = HelpUtil.getJSONObject(responseInfo.result);
                System.out.println("" + responseInfo.result);
                Log.i("", responseInfo.result);

                Log.i("", responseInfo.result);
                // The UI changes only after the server reports success: control 1 hides play,
                // shows zanting and clears isplay; control 2 does the reverse unless isrep. Speed
                // controls change nothing here.
                if (HelpUtil.convertBooleanKey(obj, "success")) {
                    if (control == 1) {
                        isplay = false;
                        play.setVisibility(View.GONE);
                        zanting.setVisibility(View.VISIBLE);
                    } else if (control == 2) {
                        // A repeat control 2, sent by the decoder when a frame reappears, leaves
                        // the buttons as they are.
                        if (isrep)
                        {

                        }else {
                            play.setVisibility(View.VISIBLE);
                            zanting.setVisibility(View.GONE);
                            isplay = true;
                        }


                    }


                } else {
                    HelpUtil.makeText(context, LishiShiPinPlayActivity.this.context.getResources().getString(R.string.minglingfalse));
                }

            }
        });
    }

    /**
     * Every clickable view here uses this activity's onClick.
     */
    private void initview() {
        relativeLayouyt = findViewById(R.id.relativeLayouyt);
        mSurface = findViewById(R.id.surfaceview);
        zanting = findViewById(R.id.zanting);
        mSurface.setOnClickListener(this);
        zanting.setOnClickListener(this);
        guanbi = findViewById(R.id.guanbi);
        guanbi.setOnClickListener(this);
        play = findViewById(R.id.play);
        play.setOnClickListener(this);
        firstLiear = findViewById(R.id.firstLiear);
        firstoneLiear = findViewById(R.id.firstoneLiear);
        dis = findViewById(R.id.dis);

        jintuilinear = findViewById(R.id.jintuilinear);
        lefttui = findViewById(R.id.lefttui);
        lefttui.setOnClickListener(this);
        rightjin = findViewById(R.id.rightjin);
        rightjin.setOnClickListener(this);
        text = findViewById(R.id.text);
    }

    LishishipinData lishishipinData = null;
    String mobileId = "-1";


    ImageButton rightjin, lefttui;
    TextView text;
    LinearLayout jintuilinear;
    /**
     * Speed step from 1 to 5, starting at 1 to match beisu "01".
     */
    int jindunum = 1;

    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.surfaceview:
                tubiaoxianshi(zanting, dis, play, jintuilinear);
                break;
            case R.id.zanting:

                // A socket that is not connected or is closed means the stream is gone: the UI is
                // reset and a new TcpConnection1 is started. With isshowFlag false, the next shown
                // frame sends sendControl(2, true) once more.
                if (!tcpConnection.socket.isConnected() || tcpConnection.socket.isClosed()) {
                    Log.i("5511==2=", "==2==");
                    zanting.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    isshowFlag = false;
                    // If the surface has a background it is made transparent; otherwise the dis
                    // text is shown.
                    if (mSurface.getBackground() != null) {
                        Log.i("5511==3=", "==3==");
                        mSurface.getBackground().setAlpha(0);
                    } else {
                        Log.i("5511==4=", "==4==");
                        dis.setVisibility(View.VISIBLE);
                    }
                    tcpConnection = new TcpConnection1(ip, Integer.parseInt(port), minglingstr, socket, 0, context, lishishipinData, vehiclegprs, mobileId);
                    tcpConnection.setTcpResult(LishiShiPinPlayActivity.this);
                    tcpConnection.start();
                } else {
                    Log.i("5511==5=", "==5==");
                    sendControl(2, false);
                }
                break;
            case R.id.play:
                sendControl(1, false);
                break;

            case R.id.lefttui:
                // Step 1 is the lowest, so a toast is shown and no command is sent.
                if (jindunum == 1) {

                    HelpUtil.makeText(LishiShiPinPlayActivity.this.context, LishiShiPinPlayActivity.this.context.getResources().getString(R.string.zuixiaospeed));
                    return;
                }
                sendControl(3, false);
                break;
            case R.id.rightjin:
                // Step 5 is the highest, so a toast is shown and no command is sent.
                if (jindunum == 5) {
                    HelpUtil.makeText(LishiShiPinPlayActivity.this.context, LishiShiPinPlayActivity.this.context.getResources().getString(R.string.zuidaspeed));
                    return;
                }
                sendControl(4, false);
                break;

            default:
                break;
        }
    }

    /**
     * Only while dis is hidden: shows play if isplay is true, otherwise zanting, plus the speed
     * bar. All three are hidden 5000 ms later through a Handler on the calling thread's looper,
     * here the UI thread.
     */
    public void tubiaoxianshi(final ImageButton zanting, TextView dis, final ImageButton play, final LinearLayout jintuilinear) {


        if (dis.getVisibility() == View.GONE) {
            if (isplay) {
                if (play.getVisibility() == View.GONE) {
                    play.setVisibility(View.VISIBLE);
                }
            } else {
                if (zanting.getVisibility() == View.GONE) {
                    zanting.setVisibility(View.VISIBLE);
                }
            }

            jintuilinear.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    zanting.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    jintuilinear.setVisibility(View.GONE);
                }
            }, 5000);
        }

    }

    /**
     * Set in onDestroy; both decoder threads check it on every loop pass and exit.
     */
    boolean isfinish = false;
    boolean isdecoderstart = false;


    @Override
    protected void onDestroy() {
        // Stops the threads and receiver, releases both audio paths and closes the socket if it is
        // still open; mCodec is released in surfaceDestroyed instead.
        super.onDestroy();
        isfinish = true;
        unregisterReceiver(receiver);

        try {

            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            if (aacmediaCodec != null) {
                aacmediaCodec.release();
                myAudioTrack.release();
            }
            if (tcpConnection != null && tcpConnection.socket != null && tcpConnection.socket.isConnected() && !tcpConnection.socket.isClosed()) {
                tcpConnection.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Strips a 4-byte header when bytes 0 and 1 are 00 01, byte 3 is 00 and byte 2 equals (length
     * - 4) / 2. A 164-byte packet starting 00 01 50 00 passes, since 160 / 2 = 80 = 0x50, and 160
     * bytes are returned; other packets are returned unchanged.
     */
    public byte[] toPCM(byte[] rtpBuffer) {
        if (rtpBuffer[0] == 0x00 && rtpBuffer[1] == 0x01 && (rtpBuffer[2] & 255) == (rtpBuffer.length - 4) / 2 && rtpBuffer[3] == 0x00) {
            byte[] pcmlx = new byte[rtpBuffer.length - 4];
            System.arraycopy(rtpBuffer, 4, pcmlx, 0, pcmlx.length);
            rtpBuffer = pcmlx;
        }
        return rtpBuffer;
    }

    @Override
    public void onFailed(String s) {
    }

    /**
     * On "socketClose" it shows zanting so a click can reconnect, shows a toast for a known error,
     * and closes the socket so that click finds it closed.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dis.setVisibility(View.GONE);
            zanting.setVisibility(View.VISIBLE);
            // "timeouterror" gets one message; "iperror" and "porterror" share another.
            if (intent.getStringExtra("error").equals("timeouterror")) {
                Toast.makeText(context, LishiShiPinPlayActivity.this.getResources().getString(R.string.shipinout), Toast.LENGTH_SHORT).show();
            } else if (intent.getStringExtra("error").equals("iperror")) {
                Toast.makeText(context, LishiShiPinPlayActivity.this.getResources().getString(R.string.shipinchucuo), Toast.LENGTH_SHORT).show();

            } else if (intent.getStringExtra("error").equals("porterror")) {
                Toast.makeText(context, LishiShiPinPlayActivity.this.getResources().getString(R.string.shipinchucuo), Toast.LENGTH_SHORT).show();

            }
            try {
                if (tcpConnection != null && tcpConnection.socket != null && tcpConnection.socket.isConnected() && !tcpConnection.socket.isClosed()) {
                    tcpConnection.socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Spins until isfinish; in AAC mode it skips passes while aacmqueue is empty, and otherwise
     * calls chulimusic on every pass.
     */
    class SoundFileDecoder extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isfinish) {
                if (isaac) {
                    if (aacmqueue.size() == 0) {
                        continue;
                    }
                    decode();
                } else {
                    chulimusic();
                }
            }
        }
    }


    /**
     * Spins until isfinish, skipping passes while mQueue0 is empty, and feeds one frame per pass
     * to mCodec.
     */
    class ShipinFileDecoder extends Thread {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            super.run();
            while (!isfinish) {
                if (mQueue0.size() == 0) {
                    continue;
                }
                try {

                    if (ish264) {
                        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();

                        // Waits up to 100 microseconds for an input buffer; if none frees up, the
                        // frame stays queued for the next pass.
                        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer buffer = inputBuffers[inputBufferIndex];
                            buffer.clear();
                            Frame frame = mQueue0.poll();
                            buffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                            // The frame's own offset is passed to queueInputBuffer, and the
                            // timestamp is mCount * TIME_INTERNAL.
                            mCodec.queueInputBuffer(inputBufferIndex, frame.getOffset(), frame.getLength(), mCount * TIME_INTERNAL, 0);
                            mCount++;
                        }

                        // Try to display a decoded buffer
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        // Every output buffer already decoded is released with render true, which
                        // draws it on the surface.
                        int outIndex = mCodec.dequeueOutputBuffer(info, 100);
                        while (outIndex >= 0) {
                            // Runs once per connection: the first shown frame hides dis, sets
                            // isplay and clears the surface background on the UI thread.
                            if (!isshowFlag) {
                                isshowFlag = true;
                                LishiShiPinPlayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a reconnect, a repeat control 2 is sent; the first
                                        // frame ever skips it.
                                        if (!isfirstIsplay) {

                                            sendControl(2, true);
                                        }

                                        dis.setVisibility(View.GONE);
                                        isplay = true;
                                        if (mSurface.getBackground() != null) {
                                            mSurface.getBackground().setAlpha(0);
                                        }
                                        isfirstIsplay = false;
                                    }
                                });
                            }

                            mCodec.releaseOutputBuffer(outIndex, true);
                            outIndex = mCodec.dequeueOutputBuffer(info, 0);
                        }
                    } else {
                        // The frame is polled before an input buffer is taken, and
                        // dequeueInputBuffer(-1) blocks until one is free, so the frame is not
                        // lost.
                        Frame frame = mQueue0.poll();
                        int inputIndex = mCodec.dequeueInputBuffer(-1);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);
                            inputBuffer.clear();
                            inputBuffer.put(frame.getBuf(), frame.getOffset(), frame.getLength());
                            // Fixed 25 frames per second: each frame adds 40000 microseconds, so
                            // frame 50 gets 2000000.
                            long time = mCount * 1000000L / 25;
                            mCodec.queueInputBuffer(inputIndex, 0, frame.getLength(), time, 0);  // don't use MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                            mCount++;
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
                        while (outputIndex >= 0) {
                            if (!isshowFlag) {
                                isshowFlag = true;
                                LishiShiPinPlayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isfirstIsplay) {

                                            //通过暂停播放的这个动作，让视频可以恢复播放
                                            sendControl(2, true);
                                        }
                                        dis.setVisibility(View.GONE);
                                        isplay = true;
                                        if (mSurface.getBackground() != null) {
                                            mSurface.getBackground().setAlpha(0);
                                        }
                                        isfirstIsplay = false;
                                    }
                                });

                            }
                            mCodec.releaseOutputBuffer(outputIndex, true);
                            outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    }


                } catch (Exception e) {
                }
            }


        }
    }
}
