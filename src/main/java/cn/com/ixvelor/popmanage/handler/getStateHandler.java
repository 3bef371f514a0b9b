/*
 * Builds one record per item element from its msgid and state children. Beans are created at each
 * item start and added at its end, and the builder is cleared at every tag.
 */
package cn.com.ixvelor.popmanage.handler;

import cn.com.ixvelor.popmanage.bean.FankuiBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析上报信息的状态列表: 每个 item 的 msgid 及其状态(放在 type 中)
 */
public class getStateHandler extends DefaultHandler {
	private ArrayList<FankuiBean> fanlist = new ArrayList<FankuiBean>();
	private FankuiBean bean;
	private StringBuilder builder = new StringBuilder();

	public ArrayList<FankuiBean> getFanlist() {
		return fanlist;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("item")) {
			bean = new FankuiBean();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("msgid")) {
			// msgid and state must appear inside an item, because bean is created only at an item
			// start.
			bean.setMsgid(builder.toString());
		} else if (localName.equalsIgnoreCase("state")) {
			// The state text goes into the type field, so readers must use getType to get it.
			bean.setType(builder.toString());
		} else if (localName.equalsIgnoreCase("item")) {
			fanlist.add(bean);
		}
		builder.setLength(0);
	}
}
