/*
 * Decodes the whole file named by "picpath" in the intent's "bundle" extra at full size and shows
 * it. A path that does not decode leaves the image empty.
 */
package cn.com.ixvelor.popmanage.newactivity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.example.popmanage_v2.R;

/**
 * Shows the picture at "picpath" of the intent's "bundle".
 */
public class ZoomPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoompic);
		String picpath = getIntent().getBundleExtra("bundle").getString("picpath");
		ImageView zoomimg = (ImageView) findViewById(R.id.zoomimg);
		zoomimg.setImageBitmap(BitmapFactory.decodeFile(picpath));
	}
}
