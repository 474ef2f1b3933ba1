package fennevio.apps.security.firewall.config.contacts;

import fennevio.apps.security.firewall.contacts.data.ContactNumberEntry;

/** A number of a firewall entry. */
public interface NumberEntry extends ContactNumberEntry {
}
