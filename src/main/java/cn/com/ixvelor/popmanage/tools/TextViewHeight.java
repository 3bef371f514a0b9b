package cn.com.ixvelor.popmanage.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView used for a feedback row's text.
 */
public class TextViewHeight extends TextView {

	public TextViewHeight(Context context) {
		super(context);
	}

	public TextViewHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
