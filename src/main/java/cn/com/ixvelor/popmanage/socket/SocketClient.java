/*
 * Moves files over a plain socket: an XML request line goes first, then file bytes flow one way.
 * sendFile waits for a one-byte acknowledgement, streams the file, then reads a response document
 * and parses it with ResponseHandler. getFile reads an 8-byte length and then the file bytes. Each
 * method opens and closes its own connection and returns false on any exception.
 */
package cn.com.ixvelor.popmanage.socket;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SocketClient {
    
	public static boolean sendFile(String server, int port, File file, String Xmlcontent)
    {
        Socket sc = null;
        StringBuffer result=new StringBuffer();
        boolean returnresult=false;
        try
        {
            sc = new Socket(server, port);
            // The request is written as one line, and the explicit flush ensures it leaves before
            // the blocking acknowledgement read.
            PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream())), true);
            output.println(Xmlcontent);
            output.flush();
            DataInputStream dis=new DataInputStream(new BufferedInputStream(sc.getInputStream()));
            // 等待服务端确认后再发送文件内容
            dis.readByte();
            DataInputStream fis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            DataOutputStream ps = new DataOutputStream(sc.getOutputStream());
            // Copies the file in 8192-byte chunks with a 10 ms pause after each. A 1 MB file of
            // 128 chunks therefore adds about 1.3 s of sleep.
            int bufferSize = 8192;
            byte[] buf = new byte[bufferSize];
            while (true) {
                int read = 0;
                if (fis != null) {
                    read = fis.read(buf);
                }
                if (read == -1) {
                    break;
                }
                ps.write(buf, 0, read);
                Log.i("socket", read+"");
                Thread.sleep(10);
            }
            ps.flush();
            // Only the file stream is closed here, and the socket stays open for the response.
            fis.close();
            // Each readUTF returns one length-prefixed string, and pieces are appended until
            // </response> appears past index 0. If the server closes first, readUTF throws and the
            // method returns false.
            while(true){
               result.append(dis.readUTF());
               if(result.lastIndexOf("</response>")>0)
            	   break;
            }
            ByteArrayInputStream oInputStream=new ByteArrayInputStream(result.toString().getBytes("UTF-8"));
            // 创建解析工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 创建响应处理器
            ResponseHandler handler =new ResponseHandler();
            try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(oInputStream, handler);
				String resultCode=handler.getresultCode();
				// Only result code 0000 counts as success, so any other code or a parse error
				// leaves the result false.
				if("0000".equals(resultCode))
				returnresult=true;
				} catch (ParserConfigurationException e) {
				    e.printStackTrace();
				}catch (SAXException e) {
					 e.printStackTrace();
				}
                
            
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }catch (Exception e1) {
            e1.printStackTrace();
        }
        finally
        {
            // Closing the socket also closes the streams taken from it.
            if (sc != null)
                if (sc.isConnected())
                {
                    try
                    {
                        sc.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
        }
        return returnresult;
    }
	
	public static boolean getFile( String server, int port, String Xmlcontent, String localpath)
	{
		Socket sc = null;
	    StringBuffer result=new StringBuffer();
	 boolean returnresult=false;
		try {
			sc = new Socket(server, port);
			PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream())), true);
            output.println(Xmlcontent);
            output.flush();
            String savePath =localpath;
            int bufferSize = 8192;
            byte[] buf = new byte[bufferSize];
            // Counts the bytes received so far, for comparison with the announced length.
            int passedlen = 0;
            
            File file = new File(savePath);
            // Missing parent directories are created. An existing target file is truncated by
            // FileOutputStream and then overwritten.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            DataOutputStream fileOut = new DataOutputStream(new BufferedOutputStream(new BufferedOutputStream(new FileOutputStream(file))));
            DataInputStream inputStream=new DataInputStream(new BufferedInputStream(sc.getInputStream()));
            // 服务端先发送文件长度，再发送文件内容
            long len=inputStream.readLong();
            System.out.println("文件的长度为:"+len+"\n");
            System.out.println("开始接收文件!"+"\n");
            while (true) {
                int read = 0;
                if (inputStream != null) {
                    read = inputStream.read(buf);
                }
                if (read == -1) {
                    break;
                }
                // The loop stops as soon as the total equals the announced length, so the server
                // need not close first. For example, len 20000 is met after reads of 8192, 8192
                // and 3616 bytes, though chunk sizes vary with the network.
                passedlen += read;
                fileOut.write(buf, 0, read);
                if(passedlen==len){break;}
            }
            System.out.println("接收完成，文件存为" + savePath + "\n");
            fileOut.close();
            // 连接提前关闭时收到的长度不足，视为失败
            returnresult=passedlen==len;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (sc != null)
                if (sc.isConnected()) {
                    try {
                        sc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }
		return returnresult;
	}
}
