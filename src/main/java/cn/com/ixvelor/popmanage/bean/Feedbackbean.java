/*
 * Plain holder for one feedback record: message state, handling result, finish time and picture
 * paths, each read and written through an unchecked getter and setter.
 */
package cn.com.ixvelor.popmanage.bean;

public class Feedbackbean {

	private String msgstate; // 信息状态
	private String msgdealresult; // 处理结果
	private String finishtime; // 事件办理结束时间
	/**
	 * The array reference is stored and returned as given, so the caller and this bean share it.
	 */
	private String[] picpath;

	public String[] getPicpath() {
		return picpath;
	}

	public void setPicpath(String[] picpath) {
		this.picpath = picpath;
	}

	public String getMsgstate() {
		return msgstate;
	}

	public void setMsgstate(String msgstate) {
		this.msgstate = msgstate;
	}

	public String getMsgdealresult() {
		return msgdealresult;
	}

	public void setMsgdealresult(String msgdealresult) {
		this.msgdealresult = msgdealresult;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

}
