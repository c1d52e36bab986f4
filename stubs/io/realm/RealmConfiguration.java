// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM.
package io.realm;

/** The schema version the app expects and the migration that brings an older store up to it. */
public class RealmConfiguration {
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException(
                        "Realm schema version numbers must be 0 or higher: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
