/*
 * App-level name for PhoneNumberEntry that adds no members.
 */
package fennevio.apps.security.firewall.contacts.data;

import tiny.lib.phone.contacts.PhoneNumberEntry;

public interface ContactNumberEntry extends PhoneNumberEntry {}
