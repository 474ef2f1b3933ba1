package tiny.lib.ads;

/**
 * Custom parameters to create ads.
 */
public interface AdOptions {

}
