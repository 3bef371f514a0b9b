package cn.com.ixvelor.popmanage;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.ixvelor.popmanage.bean.MsginfoBean;
import cn.com.ixvelor.popmanage.data.Eventdata;
import cn.com.ixvelor.popmanage.handler.xmlhelp;
import cn.com.ixvelor.popmanage.webservices.webservice;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.util.ReflectionHelpers;

/** Test data made through the app's own code: small PNG files and history rows saved by Eventdata. */
public class ReportSeed {
	public static String png(Context ctx, String name) throws Exception {
		File f = new File(ctx.getExternalFilesDir(null), name);
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(name.length() * 20, 90, 200));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** A new case on the server through the app's web service client; returns its msgId. */
	public static String newCase(Context ctx, String text, String phone) throws Exception {
		webservice ws = new webservice(ctx);
		assertTrue(ws.callFromweb("saveMsg", new String[] { "type", "content", "reportName", "reportPhone", "msgId" },
				new String[] { "5", text, "t2", phone, "" }));
		xmlhelp reply = new xmlhelp();
		assertEquals("1", reply.resultcode(ws.getXmlString()));
		return reply.getMsgId();
	}

	/** Saves a history row (type "1") or, with xuid, a supplement row in xuhistory; returns the bean. */
	public static MsginfoBean report(Context ctx, String id, String xuid, String msgid, String time, String state, String prompt, String text, String pic) {
		MsginfoBean b = new MsginfoBean();
		b.setMsglistid(id);
		b.setXuid(xuid);
		b.setType(xuid == null ? "1" : "2");
		b.setMsgid(msgid);
		b.setCreatdate(time);
		b.setState(state);
		b.setPrompt(prompt);
		b.setContent(text);
		b.setPic(pic);
		b.setIssend("0");
		new Eventdata(ctx).saveInfo(b);
		return b;
	}

	/** Ends MainActivity's polling loop (it runs until the screen is destroyed), so it starts no service in later tests. */
	public static void stopPolling(Activity main) {
		((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).callActivityOnDestroy(main);
	}
}
