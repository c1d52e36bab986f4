/*
 * Upgrades the Realm schema in chained steps. Each block runs when oldVersion equals its source
 * version and then increments oldVersion, so a file at version 0 passes through every block in one
 * call. Each step creates a class or adds a field only when it is missing, so a step can meet a
 * schema that already holds some of its changes. Classes are created in dependency order, because
 * a link field needs its target class's schema fetched first. newVersion is only logged, and the
 * last block ends the chain without incrementing.
 */
package org.sellalix.app.migration;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Realm calls migrate when the stored schema version is below the configured one. The class keeps
 * no state beyond its log tag.
 */
public class AppRealmMigration implements RealmMigration {

	private static final String TAG;

	static {
		TAG = "AppRealmMigration";
	}

	/**
	 * Upgrades the schema step by step, starting from the old version. Use the {@link RealmSchema} to modify the data model.
	 *
	 * @param realm      the realm being migrated
	 * @param oldVersion the version of the Realm file before the migration has started.
	 * @param newVersion the version of the Realm file after the migration has finished.
	 */
	@Override
	public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

		// Logging both versions shows which chain of steps below ran for this file.
		Log.i(TAG, String.format("oldVersion(%s), newVersion(%s)", oldVersion, newVersion));

		// The schema is changed in place, and every create, addField and removeField below goes
		// into this same migration.
		RealmSchema schema = realm.getSchema();

