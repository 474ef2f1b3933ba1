package tiny.lib.phone.daemon.command;

import android.os.Parcel;

/**
 * Response whose body is one string after the base fields.
 */
public final class StringMessage extends Response {
  public String text;

  public StringMessage() {
    super();
  }

  /**
   * Builds a response with error 0 and type 1 around the given id and text.
   */
  public StringMessage(int id, String txt) {
    this();
    this.messageId = id;
    this.error = 0;
    this.text = txt;
    this.type = 1;
  }

  public StringMessage(Command src) {
    super(src);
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
