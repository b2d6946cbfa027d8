/*
 * Parses a response with SAX, keeping the trimmed text of the license element and turning any
 * exception element into a stored SdkException with code 102. A single text buffer is cleared at
 * each element start, so at an element's end the buffer holds the text gathered since the last
 * element opened. getLicense reports the stored error in preference to the license.
 */
package com.dravaria.link.probe;

import com.dravaria.link.IesLog;
import com.dravaria.link.SdkException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class XmlResponseHandler extends DefaultHandler {
	private String license;
	private StringBuilder text;
	private SdkException pendingError;

	/**
	 * Returns null when no license element ended and no error was stored.
	 */
	final String getLicense() throws SdkException {
		if (pendingError != null) {
			throw pendingError;
		}
		return license;
	}

	public final void startDocument() throws SAXException {
		super.startDocument();
		this.text = new StringBuilder();
	}

	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	public final void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName,
				attributes);
		if ("exception".equalsIgnoreCase(qName))
			this.pendingError = new SdkException(102);
		// Clearing here means that, for a leaf element, endElement sees exactly that element's
		// content.
		this.text.setLength(0);
	}

	public final void endElement(String uri, String localName,
			String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String str = this.text.toString().trim();
		try {
			if ("license".equalsIgnoreCase(localName)) {
				this.license = str;
			}
			if ("errorMsgZh".equalsIgnoreCase(qName)) {
				IesLog.debug(str);
				return;
			}
			if ("errorMsgZh".equalsIgnoreCase(qName)) {
				IesLog.debug(str);
			}
		} catch (Exception e) {
			IesLog.error(e);
			// A failure while handling an element's text is recorded as code 102 and surfaces
			// later from getLicense.
			this.pendingError = new SdkException(102);
		}
	}

	public final void characters(char[] ch, int start,
			int length) throws SAXException {
		super.characters(ch, start, length);
		// A parser may deliver one element's text in several chunks, so each chunk is appended to
		// the buffer.
		this.text.append(ch, start, length);
	}
}
