package com.calmedex.imagebuttonadd.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stores the ad server's reply for one logo slot. The reply is one element,
 * <logo img=".." link=".." show=".."/>: the image link, the click link and the show flag go to
 * the default shared preferences "buttonlogo_img", "buttonlogo_link" and "buttonlogo_show", each
 * followed by the slot's id.
 */
public class SAXHandler extends DefaultHandler {

	private SharedPreferences prefs;
	private int id;

	public SAXHandler(Context context, int id) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.id = id;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Relies on localName, which is filled in only when the parser is namespace-aware.
		if (!localName.equals("logo")) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getLocalName(i);
			if (name.equals("img")) {
				editor.putString("buttonlogo_img" + id, atts.getValue(i));
			}
			else if (name.equals("link")) {
				editor.putString("buttonlogo_link" + id, atts.getValue(i));
			}
			else if (name.equals("show")) {
				// A value that does not parse leaves the stored flag as it was.
				try {
					editor.putInt("buttonlogo_show" + id, Integer.parseInt(atts.getValue(i)));
				} catch (NumberFormatException ne) {
				}
			}
		}
		editor.commit();
	}
}
