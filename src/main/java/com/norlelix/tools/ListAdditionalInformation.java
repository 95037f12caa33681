package com.norlelix.tools;

import java.util.ArrayList;

/**
 * The extra name/value rows of a contact, in the order the server sent them.
 */
public class ListAdditionalInformation extends ArrayList<AdditionalInformation> {
}
