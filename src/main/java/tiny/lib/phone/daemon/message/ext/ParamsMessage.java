package tiny.lib.phone.daemon.message.ext;

import android.os.Parcel;

import tiny.lib.phone.daemon.command.RawMessage;
import tiny.lib.phone.daemon.command.Response;

/**
 * Raw message followed by mode, slot, name and value. readFromParcel and writeToParcel must keep
 * this order in step.
 */
public final class ParamsMessage extends RawMessage {
  public int mode, slot;
  public String name, value;

  public ParamsMessage() {
    super();
  }

  public ParamsMessage(final Response src) {
    super(src);
  }

  @Override public final void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    mode = src.readInt();
    slot = src.readInt();
    name = src.readString();
    value = src.readString();
  }

  @Override public final void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    dst.writeInt(mode);
    dst.writeInt(slot);
    dst.writeString(name);
    dst.writeString(value);
  }
}
