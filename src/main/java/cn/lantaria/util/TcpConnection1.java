/*
 * Runs one TCP session on its own thread for playback. After connecting and sending minglingstr,
 * it also asks for playback over HTTP, through a binary command built from lishishipinData, and
 * then parses the socket stream. Frames are found the same way as in TcpConnection: they start
 * with "01cd", and a type high nibble of 0x3 or 0x4 goes to onSoundSuccess. Every other payload
 * goes to onSuccess at once, with no batching. tcpResult must be set before start(), and failures
 * are sent as a "socketClose" broadcast with socketindex and an error code.
 */
package cn.lantaria.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.lantaria.data.EXData;
import cn.lantaria.data.LishishipinData;
import cn.monitor.gd056.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.json.JSONObject;

public class TcpConnection1 extends Thread {

	public Socket socket = null;
	ByteArrayOutputStream bos;
	private String ipAddress;
	private int ipPort;
	TcpResult tcpResult;
	String minglingstr;
	int socketindex;
	Context context;
	LishishipinData lishishipinData;
	InputStream is;
	/**
	 * Used trimmed and zero-padded to 12 characters inside the binary command, and as given in the
	 * text wrapper built by request.
	 */
	String vehiclegprs;
	String mobileId;

	public TcpConnection1(String ipAddress, int ipPort, String minglingstr, Socket mselSocket, int socketindex, Context context, LishishipinData lishishipinData,String vehiclegprs,String mobileId) {
		this.ipAddress = ipAddress;
		this.ipPort = ipPort;
		this.socket = mselSocket;
		this.minglingstr = minglingstr;
		this.socketindex = socketindex;
		this.context = context;
		this.lishishipinData = lishishipinData;
		this.vehiclegprs = vehiclegprs;
		this.mobileId = mobileId;
	}

	public void setTcpResult(TcpResult tcpResult) {
		this.tcpResult = tcpResult;
	}

	public interface TcpResult {
		public void onSuccess(byte[] bytes, int socketindex);

		public void onFailed(String e);

		public void onSoundSuccess(byte[] bytes, int socketindex);
	}

	/**
	 * Returns two hex digits for the low byte of ii: null gives "00", 5 gives "05", 300 (0x12c)
	 * gives "2c", and -1 gives "ff".
	 */
	public String getHexString(Integer ii) {

		ii = ii == null ? 0 : ii;
		String mStr = Integer.toHexString(ii);
		if (mStr.length() == 1) {
			mStr = 0 + mStr;
		} else {
			mStr = mStr.substring(mStr.length() - 2, mStr.length());
		}
		return mStr;
	}

	/**
	 * XOR of every byte in the decoded hex string, 0 when nothing decodes; for example "9201"
	 * gives 0x92 ^ 0x01 = 0x93.
	 */
	private int getXYValue(String SSXCommand) {
		byte[] SSXBytes = Utils.hexString2Bytes(SSXCommand);
		int xor = 0;
		int i;
		if (SSXBytes == null || SSXBytes.length <= 0) {
			return xor;
		}
		for (i = 0; i < SSXBytes.length; i++) {
			int a = SSXBytes[i] & 0xff;
			xor = (xor ^ a);
		}
		return xor;
	}

	public void requestPlayback() {
		String vehiclegprs2 = vehiclegprs.trim();

		// Left-pads the terminal number with zeros to 12 characters, so "12345" becomes
		// "000000012345"; longer values are left as they are.
		if (vehiclegprs2.length() < 12) {
			int i = 12 - vehiclegprs2.length();
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < i; j++) {
				sb.append("0");
			}
			String imei = sb.toString();

			vehiclegprs2 = imei + vehiclegprs2;
		}
		Log.i("43434===", ipPort + "," + ipAddress);
		ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
		bos2.write(ipAddress.length());
		String ipAddress1 = Utils.bytesToHexString(bos2.toByteArray());
		String ipAddress2 = Utils.bytesToHexString(ipAddress.getBytes());
		ByteArrayOutputStream bos3 = new ByteArrayOutputStream();
		// Port in two big-endian bytes: 8080 becomes 1f 90.
		bos3.write((ipPort >> 8));
		bos3.write(ipPort);
		String ipPort1 = Utils.bytesToHexString(bos3.toByteArray());
		String channel = getHexString(lishishipinData.getChannel());
		String filetype = getHexString(lishishipinData.getFiletype());
		String stream = getHexString(lishishipinData.getStream());
		String storage = getHexString(lishishipinData.getStorage());

