/*
 * Writes a 7×5 PNG into the app's cache and puts its path in a Bundle under "picpath". It then
 * launches previewpic and afterwards ZoomPicActivity, each with that Bundle as the "bundle" extra,
 * and checks that each shows the file in its ImageView.
 */
package cn.com.ixvelor.popmanage.zaixianfanying;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import cn.com.ixvelor.popmanage.AppTestBase;
import cn.com.ixvelor.popmanage.newactivity.ZoomPicActivity;

import com.example.popmanage_v2.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class PictureScreensTest extends AppTestBase {

	// Job 15: previewpic and ZoomPicActivity show the picture named by the intent's "bundle"/"picpath"; a tap closes the preview.
	@Test
	public void showPictureFromBundle() throws Exception {
		File f = new File(app.getCacheDir(), "t1pic.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Width 7 and height 5 differ, so the width check on one screen and the height check
			// on the other each prove the file was decoded.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bundle b = new Bundle();
		b.putString("picpath", f.getPath());
		previewpic p = launch(previewpic.class, new Intent(app, previewpic.class).putExtra("bundle", b));
		ImageView iv = (ImageView) p.findViewById(R.id.prepic);
		assertEquals(7, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		iv.performClick();
		// isFinishing turns true once finish() has been called, so the tap can be checked without
		// waiting for the activity to be destroyed.
		assertTrue(p.isFinishing());
		ZoomPicActivity z = launch(ZoomPicActivity.class, new Intent(app, ZoomPicActivity.class).putExtra("bundle", b));
		assertEquals(5, ((BitmapDrawable) ((ImageView) z.findViewById(R.id.zoomimg)).getDrawable()).getBitmap().getHeight());
	}
}
