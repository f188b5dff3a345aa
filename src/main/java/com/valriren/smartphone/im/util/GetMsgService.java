/*
 * Runs as an Android Service that starts the IM client on a background thread as soon as it is
 * created and broadcasts the client's progress. onCreate builds a Handler that turns ConnectRouter
 * status codes into progress text and broadcasts it under the action "login_info". ConnThread
 * passes that Handler to client.start and records the result in the application. On success it
 * rebroadcasts every incoming message as "cn.com.message" and queues a FETCH_LEAVEWORD command.
 * onDestroy closes the database, stops the client threads only if start succeeded, and always
 * tries to close the socket.
 */
package com.valriren.smartphone.im.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.im.bean.CommandEntity;

/**
 * @projectName: ValriRenClient_Android 
 * @package: com.valriren.smartphone.im.util.GetMsgService.java
 * @description: 聊天服务
 *
 */
public class GetMsgService extends Service{

	private MessageDB messageDB;
	private NgnApplication application;
	/**
	 * This field is written by ConnThread and read in onDestroy; it becomes true only when
	 * client.start returns true.
	 */
	private boolean isStart = false;
	private Client client;
	private static final int MSG = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageDB = new MessageDB(this);
		application=NgnApplication.getInstance();
		client=application.getClient();
		
		// The Handler is created in onCreate, so it is bound to the main thread's looper, and
		// handleMessage runs there even though the codes come from ConnThread.
		Handler mHandler = new Handler() 
		{
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				
				
				// Any code not matched below keeps this default text; for example,
				// GET_LOGININFO_FAILED (-100) falls through to it.
				String login_msg="正在连接服务器...";
				//连接、发送消息操作
				if(msg.what==ConnectRouter.CONNECT_OK)
					{login_msg="正在获取版本信息...";}
				else if(msg.what==ConnectRouter.CONNECT_FAILED)
					{login_msg="正在重新连接...";}
				//获得登陆信息操作
				else if(msg.what==ConnectRouter.GET_VERSION_OK)
					{login_msg="正在发送登录请求";}
				else if(msg.what==ConnectRouter.SENDLOGIN_OK)
					{login_msg="正在获取登录信息";}
				else if(msg.what==ConnectRouter.LOGIN_SUCCESS)
					{login_msg="登录成功";}
				else if(msg.what==ConnectRouter.LOGIN_FAILED || msg.what==ConnectRouter.GET_VERSION_FAILED
						|| msg.what==ConnectRouter.SENDLOGIN_FAILED || msg.what==ConnectRouter.IMACCOUNT_NULL)
					{login_msg="登录失败";}
				
				Intent intent=new Intent("login_info");
				intent.putExtra("login_msg", login_msg);
				application.sendBroadcast(intent);
			}
		};
		ConnThread connThread = new ConnThread(mHandler);
		connThread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(messageDB!=null){
			messageDB.close();
		}
		// The input thread is checked for null, but the output thread is assumed to exist once
		// start has succeeded.
		if(isStart){
		ClientOutputThread out = client.getClientOutputThread();
		out.setStart(false);
		if(client.getClientInputThread() != null){
			client.getClientInputThread().setStart(false);
		}
		}
		// A missing or already closed socket throws here, and the exception is printed rather than
		// propagated.
		try{
			client.getSocket().close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	class ConnThread extends Thread{
		private Handler handler;
		public ConnThread(Handler handler) {
			this.handler=handler;
		}
		
		@Override
			public void run() {
				// With no client nothing starts, and isStart stays false, so onDestroy skips
				// stopping the threads.
				if (client != null) {
					isStart = client.start(handler);
					application.setClientStart(isStart);
					if (isStart) {
						MessageController messageController = MessageController
								.getInstance();
						messageController.setMessageListener(new MessageListener() {
							public void Message(String msg) {
								Intent broadCast = new Intent();
								broadCast.setAction("cn.com.message");
								broadCast.putExtra("message", msg);
								sendBroadcast(broadCast);// 触发广播
							}
						});
						// The command goes to the output thread's queue only after a successful
						// start, so it is sent over the logged-in connection.
						CommandEntity commandEntity1 = new CommandEntity();
						commandEntity1.setType(2);
						commandEntity1.setCommand("FETCH_LEAVEWORD");
						client.getClientOutputThread().setCommand(commandEntity1);
					}
				}

			}
	}


	
	}