		Log.i("43435===61=", channel + "," + filetype + "," + stream + "," + storage);
		// "YYYY-MM-DD hh:mm:ss" loses its separators and then its first two digits, leaving
		// "YYMMDDhhmmss".
		String starttime = lishishipinData.getStarttime().trim();
		starttime = starttime.replaceAll("-", "");
		starttime = starttime.replaceAll(":", "");
		starttime = starttime.replaceAll(" ", "");

		String endtime = lishishipinData.getEndtime().trim();
		endtime = endtime.replaceAll("-", "");
		endtime = endtime.replaceAll(":", "");
		endtime = endtime.replaceAll(" ", "");

		starttime = starttime.substring(2, starttime.length());
		endtime = endtime.substring(2, endtime.length());
		// Body layout: address length, address, port, two zero bytes, channel, file type, stream,
		// storage, two zero bytes, start time, end time.
		String protocol = ipAddress1 + ipAddress2 + ipPort1 + "0000" + channel + filetype + stream + storage + "0000" + starttime + endtime;

		ByteArrayOutputStream bos4 = new ByteArrayOutputStream();
		bos4.reset();
		// The body length is counted in bytes, half the hex length, and written big-endian; 40 hex
		// characters give 20, which is "0014".
		bos4.write((protocol.length() / 2 >> 8));
		bos4.write(protocol.length() / 2);
		String packetsize = Utils.bytesToHexString(bos4.toByteArray());
		Log.i("54646==0=", packetsize);
		// The checksum covers every byte between the 7e markers except itself.
		String xor = getHexString(getXYValue("9201" + packetsize + vehiclegprs2 + "0061" + protocol));

