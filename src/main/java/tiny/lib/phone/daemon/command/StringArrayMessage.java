package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Response whose body after the base fields is a string array.
 */
public final class StringArrayMessage extends Response {
    public ArrayList<String> strings;

    public StringArrayMessage(final Response src) {
        super(src);
    }

    @Override
    protected final void readFromParcel(final Parcel src) {
        super.readFromParcel(src);

        strings = new ArrayList<>(Arrays.asList(src.createStringArray()));
    }

    @Override
    protected final void writeToParcel(final Parcel dst) {
        super.writeToParcel(dst);

        // A null list writes nothing after the base fields.
        if (strings != null) {
            dst.writeStringArray(strings.toArray(new String[strings.size()]));
        }
    }
}
