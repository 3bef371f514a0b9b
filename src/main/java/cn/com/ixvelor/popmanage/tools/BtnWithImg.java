/*
 * Builds a clickable, focusable RelativeLayout row that holds one ImageView and one single-line
 * TextView, placed by one of four relative arrangements. The four-argument constructor stores the
 * text, the image resource and the arrangement, then calls initCtrl. initCtrl sets the placement
 * rules, creates both children with fixed IDs and adds them to the row. The one-argument
 * constructor skips initCtrl, so gettView and getImageView return null on such an instance.
 */
package cn.com.ixvelor.popmanage.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.popmanage_v2.R;

public class BtnWithImg extends RelativeLayout {
	/**
	 * 图标和文字的资源ID
	 */
	private static final int ID_IMAGE = 10000;
	/**
	 * The image ID is the target of the LEFT_OF, RIGHT_OF, BELOW and ABOVE rules below, so the two
	 * IDs must differ from each other.
	 */
	private static final int ID_TEXT = 10001;

	private TextView tView;
	private ImageView imageView;
	private Context m_context;
	private int imgsrcid;
	private String m_text;

	/**
	 * This is never null once the four-argument constructor has run, which matters because
	 * initCtrl switches on it.
	 */
	private Layout_bg layoutBg;

	/**
	 * 布局内局部的定义
	 */
	public enum Layout_bg {
		TEXT_LEFT_IMG_RIGHT, IMG_LEFT_TEXT_RIGHT, IMG_TOP_TEXT_BOTTOM, TEXT_TOP_IMG_BOTTOM
	}

	public BtnWithImg(Context context) {
		super(context);
	}

	/**
	 * Getter method for property <tt>tView</tt>.
	 * 
	 * @return property value of tView
	 */
	public TextView gettView() {
		return tView;
	}

	/**
	 * Getter method for property <tt>imageView</tt>.
	 * 
	 * @return property value of imageView
	 */
	public ImageView getImageView() {
		return imageView;
	}

	public BtnWithImg(Context context, String text, int imgsrc, Layout_bg lBg) {
		super(context);
		m_context = context;
		m_text = text;
		imgsrcid = imgsrc;
		// A null arrangement falls back to text on the left and image on the right.
		if (lBg == null) {
			layoutBg = Layout_bg.TEXT_LEFT_IMG_RIGHT;
		} else {
			layoutBg = lBg;
		}

		initCtrl();

	}

	private void initCtrl() {
		// The row is as wide as its parent and 100 pixels tall. These params are applied to the
		// row at the end of initCtrl.
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 100);

		// 图标
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 文字
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		/**
		 * 主要是靠addRule方法来设定对齐方式的
		 */
		switch (layoutBg) {
		case TEXT_LEFT_IMG_RIGHT:
			// 注意这里不应该是CENTER_IN_PARENT
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// LEFT_OF resolves only because imageView gets ID_IMAGE further down, before layout
			// happens. The text then stretches from the left edge up to the image's left edge.
			textParams.addRule(RelativeLayout.LEFT_OF, ID_IMAGE);

			imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;
		case IMG_LEFT_TEXT_RIGHT:

			imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The text fills the space from the image's right edge to the parent's right edge.
			textParams.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
			break;
		case IMG_TOP_TEXT_BOTTOM:
			// Only the text gets a rule here. The image has no rule of its own and stays at the
			// top.
			textParams.addRule(RelativeLayout.BELOW, ID_IMAGE);

			break;
		case TEXT_TOP_IMG_BOTTOM:

			// The image is pinned to the bottom and the text sits directly above it.
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.addRule(RelativeLayout.ABOVE, ID_IMAGE);
			break;

		default:
			break;
		}

		tView = new TextView(m_context);
		tView.setTextColor(Color.BLACK);

		tView.setTextSize(20f);
		tView.setText(m_text);
		tView.setId(ID_TEXT);

		tView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		tView.setFocusable(false);
		// The 3-pixel right padding keeps the text's last character off whatever lies to its
		// right.
		tView.setPadding(0, 0, 3, 0);

		// 长度有限定，多出的数据则被截断
		tView.setSingleLine(true);

		tView.setLayoutParams(textParams);

		// 再处理图片
		imageView = new ImageView(m_context);
		// The resource is set as the background, not as the image source. With WRAP_CONTENT, the
		// view's size then follows that drawable's own size.
		imageView.setBackgroundResource(imgsrcid);
		imageView.setFocusable(false);
		imageView.setId(ID_IMAGE);

		imageView.setLayoutParams(imgParams);

		// The children are made non-focusable above, so clicks and focus belong to this row as a
		// whole.
		this.setClickable(true);
		this.setFocusable(true);
		// 设定内容显示对齐方式
		this.setGravity(RelativeLayout.CENTER_HORIZONTAL);

		// 设定后要是想显示都是得调用addView一个接口的,加入图标和文字
		this.addView(imageView);
		// The image is added first and the text second, so the text draws on top wherever the two
		// overlap.
		this.addView(tView);
		this.setPadding(5, 5, 5, 5);
		this.setBackgroundResource(R.drawable.bg_shape);
		this.setLayoutParams(layout_params);

	}

}
