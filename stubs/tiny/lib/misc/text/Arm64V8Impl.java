package tiny.lib.misc.text;

/**
 * Stand-in for the maker's Arm64V8Impl stream (the zipped tinymisc library for that ABI): the
 * placeholder library of {@link PlaceholderLibraryStream}.
 */
final class Arm64V8Impl extends PlaceholderLibraryStream
{
}
