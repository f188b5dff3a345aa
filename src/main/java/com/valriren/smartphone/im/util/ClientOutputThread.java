/*
 * Serialises queued commands onto a socket's output stream from a single writer thread. Callers
 * add CommandEntity objects with setCommand. run takes the head of the list, and doTask picks the
 * frame builder by command name and type, writes the bytes and removes the command; the loop
 * sleeps 400 ms whenever the list is empty. Every frame has the same shell: a 4-byte network-order
 * length of everything after it, one zero flag byte, a 4-byte network-order length of the GB2312
 * command text, and then the NUL-terminated text. Upload and download data frames add local-order
 * fields after the text.
 */
package com.valriren.smartphone.im.util;

import android.util.Log;

import com.valriren.smartphone.im.bean.CommandEntity;
import com.valriren.smartphone.im.bean.FileConf;
import com.valriren.smartphone.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientOutputThread implements Runnable{

	/**
	 * One shared writer per socket; getInstance replaces it whenever a different socket is passed.
	 */
	private static ClientOutputThread outputThread = null;
	private Socket socket;
	private OutputStream os;
	/**
	 * A CopyOnWriteArrayList, so setCommand can append from other threads while run reads and
	 * removes entries.
	 */
	private List<CommandEntity> commands;

	private boolean isStart = true;
	private ClientOutputThread(Socket socket){
		this.commands = new CopyOnWriteArrayList<CommandEntity>();
		this.socket = socket;
		try {
			this.os = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new socket creates a new instance, but the old instance keeps running its own loop until
	 * setStart(false) is called on it. synchronized keeps two callers from building two instances
	 * for the same socket.
	 */
	public synchronized static ClientOutputThread getInstance(Socket socket){
		if(outputThread==null || outputThread.socket != socket){
			outputThread = new ClientOutputThread(socket);
		}
		return outputThread;
	}
	public void setStart(boolean isStart){
		this.isStart = isStart;
	}

	/**
	 * Commands are sent in the order they were added, one per loop pass.
	 */
	public void setCommand(CommandEntity commandEntity){
		this.commands.add(commandEntity);
	}

	@Override
	public void run() {
		CommandEntity commandEntity = null;
		while(isStart){
			try {
				synchronized(this.commands){
					// Only the head is taken, and doTask removes it after a successful write, so
					// the same entry is not sent twice.
					if(this.commands.size()>0){
						commandEntity = this.commands.get(0);
						this.doTask(commandEntity);
					}
				}
				// The size is read again after doTask, so the thread sleeps only when the queue is
				// empty and sends back-to-back commands without delay.
				if (this.commands.size() == 0) {
						Thread.sleep(400);
				}
			}catch (Exception e) {
				// A failing command is dropped; the writer goes on with the next one.
				if(commandEntity!=null)
					this.commands.remove(commandEntity);
				e.printStackTrace();
			}
		}
		// Reached only after setStart(false) has been seen. Closing the socket here also makes any
		// read blocked on the same socket fail.
		try {
			this.os.close();
			if(this.socket!=null){
				this.socket.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 is handled only for MESSAGE, and type 2 only for the file and list commands. Any
	 * other pair writes nothing but is still removed at the end, so it is dropped. A type-2
	 * command with an unknown name still causes a flush.
	 */
	private void doTask(CommandEntity commandEntity)throws Exception {
		String msg = commandEntity.getCommand();
		int type = commandEntity.getType();
		if ("MESSAGE".equals(msg)&&type==1) {
			String message = commandEntity.getMessage();
			String touid = commandEntity.getChatid();
			os.write(this.bytemsg(message,touid));
			os.flush();
		}else if (type==2) {
			if ("UPLOAD_REQ".equals(msg)) {// 上传文件请求
				String path = commandEntity.getFilePath();
				String filename = commandEntity.getFileName();
				String dstid = commandEntity.getChatid();
				os.write(this.bytemagfile(path, filename,dstid));// 获取文件，拆包，封装
			} else if ("UPLOAD_DATA".equals(msg)) {// 分段上传文件
				long filePointer = commandEntity.getStartIndex();//起始位置
				int getLength = commandEntity.getSize();//每次发送多大
				String fileName = commandEntity.getFileName();
				byte[] sendData = commandEntity.getSendData();//存在字节数组中
				String dstid = commandEntity.getChatid();
				// The data frame's text carries no offset or size; those travel as binary fields
				// after the text, followed by the chunk bytes themselves.
				os.write(this.bytemagfiles(filePointer, getLength, sendData,fileName,dstid));
			} else if (msg.equals("UPLOAD_OVER")) {// 上传完成
				String path = commandEntity.getFilePath();
				String filename = commandEntity.getFileName();
				String dstid = commandEntity.getChatid();
				os.write(this.bytemagupload_over(path, filename, dstid));// 通知请求留言完成
			} else if (msg.equals("DOWNLOAD_REQ")) {// 下载文件请求
				String tempPath = commandEntity.getTempFilePath();// 临时图片路径
				String userid = commandEntity.getChatid();
				
				os.write(this.bytedownload_req(tempPath,userid));

			} else if (msg.equals("DOWNLOAD_DATA")) {// 分段下载文件
				String fileName = commandEntity.getFileName();
				long filePointer = commandEntity.getStartIndex();
				String userid = commandEntity.getChatid();
				os.write(this.bytedownload_data(fileName, filePointer,userid));
			} else if (msg.equals("FETCH_FRIEND_LIST")) {

				os.write(this.byteFetchFriendList());
			} else if (msg.equals("FETCH_LEAVEWORD")) {
				os.write(this.getOfflineMessage_REQ());
			}
			os.flush();
		}
		// Removal is by object, so if the same CommandEntity was queued twice, only the first
		// matching entry is removed.
		this.commands.remove(commandEntity);
	}


	public byte[] bytemsg(String msg,String touid) throws UnsupportedEncodingException {

		String xml;
		// Fields are written as <name=value> tags in a fixed order, the message text is inserted
		// as is, and the text is NUL-terminated.
		xml = "<cmd=MESSAGE><fontcolor=0><fontface=Tahoma><fontflag=0><fontsize=9><fromuid=" + Constant.FROMUID
				+ "><msg=" + msg + "><touid=" + touid + "><xns=XNS_IM>" + "\0";

		// For a 100-byte encoded text the result is 109 bytes: a leading length of 105, the zero
		// flag byte, the inner length 100, then the 100 text bytes.
		byte[] xmlbyte = xml.getBytes("GB2312");
		int xmlbytelength = xmlbyte.length;
		byte[] xmlbyteono = WayAboutSocket.uintToNetBytes(xmlbytelength);
		byte[] leftxmlbyteono = WayAboutSocket.arraycat(xmlbyteono, xmlbyte);
		byte[] nou = new byte[1];
		byte[] leftxmlbyt = WayAboutSocket.arraycat(nou, leftxmlbyteono);
		int leftxmlbyt_length = leftxmlbyt.length;
		byte[] zhengleftxmlbyt_length = WayAboutSocket
				.uintToNetBytes(leftxmlbyt_length);
		byte[] result = WayAboutSocket.arraycat(zhengleftxmlbyt_length,
				leftxmlbyt);
		return result;
	}

	public byte[] bytemagfile(String path, String filename,String dstid) throws UnsupportedEncodingException {
		File file = new File(path);
		// File.length() returns 0 for a file that does not exist, so the request is still sent and
		// announces an empty file.
		long filelength = file.length();// 文件大小
		Log.e("length", filelength + "");
		// The sender's own id fills fromuid, touid and userid, while the real recipient goes in
		// dstid.
		String xml = "<cmd=UPLOAD_REQ><dstid="+dstid+"><filelength="
				+ filelength + "><filename=" + filename + "><fromuid="
				+ Constant.FROMUID + "><touid=" + Constant.FROMUID
				+ "><userid=" + Constant.FROMUID + "><xns=XNS_FS_IM>"+"\0";
		byte[] bxml = xml.getBytes("GB2312");
		int xmlbyteLengt = bxml.length;
		byte[] nRealLegth = WayAboutSocket.uintToNetBytes(xmlbyteLengt);// 储存实际长度的字节
		byte[] finalxml = WayAboutSocket.arraycat(nRealLegth, bxml);
		byte nFlag[] = new byte[1];
		byte[] finalbuff = WayAboutSocket.arraycat(nFlag, finalxml);

		byte[] byteResult = WayAboutSocket.uintToNetBytes(finalbuff.length);// 最后字节数组的长度

		byte[] totalResult = WayAboutSocket.arraycat(byteResult, finalbuff);// 解决粘包

		return totalResult;

	}

	public byte[] bytemagfiles(long filePointer, int getLength, byte[] sendData,
			String fileName,String dstid) throws Exception {
		String xml = "<cmd=UPLOAD_DATA><dstid="+dstid+"><filename="+ fileName
				+ "><fromuid=" + Constant.FROMUID + "><touid="
				+ Constant.FROMUID + "><userid=" + Constant.FROMUID
				+ "><xns=XNS_FS_IM>"+"\0";
		byte[] bxml = xml.getBytes("GB2312");
		int xmlbyteLengt = bxml.length;
		byte[] nRealLegth = WayAboutSocket.uintToNetBytes(xmlbyteLengt);
		byte[] finalxml = WayAboutSocket.arraycat(nRealLegth, bxml);// xml -- over
		byte nFlag[] = new byte[1];
		byte[] finalbuff1 = WayAboutSocket.arraycat(nFlag, finalxml);// nFLAG+Length+xml
		// The offset and chunk size use uintToLocalBytes, not the network-order helper used for
		// both length fields, so their byte order differs from the frame's lengths.
		byte[] filePointerBytes = WayAboutSocket.uintToLocalBytes(filePointer);// filePointer
		byte[] finalbuff2 = WayAboutSocket.arraycat(finalbuff1,filePointerBytes);
		byte[] pFileSizeBytes = WayAboutSocket.uintToLocalBytes(getLength);
		byte[] finalbuff3 = WayAboutSocket.arraycat(finalbuff2, pFileSizeBytes);
		// The outer length covers the flag, text length, text, both binary fields and the chunk.
		// This lets the receiver split frames even though the chunk holds arbitrary bytes.
		byte[] finalbuff = WayAboutSocket.arraycat(finalbuff3, sendData);
		// 总包大小
		byte[] bytefinallength = WayAboutSocket.uintToNetBytes(finalbuff.length);// 求出转化网络字节数组的的长度，也是实际的类型大小
		byte[] lastresult = WayAboutSocket.arraycat(bytefinallength,finalbuff);// 解决粘包
		return lastresult;

	}

	public byte[] bytemagupload_over(String path, String filename,String dstid) throws UnsupportedEncodingException {

		File file = new File(path);
		long filesize = file.length();
		// A finished upload is reported as an ADD_OFFLINE_FILE message to dstid, carrying the
		// local file's current size and an empty msg.
		String commandString = "<cmd=ADD_OFFLINE_FILE><filesize="
				+ filesize   + "><flag=0>" + "<msg="
				+ "" + "><filename=" + filename + "><fromuid="
				+ Constant.FROMUID + "><touid=" + dstid
				+ "><xns=XNS_IM>" + "\0";// 发文件
		byte[] commandbytes = commandString.getBytes("GB2312");
		byte[] zhengcommandbytes = WayAboutSocket
				.uintToNetBytes(commandbytes.length);
		byte[] pre1bytes = WayAboutSocket.arraycat(zhengcommandbytes,
				commandbytes);
		// 1个字节
		byte nu[] = new byte[1];// nu flag 1个字节
		byte[] pre2bytes = WayAboutSocket.arraycat(nu, pre1bytes);
		// 4个字节
		byte[] pre3bytes = WayAboutSocket.uintToNetBytes(pre2bytes.length);

		byte[] reverseshuju = WayAboutSocket
				.arraycat(pre3bytes, pre2bytes);// 解决粘包问题

		return reverseshuju;
	}

	/**
	 * Asks for the friend list, with only the sender's id in both fromuid and touid.
	 */
	public byte[] byteFetchFriendList() throws UnsupportedEncodingException {
		String commandString = "<cmd=FETCH_FRIEND_LIST><fromuid="
				+ Constant.FROMUID + "><touid=" + Constant.FROMUID
				+ "><xns=XNS_IM>" + "\0";
		byte[] commandbytes = commandString.getBytes("GB2312");// 字符数组
		byte[] zhengcommandbytes = WayAboutSocket
				.uintToNetBytes(commandbytes.length);
		byte[] pre1bytes = WayAboutSocket.arraycat(zhengcommandbytes,
				commandbytes);

		// 1个字节
		byte nu[] = new byte[1];// nu flag 1个字节
		byte[] pre2bytes = WayAboutSocket.arraycat(nu, pre1bytes);
		// 4个字节
		byte[] pre3bytes = WayAboutSocket.uintToNetBytes(pre2bytes.length);
		// 拼接好的
		byte[] reverseshuju = WayAboutSocket.arraycat(pre3bytes, pre2bytes);

		return reverseshuju;
	}

	public byte[] bytedownload_req(String tempPath,String sendfromid) throws UnsupportedEncodingException {
		ObjectInputStream input = null;
		FileConf fileConf = null;
		try {
			// The temp file holds a serialized FileConf. If it cannot be opened or read, fileConf
			// stays null, the next line throws, and run drops this command.
			input = new ObjectInputStream(new FileInputStream(tempPath));
			fileConf = (FileConf) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String filesize = fileConf.getFileSize() + "";
		String filename = fileConf.getFileName();

		String msg = "<cmd=DOWNLOAD_REQ><filelength=" + filesize + "><userid="
				+ sendfromid + "><filename=" + filename + "><fromuid="
				+ Constant.FROMUID + "><touid=" + Constant.FROMUID
				+ "><xns=XNS_FS_UF>" + "\0";
		byte[] xmlbyt = msg.getBytes("GB2312");

		byte[] pre1byte = WayAboutSocket.uintToNetBytes(xmlbyt.length);
		byte[] pre1bytes = WayAboutSocket.arraycat(pre1byte, xmlbyt);
		byte[] pre2byte = new byte[1];

		byte[] finnallybuf = WayAboutSocket.arraycat(pre2byte, pre1bytes);

		byte[] last1byte = WayAboutSocket.uintToNetBytes(finnallybuf.length);
		byte[] lastbytes = WayAboutSocket.arraycat(last1byte, finnallybuf);
		return lastbytes;

	}

	/**
	 * Requests stored offline messages for the sender, using the same frame shell as the
	 * friend-list request.
	 */
	public byte[] getOfflineMessage_REQ() throws UnsupportedEncodingException {

		String comando = "<cmd=FETCH_LEAVEWORD><fromuid=" + Constant.FROMUID
				+ "><touid=" + Constant.FROMUID + "><xns=XNS_IM>" + "\0";
		byte[] getofalmsg = comando.getBytes("GB2312");
		byte[] zhenglengt = WayAboutSocket.uintToNetBytes(getofalmsg.length);
		byte[] pre1bytes = WayAboutSocket.arraycat(zhenglengt, getofalmsg);
		byte[] pre2byte = new byte[1];
		byte[] finnallybuf = WayAboutSocket.arraycat(pre2byte, pre1bytes);
		byte[] last1byte = WayAboutSocket.uintToNetBytes(finnallybuf.length);
		byte[] lastbytes = WayAboutSocket.arraycat(last1byte, finnallybuf);
		return lastbytes;
	}

	public byte[] bytedownload_data(String fileName, long filePointer, String userid) throws UnsupportedEncodingException {
		String comand = "<cmd=DOWNLOAD_DATA><userid=" + userid + "><filename="
				+ fileName + "><fromuid=" + Constant.FROMUID + "><touid="
				+ Constant.FROMUID + "><xns=XNS_FS_UF>" + "\0";
		byte[] comandbyte = comand.getBytes("GB2312");
		byte[] pre1cmd = WayAboutSocket.uintToNetBytes(comandbyte.length);
		byte[] pre145cmd = WayAboutSocket.arraycat(pre1cmd, comandbyte);
		byte[] nuflag = new byte[1];
		byte[] pre214cmd = WayAboutSocket.arraycat(nuflag, pre145cmd);
		// Asks for the chunk starting at filePointer, with the requested size fixed at 4096 bytes.
		// Both fields follow the text in local byte order, as in upload data frames.
		byte[] pre43cmd = WayAboutSocket.uintToLocalBytes(filePointer);
		byte[] pre4cmd = WayAboutSocket.arraycat(pre214cmd, pre43cmd);
		// 每次请求的数据大小
		byte[] pre5chu = WayAboutSocket.uintToLocalBytes(4096);

		byte[] pre56chuVMcuo = WayAboutSocket.arraycat(pre4cmd, pre5chu);
		byte[] VMcuobytes = WayAboutSocket
				.uintToNetBytes(pre56chuVMcuo.length);

		byte[] finnalbytes = WayAboutSocket
				.arraycat(VMcuobytes, pre56chuVMcuo);// 解决粘包
		return finnalbytes;
	}
}
