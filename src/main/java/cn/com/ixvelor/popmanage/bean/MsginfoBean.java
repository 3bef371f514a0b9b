/*
 * Holds one message record as plain strings, with getters and setters and no checks. content, pic,
 * video, audio and isDel start as empty strings, while the other fields start as null. Code
 * reading a fresh bean can call string methods on the first group but must test the second for
 * null.
 */
package cn.com.ixvelor.popmanage.bean;

/**
 * One report or message: its ids, time, text, attachment paths (";"-separated) and flags.
 */
public class MsginfoBean {
	private String msgid;
	private String creatdate;
	private String content = "";
	/**
	 * An empty string means no pictures. The value is neither split nor checked here.
	 */
	private String pic = "";
	private String video = "";
	private String audio = "";
	private String msglistid;
	/**
	 * Stored exactly as the caller sets it; nothing here limits its values.
	 */
	private String issend;
	private String type;
	private String isDel = "";
	private String xuid;
	private String prompt;
	private String state;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getCreatdate() {
		return creatdate;
	}

	public void setCreatdate(String creatdate) {
		this.creatdate = creatdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getMsglistid() {
		return msglistid;
	}

	public void setMsglistid(String msglistid) {
		this.msglistid = msglistid;
	}

	public String getIssend() {
		return issend;
	}

	public void setIssend(String issend) {
		this.issend = issend;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The accessor pair for isDel is getisDel and setisDel, with a lower-case "is", so callers
	 * must use these exact names.
	 */
	public String getisDel() {
		return isDel;
	}

	public void setisDel(String isDel) {
		this.isDel = isDel;
	}

	public String getXuid() {
		return xuid;
	}

	public void setXuid(String xuid) {
		this.xuid = xuid;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
