package tiny.lib.misc.text;

/**
 * Stand-in for the maker's X86Impl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class X86Impl extends PlaceholderLibraryStream
{
}
