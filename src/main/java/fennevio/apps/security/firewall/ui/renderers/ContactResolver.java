/*
 * Resolves a phonebook lookup key to a contact for the renderers. When the key finds nothing it
 * returns a shared placeholder contact with no name, numbers or photo, so results are never null.
 * One instance exists, created lazily through a holder class.
 */
package fennevio.apps.security.firewall.ui.renderers;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;

import tiny.lib.misc.support.lookup.Resolver;
import tiny.lib.phone.contacts.Contact;
import tiny.lib.phone.contacts.ContactPhoto;
import tiny.lib.phone.contacts.PhoneNumberEntry;
import tiny.lib.phone.contacts.phonebook.PhoneBookContact;

public final class ContactResolver extends Resolver {

    /**
     * Placeholder photo: the default one, and its lookup key and bitmaps are null.
     */
    private static final ContactPhoto emptyContact = new ContactPhoto() {

        @Override
        public String getLookupKey() {
            return null;
        }

        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public Bitmap getFullImage() {
            return null;
        }

        @Override
        public Bitmap getThumbnail() {
            return null;
        }
    };

    /**
     * Shared placeholder that resolve returns on a miss. Its getNumbers and iterator return null
     * and getNumberCount returns 0, so callers should test for this instance or the count before
     * iterating.
     */
    public static final Contact emptyEntry = new Contact() {
        @Override
        public ContactPhoto getPhoto() {
            return emptyContact;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public List<PhoneNumberEntry> getNumbers() {
            return null;
        }

        @Override
        public Iterator<PhoneNumberEntry> iterator() {
            return null;
        }

        @Override
        public PhoneNumberEntry getPrimaryNumber() {
            return null;
        }

        @Override
        public int getNumberCount() {
            return 0;
        }
    };

    private ContactResolver() {
    }

    @Override
    public final Object resolve(Object object) {
        // The argument must be a String lookup key; any other type throws ClassCastException here.
        PhoneBookContact entry = PhoneBookContact.fromLookupKey((String) object);
        return entry != null ? entry : emptyEntry; 
    }

    public static ContactResolver getInstance() {
        return ResolverHolder.instance;
    }

    /**
     * Holder idiom: instance is built when this class is first initialized, which happens on the
     * first getInstance call, and class initialization runs only once.
     */
    static final class ResolverHolder {
        static final ContactResolver instance = new ContactResolver();

        private ResolverHolder() {
        }
    }
}
