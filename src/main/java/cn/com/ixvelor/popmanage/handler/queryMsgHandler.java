/*
 * Collects, through SAX callbacks, the reply to a query about one reported message. Each eventMsg
 * element becomes a Feedbackbean holding its state, deal result and finish time, and these beans
 * are gathered in a list. Text is buffered between startElement and endElement, and both reset the
 * buffer, so each element sees only its own text. resultCode and the picture array apply to the
 * whole document and keep the last value seen.
 */
package cn.com.ixvelor.popmanage.handler;

import cn.com.ixvelor.popmanage.bean.Feedbackbean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 此类用来解析问题督办系统 查询执法人员的上报的某条消息的回复状态
 * 
 */
public class queryMsgHandler extends DefaultHandler {
	private String resultCode;
	private Feedbackbean fujianinfo;
	private StringBuilder builder = new StringBuilder(); // 使用StringBuilder来存储解析出来的字符
	/**
	 * Filled in document order; an eventMsg bean is added only when its end tag is reached.
	 */
	private ArrayList<Feedbackbean> feedbacklist = new ArrayList<Feedbackbean>();
	private String msgstate;
	private String msgdealresult;
	private String[] picarray;

	public String getresultCode() {
		return resultCode;
	}

	/**
	 * Returns the field itself, which stays empty until a parse has run.
	 */
	public ArrayList<Feedbackbean> getFanlist() {
		return feedbacklist;
	}

	public String getResultcode() {
		return resultCode;
	}

	public String[] getPicarray() {
		return picarray;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// 将读取的字符数组追加到builder中
		builder.append(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// 将解析结果记录下来
		if (localName.equalsIgnoreCase("resultCode")) {
			// 解析code
			resultCode = builder.toString();
		} else if (localName.equalsIgnoreCase("msgstate")) {

			msgstate = builder.toString();
			// Numeric state codes 1 to 7 are replaced by stage labels; any other value is stored
			// as received.
			if (msgstate.equalsIgnoreCase("1")) {
				msgstate = "受理阶段";
			} else if (msgstate.equalsIgnoreCase("2")) {
				msgstate = "派遣阶段";
			} else if (msgstate.equalsIgnoreCase("3")) {
				msgstate = "处理阶段";
			} else if (msgstate.equalsIgnoreCase("4")) {
				msgstate = "审核阶段";
			} else if (msgstate.equalsIgnoreCase("5")) {
				msgstate = "结案";
			} else if (msgstate.equalsIgnoreCase("6")) {
				msgstate = "值班长阶段";
			} else if (msgstate.equalsIgnoreCase("7")) {
				msgstate = "作废";
			}
			fujianinfo.setMsgstate(msgstate);
		} else if (localName.equalsIgnoreCase("msgdealresult")) {
			msgdealresult = builder.toString();
			fujianinfo.setMsgdealresult(msgdealresult);
		} else if (localName.equalsIgnoreCase("finishtime")) {
			fujianinfo.setFinishtime(builder.toString());
		} else if (localName.equalsIgnoreCase("media")
				&& builder.toString().length() > 0) {
			// The final character is dropped before splitting on semicolons, so "a.jpg;b.jpg;"
			// gives a.jpg and b.jpg; an empty media element leaves the previous array unchanged.
			picarray = builder.toString().substring(0,
					builder.toString().length() - 1).split(";");
		}

		if (localName.equalsIgnoreCase("eventMsg")) {
			feedbacklist.add(fujianinfo);

		}
		builder.setLength(0); // 将字符长度设置为0，以便进行下次解析
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		builder.setLength(0); // 丢弃标签前的空白，只保留本元素的文本
		if (localName.equalsIgnoreCase("eventMsg")) {

			fujianinfo = new Feedbackbean();

		}
	}
}
