/*
 * Presses BangdingActivity's getval button, then advances the main looper by simulated time to
 * check the countdown's label and clickability.
 */
package cn.com.ixvelor.popmanage.bangding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import cn.com.ixvelor.popmanage.AppTestBase;

import com.example.popmanage_v2.R;

import java.time.Duration;

import org.junit.Test;

public class BangdingActivityTest extends AppTestBase {

	// Job 16: the code button counts 30 s down, unclickable meanwhile, then offers 重新获取.
	@Test
	public void codeCountdown() {
		BangdingActivity a = launch(BangdingActivity.class, new Intent(app, BangdingActivity.class));
		Button b = (Button) a.findViewById(R.id.getval);
		b.performClick();
		// After 1 s the label shows 29 left. Another 30 s carries it past zero and restores the
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("29秒", b.getText().toString());
		assertFalse(b.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新获取", b.getText().toString());
		assertTrue(b.isClickable());
	}
}
