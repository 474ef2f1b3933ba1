package tiny.lib.phone.daemon.command;

import android.os.Parcel;

/**
 * Response whose body is an opaque byte blob, appended unchanged after the base fields.
 */
public class RawMessage extends Response {
    private byte[] payload;

    /**
     * Creates a message with id 1001 and no payload.
     */
    public RawMessage(final byte rawQuery) {
        type = 1;
        messageId = 1001;
    }

    /**
     * Creates a message with id 1020 carrying the given raw parcel data.
     */
    public RawMessage(final byte[] rawData) {
        type = 1;
        messageId = 1020;
        payload = rawData;
    }

    public RawMessage() {
        super();
    }

    public RawMessage(final Response src) {
        super(src);
    }

    @Override
    protected void writeToParcel(final Parcel dst) {
        super.writeToParcel(dst);

        // A null or empty payload adds nothing beyond the base fields.
        if (payload != null && payload.length > 0) {
            // Hacky way of creating raw parcel
            final Parcel src = Parcel.obtain();
            src.unmarshall(payload, 0, payload.length);
            src.setDataPosition(0);
            dst.appendFrom(src, 0, src.dataSize());
            src.recycle();
        }
    }
}
