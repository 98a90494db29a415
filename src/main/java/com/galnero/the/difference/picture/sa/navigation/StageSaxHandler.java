/*
 * Parses stage layout XML into the shared Stages object, one list of rectangles for each stage.
 * SAX calls startElement and endElement in document order, and the two flags record which kind of
 * element is open. Only local names are compared, so the parser must be namespace aware for them
 * to be filled. The handler itself holds only these flags; all results live in
 * Stages.getInstance().
 */
package com.galnero.the.difference.picture.sa.navigation;

import android.graphics.RectF;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills the shared Stages instance from <stage> and <error> elements; each <error> element
 * becomes one rectangle, from its attributes, in the last list of Stages.getInstance().stages.
 */
public class StageSaxHandler extends DefaultHandler {

	private boolean inStage = false;
	private boolean inError = false;

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("stage")) {
			inStage = true;
		}

		if (localName.equals("error")) {
			inError = true;
		}

		if (inStage) {

			// Each <stage> starts its own list; its <error> elements add to it.
			if (localName.equals("stage")) {
				Stages.getInstance().stages.add(new ArrayList<RectF>());
			}
		}

		if (inError) {
			// The rectangle goes to the most recently opened stage, so an <error> must come after
			// a <stage> start.
			ArrayList<RectF> stageErrors = Stages.getInstance().stages.get(Stages.getInstance().stages.size() - 1);
			RectF rectf = new RectF();

			// Attribute order does not matter, unknown attributes are ignored, and missing edges
			// stay 0. Example: top="10" left="5" right="40" bottom="30" gives RectF(5, 10, 40,
			// 30).
			for (int i = 0; i < atts.getLength(); i++) {
				// A value that is not a float, such as "abc", is skipped and leaves that edge at
				// 0.
				try {
					if (atts.getLocalName(i).equals("top")) {
						rectf.top = Float.parseFloat(atts.getValue(i));
					}
					else if (atts.getLocalName(i).equals("left")) {
						rectf.left = Float.parseFloat(atts.getValue(i));
					}
					else if (atts.getLocalName(i).equals("right")) {
						rectf.right = Float.parseFloat(atts.getValue(i));
					}
					else if (atts.getLocalName(i).equals("bottom")) {
						rectf.bottom = Float.parseFloat(atts.getValue(i));
					}
				} catch (NumberFormatException ne) {
				}
			}
			stageErrors.add(rectf);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Clearing the flags on close keeps later elements from being treated as part of a stage
		// or error.
		if (localName.equals("stage")) {
			inStage = false;
		}

		if (localName.equals("error")) {
			inError = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}
}
