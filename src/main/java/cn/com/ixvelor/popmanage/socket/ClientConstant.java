/*
 * Resolves the socket server host and port from the PatrolerInfo preferences. When no address is
 * saved, it falls back to the socketip and socketport string resources.
 */
package cn.com.ixvelor.popmanage.socket;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.popmanage_v2.R;

public class ClientConstant { 
	private String serverip; //要连接的ip地址
	private int port;
	//用户保存的属性信息
	private static final String SETTING_INFOS = "PatrolerInfo";
	private static final String SERVERSOCKETIP = "SERVERSOCKETIP";
	/**
	 * These fields are static, so each construction overwrites the shared preferences and context.
	 */
	private static SharedPreferences settings;
	private static Context mContext;
	public ClientConstant(Context context){
		mContext=context;
		settings = mContext
				.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		if(settings!=null){
			String ipString=settings.getString(SERVERSOCKETIP, "");	
			if(!ipString.equalsIgnoreCase("")){
				// The saved value has the form host:port. host:9000 gives host and 9000, while
				// host or host: alone leaves port at its default of 0.
				String[] socketserver=ipString.split(":");
				 if(socketserver!=null){
					 serverip=socketserver[0];
				 
				String portstr=socketserver.length>1?socketserver[1]:null;
				if(portstr != null && !portstr.equalsIgnoreCase("")){
					port=Integer.parseInt(portstr);
				}
			}
			}else{
				   serverip=mContext.getResources().getString(R.string.socketip);
				  // The default port resource must parse as an integer, or construction throws
				  // NumberFormatException.
				  port=Integer.parseInt(mContext.getResources().getString(R.string.socketport));
				
	            }
		}
	}
	public  String getServerip() {
		return serverip;
	}
	public void setServerip(String serverip) {
		this.serverip = serverip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
}
