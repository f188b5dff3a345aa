/*
 * Asks a fixed lookup server for the IM server's address and port and returns them as a
 * two-element array, or null if any step throws. It sends an 8-byte header (100, then 0) and skips
 * two 4-byte fields of the reply. It then sends a CONNECT command and reads the answer.
 */
package com.valriren.smartphone.im.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class ConnectC2N {
	
	public static  String[] getIPandPORT(){
		byte[] type = WayAboutSocket.uintToNetBytes(100);
		byte[] length_32=WayAboutSocket.uintToNetBytes(0);//真实长度
		byte[] comand32=WayAboutSocket.arraycat(type, length_32);
		 OutputStream dos;
		 InputStream is;
		 byte[] buffer;
		 byte[] data;
		 Socket socket;
		try {
		 	socket=new Socket("203.0.113.10", 18888);
		 	dos = socket.getOutputStream();
			dos.write(comand32);
			dos.flush();
			is=socket.getInputStream();
			 buffer = WayAboutSocket.readInputStream(is, 4);
			 buffer = WayAboutSocket.readInputStream(is, 4);
			 
			 String toIPandPORT = "<cmd=CONNECT><fromuid=0><touid=0><xns=XNS_C2N>"+"\0";
			 byte[] data_byte=toIPandPORT.getBytes();
			 System.out.println(data_byte.length);
			  // Unlike ClientOutputThread frames, there is no flag byte here: outer length, inner
			  // length, then the text encoded with the platform default charset.
			  data=WayAboutSocket.arraycat(WayAboutSocket.uintToNetBytes(data_byte.length), data_byte);
			  buffer=WayAboutSocket.arraycat(WayAboutSocket.uintToNetBytes(data.length), data);
			  dos.write(buffer);
			 dos.flush();
			 
			 // 读取8字节头，最后一个字节为回复内容的长度
			 buffer = WayAboutSocket.readInputStream(is, 8);
			 buffer = WayAboutSocket.readInputStream(is, buffer[7]);
			is.close();
			String result=new String(buffer);
			System.out.println(result);
			String[] realdata = result.split("<");
			
			//连接IMPS服务器的IP地址和端口
			String servlstip=realdata[4].substring(3, realdata[4].length()-1);
			String servlstport=realdata[5].substring(5, realdata[5].length()-1);
			socket.close();
			
			return  new String[]{servlstip,servlstport};
			
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
