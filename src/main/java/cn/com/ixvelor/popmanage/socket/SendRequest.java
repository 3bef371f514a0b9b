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
	Document dd = new Document();
	Element ee=new Element("request");
	dd.setRootElement(ee);
	Element code=new Element("type");
	code.setText(type);
	Element epath=new Element("path");
	epath.setText(path);
	Element esize=new Element("size");
	esize.setText(size);
	ee.addContent(code);
	ee.addContent(epath);
	ee.addContent(esize);
	XMLOutputter XMLOut = new XMLOutputter();
	String xml = XMLOut.outputString(dd);
	return xml;
}
/**
 * 发送下载请求
 * @param type
 * @param path
 * @return
 */
public static String getRequest(String type,String path){
	Document dd = new Document();
	Element ee=new Element("request");
	dd.setRootElement(ee);
	Element code=new Element("type");
	code.setText(type);
	Element epath=new Element("path");
	epath.setText(path);
	ee.addContent(code);
	ee.addContent(epath);
	XMLOutputter XMLOut = new XMLOutputter();
	String xml = XMLOut.outputString(dd);
	return xml;
}

}
