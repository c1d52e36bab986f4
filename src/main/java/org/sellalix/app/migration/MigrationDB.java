/*
 * Keeps one bookkeeping row with id 1 that records whether JSON data was loaded and a schema
 * version number. findSingleton reads that row, create writes or overwrites it, and update changes
 * it in place.
 */
package org.sellalix.app.migration;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

public class MigrationDB extends RealmObject {

	@PrimaryKey
	Integer id;
	Boolean jsonDataLoaded;
	Integer dbVersion;

	public static MigrationDB findSingleton(Realm realm) {
		RealmQuery<MigrationDB> query = realm.where(MigrationDB.class);
		query.equalTo("id", 1);
		// findFirst returns null until create has written the row.
		return query.findFirst();
	}

	//
	// getters
	//

	public Integer getDbVersion() {
		return dbVersion;
	}

	public Boolean getJsonDataLoaded() {
		return jsonDataLoaded;
	}

	//
	// methods
	//

	public static MigrationDB create(Realm realm, Boolean jsonDataLoaded, Integer schemaVersion) {
		// create opens its own write transaction, so callers must not already be inside one.
		realm.beginTransaction();
		MigrationDB migrationDB = new MigrationDB();
		migrationDB.setId(1);
		migrationDB.setJsonDataLoaded(jsonDataLoaded);
		migrationDB.setDbVersion(schemaVersion);
		// The upsert on id 1 overwrites any earlier row. The returned managed copy is the object
		// later update calls need.
		migrationDB = realm.copyToRealmOrUpdate(migrationDB);
		realm.commitTransaction();
		return migrationDB;
	}

	/**
	 * Call update on the managed object from create or findSingleton, so that the setters write
	 * inside this transaction.
	 */
	public void update(Realm realm, Boolean jsonDataLoaded, Integer schemaVersion) {
		realm.beginTransaction();
		this.setJsonDataLoaded(jsonDataLoaded);
		this.setDbVersion(schemaVersion);
		realm.commitTransaction();
	}

	private void setId(int id) {
		this.id = id;
	}

	/**
	 * Because the parameter is primitive, a null Integer or Boolean argument fails on unboxing.
	 */
	private void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	private void setJsonDataLoaded(boolean status) {
		jsonDataLoaded = status;
	}
}
