/*
 * Stores one planned meal as a Realm object (a meal type, a list of food items, a display position
 * and sync bookkeeping), with static helpers that query, create, delete and synchronise these
 * records. Local changes clear synced. serializeUnsynced turns every unsynced meal into JSON for a
 * push, markPushed then flags the confirmed uids as synced, and mergePulledMeals upserts server
 * copies except where a local edit is still pending. Deletion is either physical or a tombstone
 * (deleted true, synced false) that travels through the next push and is purged by
 * removeSyncedDeleted once confirmed. Writing methods that do not open their own transaction need
 * the caller's write transaction.
 */
package org.sellalix.app.data.plan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.sellalix.app.sync.codec.MealReplacementSerializer;
import org.sellalix.app.util.AppUtils;

public class Meal2 extends RealmObject
{

	private static final String TAG = "Meal2";

	public static final Integer MAX_ITEMS = 8;

	/**
	 * Primary key: the upsert in mergePulledMeals matches pulled meals to stored ones by this uid,
	 * and generateUid fills it with a random UUID for locally created meals.
	 */
	@PrimaryKey
	private String uid;

	/**
	 * Meal type this entry belongs to; the position and count queries filter on it through the
	 * type.uid path.
	 */
	private Meal type;
	/**
	 * Food items in this meal; removeMeal deletes each of them before the meal itself.
	 */
	private RealmList<MealItem> foodStuffs;
	/**
	 * Set from the replacement argument in createMeal.
	 */
	private Boolean flagged;
	/**
	 * 1-based slot within the meal type: createMeal assigns one more than the current count of
	 * non-deleted meals of that type, and findMealsSorted orders by it.
	 */
	private Integer position;
	/**
	 * Last local change time, refreshed by createMeal, addFoodStuffByUid and logical deletion.
	 */
	private Date timestamp;
	/**
	 * False means a change is waiting to be pushed; in this class only markPushed sets it true.
	 */
	private Boolean synced;
	/**
	 * Three states: null for meals made by createMeal that no push has confirmed, false once
	 * markPushed has seen them, true for a tombstone.
	 */
	private Boolean deleted;

	// Generate Random UUID
	private void generateUid()
	{
		uid = UUID.randomUUID().toString();
	}

	private void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	// Remove logically deleted entries.
	public static void removeSyncedDeleted(Realm realm)
	{
		// Only tombstones the server has confirmed qualify; tombstones still marked unsynced stay
		// so they can be pushed.
		RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("synced", true);
		query.equalTo("deleted", true);
		RealmResults<Meal2> results = query.findAll();
		for (Meal2 aMeal: results)
		{
			// safeDelete true forces physical removal of the meal and its items instead of
			// re-marking them; needs the caller's write transaction.
			removeMeal(realm, aMeal.getUid(), true);
		}
	}

	public static void mergePulledMeals(Realm realm, JsonElement element)
	{
		ArrayList<Meal2> removeCollection = new ArrayList<>();
		final Gson gson = new GsonBuilder()
				.registerTypeAdapter(new Meal2PullAdapterType().getType(), new MealReplacementSerializer(realm))
				.setPrettyPrinting()
				.create();
		ArrayList<Meal2> replaceCollection = gson
				.fromJson(element, new Meal2PullListType().getType());

		//noinspection ConstantConditions
		if (!replaceCollection.isEmpty())
		{
			List<String> uids = new ArrayList<>();
			for (Meal2 aMeal: replaceCollection)
			{
				uids.add(aMeal.getUid());
			}
			// Finds local copies of the pulled uids that still carry unpushed changes.
			RealmQuery<Meal2> query = realm.where(Meal2.class);
			query.in("uid", uids.toArray(new String[0]));
			query.equalTo("synced", false);
			RealmResults<Meal2> unsyncedMeals = query.findAll();
			Log.i(TAG, String.format("Out of syncPull objects: %s", unsyncedMeals.toString()));
			// Each pulled meal whose uid matches such a local meal is dropped, so the pending
			// local edit is not overwritten: pulled a, b, c with b unsynced locally leaves only a
			// and c to upsert.
			for (Meal2 localMeal: unsyncedMeals)
			{
				for (Meal2 pulledMeal: replaceCollection)
				{
					if (pulledMeal.getUid().equals(localMeal.getUid()))
					{
						removeCollection.add(pulledMeal);
					}
				}
			}
			//noinspection ConstantConditions
			if (!removeCollection.isEmpty())
			{
				replaceCollection.removeAll(removeCollection);
			}
			//noinspection ConstantConditions
			if (!replaceCollection.isEmpty())
			{
				// Upsert by primary key, which needs an open write transaction from the caller.
				realm.copyToRealmOrUpdate(replaceCollection);
			}

		}
	}

