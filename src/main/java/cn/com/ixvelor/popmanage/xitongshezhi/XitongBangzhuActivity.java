/*
 * Shows a help page bundled in the app's assets in a WebView under a custom title bar. The save
 * and location buttons are hidden, and the back button closes the activity.
 */
package cn.com.ixvelor.popmanage.xitongshezhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.popmanage_v2.R;

public class XitongBangzhuActivity extends Activity implements OnClickListener {

	private ImageButton gongnengbtn;
	private ImageButton backbtn;
	private TextView titletv;
	private ImageButton locationbtn;
	private WebView MyWebView;
	
	static final String mimeType = "text/html";      
	static final String encoding = "utf-8";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.syshelp_html);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	
		gongnengbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		gongnengbtn.setVisibility(View.GONE);
		
		locationbtn = (ImageButton) findViewById(R.id.set_locationButton);
		locationbtn.setVisibility(View.GONE);
	
		backbtn = (ImageButton) findViewById(R.id.set_backButton);
		backbtn.setBackgroundResource(R.drawable.back);
		backbtn.setOnClickListener(this);
	
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("系统帮助");
		
		MyWebView = (WebView) findViewById(R.id.webview);
		localHtml();
	}
	
	private void localHtml(){
		try {
		 	MyWebView.loadUrl("file:///android_asset/test.html");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only backbtn is registered with this listener, so any click that reaches here finishes the
	 * activity.
	 */
	public void onClick(View v) {
		finish();
	}

}
