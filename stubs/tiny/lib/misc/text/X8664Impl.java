package tiny.lib.misc.text;

/**
 * Stand-in for the maker's X8664Impl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class X8664Impl extends PlaceholderLibraryStream
{
}
