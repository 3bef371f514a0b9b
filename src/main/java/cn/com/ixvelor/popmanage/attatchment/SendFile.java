/*
 * Uploads the attachment files of one event and then registers them with a web service.
 * isSendSuccess first runs sendMedia, which shrinks large pictures and sends each file over a
 * socket to a server path built from date parts and the event id, recording each path in
 * server_dirlist. Only if every upload succeeds does sendMdiamsg join type codes and paths into
 * semicolon strings for sendMdiainfo. filelist and server_dirlist are instance state shared by
 * these steps, so the upload must run before the metadata call.
 */
package cn.com.ixvelor.popmanage.attatchment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import cn.com.ixvelor.popmanage.handler.xmlhelp;
import cn.com.ixvelor.popmanage.help.tupianchuli;
import cn.com.ixvelor.popmanage.socket.ClientConstant;
import cn.com.ixvelor.popmanage.socket.SendRequest;
import cn.com.ixvelor.popmanage.socket.SocketClient;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.webservices.webservice;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SendFile {
	private ArrayList<String> filelist = new ArrayList<String>();
	private Context mContext;
	private ArrayList<String> namelist = new ArrayList<String>();
	/**
	 * Server-side path of each uploaded file, in upload order; sendMdiamsg reads it by the same
	 * index as filelist.
	 */
	private ArrayList<String> server_dirlist = new ArrayList<String>();

	public SendFile(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 发送附件及多媒体信息
	 * 
	 * @return true 表示发送成功；False 表示发送失败
	 */
	public boolean isSendSuccess(ArrayList<String> fiList, String eventid, String casetype) {
		boolean success = false;
		if (fiList != null) {
			// An empty list counts as success with nothing sent, while a null list returns false.
			if (fiList.size() == 0) {
				success = true;
			} else {
				filelist = fiList;
				// && short-circuits, so the metadata call is made only after every file upload has
				// succeeded.
				if (sendMedia(fiList, eventid) && sendMdiamsg(eventid, casetype)) {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * 发送附件
	 * 
	 * @param piclist
	 * @param eventid
	 * @return 全部文件发送成功时为 true
	 */
	private boolean sendMedia(List<String> piclist, String eventid) {
		Boolean isallsuccess = false;
		String[] time = Gongju.getSystemtime().split("-");
		namelist.clear();
		server_dirlist.clear();
		try {
			// 发送图片
			for (int i = 0; i < piclist.size(); i++) {
				String pic_send = piclist.get(i);
				File file;
				if ((pic_send.contains(".png") || pic_send.contains(".jpg"))) {
					int tupiandaxiao = getpicsize(pic_send);
					Log.i("size is ", tupiandaxiao + "");
					// Pictures over 204,800 bytes are replaced by a rescaled copy with the same
					// file name; e.g. a 300,000-byte .jpg is uploaded from the path getpicpath
					// returns.
					if (tupiandaxiao > 1024 * 200) {
						pic_send = getpicpath(pic_send);
					}
				}

				file = new File(pic_send);
				// Reset for each file, so a missing file leaves false and ends the loop below.
				isallsuccess = false;
				if (file.exists()) {
					// 日期 用于存放图片目录的日期
					String sendfile_dir = "";
					if (time[1].startsWith("0")) {
						time[1] = time[1].substring(1);
					}
					if (time[2].startsWith("0")) {
						time[2] = time[2].substring(1);
					}

					sendfile_dir = time[0] + "/" + time[1] + "/" + time[2] + "/" + eventid + "/" + file.getName();
					server_dirlist.add(sendfile_dir);
					String filelength = String.valueOf(file.length());
					String requestxml = SendRequest.sendRequest("upload", sendfile_dir, filelength);
					// Up to three send attempts per file, stopping at the first success.
					int count = 3;
					ClientConstant cc = new ClientConstant(mContext);
					do {
						isallsuccess = SocketClient.sendFile(cc.getServerip(), cc.getPort(), file, requestxml);
						count--;
					} while (!isallsuccess && count > 0);
				}
				Thread.sleep(100);
				// A file that is missing or not sent ends the loop with false.
				if (!isallsuccess) {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return isallsuccess;
	}

	/**
	 * 发送多媒体路路径字符串
	 * 
	 * @param eventid
	 * @param casetype
	 * @return
	 */
	private boolean sendMdiamsg(String eventid, String casetype) {
		String filetype = "";
		String sendfilepath = "";
		// Builds two semicolon-terminated strings; e.g. a.jpg and b.amr give types "0;1;" and
		// paths "<dir>/a.jpg;<dir>/b.amr;", with 0 for images, 1 for audio and 2 for video.
		for (int i = 0; i < filelist.size(); i++) {
			String str = filelist.get(i);
			if (str.endsWith(".jpg") || str.endsWith(".png")) {
				filetype += "0;";
			} else if (str.endsWith(".mp3") || str.endsWith(".wav") || str.endsWith(".amr")) {
				filetype += "1;";
			} else if (str.endsWith(".3gp") || str.endsWith(".mp4")) {
				filetype += "2;";
			}
			// A file with none of the listed extensions adds no type code but still adds its path.
			sendfilepath += server_dirlist.get(i) + ";";
		}
		// 发送多媒体信息
		return sendMdiainfo(filetype, sendfilepath, eventid);
	}

	/**
	 * 上传图片信息
	 */
	private boolean sendMdiainfo(String filetype, String filepath, String eventid) {
		boolean isSuccess = false;
		webservice wb = new webservice(mContext);
		// 上传图片信息
		String methodName = "saveMsgMedialist";
		String[] propertyName = { "msgId", "mediaType", "path" };
		String[] propertyValue = { eventid, filetype, filepath };
		boolean callOk = wb.callFromweb(methodName, propertyName, propertyValue);
		if (callOk) {
			String xml = wb.getXmlString();
			try {
				xmlhelp echohander = new xmlhelp();
				String code = echohander.resultcode(xml);
				// Success needs result code "1"; a parsing exception is logged and leaves false.
				if (code != null && code.equals("1")) {
					isSuccess = true;
				}
			} catch (Exception e) {
				Log.i("uploadAttachment", wb.toString());
			}
		}
		return isSuccess;
	}

	public int getpicsize(String picpath) {
		int fileLen = 0;
		try {
			File file = new File(picpath);
			FileInputStream fis = new FileInputStream(file);
			// available() on a newly opened file stream is taken as the size; if opening fails the
			// result is 0, so that file is not rescaled.
			fileLen = fis.available();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return fileLen;
	}

	public String getpicpath(String picpath) {
		String newpic = "";
		try {
			File file = new File(picpath);
			Bitmap bitmap = tupianchuli.scalePicture(picpath, 640, 480);
			File sdCardDir = Environment.getExternalStorageDirectory();
			// 创建路径
			File dirFile = new File(sdCardDir.getCanonicalPath() + "/" + "shiming/download/pic/");
			if (!dirFile.exists()) {
				// 如果不存在，那就建立这个文件夹
				dirFile.mkdirs();
			}
			// 创建文件
			File myCaptureFile = new File(dirFile, file.getName());
			// 如果已存在，那么就不保存了
			if (!myCaptureFile.exists()) {
				// A copy is written only when none of that name exists; otherwise the earlier copy
				// is returned unchanged.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

				bos.flush();
				bos.close();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			newpic = myCaptureFile.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any exception this is "", so the caller's exists check fails and the upload stops.
		return newpic;

	}

}
