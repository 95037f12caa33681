package com.norlelix.alerterh;

/**
 * One storage of a customer that files can be sent to; the name starts empty, not null.
 */
public class Storage {

	int id = 0;
	String name = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
