/*
 * Maps one row of pictures_cache, which links a source picture path and type to the PNG copy that
 * PicturesCache keeps under a local file name. isOutdated compares the two files' modification
 * times to tell whether that copy is stale.
 */
package fennevio.apps.security.firewall.db.objects;

import java.io.File;

import fennevio.apps.security.firewall.cache.PicturesCache;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.annotation.Index;
import tiny.lib.sorm.annotation.IndexColumn;
import tiny.lib.sorm.annotation.Indexes;
import tiny.lib.sorm.annotation.Table;

@Table(name = "pictures_cache")
@Indexes(indexes = {
        @Index(name = "idx_pictureUri", columns = @IndexColumn(name = CachedBitmap._pictureUri)),
        @Index(name = "idx_hash_type", columns = {
                @IndexColumn(name = CachedBitmap._pictureUri),
                @IndexColumn(name = CachedBitmap._picType)}),
        @Index(name = "idx_hash", columns = @IndexColumn(name = CachedBitmap._uriHash))})
public class CachedBitmap extends PersistentDbObject {
    
    // uriHash holds PicturesCache.md5Hex(pictureUri); lookups search by this hash and type, then
    // check the full path.
    public static final String _uriHash = "uriHash";
    
    public static final String _pictureUri = "pictureUri";
    
    public static final String _picType = "picType";
    
    @Column
    public String localName;

    @Column
    public long lastModified;
    
    @Column
    public String pictureUri;

    @Column
    public int picType = 1;
    
    @Column
    public String uriHash;

    // The PNG copy lives under the cache folder; localName is only its file name there.
    public final File getLocalFile() {
    	return PicturesCache.getCacheFile(localName);
    }

    private File getPictureFile() {
    	return new File(pictureUri);
    }

    public final boolean isOutdated() {
    	// When both files exist, the copy is stale if the source is newer: source at 2000 ms
    	// against copy at 1500 ms gives true. Otherwise only the source matters, so a missing copy
    	// with a present source gives false.
    	if(getPictureFile().exists() && getLocalFile().exists())
    		return (getPictureFile().lastModified() > getLocalFile().lastModified());
    	else
    		return !getPictureFile().exists();
    }
}
