/*
 * Shows a bottom-anchored choice sheet with two caller-labelled options and a cancel entry. It
 * also turns an image file into a smaller copy saved in a fixed directory on external storage. The
 * sheet's dialog and views live in static fields, so they refer to the sheet shown last. getImage
 * decodes a downsampled bitmap and compressImage shrinks it by re-encoding as JPEG. savephoto then
 * writes it as a PNG under the caller's name and returns the path, or an empty string.
 */
package cn.lantaria.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import cn.monitor.gd056.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class DownShowDialog {
	private static TextView uploadimg_localimg = null;
	private static TextView uploadimg_camera = null;
	private static TextView uploadimg_cancel = null;
	private static AlertDialog dlg = null;
	/**
	 * Built once when the class loads. It ends in a slash, so file names are appended directly.
	 */
	private static final String IMGURL = Environment
			.getExternalStorageDirectory() + "/lantaria/suolue/";
	
	/**
	 * Both options call the caller's listener, which must close the returned dialog itself. The
	 * cancel entry cancels whichever dialog the static field holds at click time.
	 */
	public static AlertDialog showDialog(Context context,
			OnClickListener listener, String againupdateimg, String browserimg) {
		  dlg = new AlertDialog.Builder(context).create();
		  // show() comes before setContentView, so the custom layout replaces the content
		  // AlertDialog creates on first show.
		  dlg.show();
		  Window window = dlg.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.item_client_update);
        window.setGravity(android.view.Gravity.BOTTOM);
        uploadimg_camera = window.findViewById(R.id.client_update);
        uploadimg_camera.setText(againupdateimg);
        uploadimg_localimg = window.findViewById(R.id.client_del);
        uploadimg_localimg.setText(browserimg);
        uploadimg_cancel = window.findViewById(R.id.client_cancel);
		uploadimg_camera.setOnClickListener(listener);
		uploadimg_localimg.setOnClickListener(listener);
		uploadimg_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		return dlg;
	}
	/**
	 * 压缩图片并保存
	 * @param srcPath
	 * @param name
	 * @return
	 */
	 public static String getImage(String srcPath,String name) {  
		 BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	     //开始读入图片，此时把options.inJustDecodeBounds 设回true了  
	     newOpts.inJustDecodeBounds = true;  
	     BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空  
	     // The first pass only fills outWidth and outHeight. Clearing the flag makes the second
	     // decode load pixels.
	     newOpts.inJustDecodeBounds = false;
	       
	    float hh = 800f;//这里设置高度为800f  
	    float ww = 480f;//这里设置宽度为480f  
	    //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可   
	    int be = 1;//be=1表示不缩放  
	    if (hh >= ww) {
	    	// The sample factor is outHeight / 800, so a height of 2400 gives 3. The decoder
	    	// rounds that down to a power of two, 2. A height under 800, or an unreadable file,
	    	// gives 0, which becomes 1.
	    	be = (int) (newOpts.outHeight / hh);  
	    }
	    
	    newOpts.inSampleSize = be > 0 ? be : 1;//设置采样率  
	      
	    Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);  
	    if (bitmap == null) {
	    	// An empty string tells the caller the file could not be decoded as an image.
	    	return "";//不是图片
	    }
	    bitmap = compressImage(bitmap);
		return savephoto(bitmap,name);
	 }
	 
	 
	 public static Bitmap compressImage(Bitmap image) { 

	Bitmap bitmap = null;

	ByteArrayOutputStream baos = new ByteArrayOutputStream();


		image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 

	// The first encode is at quality 100. Each pass still at 205,824 bytes or more (length / 1024
	// above 200) clears the buffer and re-encodes at 70, 60 and so on down to 10. When the next
	// step would fall below 10, it encodes once more at 10 and stops, so the result can still
	// exceed 200 KB.
	int options = 80;
	while ( baos.toByteArray().length / 1024> 200) { //循环判断如果压缩后图片是否大于200kb,大于继续压缩
	baos.reset();//重置baos即清空baos 
	options -= 10;//每次都减少10 
	if(options<10){
		image.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		break;
	}
	image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中

	}
	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
	try {
	// An exception here is swallowed and leaves bitmap null, the same result as undecodable bytes.
	bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
	} catch (Exception e) {
	}

	return bitmap;
	}
	 
	 /**
		 * 保存图片
		 * 
		 * @param photoBitmap
		 * @return 地址
		 */
		public static String savephoto(Bitmap photoBitmap, String name) {
			FileOutputStream fileOutputStream = null;
			File file = new File(IMGURL);
			if (!file.exists()) {
				file.mkdirs();
			}
			String upFilePath = IMGURL + name;
			try {
				try {
					// An existing file with this name is returned as is, without writing the new
					// bitmap.
					if (new File(upFilePath).exists()) {
						return upFilePath;
					}
					fileOutputStream = new FileOutputStream(upFilePath);
					photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.flush();
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				// 出错时直接返回路径
				return upFilePath;
			}
			// The path is kept only if the file now exists. Any exception other than
			// FileNotFoundException returns the path from the outer catch, skipping this check.
			try {
				if (!(new File(upFilePath).exists())) {
					upFilePath = "";
				}
			} catch (Exception e) {
			}
			
			return upFilePath;
		}
}
