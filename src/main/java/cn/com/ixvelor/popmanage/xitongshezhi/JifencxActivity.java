/*
 * Fetches a total score and a list of entries for the phone number stored under the calltel
 * preference and shows them below a custom title bar. onCreate starts a worker thread that calls
 * the getIntegral web method through webservice, parses the returned XML with a SAX
 * getIntagralHandler, and stores the total and the list in fields. The worker then posts SUCC or
 * ERROR to a main-thread Handler. That Handler either binds the stored list to a ListViewAdapter
 * and shows the total, or shows a failure toast. The fields are written before the message is
 * sent, so they are already set when the Handler reads them.
 */
package cn.com.ixvelor.popmanage.xitongshezhi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.popmanage.handler.getIntagralHandler;
import cn.com.ixvelor.popmanage.webservices.webservice;

import com.example.popmanage_v2.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class JifencxActivity extends Activity {

	private ImageButton gongnengbtn;
	private ImageButton backbtn;
	private TextView titletv;
	private ImageButton locationbtn;
	private ListViewAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private ListView listView;
	private TextView allscoretv;
	
	/**
	 * Stays empty when the preference is missing; the empty value is still sent as the query
	 * parameter.
	 */
	private String calltel = "";
	private String allScore;
	private String createtime;
	private static final int ERROR = -1;
	private static final int SUCC = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jifencx);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		// The preference file and the key inside it are both named "calltel".
		SharedPreferences prefs = getSharedPreferences("calltel", MODE_PRIVATE);
		calltel = prefs.getString("calltel", "");


		listView = (ListView) findViewById(R.id.list);
		allscoretv = (TextView) findViewById(R.id.allscore);
		
		
		gongnengbtn = (ImageButton) findViewById(R.id.set_title_saveButton);
		gongnengbtn.setVisibility(View.GONE);
		
		locationbtn = (ImageButton) findViewById(R.id.set_locationButton);
		locationbtn.setVisibility(View.GONE);
	
		backbtn = (ImageButton) findViewById(R.id.set_backButton);
		backbtn.setBackgroundResource(R.drawable.back);
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("积分查询");
		getjifen();
	}
	
	/**
	 * The web call runs on a separate thread so that network access stays off the UI thread.
	 */
	private void getjifen(){
		
		
		Thread td = new Thread(getIntagral);
		td.start();
	}
	private Runnable getIntagral=new Runnable() {
		
		@Override
		public void run() {
			GetIntagral(calltel);
		}
	};
	/**
	 * Runs on the worker thread and ends every path by sending exactly one message: SUCC when
	 * parsing succeeds and the result message matches, and ERROR when the call fails, the message
	 * differs or any exception is thrown.
	 */
	public void GetIntagral(String calltel)
	{
    	webservice webservice1 = new webservice(this);

    	String[] para={"calltel"};
    	String [] paravalues={calltel};
	  	// The name array and the value array are parallel: entry i of para is paired with entry i
	  	// of paravalues.
	  	boolean result=webservice1.callFromweb("getIntegral", para, paravalues);
	     
	    if (result){
		  	

	    		String oStr ;

				try {
					oStr = webservice1.getXmlString();
		    		byte[] xmlBytes = oStr.getBytes();
		    		
		    		ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes); 
		    		SAXParserFactory oSaxParserFactory = SAXParserFactory.newInstance(); 
		    		SAXParser oSaxParser;

						oSaxParser = oSaxParserFactory.newSAXParser();
						try {
							// 不解析外部实体
							oSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
							oSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持这些特性时保持默认
						}
						
						getIntagralHandler oHandler = new getIntagralHandler(); 
						
			    		oSaxParser.parse(oInputStream, oHandler);
			    		
			    		// Only this exact result text counts as success; a null result message
			    		// throws here and is reported as ERROR by the catch below.
			    		if(oHandler.getResultMessage().equals("查询成功")){
			    			
	    		
							listItems =new  ArrayList<Map<String, Object>>();
				    		listItems = oHandler.getJifen();
				    		allScore=oHandler.getAllScore();
				    		
			
			    			Message msg = thhandler.obtainMessage();
			    			Bundle b = new Bundle();
			    			b.putInt("state", SUCC);
			    			msg.setData(b);
			    			thhandler.sendMessage(msg);
			    		}else{
			    			Message msg = thhandler.obtainMessage();
			    			Bundle b = new Bundle();
			    			b.putInt("state", ERROR);
			    			msg.setData(b);
			    			thhandler.sendMessage(msg);
			    		}

				} catch (Exception e) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} 
	 	    
	    }else{
			Message msg = thhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", ERROR);
			msg.setData(b);
			thhandler.sendMessage(msg);
        }
	}
	
	 
	/**
	 * Created on the main thread, so view updates here run on the UI thread.
	 */
	private final Handler thhandler = new Handler()
	 {
	  @Override
	  public void handleMessage(Message msg)
	  {
		    int state = msg.getData().getInt("state");
			
		    switch(state)
		    {
			     case SUCC:
			    	 allscoretv.setText(allScore);
			    	// The adapter receives the application context rather than the activity.
			    	listViewAdapter = new ListViewAdapter (getApplicationContext(),listItems);
			    	listView.setAdapter(listViewAdapter);
			      break;
			      
			     case ERROR:
			    	 Toast.makeText(JifencxActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
			      break;
		    }
		    
	  }
	 };
}
