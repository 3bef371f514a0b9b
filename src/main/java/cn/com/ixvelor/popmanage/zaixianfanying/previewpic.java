/*
 * Shows a full-screen, title-less picture whose file path comes from the "picpath" entry of the
 * launching intent's "bundle" extra, and closes when the picture is tapped; onCreate decodes the
 * file and registers the activity as the image's click listener.
 */
package cn.com.ixvelor.popmanage.zaixianfanying;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.popmanage_v2.R;

public class previewpic extends Activity  implements OnClickListener{
	private ImageView preView;
@Override
protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	// Must run before setContentView, since window features cannot be requested after content is
	// added.
	requestWindowFeature(Window.FEATURE_NO_TITLE); 
setContentView(R.layout.previewpic);
Bundle bundle=this.getIntent().getBundleExtra("bundle");
String  picpath=bundle.getString("picpath");
// decodeFile returns null when the file cannot be decoded, which leaves the image view empty.
Bitmap bm=BitmapFactory.decodeFile(picpath);
preView=(ImageView)this.findViewById(R.id.prepic);
preView.setImageBitmap(bm);
preView.setOnClickListener(this);
}
@Override
public void onClick(View v) {
	// Only taps on the preview image close the activity.
	if(v==preView){
this.finish();
	}	
}
}
