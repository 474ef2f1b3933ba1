/*
 * Holds the process-wide entry point to the app database: one write helper and a pool of three
 * read helpers, all opened on the schema's database name, with the instance created lazily through
 * ExFactory. Sessions wrap a helper's database in DatabaseWrapper, and whichever session opens
 * first triggers the schema pass, since a readable session opens a writable one while schemaReady
 * is false. The database version is the count of auxiliary schema classes, so adding one makes
 * SQLiteOpenHelper run onUpgrade. The static getters are synchronized on the class; the instance
 * open methods rely on the helpers and an atomic counter.
 */
package tiny.lib.sorm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.ExFactory;

public class DatabaseManager {
    /**
     * Static, so it is shared by every manager; set by createSchema, onCreate and onUpgrade, and
     * cleared only by the constructor.
     */
    static boolean schemaReady;
    private static DatabaseManager instance;
    protected Context context;
    protected DbSchema modelConfig;
    protected List<Class<? extends SchemaHelper>> modelClasses;
    protected OpenHelper writeHelper;
    protected OpenHelper[] readHelpers;
    protected AtomicInteger readCounter;

    @NonNull
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            instance = ExFactory.getInstance(DatabaseManager.class);
        }
        return instance;
    }

    @NonNull
    public synchronized static DatabaseWrapper getReadableSession() {
        if (instance == null) {
            instance = ExFactory.getInstance(DatabaseManager.class);
        }
        return instance.openReadableSession();
    }

    @NonNull
    public synchronized static DatabaseWrapper getWritableSession() {
        if (instance == null) {
            instance = ExFactory.getInstance(DatabaseManager.class);
        }

        return instance.openWritableSession();
    }

    public DatabaseManager(Context context) {
        // The application context outlives any activity passed in, so the singleton can keep it.
        this.context = context.getApplicationContext();
        modelConfig = ExFactory.getInstance(DbSchema.class);
        // The list size becomes the database version, and index i holds the step class for version
        // i + 1.
        modelClasses = modelConfig.getAuxiliaryClasses();

        schemaReady = false;
        // Built after modelClasses is set, because OpenHelper's constructor reads its size as the
        // version.
        writeHelper = new OpenHelper(this.context, modelConfig);
        // Reads rotate over these three helpers through readCounter.
        readHelpers = new OpenHelper[3];
        for (int i = 0; i < readHelpers.length; i++) {
            readHelpers[i] = new OpenHelper(this.context, modelConfig);
        }

        this.readCounter = new AtomicInteger(0);
    }

    public final boolean exportData(OutputStream outputStream) {
        DatabaseWrapper database = openReadableSession();
        DbDumper dumper = new DbDumper(database, modelConfig);
        return dumper.dump(outputStream);
    }

    public final boolean importData(InputStream inputStream) {
        DatabaseWrapper database = getWritableSession();
        // Restored rows commit together or not at all: setTransactionSuccessful is called only
        // when restore reports success, and endTransaction runs in the finally either way.
        database.beginTransaction();

        try {
            DbDumper dumper = new DbDumper(database, modelConfig);
            boolean importDataSuccess = dumper.restore(inputStream);
            if (importDataSuccess) {
                database.database.setTransactionSuccessful();
            }
            return importDataSuccess;
        } finally {
            database.database.endTransaction();
        }
    }

    protected final SchemaHelper getUpgradeStep(int toVersion) {
        // Versions start at 1, so version 3 maps to modelClasses.get(2); a version above the list
        // size throws IndexOutOfBoundsException.
        return ExFactory.getInstance(modelClasses.get(toVersion - 1));
    }

    protected final SchemaHelper getLatestUpgrade() {
        // Instantiates the class for the newest version, the last in the list; an empty list asks
        // for index -1 and throws.
        return getUpgradeStep(modelClasses.size());
    }

    private void createSchema(DatabaseWrapper writable) {
        if (schemaReady) return;
        // Set before the work, so a throw from updateSchema still leaves the schema marked ready
        // and the pass is not retried by this manager.
        schemaReady = true;
        getLatestUpgrade();
        SchemaHelper.updateSchema(writable, modelConfig);
    }

    @NonNull
    private DatabaseWrapper openReadableSession() {
        // spread readers over the helper pool
        int c = readCounter.getAndIncrement() % readHelpers.length;
        // Example: the fourth read call gets counter 3, and 3 % 3 = 0 sends it back to the first
        // helper.
        DatabaseWrapper wrapper = new DatabaseWrapper(this, readHelpers[c].getReadableDatabase(), false);

        // The first read also opens the write helper so the schema pass runs before the reader's
        // session is returned.
        if (!schemaReady) {
            openWritableSession();
        }
        return wrapper;
    }

    @NonNull
    private DatabaseWrapper openWritableSession() {
        // getWritableDatabase may first run onCreate or onUpgrade, which set schemaReady
        // themselves, so createSchema is then skipped.
        DatabaseWrapper session = new DatabaseWrapper(this, writeHelper.getWritableDatabase(), true);
        if (!schemaReady) {
            createSchema(session);
        }
        return session;
    }

    final class OpenHelper extends SQLiteOpenHelper {
        private final DbSchema modelConfig;

        public OpenHelper(Context context, DbSchema modelConfig) {
            super(context, modelConfig.getDatabaseName(), null, modelClasses.size());
            this.modelConfig = modelConfig;
        }

        private void enableWal(SQLiteDatabase database) {
            // Write-ahead logging lets the read helpers query while the writer holds a
            // transaction; it is tried only from Jelly Bean on, and a failure is logged, not
            // thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && !database.isWriteAheadLoggingEnabled()) {
                try {
                    database.enableWriteAheadLogging();
                } catch (Exception e) {
                    TinyLog.warn("Failed enabling write ahead logging");
                }
            }
        }

        @Override
        public final void onOpen(SQLiteDatabase database) {
            super.onOpen(database);
            // Runs on each open of every helper, so readers and the writer alike get WAL.
            enableWal(database);
        }

        @Override
        public final void onCreate(SQLiteDatabase database) {
            enableWal(database);

            getLatestUpgrade();
            DatabaseWrapper databaseWrapper = new DatabaseWrapper(DatabaseManager.this, database, true);
            DbSchema modelConfig = DatabaseManager.this.modelConfig;

            new SchemaUtil(databaseWrapper.database);
            // A new database gets one CREATE TABLE per entity class, with its indexes, through
            // SchemaHelper.createTable; no upgrade step class is consulted.
            for (Class<? extends PersistentDbObject> entityClass : modelConfig.getEntityClasses()) {
                SchemaHelper.createTable(databaseWrapper, entityClass);
            }

            // Marks the schema done so openWritableSession skips createSchema.
            schemaReady = true;
        }

        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            enableWal(database);
            DatabaseWrapper databaseWrapper = new DatabaseWrapper(DatabaseManager.this, database, true);
            getLatestUpgrade();

            // Brings every table up to the current entity classes first, adding missing tables,
            // columns and indexes, before the per-version steps.
            SchemaHelper.updateSchema(databaseWrapper, DatabaseManager.this.modelConfig);
            schemaReady = true;

            // Visits each version after oldVersion through newVersion: going from 2 to 4
            // instantiates steps 3 and 4, list indexes 2 and 3.
            for (int nextVersion = oldVersion + 1; nextVersion <= newVersion; nextVersion++) {
                getUpgradeStep(nextVersion);
            }
        }
    }
}
