/*
 * Plain contact entry holding name, mobile number, card id and an index, all as strings behind
 * unchecked getters and setters.
 */
package cn.com.ixvelor.popmanage.bean;

public class TongxunluBean {
	private String name;
	private String telephonemobile;
	private String cardid;
	private String index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephonemobile() {
		return telephonemobile;
	}

	public void setTelephonemobile(String telephonemobile) {
		this.telephonemobile = telephonemobile;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