	// Convert unsynced local elements into Json
	// [Using the same Replacement Serializer as pull request].
	public static String serializeUnsynced(Realm realm)
	{
		RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("synced", false);
		RealmResults<Meal2> unsyncedMeals = query.findAll();
		Log.i(TAG, Arrays.toString(unsyncedMeals.toArray()));
		final Gson gson = new GsonBuilder()
				.registerTypeAdapter(new Meal2PushAdapterType().getType(), new MealReplacementSerializer(realm))
				.setPrettyPrinting()
				.create();
		// Gson reads fields by reflection, while managed Realm objects keep their data behind
		// accessors, so detached copies are serialised instead.
		ArrayList<Meal2> pushCollection = (ArrayList<Meal2>)realm.copyFromRealm(unsyncedMeals);
		if (!pushCollection.isEmpty())
		{
			String jsonString = gson.toJson(pushCollection, new Meal2PushListType().getType());
			Log.i(TAG, jsonString);
			return jsonString;
		}
		// Null rather than an empty array signals that nothing is pending, so callers must check
		// for it.
		return null;
	}


	// After push request received, sent objects marked as synced.
	public static void markPushed(Realm realm, String[] uids)
	{
		RealmQuery<Meal2> query = realm.where(Meal2.class);
		// Only meals among the confirmed uids that are still unsynced are updated; uids already
		// marked synced are left as they are.
		query.in("uid", uids);
		query.equalTo("synced", false);
		RealmResults<Meal2> pushed = query.findAll();
		Log.i(TAG, String.format("sync push backed, update: %s", pushed.toString()));
		//noinspection ConstantConditions
		if (!pushed.isEmpty())
		{
			for (Meal2 aMeal: pushed)
			{
				// Field writes on these managed results need the caller's write transaction.
				aMeal.setSynced(true);
				// Don't leave `deleted` set to `null`.
				if (aMeal.getDeleted() == null)
				{
					// Replacing null with false also means a later deleteRecord tombstones this
					// meal instead of removing it outright.
					aMeal.setDeleted(false);
				}
			}
		}
	}

	public static Meal2 createMeal(Realm realm, String foodstuffUid, String mealUid, Boolean replacement)
	{
		Meal2 toDb = new Meal2();
		MealItem foodStuff = MealItem.findByUid(realm, foodstuffUid);
		Meal meal = Meal.findByUid(realm, mealUid);
		toDb.generateUid();
		RealmList<MealItem> foodStuffs = new RealmList<>();
		foodStuffs.add(foodStuff);
		toDb.foodStuffs = foodStuffs;
		toDb.type = meal;
		toDb.flagged = replacement;
		// Counted before the insert and ignoring tombstones, so with three live meals of this type
		// the new one gets position 4.
		Integer numOfMeals = countByMealUid(realm, mealUid, false);
		toDb.setPosition(numOfMeals + 1);
		toDb.setTimestamp(new Date());
		toDb.setSynced(false);
		// Opens and commits its own transaction, so this must not be called while one is already
		// open.
		realm.beginTransaction();
		realm.insert(toDb);
		realm.commitTransaction();
		// insert does not make toDb a managed object, so the returned instance is detached and
		// later edits to it are not stored.
		return toDb;
	}

	public static void removeMeal(Realm realm, String mealUid, boolean safeDelete)
	{
		Meal2 meal = Meal2.findByUid(realm, mealUid);
		Log.i(TAG, String.valueOf(meal.getFoodStuffs()));

		//noinspection ConstantConditions
		if (meal.getFoodStuffs() != null)
		{
			// Uids are copied out first because deleting an item can also drop it from the live
			// foodStuffs list being iterated.
			ArrayList<String> foodStuffs = new ArrayList<>();
			for (MealItem aFoodStuff: meal.getFoodStuffs())
			{
				foodStuffs.add(aFoodStuff.getUid());
			}
			// Each item receives the same safeDelete mode as the meal.
			for (String foodStuffUid: foodStuffs)
			{
				/* Delete foodstuff. */
				MealItem.deleteByUid(realm, foodStuffUid, safeDelete);
			}

			/* Delete meal itself. */
			meal.deleteRecord(realm, safeDelete);
		}
	}

	public static Meal2 findByUid(Realm realm, String uid)
	{
		final RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("uid", uid);
		return query.findFirst();
	}

	public static Meal2 findByFoodStuffUid(Realm realm, String uid)
	{
		final RealmQuery<Meal2> query = realm.where(Meal2.class);
		// Returns the first meal whose item list contains an item with this uid.
		query.equalTo("foodStuffs.uid", uid);
		return query.findFirst();
	}

    /**
     * Meals of one type ordered by position; a null deleted field matches whichever deleted value
     * is asked for, so never-confirmed meals are always included.
     */
    public static OrderedRealmCollection<Meal2> findMealsSorted(Realm realm, String mealUid, Boolean deleted) {
        RealmQuery<Meal2> query = realm.where(Meal2.class);
        query.equalTo("type.uid", mealUid);
        query.beginGroup();
        query.equalTo("deleted", deleted);
        query.or();
        query.isNull("deleted");
        query.endGroup();
        query.sort("position", Sort.ASCENDING);
        return query.findAll();
    }

