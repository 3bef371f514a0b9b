/*
 * Parses a web-service reply with DOM and copies the fields of its result element into instance
 * fields. resultcode must be called first, because the getters only report what the last call
 * stored. Values from an earlier call stay when a later reply lacks them, since the fields are
 * never reset.
 */
package cn.com.ixvelor.popmanage.handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlhelp {
	private String Msg;
	private String Eventid;
	private String Partid;
	private String msgId;
	private String msgDealresult;

	public String resultcode(String xmlStr) {
		String resultCode = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();// 生成工厂
		// 禁止DOCTYPE声明，防止外部实体注入
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		byte[] xmlBytes = xmlStr.getBytes();
		Document dom = null;
		ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlBytes);
		
		try {
			dom = builder.parse(xmlInputStream);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A reply that does not parse gives no result code.
		if (dom == null) {
			return resultCode;
		}
		Element root = dom.getDocumentElement();
		NodeList items = root.getChildNodes();

		// Only direct children of the root named result are searched, case-insensitively; if
		// several exist, later ones overwrite earlier values.
		for (int i = 0; i < items.getLength(); i++) {
			Node ne = items.item(i);

			if (ne.getNodeName().equalsIgnoreCase("result")) {
				NodeList nlt = ne.getChildNodes();
				for (int j = 0; j < nlt.getLength(); j++) {

					Node nee = nlt.item(j);
					if (nee.getNodeName().equalsIgnoreCase("resultCode")) {
						// getTextContent joins the text of all descendants of the element.
						resultCode = nee.getTextContent();
					}
					if (nee.getNodeName().equalsIgnoreCase("resultMessage")) {
						Msg = nee.getTextContent();
					}
					if (nee.getNodeName().equalsIgnoreCase("eventId")) {
						Eventid = nee.getTextContent();
					}
					if (nee.getNodeName().equalsIgnoreCase("partId")) {
						Partid = nee.getTextContent();

					}
					if (nee.getNodeName().equalsIgnoreCase("msgId")) {
						msgId = nee.getTextContent();

					}
					if (nee.getNodeName().equalsIgnoreCase("msgDealresult")) {
						// Unlike the other fields, msgDealresult takes only the first child node's
						// value, and it becomes an empty string rather than null when the element
						// has no text.
						if(nee.getFirstChild()==null||nee.getFirstChild().getNodeValue()==null){
							msgDealresult="";
						}else{
							msgDealresult = nee.getFirstChild().getNodeValue();
						}
					}
				}
			}
		}

		// Null when the reply fails to parse or holds no resultCode element.
		return resultCode;
	}
	/**
	 * Set only by resultcode; null until a reply containing msgDealresult has been read.
	 */
	public String getDealresult(){
		return msgDealresult;
	}
	public String getMsgId() {
		return msgId;
	}

	public String getMsg() {
		return Msg;
	}

	public String getEventid() {
		return Eventid;
	}

	public String getPartid() {
		return Partid;
	}

}
