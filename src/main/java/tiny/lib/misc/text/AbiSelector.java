/*
 * Maps each supported ABI value to a new instance of its matching unpacker and returns null for
 * any other value. The native library name comes from the inherited base class.
 */
package tiny.lib.misc.text;

import tiny.lib.misc.io.UnpackingInputStream;

public class AbiSelector extends MiscBase {

	@Override
	public final UnpackingInputStream findUnpacker(NativeLoader.Abi abi) {
		switch(abi) {
			case Armeabi:
					return new ArmeabiImpl();
			case x86:
					return new X86Impl();
			case Mips:
				return new MipsImpl();
			case ArmeabiV7:
				return new ArmeabiV7Impl();
			case Arm64eabiV8: 
				return new Arm64V8Impl();
			case x86_64:
				return new X8664Impl();
			case Mips64:
				return new Mips64Impl();
			default:
				break;
		}
		return null;
	}
}
