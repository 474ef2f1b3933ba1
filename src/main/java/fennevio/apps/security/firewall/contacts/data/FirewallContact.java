/*
 * App-level name for Contact that adds no members.
 */
package fennevio.apps.security.firewall.contacts.data;

import tiny.lib.phone.contacts.Contact;

public interface FirewallContact extends Contact {}