		Log.i("54646==", xor);
		// Frame: 7e, message id 9201, body length, terminal number, 0061, body, checksum, 7e.
		String requesttostatus = "7e9201" + packetsize + vehiclegprs2 + "0061" + protocol + xor + "7e";
		Log.i("54646==1=", requesttostatus);
		request(requesttostatus);

	}

	/**
	 * Wraps the hex frame in the "*EXCMD,XML2" text command with command id 7052, then posts it as
	 * the cmd form field together with the version, method, uid and key fields.
	 */
	public void request(String order) {
		order = "*EXCMD,XML2," + vehiclegprs + ",<cmd><id>7052</id><param>" + order + "</param><param></param></cmd>," + EXData.uid + "," + mobileId;
		String url = "http://" + EXData.sip + ":" + 89 + "/gpsonline/NBAPI";
		Log.i("34355===4=", url + "," + order);
		Log.i("34355===1=", order);
		Log.i("34355===4=", EXData.cid + "," + EXData.uid + "");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", EXData.version + "");
		params.addBodyParameter("method", "sendCmd");
		params.addBodyParameter("uid", EXData.uid + "");
		params.addBodyParameter("key", EXData.key + "");
		params.addBodyParameter("cmd", order);
		// The callbacks only show a message: minglingfalse on a network failure or when the
		// "success" key is not true, and minglingchenggong otherwise.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("34355===", arg1);
				HelpUtil.makeText(context, context.getResources().getString(R.string.minglingfalse));
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				
				JSONObject jo = HelpUtil.getJSONObject(result.result);
				System.out.println("命令" + result.result);
				Log.i("pppppuuii===", result.result);
				Log.i("34355===1=", result.result);
				if (HelpUtil.convertBooleanKey(jo, "success")) {
					HelpUtil.makeText(context, context.getResources().getString(R.string.minglingchenggong));
				} else {
					HelpUtil.makeText(context, context.getResources().getString(R.string.minglingfalse));
				}

			}

		});

	}

	@Override
	public void run() {
		super.run();
		// Holds received but not yet consumed bytes as hex text across reads, two characters per
		// byte.
		StringBuilder sb = new StringBuilder();
		try {

			socket = new Socket(ipAddress, ipPort);

			socket.getOutputStream().write(minglingstr.getBytes());
			// A read blocking for more than 60 seconds throws SocketTimeoutException and is
			// reported as "timeouterror".
			socket.setSoTimeout(1000 * 60);
			Log.i("5511==0=", "==0==");
			if (socket.isConnected() && !socket.isClosed()) {

				// Sent only once the socket is up and minglingstr has been written; the playback
				// command goes over HTTP to EXData.sip, not over this socket.
				requestPlayback();

				byte[] b = new byte[1024 * 4];
				int len;
				bos = new ByteArrayOutputStream();
				is = socket.getInputStream();
				while ((len = is.read(b)) != -1) {
					bos = new ByteArrayOutputStream();
					bos.reset();
					bos.write(b, 0, len);
					sb.append(Utils.bytesToHexString(bos.toByteArray()));


					// 读取音频数据
					byte[] by = Utils.hexString2Bytes(sb.toString());
					// Each read rescans the carried buffer from its start; non-header bytes are
					// stepped over one at a time by the index++ at the end.
					for (int index = 0; index < by.length;) {
						// 数据流不够
						if (by.length - index <= 3) {
							// Fewer than four bytes cannot hold a header, so the scanned prefix
							// (index*2 characters) is dropped and the tail kept.
							sb.delete(0, index * 2);
							break;
						}
						// 包头 0 1 c d
						if (by[index] == 0x30 && by[index + 1] == 0x31 && by[index + 2] == 0x63 && by[index + 3] == 0x64) {
							if (by.length - index <= 15) {
								sb.delete(0, index * 2);
								break;
							}
							int sendType = by[index + 15] & 0xFF;
							boolean removeFlag = false;
							// 类型高四位为 0 或 @ 时为音频包
							if ((sendType & 0xf0) == 0x30 || (sendType & 0xf0) == 0x40) {
								// 纯音频声音包
								// 长度不够
								if (by.length - index <= 25) {
									sb.delete(0, index * 2);
									break;
								}

								// The audio header is 26 bytes with the big-endian length at
								// offsets 24 and 25; 0x00 0x80 gives 128, so the frame is 154
								// bytes.
								int packageLen = ((by[index + 24] & 0xFF) << 8) + (by[index + 25] & 0xFF);
								int executePack = 26;
								// Incomplete frame: the prefix before the header is dropped and
								// parsing resumes at the header after the next read.
								if (by.length - index < packageLen + executePack) {
									sb.delete(0, index * 2);
									break;
								}

								if (by.length == packageLen + executePack) {
									sb.delete(0, (packageLen + executePack) * 2);
								}
								byte[] bt = new byte[packageLen + executePack];
								System.arraycopy(by, index, bt, 0, packageLen + executePack);

								byte[] aacbyte = new byte[bt.length - executePack];
								System.arraycopy(bt, executePack, aacbyte, 0, aacbyte.length);
								tcpResult.onSoundSuccess(aacbyte, socketindex);

								index = index + packageLen + executePack;
								if (by.length == index) {
									sb.delete(0, index * 2);
								}
								removeFlag = true;
							}
							if (removeFlag == false) {
								// 其他类型数据包
								// 长度不够
								if (by.length - index <= 29) {
									sb.delete(0, index * 2);
									break;
								}
								// Non-audio header is 30 bytes with the big-endian length at
								// offsets 28 and 29.
								int packageLen = ((by[index + 28] & 0xFF) << 8) + (by[index + 29] & 0xFF);
								int executePack = 30;
								if (by.length - index < packageLen + executePack) {
									sb.delete(0, index * 2);
									break;
								}
								if (by.length == packageLen + executePack) {
									sb.delete(0, (packageLen + executePack) * 2);
								}
								byte[] bt = new byte[packageLen + executePack];
								System.arraycopy(by, index, bt, 0, packageLen + executePack);

								byte[] imgbyte = new byte[bt.length - executePack];
								System.arraycopy(bt, executePack, imgbyte, 0, imgbyte.length);
								// Unlike TcpConnection, each non-audio payload is delivered on its
								// own as soon as its frame is complete.
								tcpResult.onSuccess(imgbyte, socketindex);
								index = index + packageLen + executePack;
								if (by.length == index) {
									sb.delete(0, index * 2);
								}
							}
							// Skips the index++ because index already points past the frame.
							continue;
						}
						index++;
					}

				}

			}

		} catch (Exception e) {
			Log.i("bbbbbb111==", "" + e);
			// Errors are sorted by the text of the exception; each match broadcasts "socketClose"
			// with its own error code.
			if (e.toString().indexOf("UnknownHostException") > -1) {
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "iperror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
			}
			if (e.toString().indexOf("ECONNREFUSED") > -1) {
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "porterror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
			}
			if (e.toString().indexOf("SocketTimeoutException") > -1) {
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "timeouterror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
				e.printStackTrace();
			}
			// Any other failure of a connection that this side did not close, such as a reset.
			if (e.toString().indexOf("UnknownHostException") < 0 && e.toString().indexOf("ECONNREFUSED") < 0
					&& e.toString().indexOf("SocketTimeoutException") < 0 && (socket == null || !socket.isClosed())) {
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "closeerror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * 关闭当前连接
	 */
	public void close() {
		try {

			// Makes the blocking read in run throw; because the socket is then closed, run sends
			// no "closeerror" broadcast for it.
			socket.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
