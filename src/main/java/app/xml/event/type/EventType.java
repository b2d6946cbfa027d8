package app.xml.event.type;

import javax.xml.stream.XMLStreamReader;

public class EventType {

	public int eventType;
	
	public EventType(int eventType) {
		this.eventType = eventType;
	}

	@Override
	public String toString() {
		return getString(this.eventType);
	}

	public int getEventType() {
		return eventType;
	}
	
	public static String getString(int eventType){
		// Any code no case matches, negative values included, comes back as "UNKNOWN".
		String strEventType = "UNKNOWN";
		
		switch (eventType) {
			case XMLStreamReader.ATTRIBUTE: 
				strEventType = "ATTRIBUTE";
				break;
			case XMLStreamReader.CDATA: 
				strEventType = "CDATA";
				break;
			case XMLStreamReader.CHARACTERS: 
				strEventType = "CHARACTERS";
				break;
			case XMLStreamReader.COMMENT: 
				strEventType = "COMMENT";
				break;
			case XMLStreamReader.DTD: 
				strEventType = "DTD";
				break;
			case XMLStreamReader.END_DOCUMENT: 
				strEventType = "END_DOCUMENT";
				break;
			case XMLStreamReader.END_ELEMENT: 
				strEventType = "END_ELEMENT";
				break;
			case XMLStreamReader.ENTITY_DECLARATION: 
				strEventType = "ENTITY_DECLARATION";
				break;
			case XMLStreamReader.ENTITY_REFERENCE: 
				strEventType = "ENTITY_REFERENCE";
				break;
			case XMLStreamReader.NAMESPACE: 
				strEventType = "NAMESPACE";
				break;
			case XMLStreamReader.NOTATION_DECLARATION: 
				strEventType = "NOTATION_DECLARATION";
				break;
			// 0 is not an XMLStreamReader event constant, so it gets its own "NONE" label instead
			// of falling to "UNKNOWN".
			case 0: 
				strEventType = "NONE";
				break;
			case XMLStreamReader.PROCESSING_INSTRUCTION: 
				strEventType = "PROCESSING_INSTRUCTION";
				break;
			case XMLStreamReader.SPACE: 
				strEventType = "SPACE";
				break;
			case XMLStreamReader.START_DOCUMENT: 
				strEventType = "START_DOCUMENT";
				break;
			case XMLStreamReader.START_ELEMENT: 
				strEventType = "START_ELEMENT";
				break;
		}
		
		return strEventType;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof EventType) {
			EventType eventType = (EventType) obj;
			if (this.eventType != eventType.eventType) {
				return false;
			}
		}else{
			// Object.equals compares identity, already tested above, so non-EventType arguments,
			// null included, give false.
			return super.equals(obj);
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		// Equal instances share eventType, so this stays consistent with equals.
		return eventType;
	}
}
