/*
 * Collects score records. Each item element becomes a map from its child element names to their
 * text, and the top-level resultMessage and allScore are kept as strings. row is non-null only
 * between an item's start and end, which decides whether an unknown element becomes a row entry or
 * is ignored.
 */
package cn.com.ixvelor.popmanage.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析积分查询的回复: 每个 item 一行(time, detail, score), allScore 为总积分
 */
public class getIntagralHandler extends DefaultHandler {
	private String resultMessage;
	private String allScore;
	private List<Map<String, Object>> jifen = new ArrayList<Map<String, Object>>();
	private Map<String, Object> row;
	private StringBuilder builder = new StringBuilder();

	public String getResultMessage() {
		return resultMessage;
	}

	public List<Map<String, Object>> getJifen() {
		return jifen;
	}

	public String getAllScore() {
		return allScore;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("item")) {
			row = new HashMap<String, Object>();
		}
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// These names are tested before the row check. A resultMessage or allScore element inside
		// an item therefore sets the field, not a row entry.
		if (localName.equalsIgnoreCase("resultMessage")) {
			resultMessage = builder.toString();
		} else if (localName.equalsIgnoreCase("allScore")) {
			allScore = builder.toString();
		} else if (localName.equalsIgnoreCase("item")) {
			jifen.add(row);
			row = null;
		} else if (row != null) {
			// Keys are local names as written: <score>12</score> inside an item puts "score" to
			// "12". Outside an item, row is null and the text is dropped.
			row.put(localName, builder.toString());
		}
		builder.setLength(0);
	}
}
