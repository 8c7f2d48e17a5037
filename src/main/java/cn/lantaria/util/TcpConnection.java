/*
 * Runs one TCP session on its own thread. It connects, sends minglingstr, then reads the reply
 * stream and splits it into frames that start with the bytes "01cd". Frames whose type byte has a
 * high nibble of 0x3 or 0x4 go straight to TcpResult.onSoundSuccess. Payloads of all other frames
 * are gathered and passed to onSuccess in batches over 4 KB, with a last batch when the stream
 * ends. tcpResult is called with no null check, so setTcpResult belongs before start(). Failures
 * become a "socketClose" broadcast carrying socketindex and an error code.
 */
package cn.lantaria.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;

public class TcpConnection extends Thread {

	public Socket socket = null;
	ByteArrayOutputStream bos;
	private String ipAddress;
	private int ipPort;
	TcpResult tcpResult;
	String minglingstr;
	/**
	 * Echoed in every callback and broadcast so the receiver can tell parallel sessions apart.
	 */
	int socketindex;
	Context context;
	ServerSocketChannel channel ;
	InputStream is;

	public TcpConnection(String ipAddress, int ipPort, String minglingstr,Socket mselSocket, int socketindex,Context context) {
		this.ipAddress = ipAddress;
		this.ipPort = ipPort;
		this.socket = mselSocket;
		this.minglingstr = minglingstr;
		this.socketindex = socketindex;
		this.context = context;
	}

	public void setTcpResult(TcpResult tcpResult) {
		this.tcpResult = tcpResult;
	}

	public interface TcpResult {
		public void onSuccess(byte[] bytes, int socketindex);

		public void onFailed(String e);

		public void onSoundSuccess(byte[] bytes, int socketindex);
	}

