package tiny.lib.phone.daemon.command;

import android.os.Parcel;

public final class IntArrayMessage extends RilMessage {
  public int[] values;

  public IntArrayMessage(int id, int... ints) {
    this.serial = 0;
    this.requestCode = id;
    this.values = ints;
  }

  public IntArrayMessage(final RilMessage src) {
    super(src);
  }

  @Override protected final void readFromParcel(final Parcel src) {
    super.readFromParcel(src);

    // The first int is the count, then up to that many 4-byte ints are read. For example, count 2
    // followed by 1, 0 gives {1, 0}.
    values = new int[src.readInt()];
    int i = 0;
    while (i < values.length && src.dataAvail() >= 4) {
      values[i++] = src.readInt();
    }
  }

  @Override protected final void writeToParcel(final Parcel dst) {
    super.writeToParcel(dst);

    // Count first, then the values, in the order readFromParcel expects.
    dst.writeInt(values.length);
    for (int i : values) dst.writeInt(i);
  }
}
