/*
 * Shows an image file full screen in a TouchImageView, decoding it at reduced resolution so the
 * bitmap is no larger than the display needs. onCreate takes the path from the "filepath" extra
 * and passes it to picUtil, which reads only the image bounds first and then decodes again with a
 * sample size.
 */
package com.valriren.smartphone.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.valriren.smartphone.im.bean.TouchImageView;

//查看大图
public class ShowPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TouchImageView mImageView = new TouchImageView(this);
		setContentView(mImageView);
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		String filepath = data.getString("filepath");
		Bitmap mBitmap = this.picUtil(filepath);
		mImageView.setImageBitmap(mBitmap);
		
	}
	/**
	 * 为了避免图片过大引起OOM 在这里我们对图片进行处理
	 */
	private Bitmap picUtil(String filepath){

		int displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		int widthScale = 0;
		int  heightScale = 0;
		int scale = 0;
		BitmapFactory.Options opts =  new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;//只解析图片边沿,获取宽高
	 	BitmapFactory.decodeFile(filepath,opts);

	 	// Each ratio is rounded up: a 3000x2000 image on a 1080x1920 display gives 2+1=3 and
	 	// 1+1=2, and the larger value, 3, is used so both sides fit on screen.
	 	widthScale = (int)(opts.outWidth/displayWidth);
	 	heightScale = (int)(opts.outHeight/displayHeight);
	 	if((opts.outWidth%displayWidth)!=0)
	 		widthScale++;
	 	if((opts.outHeight%displayHeight)!=0)
	 		heightScale++;

	 	scale = (widthScale>=heightScale?widthScale:heightScale);//为了防止图片大小仍旧大于屏幕限制

		Bitmap mBitmap;


		if(scale>0){
			opts.inSampleSize = scale;//缩小的倍数
			opts.inJustDecodeBounds = false;//获取新的大小

			mBitmap = BitmapFactory.decodeFile(filepath, opts);
		}else{
			mBitmap = BitmapFactory.decodeFile(filepath);
		}
	    return mBitmap;
	}

}
