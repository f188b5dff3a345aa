/*
 * Decodes incoming instant-messaging packets and builds outgoing commands through one shared
 * controller. messageIn reads each packet as GB2312 text and takes the command name from its first
 * tag. It then routes the packet to a handler that saves a chat entry through MessageDB, notifies
 * the registered MessageListener, or queues a CommandEntity on the client's output thread. File
 * transfers run chunk by chunk: each handled DOWNLOAD_DATA or UPLOAD_DATA packet queues the next
 * request, with download progress kept in a serialized FileConf and upload paths in
 * Constant.uploingingFiles. Constant.chatID decides whether an entry is passed to the listener,
 * saved, or both, and how its read flag is set.
 */
package com.valriren.smartphone.im.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.im.bean.ChatMsgEntity;
import com.valriren.smartphone.im.bean.CommandEntity;
import com.valriren.smartphone.im.bean.FileConf;
import com.valriren.smartphone.im.bean.MessageEntity;
import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.ResourceReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class MessageController {

	/**
	 * Command names matched against the first tag of an incoming packet and set on outgoing
	 * CommandEntity objects; messageIn compares UPDATE_USER_STATUS and USER_ITEM as literal
	 * strings instead of through these constants.
	 */
	public static final String MESSAGE = "MESSAGE";
	public static final String UPLOAD_OVER = "UPLOAD_OVER";
	public static final String UPLOAD_DATA = "UPLOAD_DATA";
	public static final String GET_OFFLINE_FILE = "GET_OFFLINE_FILE";
	public static final String DOWNLOAD_OVER = "DOWNLOAD_OVER";
	public static final String DOWNLOAD_DATA = "DOWNLOAD_DATA";
	public static final String DOWNLOAD_REQ = "DOWNLOAD_REQ";
	public static final String FETCH_LEAVEWORD = "FETCH_LEAVEWORD";
	public static final String UPLOAD_REQ = "UPLOAD_REQ";
	public static final String FETCH_FRIEND_LIST = "FETCH_FRIEND_LIST";
	public static final String UPDATE_USER_STATUS = "UPDATE_USER_STATUS";
	public static final String USER_ITEM = "USER_ITEM";

	private MessageListener messageListener;
	/**
	 * Set to "voice" or "picture" by downloadOfflineFile and read when a download finishes; it is
	 * a single field, so it holds the type of the most recently started download.
	 */
	private String receiveType;
	/**
	 * The singleton instance, created lazily by getInstance.
	 */
	public static MessageController messageController;
	private Client client=null;
	private ClientInputThread inputThread;
	private ClientOutputThread outputThread;

	/**
	 * One player shared by all instances, so every play() call replays the same clip.
	 */
	private static MediaPlayer mediaPlayer = null;
	
	/**
	 * Time in milliseconds of the last upload progress broadcast; the initial 0 lets the first
	 * qualifying chunk broadcast at once.
	 */
	private long timeMilles=0;
	
	static {
		// Runs when the class is first loaded, so NgnApplication.getInstance() must already return
		// the application by then.
		mediaPlayer = MediaPlayer.create(NgnApplication.getInstance(),
				ResourceReader.read(NgnApplication.getInstance(), "raw", "office"));
	}

	/**
	 * Private so that instances come only from getInstance; the application's client must exist
	 * before the first call.
	 */
	private MessageController() {
			client=NgnApplication.getInstance().getClient();
			inputThread=client.getClientInputThread();
			outputThread=client.getClientOutputThread();
	}

	public static synchronized MessageController getInstance() {
		if (messageController == null)
			messageController = new MessageController();
		// The client's threads change with each connection, so the current ones are taken.
		messageController.inputThread = messageController.client.getClientInputThread();
		messageController.outputThread = messageController.client.getClientOutputThread();
		return messageController;
	}
	
	public ClientOutputThread getOutputThread()
	{
		return this.outputThread;
	}

	/**
	 * Entry point for every received packet: a packet without a "<cmd=" tag is ignored, and one
	 * whose command matches no branch is dropped.
	 */
	public void messageIn(byte[] data) {
		try {
			String message = null;
			message = new String(data, "GB2312");
			if (message.contains("<cmd=")) {
				MessageEntity messageEntity = new MessageEntity();
				// For a packet beginning "<cmd=MESSAGE><fromuid=5>", splitting on "<" gives
				// "cmd=MESSAGE>", the text before ">" is "cmd=MESSAGE", and dropping the first
				// four characters leaves "MESSAGE".
				String msgHead = message.split("<")[1].split(">")[0]
						.substring(4);
				// Reads the value of the cmd tag wherever it appears; only the USER_ITEM branch
				// uses it instead of msgHead.
				String cmdHead = message.split("<cmd=")[1].split(">")[0];
				messageEntity.setMsgHead(msgHead);
				if (msgHead.equals(MessageController.MESSAGE)) {
					receiveMessage(message);
				} else if (msgHead.equals(MessageController.UPLOAD_OVER)) {
					addOfflineFile(message);
				} else if (msgHead.equals(MessageController.UPLOAD_DATA)) {
					// Gets the raw bytes, not the decoded text, because the chunk offset and
					// length sit in a binary trailer.
					partSendFile(data);
				} else if (msgHead.equals(MessageController.GET_OFFLINE_FILE)) {
					receiveOfflineFile(message);
				} else if (msgHead.equals(MessageController.DOWNLOAD_REQ)) {
					startDownload(message);
				} else if (msgHead.equals(MessageController.DOWNLOAD_DATA)) {
					// Also gets raw bytes, since the packet carries a binary header and the file
					// data itself.
					partReceiveFile(data);
				} else if (msgHead.equals(MessageController.FETCH_LEAVEWORD)) {
					getLevelMessage(message);
				} else if (msgHead.equals("UPDATE_USER_STATUS")) {
						this.messageListener.Message(message);
					
				}else if(cmdHead.equals("USER_ITEM")){
					// With chatID 0 the listener gets the packet; otherwise it only updates
					// Constant.onlineFriends.
					if(Constant.chatID==0)this.messageListener.Message(message);
					else this.initOnlineFrients(message);
					
					
				}
			} 
		} catch (Exception e) {
			// Any parsing failure ends up here, such as a missing tag that makes split(...)[1]
			// throw; the packet is then dropped after the trace is printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Answers a DOWNLOAD_REQ by asking for the first chunk at offset 0; partReceiveFile then asks
	 * for each following chunk.
	 */
	private void startDownload(String message) {
		String fileName = message.split("<filename=")[1].split(">")[0];
		String userid = message.split("<userid=")[1].split(">")[0];
		CommandEntity commandEntity = new CommandEntity();
		commandEntity.setCommand(DOWNLOAD_DATA);
		commandEntity.setType(2);
		commandEntity.setFileName(fileName);
		commandEntity.setStartIndex(0);
		commandEntity.setChatid(userid);
		this.outputThread.setCommand(commandEntity);
	}

	/**
	 * Handles an UPLOAD_OVER packet. If the file is still registered from sendFile, the same
	 * command is sent back with its local path, and then the listener is told or the stored
	 * entry's sending status is updated.
	 */
	private void addOfflineFile(String message) {
		String fileName = message.split("<filename=")[1].split(">")[0];
		String dstid = message.split("<dstid=")[1].split(">")[0];
		if (Constant.uploingingFiles.containsKey(fileName)) {
			String filepath = Constant.uploingingFiles.get(fileName);
			CommandEntity commandEntity = new CommandEntity();
			commandEntity.setCommand(UPLOAD_OVER);
			commandEntity.setType(2);
			commandEntity.setFileName(fileName);
			commandEntity.setFilePath(filepath);
			commandEntity.setChatid(dstid);
			this.outputThread.setCommand(commandEntity);
		}
		// Compares as strings because TOMUID is a String and chatID is an int; when they differ,
		// only the database entry for dstid is updated.
		if(Constant.TOMUID.equals(Constant.chatID + "")){
			messageListener.Message("PICTURE_UPLOAD_OVER|"+fileName);
		}else{
		MessageDB message_db = new MessageDB(NgnApplication.getInstance());
		message_db.updateSendingStatus(dstid,fileName);
		message_db.close();
		}
		// Removing the name ends the upload; a later UPLOAD_DATA packet for it finds no path in
		// partSendFile.
		if(Constant.uploingingFiles.containsKey(fileName))
			Constant.uploingingFiles.remove(fileName);
	}
	
	/**
	 * Announces an offline file. It is downloaded at once only when chatID equals the sender; in
	 * every other case the entry is saved with isOffLineFile set to 1.
	 */
	private void receiveOfflineFile(String message) throws IOException {
		String fileName = message.split("<filename=")[1].split(">")[0];
		String fromuid = message.split("<fromuid=")[1].split(">")[0];
		String touid = message.split("<touid=")[1].split(">")[0];
		String time = MyDate.getDateEN();
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setFromuid(fromuid);
		msgEntity.setToUid(touid);
		msgEntity.setCommand(message);
		msgEntity.setDate(time);
		if (Constant.chatID == -1) {
			msgEntity.setRead(1);
			msgEntity.setIsOffLineFile(1);
			saveLevelWorld2DB(fromuid, msgEntity);
		} else if (Constant.chatID == 0) {
			msgEntity.setRead(1);
			msgEntity.setIsOffLineFile(1);
			this.messageListener.Message(message);
			saveLevelWorld2DB(fromuid, msgEntity);
		} else if (Constant.chatID == Integer.parseInt(fromuid)) {
			msgEntity.setRead(0);
			msgEntity.setIsOffLineFile(0);
			downloadOfflineFile(message);
		} else {
			msgEntity.setRead(1);
			msgEntity.setIsOffLineFile(1);
			saveLevelWorld2DB(fromuid, msgEntity);
		}
		play();
	}

	public void downloadOfflineFile(String message) throws IOException {
		// Takes the fourth tag and drops its first nine characters, e.g. "filename=a.amr" gives
		// "a.amr", so it relies on the tag order of the packet.
		String fileName = message.split("<")[3].split(">")[0].substring(9);
		String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
		// Files whose extension matches neither list are not downloaded and receiveType is left
		// unchanged.
		if (fileType.equals("amr")||fileType.equals("ema")) {
			receiveType = "voice";
			initDownload(message);
		}else if ("jpg".equals(fileType) || "jpeg".equals(fileType) || "png".equals(fileType)
					|| "gif".equals(fileType) || "bmp".equals(fileType)) {
			receiveType = "picture";
			initDownload(message);
			this.messageListener.Message("RECEIVER_PIC|" + message);
		}
		
	}

	/**
	 * Handles a live chat message; every branch saves it, and the listener is told only when
	 * chatID is 0 or equals the sender.
	 */
	private void receiveMessage(String message) {
		String fromuid = message.split("<fromuid=")[1].split(">")[0];
		String msg = message.split("<msg=")[1].split(">")[0];
		String touid = message.split("<touid=")[1].split(">")[0];
		String time = MyDate.getDateEN();
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setFromuid(fromuid);
		msgEntity.setToUid(touid);
		msgEntity.setMessage(msg);
		msgEntity.setDate(time);
		msgEntity.setMessageType(ChatMsgEntity.TYPE_MESSAGE_RECEIVE);
		// The sound plays before parsing fromuid as a number, so it plays even when that parse
		// later fails.
		play();
		if (Constant.chatID == -1) {
			msgEntity.setRead(1);
			saveLevelWorld2DB(fromuid, msgEntity);
		} else if (Constant.chatID == 0) {
			msgEntity.setRead(1);
			saveLevelWorld2DB(fromuid, msgEntity);
			this.messageListener.Message(message);
		} else if (Constant.chatID == Integer.parseInt(fromuid)) {
			msgEntity.setRead(0);
			saveLevelWorld2DB(fromuid, msgEntity);
			this.messageListener.Message(message);
		} else {
			msgEntity.setRead(1);
			saveLevelWorld2DB(fromuid, msgEntity);
		}
	}

	/**
	 * Handles one stored message fetched from the server and, after saving it, sends
	 * FETCH_LEAVEWORD again to request another.
	 */
	private void getLevelMessage(final String message) {
		String fromuid = message.split("<fromuid=")[1].split(">")[0];
		String msg = message.split("<msg=")[1].split(">")[0];
		String time = message.split("<time=")[1].split(">")[0];
		String touid = message.split("<touid=")[1].split(">")[0];
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setFromuid(fromuid);
		msgEntity.setToUid(touid);
		msgEntity.setMessage(msg);
		msgEntity.setMessageType(ChatMsgEntity.TYPE_MESSAGE_RECEIVE);

		// The time tag is read as seconds; appending "000" makes milliseconds, e.g. "1700000000"
		// becomes 1700000000000.
		msgEntity.setDate(MyDate.getDateEN(Long.parseLong(time + "000")));
		msgEntity.setRead(1);
		if (Constant.chatID == -1) {
			saveLevelWorld2DB(fromuid, msgEntity);
		} else if (Constant.chatID == 0) {
			this.saveLevelWorld2DB(fromuid, msgEntity);
			// With chatID 0 the listener is called on the main thread after 500 ms, while the save
			// happens at once on the calling thread.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {

					messageListener.Message(message);
				}
			}, 500);
		} else if (Constant.chatID == Integer.parseInt(fromuid)) {
			msgEntity.setRead(0);
			this.saveLevelWorld2DB(fromuid, msgEntity);
			this.messageListener.Message(message);
		} else {
			this.saveLevelWorld2DB(fromuid, msgEntity);
		}
		play();
		// Sent on every handled entry, including those saved only to the database.
		CommandEntity commandEntity = new CommandEntity();
		commandEntity.setCommand(FETCH_LEAVEWORD);
		commandEntity.setType(2);
		this.outputThread.setCommand(commandEntity);
	}

	/**
	 * Opens and closes a MessageDB for each single message.
	 */
	private void saveLevelWorld2DB(String fromuid, ChatMsgEntity msgEntity) {
		MessageDB message_db = new MessageDB(NgnApplication.getInstance());
		message_db.saveMsg(fromuid, msgEntity);
		message_db.close();
	}
	
	/**
	 * Status "1" adds the user to Constant.onlineFriends, "0" removes them, and any other value
	 * changes nothing.
	 */
	private void initOnlineFrients(String msg)
	{
		String userid = msg.split("<userid=")[1].split(">")[0];
		String status = msg.split("<status=")[1].split(">")[0];
		if ("1".equals(status)) {
			Constant.onlineFriends.add(userid);
		} else if (status.equals("0")) {
			Constant.onlineFriends.remove(userid);
		}
	}
	
	
	public void initDownload(String message) throws IOException {
		// Same nine-character stripping as the file name, applied to the fifth tag; Long.parseLong
		// below throws if it is not a number.
		String fileSize = message.split("<")[4].split(">")[0].substring(9);
		String fileName = message.split("<")[3].split(">")[0].substring(9);
		String fromuid = message.split("<fromuid=")[1].split(">")[0];
		String rootPath = getRootPath();
		if (rootPath != null) {
			File f = new File(rootPath + "/" + fileName);
			File temp_file = new File(rootPath + "/" + fileName + ".tmp");
			File rootDir = new File(rootPath);
			// Canonical paths resolve ".." and links, so a file name such as "../x" that leaves
			// the storage folder stops the download before any file is created.
			if (!isInsideDir(rootDir, f) || !isInsideDir(rootDir, temp_file)) {
				return;
			}
			// Creates an empty target so partReceiveFile can append chunks to it in order.
			f.createNewFile();
			temp_file.createNewFile();
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(temp_file));
			FileConf fileConf = new FileConf();
			fileConf.setFileName(fileName);
			fileConf.setFilepath(f.getPath());
			fileConf.setFileSize(Long.parseLong(fileSize));
			// The FileConf in the ".tmp" file starts at zero and is the only record of progress;
			// partReceiveFile reads and rewrites it for every chunk.
			fileConf.setDownloadSize(0L);
			oos.writeObject(fileConf);
			oos.close();
			// partReceiveFile finds the target path by file name through this map.
			Constant.downingFiles.put(fileName, f.getPath());
			// to send the download_req command
			CommandEntity commandEntity = new CommandEntity();
			commandEntity.setCommand(DOWNLOAD_REQ);
			commandEntity.setType(2);
			commandEntity.setChatid(fromuid);
			commandEntity.setTempFilePath(temp_file.getPath());
			this.outputThread.setCommand(commandEntity);
			
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Handles one downloaded chunk. Byte 0 is skipped, bytes 1 to 4 give the command length, then
	 * come the command text, a 4-byte start offset, a 4-byte length and the data.
	 */
	private void partReceiveFile(byte[] message) {
		byte ss[] = new byte[4];
		byte ps[] = new byte[4];
		byte ls[] = new byte[4];
		System.arraycopy(message, 1, ss, 0, 4);
		int size = WayAboutSocket.netByteArray2Int(ss);// 获得命令长度
		// With a 40-byte command, the text is bytes 5 to 44, the start offset is at 45, the length
		// at 49, and the data begins at 53.
		System.arraycopy(message, size + 5, ps, 0, 4);// 获取文件开始位置
		System.arraycopy(message, size + 5 + 4, ls, 0, 4);// 获取文件长度
		// The length field uses netByteArray2Int while these two use localByteArray2Int, so the
		// header and trailer use different byte orders.
		int startIndex = WayAboutSocket.localByteArray2Int(ps);
		int length = WayAboutSocket.localByteArray2Int(ls);
		try {
			byte[] dst = new byte[size];
			System.arraycopy(message, 5, dst, 0, size);
			String command = new String(dst, "GB2312");
			String fileName = command.split("<filename=")[1].split(">")[0];// 获取文件名
			String filePath = null;
			if (Constant.downingFiles.containsKey(fileName)) {
				filePath = Constant.downingFiles.get(fileName);
			}
			String userid = command.split("<userid=")[1].split(">")[0];
			byte[] readData = new byte[length];
			System.arraycopy(message, size + 5 + 4 + 4, readData, 0, length);// 获取文件内容
			if (filePath != null) {
				FileOutputStream fos = new FileOutputStream(filePath, true);
				fos.write(readData);// 写数据
				fos.close();
			}
			// 判断文件是否下载完毕
			ObjectInputStream ois = new ObjectInputStream(
					new FileInputStream(filePath + ".tmp"));
			// The stored download size is increased by this chunk's length and written back before
			// deciding whether to continue.
			FileConf fileConf = (FileConf) ois.readObject();
			fileConf.setDownloadSize(fileConf.getDownloadSize() + length);
			ois.close();
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(filePath + ".tmp"));
			oos.writeObject(fileConf);
			oos.close();
			// Progress is judged by the summed chunk lengths against the announced size, not by
			// the start offset the server sent.
			if (fileConf.getDownloadSize() < fileConf.getFileSize()) {
				// continue to download
				CommandEntity commandEntity = new CommandEntity();
				commandEntity.setCommand(DOWNLOAD_DATA);
				commandEntity.setType(2);
				commandEntity.setFileName(fileName);
				// The next request starts right after this chunk, e.g. start 2048 with length 1024
				// asks for 3072.
				commandEntity.setStartIndex(startIndex + length);
				commandEntity.setChatid(userid);
				this.outputThread.setCommand(commandEntity);
			} else {
				File file = new File(filePath + ".tmp");
				if (file.exists()) {
					file.delete();
				}
				// When the sender's chat is open the listener is told by receiveType and the type
				// is cleared; otherwise only the stored entry's status is updated.
				if(userid.equals(Constant.chatID+"")){
					if (receiveType.equals("voice")) {
						this.messageListener.Message("VOICE_DOWNLOAD_OVER|"
								+ fileName);
					}else if (receiveType.startsWith("picture")) {
						this.messageListener.Message("PICTURE_DOWNLOAD_OVER|"
								+ fileName);
					}
					
					receiveType = "";
				}else{
					MessageDB message_db = new MessageDB(NgnApplication.getInstance());
					message_db.updateSendingStatus(userid,fileName);
					message_db.close();
				}
				
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Answers an UPLOAD_DATA request: the last eight bytes of the packet give the requested start
	 * and length, and that slice of the file is queued.
	 */
	private void partSendFile(byte[] message) {
		String command = null;
		try {
			command = new String(message, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String fileName = command.split("<filename=")[1].split(">")[0];
		String path = "";
		if (Constant.uploingingFiles.containsKey(fileName)) {
			path = Constant.uploingingFiles.get(fileName);
		}
		String chatid = command.split("<dstid=")[1].split(">")[0];
		byte ps[] = new byte[4];
		byte ls[] = new byte[4];
		System.arraycopy(message, message.length - 8, ps, 0, 4);// 获取文件开始位置
		System.arraycopy(message, message.length - 4, ls, 0, 4);// 获取文件长度
		int startIndex = WayAboutSocket.localByteArray2Int(ps);
		int length = WayAboutSocket.localByteArray2Int(ls);
		byte[] fildData = null;
		try {
			// Reads the whole file for every chunk, since only the requested slice is sent.
			fildData = readStream(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		long fileLength = fildData.length;
		// A request that runs past the end is cut short: with a 2500-byte file, start 2048 and
		// length 1024, reaLength is 452.
		if (startIndex + length <= fileLength) {
			byte[] data = new byte[length];
			System.arraycopy(fildData, startIndex, data, 0, length);
			CommandEntity commandEntity = new CommandEntity();
			commandEntity.setCommand(UPLOAD_DATA);
			commandEntity.setType(2);
			commandEntity.setFileName(fileName);
			commandEntity.setStartIndex(startIndex);
			commandEntity.setSize(length);
			commandEntity.setSendData(data);
			commandEntity.setChatid(chatid);
			this.outputThread.setCommand(commandEntity);
			startIndex = startIndex + length;
		} else {
			int reaLength = (int) (fileLength - startIndex);
			byte[] data = new byte[reaLength];
			System.arraycopy(fildData, startIndex, data, 0, reaLength);
			CommandEntity commandEntity = new CommandEntity();
			commandEntity.setCommand(UPLOAD_DATA);
			commandEntity.setType(2);
			commandEntity.setFileName(fileName);
			commandEntity.setStartIndex(startIndex);
			commandEntity.setSize(reaLength);
			commandEntity.setSendData(data);
			commandEntity.setChatid(chatid);
			this.outputThread.setCommand(commandEntity);
			startIndex = startIndex + reaLength;
		}
		// Broadcasts progress at most once per second, and only for chatid equal to
		// Constant.TOMUID, except that the final chunk always broadcasts.
		if((System.currentTimeMillis()-timeMilles>=1000&&Constant.TOMUID.equals(chatid))||startIndex==fileLength){
			timeMilles=System.currentTimeMillis();
			Intent sendPercent = new Intent("im.pic.sendPercent");
			// For start 1024 plus length 1024 of a 2500-byte file, startIndex is 2048 and the
			// percent is 204800 / 2500 = 81.
			int percent = (int)(startIndex * 100 /fileLength);
			sendPercent.putExtra("sendPercent", percent);
			sendPercent.putExtra("filename", fileName);
			NgnApplication.getInstance().sendBroadcast(sendPercent);
		}
			
	}

	/**
	 * Queues a text message with type 1; file commands in this class all use type 2.
	 */
	public void sendMessage(String message, String dstid) {
		CommandEntity commandEntity = new CommandEntity();
		commandEntity.setCommand(MESSAGE);
		commandEntity.setType(1);
		commandEntity.setMessage(message);
		commandEntity.setChatid(dstid);
		this.outputThread.setCommand(commandEntity);
	}

	/**
	 * Queues only the upload request and registers the path by file name; the data leaves later,
	 * chunk by chunk, as the server sends UPLOAD_DATA requests that partSendFile answers.
	 */
	public void sendFile(String filePath, String fileName, String dstid)throws Exception{
		// start to sending
		CommandEntity commandEntity = new CommandEntity();
		commandEntity.setCommand(UPLOAD_REQ);
		commandEntity.setType(2);
		commandEntity.setFileName(fileName);
		commandEntity.setFilePath(filePath);
		commandEntity.setChatid(dstid);
		this.outputThread.setCommand(commandEntity);
		// end to sending
		// put the file path to the uploingingfiles
		Constant.uploingingFiles.put(fileName, filePath);
		
	}
	
	/**
	 * Reads the whole file into memory through a buffer of at most 1024 bytes; an empty file gives
	 * a zero-length buffer, the first read returns 0, and an empty array is returned.
	 */
	public byte[] readStream(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		long size = file.length();
		if (size > 1024)
			size = 1024;
		byte[] buffer = new byte[(int) size];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int len = 0;
		while ((len = fis.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		fis.close();
		return data;
	}

	public String getRootPath() {
		String adPath = null;
		String path = null;
		// When external storage is mounted, files go under its "valriren/files" folder, which is
		// created if missing; otherwise the app's internal files directory is used.
		boolean result = Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED);  
		// 有adcard  
		if (result) {  
			adPath = Environment.getExternalStorageDirectory().getPath();  
			File filePath = new File(adPath + "/valriren/files/");  
			if (!filePath.exists()) {  
				filePath.mkdirs();  
			}  

			path = filePath.getPath();  
		} else {   
			Context context =  NgnApplication.getInstance(); 
			path = context.getFilesDir().getPath(); 
		}
		return path;
	}

	/**
	 * Must be set before any packet reaches a branch that calls the listener, since every such
	 * call uses this field directly.
	 */
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * Errors from the shared player, for example when it is in a state that refuses start, are
	 * printed and otherwise ignored.
	 */
	public void play() {
		try {
			mediaPlayer.start();
		} catch (Exception ex) { // 如果发生错误，取得异常信息
			ex.printStackTrace();
		}
	}

}
