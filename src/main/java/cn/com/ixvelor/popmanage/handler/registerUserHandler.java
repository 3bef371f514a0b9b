/*
 * Keeps the text of the resultCode element as a string and leaves its meaning to the caller. succ
 * stays null if the reply has no such element.
 */
package cn.com.ixvelor.popmanage.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析注册用户的回复: resultCode "0" 已注册(登录), "1" 新注册
 */
public class registerUserHandler extends DefaultHandler {
	private String succ;
	private StringBuilder builder = new StringBuilder();

	public String getSucc() {
		return succ;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Taken as is, without trimming, so the caller's comparisons see any whitespace inside the
		// element.
		if (localName.equalsIgnoreCase("resultCode")) {
			succ = builder.toString();
		}
		builder.setLength(0);
	}
}
