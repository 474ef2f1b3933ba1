/*
 * Describes a bundled native library: its name, and where to find an unpacker for a given ABI.
 */
package tiny.lib.misc.text;

import android.support.annotation.NonNull;
import tiny.lib.misc.io.UnpackingInputStream;

@SuppressWarnings("ClassNeverUsed") public abstract class NativeLibrary
{
    @NonNull
    public abstract String getName();

    @NonNull public abstract UnpackingInputStream findUnpacker(final NativeLoader.Abi arch);
}
