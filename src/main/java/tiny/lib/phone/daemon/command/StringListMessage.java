package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class StringListMessage extends Response {
  public ArrayList<String> strings;

  public StringListMessage() {
    super();
  }

  public StringListMessage(int messageId, List<String> data) {
    this();
    this.messageId = messageId;
    this.error = 0;
    // Copies data, so later changes to the caller's list do not show here.
    this.strings = new ArrayList<String>(data);
    this.type = 1;
  }

  public StringListMessage(Command src) {
    super(src);
  }

  @Override protected final void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    strings = src.createStringArrayList();
  }

  @Override protected final void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    // Written as a string array, which createStringArrayList reads back as a list; strings must be
    // set before writing.
    dst.writeStringArray(strings.toArray(new String[strings.size()]));
  }
}
