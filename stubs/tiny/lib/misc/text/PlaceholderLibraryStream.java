package tiny.lib.misc.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.misc.io.UnpackingInputStream;

/**
 * Stand-in for the maker's per-ABI streams that carry the zipped native library tinymisc (its
 * compiled code can't be had). Every ABI gets the same placeholder: tinymisc.zip, an empty shared
 * library that the build (.ci/natives) compiles for this machine and puts on the class path.
 */
class PlaceholderLibraryStream extends UnpackingInputStream
{
	private final byte[] data;

	PlaceholderLibraryStream()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = PlaceholderLibraryStream.class.getResourceAsStream("tinymisc.zip"))
		{
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; )
			{
				bytes.write(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("Can't read tinymisc.zip", e);
		}
		data = bytes.toByteArray();
		dataSize = data.length;
		blockSize = 4096;
	}

	@Override
	protected int readBlock(int blockIdx, byte[] buffer, int pos, int len, int bufferPos)
	{
		int start = blockIdx * blockSize + pos;
		int count = Math.max(0, Math.min(len, dataSize - start));
		System.arraycopy(data, start < dataSize ? start : 0, buffer, bufferPos, count);
		return count;
	}
}
