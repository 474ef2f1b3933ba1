package fennevio.apps.security.firewall.config.contacts;

import fennevio.apps.security.firewall.contacts.data.FirewallContact;

/** A contact the lists show: a phone-book contact or a firewall entry. */
public interface ContactItem extends FirewallContact {
}
