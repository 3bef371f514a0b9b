/*
 * Reports citizen messages to a remote web service, uploads their media files over a socket, and
 * mirrors messages in the local SQLite tables history, xuhistory and msginfo. Network methods
 * build a webservice call, read the XML reply and, when the result code is "1", return an id, a
 * flag or parsed beans. getState polls the server for message states, and updateState writes any
 * changed state into history with prompt set to "1". The paged list sorts by prompt descending, so
 * rows with prompt "1" come first. Every database method opens its own DbAdapter and closes it
 * before returning, and the Context is the only state shared between calls.
 */
package cn.com.ixvelor.popmanage.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import cn.com.ixvelor.popmanage.bean.FankuiBean;
import cn.com.ixvelor.popmanage.bean.Feedbackbean;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.db.DbAdapter;
import cn.com.ixvelor.popmanage.handler.getStateHandler;
import cn.com.ixvelor.popmanage.handler.queryMsgHandler;
import cn.com.ixvelor.popmanage.handler.xmlhelp;
import cn.com.ixvelor.popmanage.help.tupianchuli;
import cn.com.ixvelor.popmanage.socket.ClientConstant;
import cn.com.ixvelor.popmanage.socket.SendRequest;
import cn.com.ixvelor.popmanage.socket.SocketClient;
import cn.com.ixvelor.popmanage.tools.Gongju;
import cn.com.ixvelor.popmanage.webservices.webservice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Keeps only the Context, from which every method builds a fresh webservice or DbAdapter, so an
 * instance holds no connection between calls.
 */
public class Eventdata {
	private Context ctx;

	public Eventdata(Context ctx) {
		this.ctx = ctx;

	}

