/*
 * A SAX handler that sets result to true only when a resultCode element's text is exactly "1". Any
 * other text sets it false, and no such element leaves it false.
 */
package cn.com.ixvelor.popmanage.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析版本检查的回复: resultCode "1" 表示有新版本
 */
public class VersionHandler extends DefaultHandler {
	private boolean result;
	private StringBuilder builder = new StringBuilder();

	public boolean getResult() {
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text may arrive in several chunks, so it is appended rather than assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Cleared at each start tag, so only the innermost element's text counts.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("resultCode")) {
			// Compared without trimming, so " 1" gives false.
			result = builder.toString().equals("1");
		}
		builder.setLength(0);
	}
}
