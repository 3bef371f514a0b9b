package cn.com.ixvelor.popmanage.bean;

/**
 * A history entry's state row: msgid, time, state (type), text, local id (fujianid), delete flag.
 */
public class FankuiBean {
	private String msgid;
	private String time;
	private String type;
	private String text;
	private String fujianid;
	private String isdel;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFujianid(String fujianid) {
		this.fujianid = fujianid;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}
}