	/**
	 * String.valueOf turns null into the text "null", so a null argument becomes the quoted
	 * literal 'null', not SQL NULL. sqlEscapeString wraps the value in single quotes and doubles
	 * any embedded quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlValue(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/**
	 * Sends the bean's text as a new or continued message of type "5" with a fixed report name and
	 * phone. It returns the id from the reply when the result code is "1", and "" when the call
	 * fails or the code differs.
	 */
	public String sendcontent(MsginfoBean bean) {
		String MsgId = "";
		webservice webservice=new webservice(ctx);
		// A bean without an id is sent with an empty msgId, which the server call receives as a
		// plain empty parameter.
		if(bean.getMsgid() == null){
			MsgId = "";
		}else{
			MsgId=bean.getMsgid();
		}
		boolean callOk=webservice.callFromweb("saveMsg",new String[]{"type","content","reportName","reportPhone","msgId"},new String[]{"5",bean.getContent(),"市民通","15300000000",MsgId});

		if(callOk){
			String xml=webservice.getXmlString();
			
			try {
				xmlhelp xl=new xmlhelp();
				String resultcode=xl.resultcode(xml);
				if(resultcode != null && resultcode.equals("1")){
					MsgId = xl.getMsgId();
				}else{
					MsgId = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}else{
			MsgId = "";
		}
		
		
		return MsgId;
	}

	/**
	 * Links a media path to an existing message id. Returns true only when the call succeeds and
	 * the reply's result code is "1"; a parse exception is logged and yields false.
	 */
	public boolean sendMdiainfo(String msgId, String mediaType, String path) {
		boolean result = false;
		webservice webservice=new webservice(ctx);
		boolean callOk=webservice.callFromweb("saveMsgMedia",new String[]{"msgId","mediaType","path"},new String[]{msgId,mediaType,path});
		if(callOk){
			String xml = webservice.getXmlString();
			try {
				xmlhelp xl=new xmlhelp();
				String resultcode=xl.resultcode(xml);
				if(resultcode != null && resultcode.equals("1")){
					result = true;
				}
			} catch (Exception e) {
				Log.i("uploadAttachment", webservice.toString()); 
			}
		}
		return result;
	}
	/**
	 * Uploads one file to the socket server under a path built from the date parts and eventid,
	 * making up to three attempts. Returns false without any attempt when the file (or its
	 * compressed replacement) does not exist.
	 */
	public boolean sendMedia(String picpath,String eventid) {
		boolean result = false;
		
		
		// The extension test matches anywhere in the path, not only at the end.
		if(picpath.contains(".png") || picpath.contains(".jpg")){
			int size = getpicsize(picpath);
			Log.i("size is ",""+size);
			// 200*1024 is 204800 bytes. A 300 KB picture is replaced by the scaled JPEG from
			// getpicpath, while a 150 KB one is sent as is.
			if(size > 200*1024){
				picpath = getpicpath(picpath);
			}
		}
		
		// Takes the first three "-"-separated parts of the system time as the year, month and day
		// folders.
		String[] date = Gongju.getSystemtime().split("-");
		try {
			File file = new File(picpath);
			if (file.exists()) {
				// Strips one leading zero so folders read "7" rather than "07"; "10" is left
				// unchanged.
				if(date[1].startsWith("0")){
					date[1] = date[1].substring(1);
				}
				if(date[2].startsWith("0")){
					date[2] = date[2].substring(1);
				}
				String insqlpath = date[0] + "/" + date[1] + "/" + date[2] + "/" + eventid +"/"+file.getName();
				String filelength= String.valueOf(file.length());
				String requestxml = SendRequest.sendRequest("upload", insqlpath, filelength);
				// The do-while sends at least once and stops at the first success. For example,
				// fail, fail, success makes three calls and returns true, while three failures
				// return false.
				int count = 3;
				ClientConstant cc = new ClientConstant(ctx);
				do {
					result = SocketClient.sendFile(cc.getServerip(),cc.getPort(),file,requestxml);
					count--;
				} while (result == false && count > 0);
			}
			// The short pause runs whether or not an upload took place.
			Thread.sleep(100);
		} catch (InterruptedException ex) {  
            ex.printStackTrace();  
        }  
		return result;
	}
	
	
	/**
	 * 获得指定文件的大小
	 */
	public int getpicsize(String picpath) {
		// Uses available() on a fresh stream as the file size. Returns 0 when the file cannot be
		// opened, which keeps the picture out of compression in sendMedia.
		int fileLen = 0;
		try {  
		    File file = new File(picpath);
		    FileInputStream fis = new FileInputStream(file);
		    fileLen = fis.available();
		    fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileLen;
	}
	/**
	 * 压缩处理图片
	 */
	public String getpicpath(String picpath) {
		// Returns the canonical path of a 640x480-scaled, quality-80 JPEG under
		// shiming/download/pic on external storage, or "" on any exception. The copy keeps the
		// source file name.
		String newpic = "";
		try {
			File file = new File(picpath);
			Bitmap bitmap = tupianchuli.scalePicture(picpath,640, 480);
			File sdCardDir = Environment.getExternalStorageDirectory();
			File dir = new File(sdCardDir.getCanonicalPath() + "/shiming/download/pic/");
			if (dir.exists() == false) {
				dir.mkdirs();
			}
			File myCaptureFile = new File(dir, file.getName());
			// A file already present under the same name is reused without re-encoding, so two
			// sources sharing a name map to one cached copy.
			if(myCaptureFile.exists()){
				newpic = myCaptureFile.getCanonicalPath();
			}else{
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				
				if(bitmap != null){
					bitmap.recycle();
				}
				newpic = myCaptureFile.getCanonicalPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newpic;
	}
	
	/**
	 * Asks the server for the states of the listed ids, parses the reply with getStateHandler and
	 * hands the result to updateState. Returns true only if that update reports success.
	 */
	public boolean getState(String msgidlist) {
		boolean result = false;
		ArrayList<FankuiBean> fbaList = new ArrayList<FankuiBean>();
		webservice webservice=new webservice(ctx);
		boolean callOk=webservice.callFromweb("queryMsglist",new String[]{"msgidlist"},new String[]{msgidlist});
		if(callOk){
			String xml = webservice.getXmlString();
			try {
				byte[] xmlBytes = xml.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				getStateHandler statehandler = new getStateHandler();
				parser.parse(oInputStream, statehandler);
				fbaList = statehandler.getFanlist();
				if(updateState(fbaList)){
					result = true;
				}
			} catch (Exception e) {
				Log.i("uploadAttachment", webservice.toString()); 
			}
		}
		return result;
	}
	
	/**
	 * On result code "1", returns the handler's feedback beans plus one extra trailing bean that
	 * carries only the picture array. Any other code, a failed call or a parse error gives an
	 * empty list.
	 */
	public ArrayList<Feedbackbean> getDealresult(String msgid) {
		ArrayList<Feedbackbean> fbaList = new ArrayList<Feedbackbean>();
		webservice webservice=new webservice(ctx);
		boolean callOk=webservice.callFromweb("queryMsg",new String[]{"msgId"},new String[]{msgid});
		if(callOk){
			String xml = webservice.getXmlString();
			try {
				byte[] xmlBytes = xml.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				queryMsgHandler queryhandler = new queryMsgHandler();
				parser.parse(oInputStream, queryhandler);
				String resultcode = queryhandler.getresultCode();
				String[] picarray = queryhandler.getPicarray();
				if(resultcode.equalsIgnoreCase("1")){
					fbaList = queryhandler.getFanlist();
					//图片添加
					Feedbackbean bean = new Feedbackbean();
					bean.setPicpath(picarray);
					fbaList.add(bean);
				}
			} catch (Exception e) {
				Log.i("uploadAttachment", webservice.toString()); 
			}
		}
		return fbaList;
	}
	
	
	public boolean getDealresult1(String msgid) {
		return false;
	}

	/**
	 * Lists the msginfo rows of one history id, oldest first. Each row's content goes into exactly
	 * one of the text, audio, picture or video fields, and the others are set to "".
	 */
	public ArrayList<MsginfoBean> getmsgInfoList1(String fujianid) {
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		ArrayList<MsginfoBean> fbaList = new ArrayList<MsginfoBean>();
		Cursor cr;
		try {
			String sql = "select * from msginfo where historyid = " + sqlValue(fujianid) + " order by createtime asc";
			cr = db.getSomedata(sql);
			if (cr != null) {
				// The loop reads from the cursor's current position until isAfterLast, so it
				// relies on getSomedata returning a cursor already on its first row.
				while (!cr.isAfterLast()) {
					MsginfoBean fBean = new MsginfoBean();
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setCreatdate(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("content");
					if (index2 != -1 && !cr.isNull(index2)) {
						// The checks run audio, then picture, then video, then text, and the first
						// match wins. A value such as "x.mp3.jpg" is treated as audio.
						if(cr.getString(index2).contains(".amr") || cr.getString(index2).contains(".mp3")){
							fBean.setContent("");
							fBean.setVideo("");
							fBean.setPic("");
							fBean.setAudio(cr.getString(index2));
						}else if(cr.getString(index2).contains(".jpg") || cr.getString(index2).contains(".png")){
							fBean.setPic(cr.getString(index2));
							fBean.setContent("");
							fBean.setVideo("");
							fBean.setAudio("");
						}else if(cr.getString(index2).contains(".3gp") || cr.getString(index2).contains(".mp4") || cr.getString(index2).contains(".wmv")){
							fBean.setVideo(cr.getString(index2));
							fBean.setContent("");
							fBean.setPic("");
							fBean.setAudio("");
						}else{
							fBean.setContent(cr.getString(index2));
							fBean.setVideo("");
							fBean.setPic("");
							fBean.setAudio("");
						}
					}
					int index3 = cr.getColumnIndex("issend");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setIssend(cr.getString(index3));
					}
					
					int index4 = cr.getColumnIndex("historyid");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setMsglistid(cr.getString(index4));
					}
					
					
					fBean.setisDel("0");
					fbaList.add(fBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		db.close();
		return fbaList;
	}

	/**
	 * Idempotent per id. If a history row with this msglistid already exists, nothing is inserted
	 * and true is returned. The insert names the first six columns of the history table; the
	 * media columns stay empty.
	 */
	public boolean saveMsg1(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String id = ba.getMsglistid();
				if(getInfo(ba.getMsglistid())){
					result = true;
				}else{
					// New rows start with state '0' and prompt '0' whatever the bean holds. The
					// existence check in getInfo opens a second adapter while this one is still
					// open.
					String sql = "insert into history(id,msgid,createtime,state,content,prompt) values(" + sqlValue(id) + ","
							 + sqlValue(ba.getMsgid()) + "," + sqlValue(ba.getCreatdate())
							+ ",'0'," + sqlValue(ba.getContent()) + ",'0')";
					db.exeSql(sql);
					result = true;
				}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	/**
	 * Type "1" writes to history, keyed by msglistid. Any other type writes to xuhistory, keyed by
	 * xuid. An existing key returns true without changing the row. A null type throws inside the
	 * try and yields false.
	 */
	public boolean saveInfo(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			if(ba.getType().equalsIgnoreCase("1")){
				String id = ba.getMsglistid();
				if(getInfo(ba.getMsglistid())){
					result = true;
				}else{
					// The insert lists no columns, so the nine values must follow the history
					// table's column order: id, msgid, createtime, state, content, prompt,
					// picture, audio, video.
					String sql = "insert into history values(" + sqlValue(id) + ","
							 + sqlValue(ba.getMsgid()) + "," + sqlValue(ba.getCreatdate())
							+ "," + sqlValue(ba.getState()) + "," + sqlValue(ba.getContent()) + "," + sqlValue(ba.getPrompt())
							+ "," + sqlValue(ba.getPic()) + "," + sqlValue(ba.getAudio()) + "," + sqlValue(ba.getVideo()) + ")";
					db.exeSql(sql);
					result = true;
				}
			}else{
				if(getxuInfo(ba.getXuid())){
					result = true;
				}else{
					// xuhistory takes ten values, with state fixed at '5' and the parent history
					// id (msglistid) last.
					String sql = "insert into xuhistory values(" + sqlValue(ba.getXuid()) + ","
							 + sqlValue(ba.getMsgid()) + "," + sqlValue(ba.getCreatdate())
							+ ",'5'" + "," + sqlValue(ba.getContent()) + "," + sqlValue(ba.getPrompt())
							+ "," + sqlValue(ba.getPic()) + "," + sqlValue(ba.getAudio()) + "," + sqlValue(ba.getVideo()) + "," + sqlValue(ba.getMsglistid()) + ")";
					db.exeSql(sql);
					result = true;
				}
			}
			

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	/**
	 * Overwrites eight columns of one row, chosen as history by msglistid for type "1" and
	 * otherwise xuhistory by xuid.
	 */
	public boolean updaInfo(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String id = ba.getMsglistid();
			String[] colname = { "msgid", "createtime", "state", "content", "prompt", "picpath", "audiopath", "video"};
			String[] colvalues = { ba.getMsgid(), ba.getCreatdate(), ba.getState(), ba.getContent(), ba.getPrompt(), ba.getPic(), ba.getAudio(), ba.getVideo() };
			long updated;
			if(ba.getType().equalsIgnoreCase("1")){
				updated = db.updateDiary(DbAdapter.HISTORY_TABLE, colname, colvalues, "id", id);
			}else{
				updated = db.updateDiary(DbAdapter.XUHISTORY_TABLE, colname, colvalues, "id", ba.getXuid());
			}
			// Any result above -1 counts as success, so an update that matches no row still
			// returns true if updateDiary reports 0 for it.
			if (updated > -1)
				result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}

	
	
	/**
	 * Stores one chat item in msginfo under a fresh id from Gongju.file_name(). The content column
	 * takes the first non-empty value among text, picture, video and audio; for example, text ""
	 * and picture "a.jpg" give "a.jpg". A null getter throws inside the try and yields false.
	 */
	public boolean saveMsginfo1(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String id = Gongju.file_name();
			String content = "";
			if(ba.getContent().length() > 0){
				content = ba.getContent();
			}else if(ba.getPic().length() > 0){
				content = ba.getPic();
			}else if(ba.getVideo().length() > 0){
				content = ba.getVideo();
			}else if(ba.getAudio().length() > 0){
				content = ba.getAudio();
			}
			String sql = "insert into msginfo values(" + sqlValue(id) + ","
					 + sqlValue(ba.getMsgid()) + "," + sqlValue(ba.getMsglistid()) + "," + sqlValue(ba.getCreatdate())
					+ "," + sqlValue(content) + "," + sqlValue(ba.getIssend()) + "," + sqlValue(ba.getType())+ ")";
			db.exeSql(sql);
			result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	/**
	 * Updates msgid and content of the history row whose id is the bean's msglistid, and resets
	 * prompt to "0".
	 */
	public boolean updateMsg1(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String id = ba.getMsglistid();
			String msgId = ba.getMsgid();
			String content = ba.getContent();
			String[] colname = { "msgid", "content", "prompt"};
			String[] colvalues = { msgId, content, "0" };

			if (db.updateDiary(DbAdapter.HISTORY_TABLE, colname, colvalues, "id", id) > -1)
				result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	
	/**
	 * Derives content with the same priority as saveMsginfo1, so the (createtime, content) pair
	 * matches the value that was stored, and then sets msgid and issend on that row.
	 */
	public boolean updateMsginfo1(MsginfoBean ba) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String msgId = ba.getMsgid();
			String issend = ba.getIssend();
			String date = ba.getCreatdate();
			String content = "";
			if(ba.getContent().length() > 0){
				content = ba.getContent();
			}else if(ba.getPic().length() > 0){
				content = ba.getPic();
			}else if(ba.getVideo().length() > 0){
				content = ba.getVideo();
			}else if(ba.getAudio().length() > 0){
				content = ba.getAudio();
			}
			String[] colname = { "msgid", "issend"};
			String[] colvalues = { msgId, issend};
			String[] wherestr = { date, content};
			// The row is updated where createtime equals the bean's date and content equals the
			// derived value.
			if (db.updateDiary1(DbAdapter.MSGINFO_TABLE, colname, colvalues, "createtime", "content", wherestr) > -1)
				result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	
	/**
	 * True when at least one history row has this id. Repeated rows still give true, and a missing
	 * row gives false.
	 */
	public boolean getInfo(String fujianid) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		Cursor cr;
		try {
			String sql = "select * from history where id = " + sqlValue(fujianid);
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					result = true;
					cr.moveToNext();
				}
			}
			cr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	/**
	 * Same existence test as getInfo, but against xuhistory.
	 */
	public boolean getxuInfo(String xuid) {
		boolean result = false;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		Cursor cr;
		try {
			String sql = "select * from xuhistory where id = " + sqlValue(xuid);
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					result = true;
					cr.moveToNext();
				}
			}
			cr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	
	
	/**
	 * Fills a bean from the history row with this id. When several rows match, later rows
	 * overwrite earlier ones; when none match, the fresh empty bean is returned.
	 */
	public MsginfoBean getMsgInfo(String fujianid){
		MsginfoBean fBean = new MsginfoBean();
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			String sql = "select * from history where id = " + sqlValue(fujianid);
			Cursor cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setCreatdate(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("state");
					if (index2 != -1 && !cr.isNull(index2)) {
						String state = cr.getString(index2);
						fBean.setState(state);
					}
					int index3 = cr.getColumnIndex("content");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setContent(cr.getString(index3));
					}
					int index4 = cr.getColumnIndex("id");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setMsglistid(cr.getString(index4));
					}
					int index5 = cr.getColumnIndex("prompt");
					if (index5 != -1 && !cr.isNull(index5)) {
						fBean.setPrompt(cr.getString(index5));
					}
					int index6 = cr.getColumnIndex("picpath");
					if (index6 != -1 && !cr.isNull(index6)) {
						fBean.setPic(cr.getString(index6));
					}
					
					int index7 = cr.getColumnIndex("audiopath");
					if (index7 != -1 && !cr.isNull(index7)) {
						fBean.setAudio(cr.getString(index7));
					}
					int index8 = cr.getColumnIndex("video");
					if (index8 != -1 && !cr.isNull(index8)) {
						fBean.setVideo(cr.getString(index8));
					}
					cr.moveToNext();
				}
			}
			cr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return fBean;
	}
	
	
	/**
	 * Compares each server state with the stored one and, only where they differ, writes the new
	 * state and prompt "1" to every history row with that msgid.
	 */
	public boolean updateState(ArrayList<FankuiBean> fblist) {
		boolean result = false;
		long updated = -1;
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			for(int i=0;i<fblist.size();i++){
				FankuiBean fBean = fblist.get(i);
				String msgId = fBean.getMsgid();
				String state = fBean.getType();
				String oldstate = getdbstate(msgId);
				if(!state.equalsIgnoreCase(oldstate)){
					String[] colname = { "state", "prompt" };
					String[] colvalues = { state, "1" };
					updated = db.updateDiary(DbAdapter.HISTORY_TABLE, colname, colvalues, "msgid", msgId);
				}
			}
			// The result reflects only the last update performed. If no state changed, updated
			// stays -1 and false is returned even though nothing failed.
			if (updated > -1)
				result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}

	/**
	 * Returns the state of the last matching history row. It returns "0" when no row matches or
	 * the column is null, so a server state of "0" for an unknown id triggers no update.
	 */
	public String getdbstate(String msgid) {
		String state = "0";
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		Cursor cr;
		try {
			String sql = "select * from history where msgid = " + sqlValue(msgid);
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					int index = cr.getColumnIndex("state");
					if (index != -1 && !cr.isNull(index)) {
						state = cr.getString(index);
					}
					cr.moveToNext();
				}
			}
			cr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return state;
	}
	
	/**
	 * Lists history newest first as FankuiBean. State codes 0 to 3 become display labels, and
	 * other codes such as "5" pass through unchanged.
	 */
	public ArrayList<FankuiBean> getInfoList() {
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		ArrayList<FankuiBean> baList = new ArrayList<FankuiBean>();
		Cursor cr;
		try {
			String sql = "select * from history order by createtime desc";
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					FankuiBean fBean = new FankuiBean();
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setTime(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("state");
					if (index2 != -1 && !cr.isNull(index2)) {
						String type = cr.getString(index2);
						if(type.equalsIgnoreCase("0")){
							type = "待处理";
						}else if(type.equalsIgnoreCase("1")){
							type ="处理中";
						}else if(type.equalsIgnoreCase("2")){
							type ="已处理";
						}else if(type.equalsIgnoreCase("3")){
							type ="已作废";
						}
						fBean.setType(type);
					}
					int index3 = cr.getColumnIndex("content");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setText(cr.getString(index3));
					}
					int index4 = cr.getColumnIndex("id");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setFujianid(cr.getString(index4));
					}
					fBean.setIsdel("0");
					baList.add(fBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		db.close();
		return baList;
	}
	
	/**
	 * 处理信息总数
	 */
	public int getCount(){
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		int count = db.getCount();
		db.close();
		return count;
	}
	
	/**
	 * currentPage is 1-based: page 3 with size 10 gives offset (3-1)*10 = 20 and returns rows 21
	 * to 30. Page 0 would produce a negative offset.
	 */
	public ArrayList<MsginfoBean> getMsgInfoList(int currentPage,int pageSize) {
		String firstResult = String.valueOf((currentPage-1)*pageSize);
		// SQLite "limit offset, count": the second value is the page size
		String maxResult = String.valueOf(pageSize);
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		ArrayList<MsginfoBean> baList = new ArrayList<MsginfoBean>();
		Cursor cr;
		try {
			// Sorting by prompt first lifts rows that updateState marked "1" above the rest, and
			// each group is newest first.
			String sql = "select * from history order by prompt desc, createtime desc limit '" + firstResult+"','"+maxResult+"' ";
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					MsginfoBean fBean = new MsginfoBean();
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setCreatdate(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("state");
					if (index2 != -1 && !cr.isNull(index2)) {
						String state = cr.getString(index2);
						// Unlike the unpaged list, this one also gives code "5", the state
						// saveInfo writes to xuhistory, a label.
						if(state.equalsIgnoreCase("5")){
							state = "未上报";
						}else if(state.equalsIgnoreCase("0")){
							state = "待处理";
						}else if(state.equalsIgnoreCase("1")){
							state ="处理中";
						}else if(state.equalsIgnoreCase("2")){
							state ="已处理";
						}else if(state.equalsIgnoreCase("3")){
							state ="已作废";
						}
						
						fBean.setState(state);
					}
					int index3 = cr.getColumnIndex("content");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setContent(cr.getString(index3));
					}
					int index4 = cr.getColumnIndex("id");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setMsglistid(cr.getString(index4));
					}
					int index5 = cr.getColumnIndex("prompt");
					if (index5 != -1) {
						if (!cr.isNull(index5)) {
							fBean.setPrompt(cr.getString(index5));
						}
						// Logs the raw prompt; a null column logs as "null" because of the string
						// concatenation.
						Log.i("0000000000000", cr.getString(index5) + "");
					}
					
					int index6 = cr.getColumnIndex("picpath");
					if (index6 != -1 && !cr.isNull(index6)) {
						fBean.setPic(cr.getString(index6));
					}
					
					int index7 = cr.getColumnIndex("audiopath");
					if (index7 != -1 && !cr.isNull(index7)) {
						fBean.setAudio(cr.getString(index7));
					}
					int index8 = cr.getColumnIndex("video");
					if (index8 != -1 && !cr.isNull(index8)) {
						fBean.setVideo(cr.getString(index8));
					}
					
					baList.add(fBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return baList;
	}
	
	/**
	 * Same ordering as the paged list but returns every row. It sets no media fields and leaves
	 * code "5" unmapped.
	 */
	public ArrayList<MsginfoBean> getMsgInfoList() {
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		ArrayList<MsginfoBean> baList = new ArrayList<MsginfoBean>();
		Cursor cr;
		try {
			String sql = "select * from history order by prompt desc, createtime desc";
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					MsginfoBean fBean = new MsginfoBean();
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setCreatdate(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("state");
					if (index2 != -1 && !cr.isNull(index2)) {
						String state = cr.getString(index2);
						if(state.equalsIgnoreCase("0")){
							state = "待处理";
						}else if(state.equalsIgnoreCase("1")){
							state ="处理中";
						}else if(state.equalsIgnoreCase("2")){
							state ="已处理";
						}else if(state.equalsIgnoreCase("3")){
							state ="已作废";
						}
						fBean.setState(state);
					}
					int index3 = cr.getColumnIndex("content");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setContent(cr.getString(index3));
					}
					int index4 = cr.getColumnIndex("id");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setMsglistid(cr.getString(index4));
					}
					int index5 = cr.getColumnIndex("prompt");
					if (index5 != -1 && !cr.isNull(index5)) {
						fBean.setPrompt(cr.getString(index5));
					}

					baList.add(fBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return baList;
	}

	/**
	 * 获取单条信单信息
	 * 
	 * @param bean
	 */
	public MsginfoBean getMsginfo(MsginfoBean bean) {
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		Cursor cr;
		MsginfoBean msgbean = new MsginfoBean();
		String createtime = "";
		String content = "";
		String msglistid = "";

		try {
			String type = "";
			String fujian = "";
			
			String sql = "select * from msginfo where historyid = " + sqlValue(bean.getMsglistid()) + " order by createtime asc";
			cr = db.getSomedata(sql);

			if (cr != null) {
				while (!cr.isAfterLast()) {
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						// The msgid value is read and discarded, so it never reaches the returned
						// bean.
						cr.getString(index);
					}

					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						// createtime, historyid and type are overwritten on each row, so the bean
						// ends up with the last (newest) row's values.
						createtime = cr.getString(index1);
					}
					int index2 = cr.getColumnIndex("content");
					if (index2 != -1 && !cr.isNull(index2)) {
						if (cr.getString(index2).contains(".amr")
								|| cr.getString(index2).contains(".mp3") || cr.getString(index2).contains(".jpg") || cr.getString(index2).contains(".png") 
								|| cr.getString(index2).contains(".3gp") || cr.getString(index2).contains(".mp4") || cr.getString(index2).contains(".wmv")) {
							fujian += cr.getString(index2) + ";";
						} else {
							content += cr.getString(index2) + ";";
						}
					}

					int index3 = cr.getColumnIndex("issend");
					if (index3 != -1 && !cr.isNull(index3)) {
						cr.getString(index3);
					}

					int index4 = cr.getColumnIndex("historyid");
					if (index4 != -1 && !cr.isNull(index4)) {
						msglistid = cr.getString(index4);
					}
					int index5 = cr.getColumnIndex("type");
					if (index5 != -1 && !cr.isNull(index5)) {
						type = cr.getString(index5);
					}
					cr.moveToNext();
				}

				msgbean.setCreatdate(createtime);
				msgbean.setContent(content);
				msgbean.setPic(fujian);
				msgbean.setVideo("");
				msgbean.setAudio("");
				msgbean.setMsglistid(msglistid);
				msgbean.setIssend("0");
				// State and prompt come from the argument, not from msginfo. If the cursor is
				// null, none of these fields are set.
				msgbean.setState(bean.getState());
				msgbean.setType(type);
				msgbean.setPrompt(bean.getPrompt());
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return msgbean;
	}
	
	
	/**
	 * 删除信息
	 * 
	 * @param bean
	 */
	public boolean deletemsgitemInfo(MsginfoBean bean) {
		boolean result = false;
		String date = bean.getCreatdate();
		String content = "";
		// This derivation runs outside the try, so a null getter throws out of the method instead
		// of returning false.
		if(bean.getContent().length() > 0){
			content = bean.getContent();
		}else if(bean.getPic().length() > 0){
			content = bean.getPic();
		}else if(bean.getVideo().length() > 0){
			content = bean.getVideo();
		}else if(bean.getAudio().length() > 0){
			content = bean.getAudio();
		}
		String[] colvalues = { date, content };
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			long deleted = db.deleteDiary1(DbAdapter.MSGINFO_TABLE, "createtime", "content", colvalues);
			if (deleted > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	
	
	
	
	/**
	 * 删除信息
	 * 
	 * @param bean
	 */
	public boolean deleteInfo(MsginfoBean bean) {
		boolean result = false;
		String id = bean.getMsglistid();
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			db.deleteDiary(DbAdapter.HISTORY_TABLE, "id", id);
			db.deleteDiary(DbAdapter.XUHISTORY_TABLE, "historyid", id);
			result = true;

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	/**
	 * 删除信息
	 * 
	 * @param bean
	 */
	public boolean deletemsgInfo(MsginfoBean bean) {
		boolean result = false;
		String id;
		if (bean.getType().equalsIgnoreCase("1")) {
			id = bean.getMsglistid();
		}else{
			id = bean.getXuid();
		}
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		try {
			long deleted;
			if (bean.getType().equalsIgnoreCase("1")) {
				deleted = db.deleteDiary(DbAdapter.HISTORY_TABLE, "id", id);
			}else{
				deleted = db.deleteDiary(DbAdapter.XUHISTORY_TABLE, "id", id);
			}
			if (deleted > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return result;
	}
	
	
	/**
	 * Lists the follow-up rows of one history id, oldest first. The row's own id goes into xuid
	 * and its parent id into msglistid; state codes 0 to 3 get labels, and "5" stays as is.
	 */
	public ArrayList<MsginfoBean> getXuinfoist(String fujianid) {
		DbAdapter db = new DbAdapter(ctx);
		db.open();
		ArrayList<MsginfoBean> baList = new ArrayList<MsginfoBean>();
		Cursor cr;
		try {
			String sql = "select * from xuhistory where historyid = " + sqlValue(fujianid) + " order by createtime asc";
			cr = db.getSomedata(sql);
			if (cr != null) {
				while (!cr.isAfterLast()) {
					MsginfoBean fBean = new MsginfoBean();
					int index = cr.getColumnIndex("msgid");
					if (index != -1 && !cr.isNull(index)) {
						fBean.setMsgid(cr.getString(index));
					}
					int index1 = cr.getColumnIndex("createtime");
					if (index1 != -1 && !cr.isNull(index1)) {
						fBean.setCreatdate(cr.getString(index1));
					}
					int index2 = cr.getColumnIndex("state");
					if (index2 != -1 && !cr.isNull(index2)) {
						String state = cr.getString(index2);
						if(state.equalsIgnoreCase("0")){
							state = "待处理";
						}else if(state.equalsIgnoreCase("1")){
							state ="处理中";
						}else if(state.equalsIgnoreCase("2")){
							state ="已处理";
						}else if(state.equalsIgnoreCase("3")){
							state ="已作废";
						}
						
						fBean.setState(state);
					}
					int index3 = cr.getColumnIndex("content");
					if (index3 != -1 && !cr.isNull(index3)) {
						fBean.setContent(cr.getString(index3));
					}
					int index4 = cr.getColumnIndex("id");
					if (index4 != -1 && !cr.isNull(index4)) {
						fBean.setXuid(cr.getString(index4));
					}
					int index5 = cr.getColumnIndex("prompt");
					if (index5 != -1 && !cr.isNull(index5)) {
						fBean.setPrompt(cr.getString(index5));
					}
					
					int index6 = cr.getColumnIndex("picpath");
					if (index6 != -1 && !cr.isNull(index6)) {
						fBean.setPic(cr.getString(index6));
					}
					
					int index7 = cr.getColumnIndex("audiopath");
					if (index7 != -1 && !cr.isNull(index7)) {
						fBean.setAudio(cr.getString(index7));
					}
					int index8 = cr.getColumnIndex("video");
					if (index8 != -1 && !cr.isNull(index8)) {
						fBean.setVideo(cr.getString(index8));
					}
					int index9 = cr.getColumnIndex("historyid");
					if (index9 != -1 && !cr.isNull(index9)) {
						fBean.setMsglistid(cr.getString(index9));
					}
					baList.add(fBean);
					cr.moveToNext();
				}
				cr.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return baList;
	}
	

}