	@Override
	public void run() {
		super.run();
		// sb gathers non-audio payloads across frames and reads; sb2 keeps received but not yet
		// consumed bytes as hex text, two characters per byte, carried from one read to the next.
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		try {
			socket = new Socket(ipAddress, ipPort);
			channel = ServerSocketChannel.open();
			channel.configureBlocking(false);
			
			socket.getOutputStream().write(minglingstr.getBytes());
			// A read that blocks longer than 30000 ms throws SocketTimeoutException, which the
			// catch block reports as "timeouterror".
			socket.setSoTimeout(30000);
			if (socket.isConnected()&&!socket.isClosed()) {
				byte[] b = new byte[1024 * 4];
				int len;
				bos = new ByteArrayOutputStream();
				 is=socket.getInputStream();
				while ((len = is.read(b)) != -1) {
					bos = new ByteArrayOutputStream();
					bos.reset();
					bos.write(b, 0, len);

					// New bytes are appended to the carry-over, so a frame split across two reads
					// is completed on the next one.
					sb2.append(Utils.bytesToHexString(bos.toByteArray()));

						// 读取音频数据
						byte[] by = Utils.hexString2Bytes(sb2.toString());
 					    // Each read rescans the whole carried buffer from its start; bytes that do
 					    // not begin a header are skipped one at a time by the index++ at the end.
 					    for (int index = 0; index < by.length;) {
				            Log.i("3r434====", "bbbbbbbbbb");
 					    	// 数据流不够
 					    	if (by.length - index <= 3) {
 					    		// Fewer than four bytes left cannot hold a header, so the scanned
 					    		// prefix (index bytes, index*2 characters) is dropped and the tail
 					    		// waits for more data.
 					    		sb2.delete(0, index*2);
 					    		break;
 					    	}
 					    	// 包头 0 1 c d
 					    	if (by[index] == 0x30 && by[index + 1] == 0x31
 									&& by[index + 2] == 0x63 && by[index + 3] == 0x64) {
 					    		
 					    		// The type byte sits at offset 15, so at least 16 bytes from the
 					    		// header are needed before reading it.
 					    		if(by.length - index <= 15){
 					    			sb2.delete(0, index*2);
 					    			break;
 					    		}
 					    		
 					    		// Example: 0x35 or 0x41 give a high nibble of 0x30 or 0x40 and
 					    		// take the audio path; 0x12 takes the other path.
 					    		int sendType = by[index+15]&0xFF;
 					    		boolean removeFlag = false;
 					    		// 类型高四位为 0 或 @ 时为音频包
 					    		if((sendType&0xf0) == 0x30 || (sendType&0xf0) == 0x40)
 					    		{
 					    			// 纯音频声音包
 					    			// 长度不够
 	 					    		if(by.length - index <= 25){
 	 					    			sb2.delete(0, index*2);
 	 					    			break;
 	 					    		}
 	 					    		
 	 					    		// Audio frames have a 26-byte header with a big-endian payload
 	 					    		// length at offsets 24 and 25; bytes 0x01 0x00 give 256, so
 	 					    		// the whole frame is 282 bytes.
 	 					    		int packageLen = ((by[index+24]&0xFF)<<8)+(by[index+25]&0xFF);
 	 					    		int executePack = 26;
 	 					    		// Incomplete frame: everything before the header is dropped
 	 					    		// and the header is kept so parsing resumes there after the
 	 					    		// next read.
 	 					    		if(by.length - index < packageLen+executePack){
 	 					    			sb2.delete(0, index *2);
 	 					    			break;
 	 					    		}
 	 					    		
 	 					    		 if(by.length == packageLen+executePack){
 	 					    			sb2.delete(0, (packageLen+executePack) *2);
 	 					    		}
 	 					    		byte []bt = new byte[packageLen+executePack];
 								    System.arraycopy(by, index, bt, 0, packageLen+executePack);
 								    
 								    byte []aacbyte = new byte[bt.length - executePack];
 								    System.arraycopy(bt, executePack, aacbyte, 0, aacbyte.length);
 								    tcpResult.onSoundSuccess(aacbyte, socketindex);
 								
 								    // Jumps past the frame; the continue below then skips the
 								    // single-byte index++.
 								    index = index + packageLen + executePack;
 									if(by.length == index){
 										sb2.delete(0, index*2);
 									}
 									removeFlag = true;
 					    		}
 					    		if(removeFlag == false)
 					    		{
 					    			// 其他类型数据包
 	 					    		// 长度不够
 	 					    		if(by.length - index <= 29){
 	 					    			sb2.delete(0, index *2);
 	 					    			break;
 	 					    		}
 	 					    		// Non-audio frames have a 30-byte header with the big-endian
 	 					    		// length at offsets 28 and 29.
 	 					    		int packageLen = ((by[index+28]&0xFF)<<8)+(by[index+29]&0xFF);
 	 					    		int executePack = 30;
 	 					    		if(by.length - index < packageLen+executePack){
 	 					    			sb2.delete(0, index *2);
 	 					    			break;
 	 					    		}
 	 					    		 if(by.length == packageLen+executePack){
 	 					    			sb2.delete(0, (packageLen+executePack) *2);
 	 					    		}
 	 					    		byte []bt = new byte[packageLen+executePack];
 								    System.arraycopy(by, index, bt, 0, packageLen+executePack);
 								    
 								    byte []imgbyte = new byte[bt.length - executePack];
 								    System.arraycopy(bt, executePack, imgbyte, 0, imgbyte.length);
 								   // Batching example: with 1000-byte payloads, sb holds 5000
 								   // bytes after the fifth frame, which is over 4096, so one
 								   // onSuccess delivers all 5000 and sb is emptied.
 								   sb.append(Utils.bytesToHexString(imgbyte));
 								   byte[] buffer = Utils.hexString2Bytes(sb.toString());
						    		if (buffer.length > 1024*4) {
						    		tcpResult.onSuccess(buffer,socketindex);
						    		sb.delete(0, sb.toString().length());
									// 删除缓存数据区
								}
 	 					    		index = index + packageLen + executePack;
 	 								if(by.length == index){
 	 									sb2.delete(0, index*2);
 	 								}
 					    	}
 					    	continue;
 					    	}
 					    	index++;
 					    }

				}
				// The stream has ended: what is held back under 4 KB is handed on too.
				if (sb.length() > 0) {
					tcpResult.onSuccess(Utils.hexString2Bytes(sb.toString()), socketindex);
				}

			}

		} catch (Exception e) {
			// Errors are sorted by the text of the exception, and each match sends its own error
			// code under the "socketClose" action.
			if(e.toString().indexOf("UnknownHostException")>-1){
				try {
					if (channel != null) {
						channel.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "iperror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
			}
			if(e.toString().indexOf("ECONNREFUSED")>-1){
				Intent intent = new Intent();
				intent.putExtra("closeindex", socketindex);
				intent.putExtra("error", "porterror");
				intent.setAction("socketClose");
				context.sendBroadcast(intent);
			}
            if(e.toString().indexOf("SocketTimeoutException")>-1){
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
		// Closing the socket makes the blocking read in run throw; because socket.isClosed() is
		// then true, run sends no "closeerror" broadcast for it.
		try {
			if(socket!=null){
			socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
