/*
 * Shrinks an image file: it first reads only the image bounds, then decodes it subsampled toward
 * 480x800, then re-encodes it as JPEG at quality 50. The result is written under the same file
 * name in a "compress" folder inside the app's files directory. It returns the new path, or null
 * if decoding or encoding fails.
 */
package com.valriren.smartphone.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @projectName: ValriRenClient_Android 
 * @package: com.valriren.smartphone.im.util.ImageCompressUtil.java
 * @description: 图片优化的工具类
 *
 */
public class ImageCompressUtil {
	
	private static final int SCALE_WIDTH = 480;
	private static final int SCALE_HEIGHT = 800;
	
	public static String compressImage(Context mContext,String srcPath) {
		String filePath = null;
		// 第一步：将图片读入内存（在Android中Bitmap消耗大量内存，是OOM的主要原因之一）
		// 我们不要把整张图片完全解码到内存，而是采样图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 设置这个标志位为true,这个标志位是用来告诉解码器：只给出该图像的边界宽高信息，不需要完全解码（加载）
		opt.inJustDecodeBounds = true;
		// 读取图片的属性信息
		BitmapFactory.decodeFile(srcPath, opt);
		// 标志为false,让解码器加载位图
		opt.inJustDecodeBounds = false;
		// 计算采样倍率
		opt.inSampleSize = calculateSampleSize(opt);
		// 解码或加载图片源文件
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opt);
		// Null when the source is missing or can't be decoded; nothing is written in that case.
		if (bitmap == null) {
			return null;
		}
		// 第二步：复制位图
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		// 第三步：质量压缩（压缩是指保存文件的时候进行压缩）
		try {
			String file_path = mContext.getFilesDir().getAbsolutePath() + "/compress/";
			File file = new File(file_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			 // The output keeps the source's bare file name, so two sources with the same name in
			 // different folders produce the same output path.
			 String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
			FileOutputStream out = new FileOutputStream(file_path + fileName);
			// The path is set only if compress reports success; otherwise null is returned even
			// though the output file was opened.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {

				filePath = file_path + fileName;
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filePath;
	}
	
	/**
	 * Each side's ratio to its target is rounded, and the smaller ratio is used. For example,
	 * 1920x2560 gives 4 and 3.2→3, so the sample size is 3. A small image such as 200x300 gives 0,
	 * which BitmapFactory treats as 1.
	 */
	private static int calculateSampleSize(BitmapFactory.Options opt) {
		int power = 1;
		int scaleWidth = Math.round((float) opt.outWidth / SCALE_WIDTH);
		int scaleHeight = Math.round((float) opt.outHeight / SCALE_HEIGHT);

		power = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

		return power;
	}
	

}
