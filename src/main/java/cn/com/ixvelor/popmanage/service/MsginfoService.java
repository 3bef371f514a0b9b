/*
 * Answers a status query for one message in the background. The message id comes from the intent
 * extras, Eventdata.getState decides the outcome, and a Message carrying that outcome goes back
 * through the caller's Messenger. The DbAdapter and Eventdata are built once in the constructor
 * from the application-wide context and reused for every intent.
 */
package cn.com.ixvelor.popmanage.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import cn.com.ixvelor.popmanage.appcontext.AppContext;
import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.db.DbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *@ClassName MsginfoService 
 *@Description: 查询消息状态并通过Messenger回传结果
 *
 */
public class MsginfoService extends IntentService{
	private String msgidStr="";
	public final static String EXTRA_MESSAGER="cn.com.ixvelor.citymanage.service.MsginfoService.EXTRA_MESSAGER";
	private   List<MsginfoBean> listitme=new ArrayList<MsginfoBean>();
	private  Context mContext;
	private DbAdapter db;
	private Eventdata data;
	public MsginfoService() {
		super("MsginfoService");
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
			// The id is kept in a field, so an intent without extras queries the id left by the
			// previous intent.
			msgidStr=extras.getString("msgidStr");
		}
		Message msg = Message.obtain();
		boolean updated=data.getState(msgidStr);
		// The reply bundle's state key holds 1 when getState returns true and -1 otherwise.
		if(updated){
			Bundle msgData = new Bundle();
			msgData.putInt("state", 1);
			msg.setData(msgData);
		}else{
		     Bundle msgData = new Bundle();
			msgData.putInt("state",-1);
			msg.setData(msgData);
		}
		try {
			// A failed send is only logged, so the caller then gets no reply.
			mesenger.send(msg);
		} catch (Exception e) {
			Log.w(getClass().getName(), "Exception Message: " + e.toString());
		}
	}

}
