package tiny.lib.phone.daemon.command;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * RIL message whose body is a string array after the code and serial. A null list writes nothing
 * after them.
 */
public final class ExtStringArrayMessage extends RilMessage {
  public ArrayList<String> strings;

  public ExtStringArrayMessage(final RilMessage src) {
    super(src);
  }

  @Override protected final void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    strings = new ArrayList<String>(Arrays.asList(src.createStringArray()));
  }

  @Override protected final void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    if (strings != null) {
      dst.writeStringArray(strings.toArray(new String[strings.size()]));
    }
  }
}
