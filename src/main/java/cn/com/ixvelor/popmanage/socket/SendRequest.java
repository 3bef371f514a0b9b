/*
 * Builds the XML request strings sent as the first line of a socket transfer. The upload form
 * carries type, path and size, and the download form carries only type and path.
 */
package cn.com.ixvelor.popmanage.socket;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SendRequest {
	/**
	 * 发送的上传的请求
	 * @param type
	 * @param path
	 * @param size
	 * @return
	 */
public static String sendRequest(String type,String path,String size){
	// Children are added in the order type, path, size under a request root, and JDOM escapes
	// special characters in their text.
	Document doc = new Document();
	Element root=new Element("request");
	doc.setRootElement(root);
	Element etype=new Element("type");
	etype.setText(type);
	Element epath=new Element("path");
	epath.setText(path);
	Element esize=new Element("size");
	esize.setText(size);
	root.addContent(etype);
	root.addContent(epath);
	root.addContent(esize);
	XMLOutputter XMLOut = new XMLOutputter();
	String xml = XMLOut.outputString(doc);
	return xml;
}
/**
 * 发送下载请求
 * @param type
 * @param path
 * @return
 */
public static String getRequest(String type,String path){
	// Uses the same layout as the upload request, without the size element.
	Document doc = new Document();
	Element root=new Element("request");
	doc.setRootElement(root);
	Element etype=new Element("type");
	etype.setText(type);
	Element epath=new Element("path");
	epath.setText(path);
	root.addContent(etype);
	root.addContent(epath);
	XMLOutputter XMLOut = new XMLOutputter();
	String xml = XMLOut.outputString(doc);
	return xml;
}

}
