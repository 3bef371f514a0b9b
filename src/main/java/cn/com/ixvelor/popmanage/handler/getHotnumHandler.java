/*
 * Builds a list of contacts from item elements. A bean is created when an item starts, filled from
 * its name, telephone and cardid children, and added when the item ends. The shared builder is
 * cleared at every start and end tag, so each field gets only its own element's text.
 */
package cn.com.ixvelor.popmanage.handler;

import cn.com.ixvelor.popmanage.bean.TongxunluBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析热线电话列表: 每个 item 一个联系人(name, telephone, cardid)
 */
public class getHotnumHandler extends DefaultHandler {
	private ArrayList<TongxunluBean> hotlist = new ArrayList<TongxunluBean>();
	private TongxunluBean bean;
	private StringBuilder builder = new StringBuilder();

	public ArrayList<TongxunluBean> getHotlist() {
		return hotlist;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("item")) {
			bean = new TongxunluBean();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("name")) {
			// These elements must sit inside an item, because bean is only created at an item
			// start.
			bean.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("telephone")) {
			bean.setTelephonemobile(builder.toString());
		} else if (localName.equalsIgnoreCase("cardid")) {
			bean.setCardid(builder.toString());
		} else if (localName.equalsIgnoreCase("item")) {
			// The next item start makes a fresh bean, so entries already added are not
			// overwritten.
			hotlist.add(bean);
		}
		builder.setLength(0);
	}
}