	public static RealmResults<Meal2> findAllByMealUid(Realm realm, String mealUid)
	{
		final RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("type.uid", mealUid);
		return query.findAll();
	}

	/**
	 * No sort is applied, so the meal returned is the last in the query's natural order, not
	 * necessarily the one with the highest position.
	 */
	public static Meal2 findLastByMealUid(Realm realm, String mealUid)
	{
		final RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("type.uid", mealUid);
		RealmResults<Meal2> results = query.findAll();
		return !results.isEmpty() ? results.last() : null;
	}

	/**
	 * Same filter as findMealsSorted without sorting; with deleted false it counts live meals,
	 * which createMeal uses to pick the next position.
	 */
	public static int countByMealUid(Realm realm, String mealUid, Boolean deleted)
	{
		RealmQuery<Meal2> query = realm.where(Meal2.class);
		query.equalTo("type.uid", mealUid);
		query.beginGroup();
		query.equalTo("deleted", deleted);
		query.or();
		query.isNull("deleted");
		query.endGroup();
		Number count = query.count();
		return count.intValue();
	}

	/**
	 * Getter and Setter Methods
	 */
	private boolean isDeletedUnset() { return deleted == null; }

	public void setDeleted(Boolean deleted) { this.deleted = deleted; }

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFlagged(boolean flagged) { this.flagged = flagged; }

	public void setTimestampFromText(String timestamp)
	{
		this.timestamp = AppUtils.parseIsoDate(timestamp);
	}

	/**
	 * An unknown uid leaves the current type unchanged.
	 */
	public void setTypeByUid(Realm realm, String uid)
	{
		RealmQuery<Meal> query = realm.where(Meal.class);
		query.equalTo("uid", uid);
		Meal meal = query.findFirst();
		if (meal != null)
		{
			type = meal;
		}
	}

	/**
	 * Replaces the whole list; uids with no matching item are dropped, and the order follows the
	 * query results rather than the uids array.
	 */
	public void setFoodStuffsByUids(Realm realm, String[] uids)
	{
		RealmQuery<MealItem> query = realm.where(MealItem.class);
		query.in("uid", uids);
		RealmResults<MealItem> items = query.findAll();
		if (items != null)
		{
			foodStuffs = new RealmList<>();
			foodStuffs.addAll(items);
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	/**
	 * Opens its own transaction, bumps the timestamp and clears synced so the next push carries
	 * the enlarged list.
	 */
	public void addFoodStuffByUid(Realm realm, String foodstuffUid)
	{
		MealItem foodStuff = MealItem.findByUid(realm, foodstuffUid);
		realm.beginTransaction();
		foodStuffs.add(foodStuff);
		setTimestamp(new Date());
		setSynced(false);
		realm.commitTransaction();
	}

	/**
	 * A meal whose deleted field is null, or any meal when safeDelete is set, is removed outright.
	 * Otherwise it becomes a tombstone with deleted true, synced false and a fresh timestamp,
	 * which the next push carries and removeSyncedDeleted purges after confirmation. Both branches
	 * need the caller's write transaction.
	 */
	public void deleteRecord(Realm realm, boolean safeDelete)
	{
		if (isDeletedUnset() || safeDelete)
		{
			Log.i(TAG, String.format("safe delete: %s", getUid()));
			deleteFromRealm();
		}
		else
		{
			setDeleted(true);
			setTimestamp(new Date());
			setSynced(false);
			Log.i(TAG, String.format("logical delete: %s", getUid()));
			realm.copyToRealmOrUpdate(this);
		}
	}

	public Boolean getDeleted()
	{
		return deleted;
	}

	public String joinFoodNames()
	{
		RealmList<MealItem> foodList = foodStuffs;
		StringBuilder resultString = new StringBuilder();
		// The separator goes between names only: for three items A, B and C, idx reaches the list
		// size only at C, giving A, separator, B, separator, C with no trailing separator.
		int idx = 0; // Necessary to add appropriate separator.
		for (MealItem aFoodstuff: foodList) {
			idx++;
			resultString.append(aFoodstuff.getFood().getName());
			if (idx != foodList.size()) {
				resultString.append(" ").append("\u0648"); // و
			}
		}
		return resultString.toString();
	}

	public String getUid()
	{
		return uid;
	}

	public Boolean getFlagged()
	{
		return flagged;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public Meal getType()
	{
		return type;
	}

	public RealmList<MealItem> getFoodStuffs()
	{
		return foodStuffs;
	}

	public String joinFoodStuffIds()
	{
		RealmList<MealItem> foodList = foodStuffs;
        StringBuilder resultString = new StringBuilder();
		for (MealItem aFoodstuff: foodList)
		{
			resultString.append(String.format("%s,", aFoodstuff.getUid()));
		}
		// Every uid is written with a trailing comma, and the regex strips the final one: items a,
		// b give "a,b,", which becomes "a,b". An empty list yields "".
		return resultString.toString().replaceAll(",$", "");
	}

	public int getPosition()
	{
		return position;
	}

	public Boolean getSynced()
	{
		return synced;
	}
}
