/*
 * Realm model for help video rows with sync bookkeeping. pullSync merges server JSON into Realm
 * but keeps rows that have local unsynced changes. softDelete either removes a row or marks it for
 * a later push, and deleteSyncedAndDeleted clears rows whose deletion is already synced. Every
 * method that writes needs the caller to hold an open write transaction.
 */
package org.sellalix.app.model2;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sellalix.app.data.adapter.help.HelpVideoParser;
import org.sellalix.app.util.AppUtils;

public class HelpVideo extends RealmObject {

	private static final String TAG = "HelpVideo";

	@PrimaryKey
	private String uid;
	private String title;
	private Integer order;
	private String video;
	private String image;
	private Date lastUpdate;
	private Boolean synced;
	private Boolean deleted;

	/**
	 * Its only caller in this class passes true, so the row is removed outright.
	 */
	private static void deleteByUid(Realm realm, String uid, boolean safe) {
		HelpVideo helpVideo = HelpVideo.findByUid(realm, uid);
		helpVideo.softDelete(realm, safe);
	}

	private static HelpVideo findByUid(Realm realm, String uid) {
		RealmQuery<HelpVideo> query = realm.where(HelpVideo.class);
		query.equalTo("uid", uid);
		return query.findFirst();
	}

	private boolean isDeletedUnset() {
		return deleted == null;
	}

	/**
	 * Sets the last update time of this object
	 *
	 * @param now current date time
	 */
	private void touchLastUpdate(Date now) {
		lastUpdate = now;
	}

	/**
	 * Rows that are both synced and flagged deleted are removed physically through deleteByUid.
	 */
	public static void deleteSyncedAndDeleted(Realm realm) {
		RealmQuery<HelpVideo> query = realm.where(HelpVideo.class);
		query.equalTo("synced", true);
		query.equalTo("deleted", true);

		for (HelpVideo helpVideo : query.findAll())
			HelpVideo.deleteByUid(realm, helpVideo.getUid(), true);
	}

	public static void pullSync(Realm realm, JsonElement src) {
		ArrayList<HelpVideo> exceptList = new ArrayList<>();
		//set gson parser
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Both token classes resolve to ArrayList<HelpVideo>, so the parser registered here also
		// handles the fromJson call below.
		gsonBuilder.registerTypeAdapter(new HelpVideoListToken().getType(), new HelpVideoParser());
		gsonBuilder.disableHtmlEscaping();
		Gson gson = gsonBuilder.create();
		//convert json to help video list
		ArrayList<HelpVideo> objects = gson.fromJson(src, new HelpVideoResponseToken().getType());
		//if json was not empty
		if (!objects.isEmpty()) {
			//get uids
			List<String> uids = new ArrayList<>();
			for (HelpVideo helpVideo : objects) {
				uids.add(helpVideo.getUid());
			}
			//get unsynced objects in the specified list
			RealmQuery<HelpVideo> query = realm.where(HelpVideo.class);
			// Finds local rows among the incoming uids that still hold unsynced changes, and skips
			// their incoming versions. Example: with incoming a, b and c and a local unsynced b,
			// only a and c are upserted.
			query.in("uid", uids.toArray(new String[0]));
			query.equalTo("synced", false);
			RealmResults<HelpVideo> resultSet = query.findAll();
			//log
			Log.i(TAG, String.format("Out of syncPull objects: %s", resultSet.toString()));
			//loop for each unsynced object
			for (HelpVideo helpVideo : resultSet) {
				//specify the object by uid in objects list
				for (HelpVideo obj : objects) {
					//if they were equal
					if (obj.getUid().equals(helpVideo.getUid())) {
						//don't touch them
						exceptList.add(obj);
					}
				}
			}
			//remove them from the list
			if (!exceptList.isEmpty())
				objects.removeAll(exceptList);
			//insert into database
			if (!objects.isEmpty())
				realm.copyToRealmOrUpdate(objects);
		}
	}

	//
	// getters
	//

	public String getUid() {
		return uid;
	}

	//
	// setters
	//

	public void setDeleted(Boolean isDeleted) {
		deleted = isDeleted;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLastUpdateFromString(String date) {
		lastUpdate = AppUtils.parseIsoDate(date);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSynced(Boolean hasSync) {
		synced = hasSync;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	//
	// RealmObject methods
	//

	void softDelete(Realm realm, boolean immediately) {
		// A row whose deleted flag was never set is removed outright, and so is any row when
		// immediately is true. Otherwise it is kept as deleted, with a new timestamp and synced
		// set to false, so deleteSyncedAndDeleted leaves it alone until synced is true again.
		if (isDeletedUnset() || immediately) {
			Log.i(TAG, String.format("safe delete: %s", getUid()));
			deleteFromRealm();
		} else {
			setDeleted(true);
			touchLastUpdate(new Date());
			setSynced(false);
			Log.i(TAG, String.format("logical delete: %s", getUid()));
			realm.copyToRealmOrUpdate(this);
		}
	}
}