		// migrate version 0 to version 1
		if (oldVersion == 0) {

			// The guard keeps an existing HelpVideos class from being created twice. Boxed
			// Integer, Boolean and Date types make these fields nullable.
			if (!schema.contains("HelpVideos")) {
				 schema.create("HelpVideos")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addField("title", String.class)
						.addField("order", Integer.class)
						.addField("video", String.class)
						.addField("image", String.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}
			// Incrementing here lets the next block match in the same call, so a version 0 file
			// continues straight into the 1 to 2 step.
			oldVersion++;
		}

		// migrate version 1 to version 2
		if (oldVersion == 1) {
			// Adds one nullable Date field to the existing SyncTracker class, and only when it is
			// absent.
			if (!schema.get("SyncTracker")
					.hasField("helpVideosLastUpdate")
			) {
				schema.get("SyncTracker")
						.addField("helpVideosLastUpdate", Date.class);
			}
			// After this increment a version 1 file also reaches the 2 to 3 block below.
			oldVersion++;
		}

		// migrate version 2 to version 3
		if (oldVersion == 2) {

			// FoodGroup must exist before the FoodStuff block, which links to it.
			if (!schema.contains("FoodGroup")) {
				 schema.create("FoodGroup")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addField("name", String.class)
						.addField("order", Integer.class)
						.addField("image", String.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// schema.get returns FoodGroup whether it was just created above or was already
			// present, so the link target resolves either way.
			if (!schema.contains("FoodStuff")) {
				// link FoodStuff to FoodGroup
				RealmObjectSchema foodGroupSchema = schema.get("FoodGroup");
				 // Each nutrient is a nullable Double, so an unknown amount can stay null rather
				 // than zero.
				 schema.create("FoodStuff")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addRealmObjectField("foodGroup", foodGroupSchema)
						.addField("name", String.class)
						.addField("order", Integer.class)
						.addField("image", String.class)
						.addField("energy", Double.class)
						.addField("carbohydrate", Double.class)
						.addField("protein", Double.class)
						.addField("fat", Double.class)
						.addField("fiber", Double.class)
						.addField("sugars", Double.class)
						.addField("water", Double.class)
						.addField("calcium", Double.class)
						.addField("iron", Double.class)
						.addField("magnesium", Double.class)
						.addField("phosphorus", Double.class)
						.addField("potassium", Double.class)
						.addField("sodium", Double.class)
						.addField("zinc", Double.class)
						.addField("copper", Double.class)
						.addField("manganese", Double.class)
						.addField("selenium", Double.class)
						.addField("vitaminA", Double.class)
						.addField("vitaminD", Double.class)
						.addField("vitaminE", Double.class)
						.addField("vitaminK", Double.class)
						.addField("vitaminC", Double.class)
						.addField("thiaminB1", Double.class)
						.addField("riboflavinB2", Double.class)
						.addField("niacinB3", Double.class)
						.addField("cholineB4", Double.class)
						.addField("pantothenicAcidB5", Double.class)
						.addField("vitaminB6", Double.class)
						.addField("folateB9", Double.class)
						.addField("vitaminB12", Double.class)
						.addField("vitaminD2D3", Double.class)
						.addField("cholesterol", Double.class)
						.addField("saturatedFat", Double.class)
						.addField("monoUnsaturatedFat", Double.class)
						.addField("polyUnsaturatedFat", Double.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// The Integer primary key fits the single row with id 1 that MigrationDB.create
			// writes.
			if (!schema.contains("MigrationDB")) {
				 schema.create("MigrationDB")
						.addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
						.addField("jsonDataLoaded", Boolean.class)
						.addField("dbVersion", Integer.class);
			}

			// link FoodStuffTracker to FoodStuff
			if (!schema.contains("FoodStuffTracker")) {
				// The FoodStuff block above runs first, so this link target exists by the time the
				// tracker is created.
				RealmObjectSchema foodStuffSchema = schema.get("FoodStuff");
				 schema.create("FoodStuffTracker")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addRealmObjectField("foodStuff", foodStuffSchema)
						.addField("amount", Integer.class)
						.addField("date_time", Date.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// remove obsolete sync tracker fields
			if (schema.get("SyncTracker")
					.hasField("helpVideosLastUpdate")
			)  {
				// Traced example: a file at version 1 first gains helpVideosLastUpdate in the 1 to
				// 2 step and then loses it here, so it leaves this call without that field.
				schema.get("SyncTracker")
						.removeField("helpVideosLastUpdate");
			}

			// Each removal is guarded by hasField, so a SyncTracker that never had the field
			// passes through unchanged.
			if (schema.get("SyncTracker")
					.hasField("exerciseTrackerLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("exerciseTrackerLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("subscribeLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("subscribeLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("workoutExerciseLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("workoutExerciseLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("workoutPhaseWeeksLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("workoutPhaseWeeksLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("workoutPhaseLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("workoutPhaseLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("workoutLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("workoutLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("workoutDaysLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("workoutDaysLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("exerciseMediaLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("exerciseMediaLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("exerciseLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("exerciseLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("exerciseEquipmentLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("exerciseEquipmentLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("exerciseGroupLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("exerciseGroupLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("muscleImagesLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("muscleImagesLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("muscleLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("muscleLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("muscleGroupImagesLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("muscleGroupImagesLastUpdate");
			}

			if (schema.get("SyncTracker")
					.hasField("muscleGroupLastUpdate")
			)  {
				schema.get("SyncTracker")
						.removeField("muscleGroupLastUpdate");
			}

			// DietPlan comes before the Meal block, which links to it.
			if (!schema.contains("DietPlan")) {
				schema.create("DietPlan")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addField("name", String.class)
						.addField("order", Integer.class)
						.addField("cloned", Integer.class)
						.addField("weeks", Integer.class)
						.addField("startDate", Date.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// DietPlanDays comes before MealWeeks, which holds a list of these rows.
			if (!schema.contains("DietPlanDays")) {
				schema.create("DietPlanDays")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addField("keyName", String.class)
						.addField("nameFa", String.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// link Meal to DietPlan
			if (!schema.contains("Meal")) {
				RealmObjectSchema dietPlanSchema = schema.get("DietPlan");
				schema.create("Meal")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addField("name", String.class)
						.addField("order", Integer.class)
						.addRealmObjectField("dietPlan", dietPlanSchema)
						.addField("startTime", Date.class)
						.addField("endTime", Date.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// link MealFoodStuff to FoodStuff and Meal
			if (!schema.contains("MealFoodStuff")) {
				// MealFoodStuff links to both FoodStuff and Meal, so it can only be created after
				// both of their blocks above.
				RealmObjectSchema foodStuffSchema = schema.get("FoodStuff");
				RealmObjectSchema mealSchema = schema.get("Meal");
				schema.create("MealFoodStuff")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addRealmObjectField("foodStuff", foodStuffSchema)
						.addRealmObjectField("meal", mealSchema)
						.addField("amount", Integer.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}
			// link MealFoodStuffPackage to MealFoodStuff and Meal
			if (!schema.contains("MealFoodStuffPackage")) {
				// The package holds a list of MealFoodStuff rows plus a single Meal link, so it
				// must follow the MealFoodStuff block.
				RealmObjectSchema mealFoodStuffSchema = schema.get("MealFoodStuff");
				RealmObjectSchema mealSchema = schema.get("Meal");
				schema.create("MealFoodStuffPackage")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addRealmListField("mealFoodStuff", mealFoodStuffSchema)
						.addRealmObjectField("meal", mealSchema)
						.addField("order", Integer.class)
						.addField("isReplacement", Boolean.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// link MealWeeks to DietPlanDays and Meal
			if (!schema.contains("MealWeeks")) {
				RealmObjectSchema dietPlanDaysSchema = schema.get("DietPlanDays");
				RealmObjectSchema mealSchema = schema.get("Meal");
				// days is a RealmList, so one MealWeeks row can point to several DietPlanDays
				// rows, while meal stays a single link.
				schema.create("MealWeeks")
						.addField("uid", String.class, FieldAttribute.PRIMARY_KEY)
						.addRealmListField("days", dietPlanDaysSchema)
						.addRealmObjectField("meal", mealSchema)
						.addField("week", Integer.class)
						.addField("last_update", Date.class)
						.addField("synced", Boolean.class)
						.addField("deleted", Boolean.class);
			}

			// add user contact and name fields
			if (!schema.get("User")
					.hasField("mobile")
			)  {
				// The three User fields are nullable Strings, so existing users hold null until
				// values are written.
				schema.get("User")
						.addField("mobile", String.class);
			}

			if (!schema.get("User")
					.hasField("firstName")
			)  {
				schema.get("User")
						.addField("firstName", String.class);
			}

			// No increment follows this block because no later step exists to match.
			if (!schema.get("User")
					.hasField("lastName")
			)  {
				schema.get("User")
						.addField("lastName", String.class);
			}
		}
	}
}
