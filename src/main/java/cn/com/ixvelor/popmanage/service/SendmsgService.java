/*
 * Resends a stored message. It loads the row named by the intent from the history or xuhistory
 * table, posts its text to the saveMsg web method, and uploads its picture, audio and video files
 * under the message id the server returns. It then updates or deletes the local record and reports
 * a state code back through the caller's Messenger. One Message object is filled inside the row
 * loop and sent once after the database is closed, so when several rows match, the last row's
 * outcome is the one reported.
 */
package cn.com.ixvelor.popmanage.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import cn.com.ixvelor.popmanage.appcontext.AppContext;
import cn.com.ixvelor.popmanage.attatchment.SendFile;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.db.DbAdapter;
import cn.com.ixvelor.popmanage.handler.xmlhelp;
import cn.com.ixvelor.popmanage.webservices.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@ClassName SendmsgService 
 *@Description: 重新发送消息
 *
 */
public class SendmsgService extends IntentService{
	private String id;
	private String type;
	private String xuid;
	public final static String EXTRA_MESSAGER="cn.com.ixvelor.citymanage.service.SendmsgService.EXTRA_MESSAGER";
	private   List<MsginfoBean> listitme=new ArrayList<MsginfoBean>();
	private MsginfoBean mbean;
	private String msgid="";
	private  Context mContext;
	private DbAdapter db;
	private Eventdata data;
	private String calltel="";
	public SendmsgService() {
		super("SendmsgService");
		mContext=AppContext.getInstance();
		 db=new DbAdapter(mContext);
		data=new Eventdata(mContext);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Messenger mesenger = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mesenger = (Messenger) extras.get(EXTRA_MESSAGER);
			id=extras.getString("id");
			type=extras.getString("type");
			xuid=extras.getString("xuid");
		}
		Message msg = Message.obtain();
		String sql="";
		// The adapter is opened before the query and closed only after the cursor loop, so the
		// cursor is read while the adapter is open.
		db.open();
		// 单引号转义，避免拼接的id破坏SQL语句
		if(type.equalsIgnoreCase("1")){
			 sql="select * from history where id = '"+String.valueOf(id).replace("'", "''")+"' ";
		}else{
			sql="select * from xuhistory where id = '"+String.valueOf(xuid).replace("'", "''")+"' ";
		}
		
		Cursor cr=db.getSomedata(sql);
		if(cr!=null){
			// Walks rows until the cursor passes the last one, and each row is resent on its own.
			while(!cr.isAfterLast()){
				mbean= new MsginfoBean();
				mbean.setCreatdate(cr.getString(cr.getColumnIndex("createtime")));
				mbean.setContent(cr.getString(cr.getColumnIndex("content")));
				mbean.setPic(cr.getString(cr.getColumnIndex("picpath")));
				mbean.setVideo(cr.getString(cr.getColumnIndex("video")));
				mbean.setAudio(cr.getString(cr.getColumnIndex("audiopath")));
				mbean.setMsglistid(cr.getString(cr.getColumnIndex("id")));
				mbean.setMsgid(cr.getString(cr.getColumnIndex("msgid")));
				mbean.setPrompt(cr.getString(cr.getColumnIndex("prompt")));
				mbean.setType(type);
				mbean.setXuid(xuid);
				// The reporter phone comes from the calltel preference file and defaults to empty.
				SharedPreferences sharedPreferences=getSharedPreferences("calltel", MODE_PRIVATE);
			 calltel=sharedPreferences.getString("calltel", "");
				webservice webservice=new webservice(AppContext.getInstance());
				// Posts the content with the fixed type 5 and the row's stored msgid. When callOk
				// is false, parsing is skipped and the reply gets state 9.
				boolean callOk=webservice.callFromweb("saveMsg", new String[]{"type","content","reportName","reportPhone","msgId"}, new String[]{"5",mbean.getContent(),"市民通",calltel,mbean.getMsgid()});
				if(callOk){
					String xml=webservice.getXmlString();
					try {
						xmlhelp xl=new xmlhelp();
						String code=xl.resultcode(xml);
						// A server result code of 1 means the message was accepted. The returned
						// message id then replaces the stored one and is used for every attachment
						// upload.
						if(code!=null&&code.equals("1")){
							msgid=xl.getMsgId();
							ArrayList<String> piclist=getFilelist(mbean.getPic());
							ArrayList<String> voicelist=getFilelist(mbean.getAudio());
							ArrayList<String> videolist=getFilelist(mbean.getVideo());
							SendFile sFile=new SendFile(mContext);
							boolean isallpic;
							// An empty attachment list counts as sent, so a message with no files
							// ends in state 6.
							if(piclist.size()==0){
								isallpic=true;
							}else{
								isallpic=sFile.isSendSuccess(piclist,msgid,"1");
							}
							boolean isallvoice;
							if(voicelist.size()==0){
								isallvoice=true;
							}else{
								isallvoice=sFile.isSendSuccess(voicelist,msgid,"1");
							}
							boolean isallvideo;
							if(videolist.size()==0){
								isallvideo=true;
							}else{
								isallvideo=sFile.isSendSuccess(videolist,msgid,"1");
							}
							// State 6 means all attachments were uploaded, and the record is saved
							// with state 0 and the new msgid.
							if(isallpic&&isallvoice&&isallvideo){
								mbean.setState("0");
								mbean.setMsgid(msgid);
								data.updaInfo(mbean);
								Bundle msgData = new Bundle();
								msgData.putInt("state", 6);
								msg.setData(msgData);
							}else{
								// State 8 blanks the paths of each failed attachment kind before
								// saving, so the stored record lists only what reached the server.
								// For example, failing pictures with successful audio clear only
								// the picture paths.
								if(!isallpic){
									mbean.setPic("");
								}
								if(!isallvoice){
									mbean.setAudio("");
								}
								if(!isallvideo){
									mbean.setVideo("");
								}
								mbean.setState("0");
								mbean.setMsgid(msgid);
								data.updaInfo(mbean);
								Bundle msgData = new Bundle();
								msgData.putInt("state", 8);
								msg.setData(msgData);
							}
						}else{
							if(extras!=null){
								// Any other result code deletes the local record and reports state
								// 7.
								data.deletemsgInfo(mbean);
								Bundle msgData = new Bundle();
								msgData.putInt("state", 7);
								msg.setData(msgData);
							}
						}
					} catch (Exception e) {
						// A parsing or upload exception is only printed, and msg keeps whatever
						// state an earlier row set, or none.
						e.printStackTrace();
					}
				}else{
					Bundle msgData = new Bundle();
					msgData.putInt("state", 9);
					msg.setData(msgData);
				}
				// The cursor advances after every row, including rows whose web call failed.
				cr.moveToNext();
			}
			cr.close();
		}
		db.close();
		try {
			// When the cursor is null or yields no rows, the reply carries no state bundle.
			mesenger.send(msg);
		} catch (Exception e) {
			Log.w(getClass().getName(), "Exception Message: " + e.toString());
		}
	}

	/**
	 * Splits a semicolon-separated path list. Null, empty or the literal text null give an empty
	 * list, and a;b; yields [a, b] because split drops trailing empty strings.
	 */
	private  ArrayList<String> getFilelist(String filepath){
		ArrayList<String> files=new ArrayList<String>();
		if(filepath!=null&&!filepath.equals("")&&!filepath.equals("null")){
			String[] filearray=filepath.split(";");
			if(filearray!=null){
				for(String string:filearray){
					files.add(string);				
				}

			}
		}
		return files;
	}
}
