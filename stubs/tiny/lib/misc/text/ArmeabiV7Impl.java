package tiny.lib.misc.text;

/**
 * Stand-in for the maker's ArmeabiV7Impl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class ArmeabiV7Impl extends PlaceholderLibraryStream
{
}
