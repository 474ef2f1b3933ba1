package tiny.lib.phone.daemon.command;

import android.os.Parcel;

/**
 * RIL request whose body is the USSD string after the request code and serial.
 */
public final class UssdRequest extends RilMessage {
  public String text;

  public UssdRequest(final RilMessage rilm) {
    super(rilm);
  }

  public UssdRequest(final String msg) {
    super(29); // send USSD request
    // Requests created here always carry serial 0.
    serial = 0;
    text = msg;
  }

  @Override protected final void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    text = src.readString();
  }

  @Override protected final void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    dst.writeString(text);
  }
}
