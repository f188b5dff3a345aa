/*
 * Connects a screen to the instant-messaging layer. The constructor starts a location lookup whose
 * result goes to the listener, and a receiver parses pushed server messages to keep
 * Constant.onlineFriends current and asks the listener to redraw. Helper methods open the map and
 * chat screens and read or write friends and unread counts through MessageDB. Call onstart before
 * onstop, because unregistering a receiver that was never registered throws, and call onDestroy
 * last, because it closes the database.
 */
package com.valriren.smartphone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.valriren.smartphone.im.BaiduMapActivity;
import com.valriren.smartphone.im.MessageIntoActivity;
import com.valriren.smartphone.im.bean.CommandEntity;
import com.valriren.smartphone.im.bean.FriendsInfor;
import com.valriren.smartphone.im.util.LocateUtil;
import com.valriren.smartphone.im.util.MessageController;
import com.valriren.smartphone.im.util.MessageDB;
import com.valriren.smartphone.im.util.MyLocationListener;

import java.util.List;

/**
 * 在线即时通信服务类：接收消息、刷新在线好友、进入聊天页面等。
 * 
 * 注：监听器在构造时传入，需在适当的生命周期中调用onstart/onstop注册和注销消息广播。
 */
public class MessageService {

	private MessageDB messageDB;
	private Context context;
	private MessageListener messageListener;
	
	public MessageService(final Context context,final  MessageListener messageListener){
		this.context = context;
		this.messageListener = messageListener;
		messageDB = new MessageDB(context);
		//定位
		LocateUtil.getInstance(context, new MyLocationListener.LocationListenerCallBack() {
			@Override
			public void callback(double[] points) {
				messageListener.onLocated(points);
			}
		}).locate();
	}
	
	/**
	 * 在地图上显示好友位置，若坐标未上传,则toast 提示
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void showFriensOnMap(double longitude, double latitude){
		// A zero coordinate counts as not uploaded, so a friend at exactly 0 longitude or 0
		// latitude gets the toast instead of the map.
		if(longitude!=0d && latitude!=0d){
			Intent intent = new Intent(context, BaiduMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("userLongitude", longitude);
			bundle.putDouble("userLatitude", latitude);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else{
			Toast.makeText(context,"该好友暂未上传坐标信息！",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 进入聊天页面
	 * 
	 * @param friendsInfor
	 */
	public void start2Chat(FriendsInfor friendsInfor) {
		// The user id must parse as an int; with "abc", for example, the toast shows and the
		// method neither marks messages read nor opens the chat.
		try {
			Integer.parseInt(friendsInfor.getUserId());
		} catch (Exception e) {
			Toast.makeText(context, "用户Userid异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// Messages from this friend are marked read before the chat screen opens.
		messageDB.updateMsgStatus(friendsInfor.getUserId());
		Intent intent = new Intent(context, MessageIntoActivity.class);
		intent.putExtra("friendsInfor", friendsInfor);
		context.startActivity(intent);
	}
	
	/**
	 * onResume
	 */
	public void onResume(){
		// Setting 0 rather than -1 marks the app as in front with no chat partner; onPause puts -1
		// back.
		Constant.chatID = 0;
		messageListener.onListDataChangedNotify();
	}
	
	/**
	 * onstart
	 */
	public void onstart(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.message");
		context.registerReceiver(MsgReceiver, filter);
	}
	
	/**
	 * onPause
	 */
	public void onPause(){
		Constant.chatID = -1;
	}
	
	/**
	 * onstop
	 */
	public void onstop(){
		context.unregisterReceiver(MsgReceiver);
	}
	
	/**
	 * onDestroy
	 */
	public void onDestroy(){
		messageDB.close();
		LocateUtil.getInstance(context, null).removeListener();
	}
	
	/**
	 * 获取指定好友未读消息数量
	 * 
	 * @param userId
	 * @return
	 */
	public int getLevelMessageCount(String userId){
		return messageDB.getUnreadMsgCount(userId);
	}
	
	/**
	 * 根据用户id设置未读消息已读
	 * 
	 * @param userId
	 */
	public void setMessageReaded(String userId){
		messageDB.updateMsgStatus(userId);
	}
	
	
	//接收服务器推送消息
	private BroadcastReceiver MsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra(Constant.MSGKEY);
			if (msg != null) {
				getMessage(msg);
			}
		}
	};
	
	/**
	 * 刷新在线用户
	 */
	public void refreshOnlineFriends(){
		// The list is emptied before the friend-list command is queued, so it stays empty until
		// pushed messages add ids again.
		Constant.onlineFriends.clear();
		MessageController controller = MessageController.getInstance();
		CommandEntity commandEntity = new CommandEntity();
		commandEntity.setCommand("FETCH_FRIEND_LIST");
		commandEntity.setType(2);
		controller.getOutputThread().setCommand(commandEntity);
	}
	
	/**
	 * 获取friends-list
	 * @param currentUser
	 */
	public List<FriendsInfor> loadFriendsFromDB(String currentUser){
		List<FriendsInfor> friendinfos =  messageDB.getFriendsInfo(currentUser);
		return friendinfos;
	}
	
	/**
	 * 保存friends-list
	 * @param currentUser
	 * @param friendsInfors
	 */
	public void saveFriends2DB(String currentUser, List<FriendsInfor> friendsInfors){
		messageDB.saveFriendsInfo(currentUser,friendsInfors);
	}
	
	/** 
	 * 解析服务器推送消息，更新好友在线/离线状态并刷新列表
	 */  
	private void getMessage(String msg){
		try {
			// Splitting on "<" leaves an empty first piece, so msg2[1] is the first tag. For
			// "<type=1><fromuid=42><cmd=UPDATE_USER_STATUS><status=1>" indexes 1 to 4 hold
			// "type=1>", "fromuid=42>", "cmd=UPDATE_USER_STATUS>" and "status=1>".
			String[] msg2 = msg.split("<");
			msg2[1].split(">")[0].substring("type=".length());
			String cmd = msg.split("<cmd=")[1].split(">")[0];
			if (cmd.equals("UPDATE_USER_STATUS")) {
				// The sender and the status are read by position, so the tags must come in that
				// order. In the example, fromuid is "42" and status is "1", so 42 is added.
				String fromuid = msg2[2].split(">")[0].substring("fromuid=".length());
				String status = msg2[4].split(">")[0].substring("status=".length());
				if (status.equals("1")) {
					Constant.onlineFriends.add(fromuid);
				} else if (status.equals("0")) {
					Constant.onlineFriends.remove(fromuid);
				}
				messageListener.onListDataChangedNotify();
			}else if (cmd.equals("USER_ITEM")){
				String userid =msg.split("<userid=")[1].split(">")[0];//用户id
				String status = msg.split("<status=")[1].split(">")[0];//用户状态
				if("1".equals(status)){
					Constant.onlineFriends.add(userid);
				}
				messageListener.onListDataChangedNotify();
			} else if (cmd.equals("MESSAGE")) {
				//接收到消息刷新列表
				messageListener.onListDataChangedNotify();
			} else if (cmd.equals("FETCH_LEAVEWORD")) {
				//接收到消息刷新列表
				messageListener.onListDataChangedNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface MessageListener{
		public void onLocated(double[] points);
		public void onListDataChangedNotify();
	}
	
}
