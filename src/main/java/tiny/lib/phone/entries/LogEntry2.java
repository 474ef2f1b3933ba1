package tiny.lib.phone.entries;

import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.message.EventSide;
import tiny.lib.phone.message.EventType;

/**
 * A phone number entry that also describes one logged call or message event.
 */
public interface LogEntry2 extends PhoneNumberEntry {

	public EventSide getSide();
	
	public EventType getType();

	public long getDateTime();

	public String getBody();

	public long getDuration();
	
	public int getSlotNumber();
	
}
