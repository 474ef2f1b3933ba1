package tiny.lib.misc.text;

/**
 * Stand-in for the maker's Mips64Impl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class Mips64Impl extends PlaceholderLibraryStream
{
}
