/*
 * Extracts a bundled native library for the device's CPU and loads it with System.load. At class
 * load, a static block turns Build.CPU_ABI into an ordered list of candidate ABIs, most specific
 * first, plus an empty fallback. load creates the NativeLibrary descriptor and asks it for an
 * unpacker for each candidate in turn. It writes the first one found to a temporary file in the
 * cache directory, loads that file and records the class, so later calls return at once.
 */
package tiny.lib.misc.text;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app2.AppResources;
import tiny.lib.misc.io.UnpackingInputStream;

@SuppressWarnings({"OverloadedMethodsWithSameNumberOfParameters", "ClassWithoutLogger"})
public final class NativeLoader
{
	// Declaration order matters: abiForCpu takes the first constant whose abiName is a prefix of
	// the CPU string. Longer names must therefore come first, such as mips-r2-sf before mips-r2
	// and mips, and x86_64 before x86.
	public enum Abi
	{
		Arm64eabiV8("arm64-v8a", "a64"),
      ArmeabiV7("armeabi-v7", "a7"),
      Armeabi("armeabi", "a5"),

		Mips64("mips64", "m64"),
		MipsR2Sf("mips-r2-sf", "m2s"),
		MipsR2("mips-r2", "m2"),
		Mips("mips", "m"),

		x86_64("x86_64", "x86_64"),
		x86("x86", "x86"),

		empty("", "");

		Abi(final String abiName, final String tag)
		{
			this.abiName = abiName;
			this.tag = tag;
		}

		@SuppressWarnings("PublicField") public final String abiName;
		@SuppressWarnings("PublicField") public final String tag;

	}

	@NonNull private static HashMap<Class<?>, Boolean> loadedClasses = new HashMap<>();
	@NonNull private static HashMap<String, Boolean> loadedNames = new HashMap<>();

	private static Abi[] abis;

	private static Abi[] abisWithFallback;

	// Example: for armeabi-v7a, the first pass maps to ArmeabiV7. Cutting at the last '-' leaves
	// armeabi, which maps to Armeabi. With no '-' left the loop ends, giving ArmeabiV7, then
	// Armeabi, then empty in the fallback array.
	static
	{
		final ArrayList<Abi> abis = new ArrayList<>(10);

		String s = Build.CPU_ABI;

		while (true)
		{
			final Abi abiForArch = abiForCpu(s);

			// Different prefixes can map to the same constant, so duplicates are skipped to keep
			// the first, most specific, position.
			if (!abis.contains(abiForArch))
			{
				abis.add(abiForArch);
			}

			final int i = s.lastIndexOf('-');

			if (i < 0)
			{
				s = "";
			} else
			{
				s = s.substring(0, i);
			}

			if (s.length() <= 0)
			{
				break;
			}
		}

		NativeLoader.abis = abis.toArray(new Abi[abis.size()]);

		abis.add(Abi.empty);

		NativeLoader.abisWithFallback = abis.toArray(new Abi[abis.size()]);
	}

	// Returns the first non-null unpacker in fallback order, or null when the descriptor has none
	// for any ABI, the empty one included.
	@Nullable private static UnpackingInputStream resolveUnpacker(@NonNull final NativeLibrary nativeLibrary)
	{
		UnpackingInputStream unpackingInputStream = null;

		for (final Abi abi : NativeLoader.abisWithFallback)
		{
			if ((unpackingInputStream = nativeLibrary.findUnpacker(abi)) != null)
			{
				break;
			}
		}

		return unpackingInputStream;
	}

	@NonNull private static Abi abiForCpu(@Nullable final String abi)
	{
		// A null or empty CPU string is treated as plain armeabi.
		if (StringUtils.isEmpty(abi))
		{
			return Abi.Armeabi;
		}

      final String cpuAbi = abi.toLowerCase();

		for (final Abi abi0 : Abi.values())
      {
          if (cpuAbi.startsWith(abi0.abiName))
          {
				return abi0;
          }
      }
			
		// Unsupported architecture.
      throw new RuntimeException("Unsupported arch " + cpuAbi);
	}

	@SuppressWarnings("MethodWithMoreThanThreeNegations")
	public static void load(@NonNull final Class<? extends NativeLibrary> nativeLibraryClass)
	{
		// If that library is already loaded, return...
      final Boolean flag = loadedClasses.get(nativeLibraryClass);

      if (flag != null && flag)
      {
          return;
      }

		// Instantiate the library descriptor
      final NativeLibrary library = ExFactory.getInstance(nativeLibraryClass);

		if (library == null)
      {
          throw new RuntimeException("Error loading "+nativeLibraryClass.getName());
      }

		final UnpackingInputStream unpacker = resolveUnpacker(library);

		if (unpacker == null)
      {
          throw new RuntimeException("Can't find library "+library.getName());
      }

		// The cache directory is created if needed before a temporary file is taken inside it.
		final File dir = AppResources.context.getCacheDir();

		// noinspection ResultOfMethodCallIgnored
		dir.mkdirs();

		final File file = UnpackingInputStream.getTempFile(dir);

		if (file == null)
      {
          throw new RuntimeException("Can't find location of library " + library.getName());
      }

		// Any failure while unpacking or loading is rethrown with the file path. The class is then
		// not recorded, so a later call tries again.
		try
		{
			if (!unpacker.unpackTo(file))
			{
				throw new IOException("Unpack error");
			}

			System.load(file.getAbsolutePath());

			loadedClasses.put(nativeLibraryClass, true);
		} catch (final Exception e)
		{
			throw new RuntimeException("Can't extract " + file.getAbsolutePath(), e);
		} finally
		{
			// The extracted file is removed on success and on failure alike.
			if (file.exists())
			{
				file.delete();
			}
		}
	}
}
