package fennevio.apps.security.firewall.config.contacts;

/** A firewall entry: a contact with its id in the app's database. */
public interface ContactEntry extends ContactItem {

	int getId();
}
