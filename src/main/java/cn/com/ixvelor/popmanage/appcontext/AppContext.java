/*
 * Holds process-wide state for the app: a static instance set in onCreate, a map SDK manager
 * started at launch, and username and phone number kept in SharedPreferences. GPS coordinates and
 * the user id live only in memory. MyGeneralListener shows toasts for network errors reported by
 * the SDK and records whether the key was accepted in m_bKeyRight.
 */
package cn.com.ixvelor.popmanage.appcontext;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class AppContext extends Application
{

	private String username;
	private String userphone;
	private String userid = "";

	/**
	 * Null until onCreate runs, so static access works only after the application has been
	 * created.
	 */
	private static AppContext instance;

	public static AppContext getInstance()
	{
		return instance;
	}

	/**
	 * The key handed to BMapManager.init.
	 */
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	/**
	 * Starts true and goes false once the SDK's permission callback reports a nonzero error.
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		instance = this;
		// The instance is already assigned here, which the error toast in initEngineManager needs,
		// but sp is not set until the next line.
		initEngineManager(this);
		sp = this.getSharedPreferences(Constants.SETTING_INFOS, MODE_PRIVATE);
	}

	public String getUsername()
	{

		// Reads the stored value on each call and returns an empty string when nothing is saved.
		username = sp.getString(Constants.USERNAME, "");
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
		// A null name is kept in memory but not written, so the stored value stays as it was;
		// commit writes synchronously.
		if (username != null)
			sp.edit().putString(Constants.USERNAME, username).commit();
	}

	private SharedPreferences sp;

	public String getUserphone()
	{

		userphone = sp.getString(Constants.USERPHONE, "");
		return userphone;
	}

	public void setUserphone(String userphone)
	{
		this.userphone = userphone;
		if (userphone != null)
			sp.edit().putString(Constants.USERPHONE, userphone).commit();
	}

	public static void setInstance(AppContext instance)
	{
		AppContext.instance = instance;
	}

	/**
	 * Kept only in memory, so the coordinates are lost when the process restarts.
	 */
	private String GpsLatitude = "";

	private String GpsLongitude = "";

	public String getGpsLatitude()
	{
		return GpsLatitude;
	}

	public void setGpsLatitude(String gpsLatitude)
	{
		GpsLatitude = gpsLatitude;
	}

	public String getGpsLongitude()
	{
		return GpsLongitude;
	}

	public void setGpsLongitude(String gpsLongitude)
	{
		GpsLongitude = gpsLongitude;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public void initEngineManager(Context context)
	{
		// The manager is created once and reused on later calls, but init runs again every time.
		if (mBMapManager == null)
		{
			mBMapManager = new BMapManager(context);
		}

		// A false result from init only shows a toast; startup goes on.
		if (!mBMapManager.init(strKey, new MyGeneralListener()))
		{
			Toast.makeText(AppContext.getInstance().getApplicationContext(),
					"BMapManager  初始化错误", Toast.LENGTH_LONG).show();
		}
	}

	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	public static class MyGeneralListener implements MKGeneralListener
	{

		@Override
		public void onGetNetworkState(int iError)
		{
			// Only error codes 2 and 3 get a toast; other codes are ignored.
			if (iError == 2)
			{
				Toast.makeText(AppContext.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3)
			{
				Toast.makeText(AppContext.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError)
		{
			// Any nonzero code counts as a rejected key.
			if (iError != 0)
			{
				AppContext.getInstance().m_bKeyRight = false;
			} else
			{
				AppContext.getInstance().m_bKeyRight = true;
			}
		}
	}
}
