/*
 * Plain data holder for an id and seven text fields, each with a getter and a setter. The text
 * fields start as empty strings and the id as 0, so a field that is never set reads as empty
 * rather than null. toString lists every field.
 */
package com.alribex.base;

public class InfoSmartPhone {
	
	int 	id = 0; 
	String	cabinetName = "";
	String	mailContact = "";
	String	phoneNumber = "";
	String	address = "";
	String	webSite = "";						
	String	linkAndroid = "";						
	String	linkApple = "";	
	
	public int getId() {
		return id;
	}
	public void setId(int myId) {
		this.id = myId;
	}
	
	public String getCabinetName() {
		return cabinetName;
	}
	public void setCabinetName(String myCabinetName) {
		this.cabinetName = myCabinetName;
	}
	
	public String getMailContact() {
		return mailContact;
	}
	public void setMailContact(String myMailContact) {
		this.mailContact = myMailContact;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String myPhoneNumber) {
		this.phoneNumber = myPhoneNumber;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String myAddress) {
		this.address = myAddress;
	}
	
	public String getWebSite() {
		return webSite;
	}
	public void setWebSite(String myWebSite) {
		this.webSite = myWebSite;
	}
	
	public String getLinkAndroid() {
		return linkAndroid;
	}
	public void setLinkAndroid(String myLinkAndroid) {
		this.linkAndroid = myLinkAndroid;
	}
	
	public String getLinkApple() {
		return linkApple;
	}
	public void setLinkApple(String myLinkApple) {
		this.linkApple = myLinkApple;
	}
	
	@Override
	public String toString() {
		// String concatenation prints "null" for any field set to null.
		return "InfoSmartPhone [id=" + id + ", cabinetName=" + cabinetName + ", mailContact=" + mailContact
				+ ", phoneNumber=" + phoneNumber + ", address=" + address + ", webSite=" + webSite + ", linkAndroid="
				+ linkAndroid + ", linkApple=" + linkApple + "]";
	}

	
}
