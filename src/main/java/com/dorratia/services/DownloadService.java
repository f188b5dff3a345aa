/*
 * Downloads an update package to a fixed local path and reports its progress in a status-bar
 * notification. onCreate builds an ongoing notification with a custom progress layout, reads the
 * download URL from shared preferences and starts the DownUtil download. getProgress then polls
 * the download every second on a Timer thread and posts messages to the handler. The handler
 * redraws the progress bar, and on completion it swaps in a notification that opens the downloaded
 * file with the package installer.
 */
package com.dorratia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.dorratia.R;
import com.dorratia.utils.ApplicationGlobal;
import com.dorratia.utils.DownUtil;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.StringUtil;
import com.dorratia.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadService extends Service 
{
	
	private String fileName;	
	private Notification notification;//定义顶部通知
	private NotificationManager noManager;//顶部通知管理
	private final int notification_ID = 1111;//Notification ID 
	private DownUtil downUtil;//文件下载器
	private int progress = 0;//当前进度
	private final int downloading = 1;//下载状态
	private final int downComplete = 2;//下载完成状态
	private int max = 100;//进度最大值
	
	
	private Timer timer;

	//定义handler，处理不同状态下，通知栏的不同显示
	private Handler handler = new Handler(){
		// The handler is created while the service is built on the main thread, so notification
		// updates run there, while progress is written by the timer thread.
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			 
			switch (msg.what) 
			{
				case downloading://正在下载
					
					notification.contentView.setProgressBar(R.id.pbSchedule, max, progress, false);
					notification.contentView.setImageViewResource(R.id.ivIcon, android.R.drawable.stat_sys_download);
					notification.contentView.setTextViewText(R.id.tvSchedule, "当前进度：" + progress + "%");
					noManager.notify(notification_ID, notification);
				
					break;
				case downComplete://下载完成
					
					//进度条的Intent
					notification = new Notification(android.R.drawable.stat_sys_download_done
							,"维系工作平台更新完成"
							,System.currentTimeMillis());
					
					Uri uri = Uri.fromFile(new File(fileName));
					Intent it = new Intent(Intent.ACTION_VIEW , uri);
					it.setDataAndType(uri, "application/vnd.android.package-archive");
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					it.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity");
					
					// Tapping the completion notification sends the installer intent built above
					// for the downloaded file.
					PendingIntent contentItent = PendingIntent.getActivity(DownloadService.this, 0 ,it ,0);
					
					notification.setLatestEventInfo(DownloadService.this,"安装软件", "下载完毕,点击执行安装" ,contentItent);					
					noManager.notify(notification_ID, notification);
					break;
				default:
					break;
			}
		};
	};
	
		
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// The download target and the completion intent both use this path, so the two must stay
		// the same.
		fileName = ApplicationGlobal.basePath + "MCMSMobile.apk";		
		noManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		notification = new Notification(android.R.drawable.stat_sys_download,"维系工作平台版本更新",System.currentTimeMillis());
		notification.tickerText = "维系工作平台版本更新";//顶部通栏通知信息
		notification.flags =  Notification.FLAG_ONGOING_EVENT;//通知类型，当前进度通知
		notification.contentView = new RemoteViews(getPackageName(), R.layout.sys_download);//获取自定义的通知布局view
		notification.contentView.setProgressBar(R.id.pbSchedule, max, 0, false);//设置初始位置          				
		notification.contentView.setImageViewResource(R.id.ivIcon, android.R.drawable.stat_sys_download);
		notification.contentIntent = PendingIntent.getActivity(DownloadService.this, 0, new Intent(), 0);
		notification.contentView.setTextViewText(R.id.tvSchedule, "当前进度：" + progress + "%");
		noManager.notify(notification_ID, notification);		
		
		SharedPrenfenceUtil spUtil = new SharedPrenfenceUtil(DownloadService.this);
		// If no URL is stored, no download or timer starts and the notification stays at 0% until
		// the service is destroyed.
		String versionUrl = spUtil.getStringValue("versionUrl", "");
        
        if(StringUtil.isNotEmpty(versionUrl))
        {
	        try 
	        {        			
	        	downUtil = new DownUtil(versionUrl, fileName, 1);
	        	downUtil.download();//运行后台下载程序，启动子线程          
	            // Polling must start after download(), because the timer reads the completion rate
	            // from downUtil.
	            getProgress();//设置进度实现
			}                               
	        catch (IOException e) 
	        {
	        	// Stopping the service leads to onDestroy, which removes the progress
	        	// notification.
	        	Intent it = new Intent(this , DownloadService.class);
        		stopService(it);
        		ShowMsg(e.getMessage());
				e.printStackTrace();
			} 
	        catch (Exception e) 
			{
	        	Intent it = new Intent(this , DownloadService.class);
        		stopService(it);
        		ShowMsg("下载Apk失败");
				e.printStackTrace();
			}
        }
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{		
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		noManager.cancel(notification_ID);//服务终止时，同时取消Notification
		// The timer is null when no download was started.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/*方法名:  getProgress
	 * 功  能：  获取进度
	 */
	private void getProgress()
	{
		timer = new Timer();
        timer.schedule(new TimerTask(){
			@Override
			public void run() 
			{
				double completeRate = downUtil.getCompleteRate();//获得下载百分比
				// The cast truncates, so a rate of 0.456 shows as 45%, and 100 is reached only
				// when the rate is at least 1.0.
				progress = (int) (completeRate*100);
				handler.sendEmptyMessage(downloading);            		
        		if(progress >= 100)//完成下载
        		{
        			timer.cancel();//停止定时器
        			handler.sendEmptyMessage(downComplete);
        		}					
			}
        }, 0,1000);
	}
	
	
	/*方法名:  ShowMsg
	 * 功  能：  显示消息
	 */
	private void ShowMsg(final String msg)
	{
		// Posting to the main looper lets this run safely from the timer thread or from onCreate.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{								
				ToastUtil.showShortToast(getApplicationContext(), msg);
			}
		});
	}
}
