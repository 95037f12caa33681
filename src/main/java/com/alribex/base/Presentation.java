package com.alribex.base;

/**
 * The firm presentation (providerInfo): an HTML description, a phone number and a web site.
 * Fields start empty, not null.
 */
public class Presentation {
	String description = "";
	String phone = "";
	String webSite = "";

	public String getDescription() {
		return description;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebSite() {
		return webSite;
	}
}
