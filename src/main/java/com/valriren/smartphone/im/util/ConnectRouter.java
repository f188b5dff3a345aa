/*
 * Opens a TCP connection to the IM server and runs the login handshake in four caller-driven
 * steps: connect2Server, then getIMServerVersion, then sendLogin, then getLoginInfo. Each step
 * reports its outcome by sending an empty message to the Handler given at construction, using one
 * of the public status codes as its what value. The methods share only that Handler; the socket
 * and its streams are passed in by the caller. Exceptions are caught and printed, and the step
 * returns null or sends a failure code instead of throwing. A successful login leaves the
 * server-assigned user id in Constant.FROMUID.
 */
package com.valriren.smartphone.im.util;

import android.os.Handler;

import com.valriren.smartphone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ConnectRouter
{
	/**
	 * Connect timeout in milliseconds; 5000 lets connect wait up to 5 seconds.
	 */
	private static int TIMEOUT = 5000;								//连接超时时间
															//连接操作提示信息
	public static int CONNECT_OK = 200;						//连接成功  提示信息
	public static int CONNECT_FAILED = -1;					//连接失败  提示信息
	public static int GET_VERSION_OK = 2;					//获得IM版本号成功  提示信息
	public static int GET_VERSION_FAILED = -2;				//获得IM版本号失败  提示信息
	public static int IMACCOUNT_NULL = -3;					//IM帐号为空  提示信息
	public static int SENDLOGIN_FAILED = -4;				//发送登陆请求失败  提示信息
	public static int SENDLOGIN_OK = 4; 					//发送登陆请求成功  提示信息
	public static int GET_LOGININFO_FAILED = -100;			//获得登陆信息失败
	public static int LOGIN_SUCCESS = 100;						//登陆成功
	public static int LOGIN_FAILED = -200;						//登陆失败
	private Handler mHandler;
	
	public ConnectRouter(Handler mHandler)
	{
		this.mHandler = mHandler; 
	}
	
	/**
	* @Description: 连接socket
	* @param IP
	* @param PORT
	* @return
	 */
	public Socket connect2Server(String IP,int PORT)
	{
		Socket socket = null;
		
		try
		{
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(IP,PORT);
			// Timeouts, unreachable hosts and unresolvable addresses all throw here and are
			// handled by the catch below.
			socket.connect(socketAddress, TIMEOUT);										//超时后会报错（java.net.SocketTimeoutException: Connect timed out ）
			
			mHandler.sendEmptyMessage(CONNECT_OK);   //发送连接成功的消息
			
		}catch (Exception e)
		{
			mHandler.sendEmptyMessage(CONNECT_FAILED);
			
			e.printStackTrace();
			// The result is null after any failure, so the caller must check it before passing the
			// socket to the other methods.
			socket = null;
		}
		return socket;
	}
	
	/**
	* @Description: 获得IM版本号
	* @param socket
	* @return
	 */
	public String getIMServerVersion(Socket socket)
	{		
		// The version request is a type field and a length field, both zero, sent with no body.
		byte[] type = WayAboutSocket.uintToNetBytes(0L);
		byte[] length = WayAboutSocket.uintToNetBytes(0L);
		byte[] all = WayAboutSocket.arraycat(type, length);
		
		// If either stream can't be obtained it is null, and the write below throws; the generic
		// catch then reports GET_VERSION_FAILED.
		InputStream is = getInputStream(socket);
		OutputStream os = getouOutputStream(socket);
		
		String version = null;	
		try
		{
			os.write(all);
			os.flush();
			
			// Bytes 8 to 11 of the 12-byte header give the version length including a trailing
			// terminator byte. Only length minus one bytes become the string, and the last byte is
			// read and dropped; for example, a length of 6 yields 5 characters of text.
			byte[] first = WayAboutSocket.readInputStream(is,12);
			byte[] verb = new byte[4];
			System.arraycopy(first, 8, verb, 0, 4);
			byte[] verb1_byte = WayAboutSocket.readInputStream(is,WayAboutSocket.netByteArray2Int(verb)-1);
			version = new String(verb1_byte);
			WayAboutSocket.readInputStream(is,1);
			
			// A second block follows: a 4-byte length, decoded with byteArray2Int rather than
			// netByteArray2Int, and that many bytes. It is read and discarded so the stream sits
			// past the whole reply before login.
			byte[] length2 = WayAboutSocket.readInputStream(is,4);			
			int verb2_len = WayAboutSocket.byteArray2Int(length2,4);		
			WayAboutSocket.readInputStream(is,verb2_len);
			
		} catch (Exception e)
		{
			e.printStackTrace();
			mHandler.sendEmptyMessage(GET_VERSION_FAILED);
			return null;
		}
		mHandler.sendEmptyMessage(GET_VERSION_OK);
		return version;
	}
	
	
	/**
	* @Description: 发送登陆信息
	* @param os
	* @param version
	* @param imAccount
	* @param password
	 */
	public void sendLogin(OutputStream os,String version,String imAccount,String password)
	{
		
		// A null or empty account only reports IMACCOUNT_NULL; nothing is written to the stream.
		if(imAccount == null || "".equals(imAccount))
		{
			mHandler.sendEmptyMessage(IMACCOUNT_NULL);
		}else
		{
			// The command text ends with a NUL character, which getBytes includes in the encoded
			// body.
			String loginMsg ="<cmd=LOGIN><domain=127.0.0.1><fromuid=0><touid=0><username="+imAccount+"><userpass="+password+"><version="
						+version+"><xns=XNS_IM>\0";		
			// The frame is built inside out: the body is prefixed with its own length, a single
			// zero byte is put in front, and the total is prefixed with its length. If each length
			// field is 4 bytes, an 80-byte body gives 84, then 85, then an 89-byte frame.
			byte[] msgbuf = loginMsg.getBytes();
			byte[] msgblen = WayAboutSocket.uintToNetBytes(msgbuf.length);
			byte[] loginInfo1 = WayAboutSocket.arraycat(msgblen,msgbuf);
			byte[] sp = new byte[1];	
			byte[] msg = WayAboutSocket.arraycat(sp, loginInfo1);							
			byte[] loginbuf = WayAboutSocket.arraycat(WayAboutSocket.uintToNetBytes(msg.length), msg);		
			
			try
			{
				os.write(loginbuf);
			} catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(SENDLOGIN_FAILED);
				return;
			}
			
			mHandler.sendEmptyMessage(SENDLOGIN_OK);	//发送成功提示信息
		}
	}
	
	/**
	* @Description: 发送登陆信息后，读取服务器回应信息
	* @param is
	 */
	public  void getLoginInfo(InputStream is)
	{				
		try
		{
			// The reply is a 4-byte network-order length followed by that many bytes of
			// '<key=value>' text.
			byte[] len4 = WayAboutSocket.readInputStream(is,4);
			
			int loginInfo_len = WayAboutSocket.netByteArray2Int(len4);
			
			byte[] loginInfo_b = WayAboutSocket.readInputStream(is,loginInfo_len);
			String info = new String(loginInfo_b);
			String []loginArray = info.split(">");					
			// After splitting on '>', the seventh piece is expected to start with the 9-character
			// '<fromuid=', which substring(9) strips. A reply with fewer fields throws, and the
			// catch reports GET_LOGININFO_FAILED.
			String Fromuid = (loginArray[6]).substring(9);		//登陆成功后FROMUID的值
			Constant.FROMUID = Fromuid;
			
			mHandler.sendEmptyMessage(LOGIN_SUCCESS);		//登陆成功提示信息
			
		} catch (Exception e)
		{
			e.printStackTrace();
			mHandler.sendEmptyMessage(GET_LOGININFO_FAILED);
		} 
	}
	
	/**
	* @Description: 获得服务器socket连接的输入流信息（input）
	* @param socket
	* @return
	 */
	public InputStream getInputStream(Socket socket)
	{
		// Returns null on IOException, so callers get a null stream rather than an exception.
		InputStream is = null;
		try
		{	
			is = socket.getInputStream();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	* @Description: 获得服务器socket连接的输出流信息（output）
	* @param socket
	* @return
	 */
	public OutputStream getouOutputStream(Socket socket)
	{
		// Returns null on IOException, in the same way as getInputStream.
		OutputStream os = null;
		try
		{
			os = socket.getOutputStream();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return os;
	}
	
}
