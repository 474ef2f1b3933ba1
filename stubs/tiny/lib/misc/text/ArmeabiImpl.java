package tiny.lib.misc.text;

/**
 * Stand-in for the maker's ArmeabiImpl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class ArmeabiImpl extends PlaceholderLibraryStream
{
}
