package tiny.lib.phone.daemon.ril;

import android.os.SystemClock;

public final class RilPair$5 implements Runnable
{
  @Override
  public void run()
  {
    // After 25 s, state moves from 4 to 7 only if still 4.
    SystemClock.sleep(25000);

    pair.state.compareAndSet(4, 7);
  }

  final RilPair pair;

  public RilPair$5(RilPair ref)
  {
    this.pair = ref;
  }
}
