package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import tiny.lib.phone.daemon.ril.RilMessageNames;

/**
 * Command whose body starts with the RIL request code and serial.
 */
public class RilMessage extends Command {
  int initialSerial;
  public int requestCode, serial;

  public RilMessage(final Command src) {
    super(src);
  }

  public RilMessage(final RilMessage src) {
    super(src);
    initialSerial = src.initialSerial;
    serial = src.serial;
  }

  public RilMessage() {
    super();
  }

  public RilMessage(int id) {
    super();
    requestCode = id;
  }

  @Override protected void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    requestCode = src.readInt();
    serial = src.readInt();
    // Keeps the serial as read, apart from the public serial field that callers may change.
    initialSerial = serial;
  }

  @Override protected void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    dst.writeInt(requestCode);
    dst.writeInt(serial);
  }

  @Override public String toString() {
    // Serial is printed as 8 hex digits; for example, serial 26 prints as 0000001A.
    return String.format("RILJ: %08X %s [D:%04d,R:%04d,A:%d]", serial, RilMessageNames.describe(requestCode), getPayloadSize(), getDataSize(), getAgeMillis());
  }
}
