/*
 * Keeps the text of the resultCode element as a string, or null if there is none. Text is gathered
 * across character chunks and reset at every tag, so only that element's own text is kept.
 */
package cn.com.ixvelor.popmanage.socket;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析文件服务器的回复 <response><resultCode>0000</resultCode></response>
 */
public class ResponseHandler extends DefaultHandler {
	private String resultCode;
	private StringBuilder builder = new StringBuilder();

	public String getresultCode() {
		return resultCode;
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
		if (localName.equalsIgnoreCase("resultCode")) {
			// Neither trimmed nor checked here; callers compare the value themselves.
			resultCode = builder.toString();
		}
		builder.setLength(0);
	}
}
