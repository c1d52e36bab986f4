/*
 * Stores the signed-in user as a Realm row and clears stored data at logout. The two create
 * methods fill an unmanaged User and upsert it in their own write transaction, and findUser later
 * fetches the first row whose photoUrl is set. Values do not sit in the fields their names
 * suggest: the email goes into token, the mobile number into email and the auth token into
 * photoUrl, and the public getters read back from those same fields. logout deletes every row of
 * the listed classes in one transaction, then empties the app's shared preferences.
 */
package org.sellalix.app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.org_sellalix_app_user_UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.sellalix.app.model.FoodLog;
import org.sellalix.app.data.plan.DietPlan;
import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.data.plan.Meal2;
import org.sellalix.app.data.plan.MealItem;
import org.sellalix.app.data.plan.MealSchedule;
import org.sellalix.app.cache.log2.ExerciseLog;
import org.sellalix.app.data.model.PhaseExercise;
import org.sellalix.app.data.model.WeekWorkout;
import org.sellalix.app.data.model.Workout;
import org.sellalix.app.data.model.WorkoutPhase;
import org.sellalix.app.cache.cycle2.SyncItem;
import org.sellalix.app.cache.sync.SyncTracker;

/**
 * Stored user record. The named getters and setters delegate to the realmGet$ and realmSet$
 * accessors at the bottom, which hold the actual field reads and writes.
 */
public class User extends RealmObject implements org_sellalix_app_user_UserRealmProxyInterface {

    private static final String TAG = "User";

    private String uid;

    /**
     * Holds the email: setEmail writes it, and getEmail and getFullName read it.
     */
    private String token;

    /**
     * Holds the mobile number passed to createUserWithMobile, through setMobile and getMobile.
     */
    private String email;
    private String firstName;

    private String lastName;

    private String photoUrl;

    /**
     * createdAt and verified are reached only through their realm accessors below; neither create
     * method sets them.
     */
    private Date createdAt;
    private Boolean active;
    private Boolean verified;


    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Builds an email user with active set to true; mobile, createdAt and verified stay null.
     */
    public static void createUser(Realm realm, String email, String firstName,
                                  String lastName, String uid, String authToken) {
        User user = new User();
        user.setUid(uid);
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setAuthToken(authToken);
        user.setActive(true);

        // The write transaction is opened here, so calling this from inside another open
        // transaction makes Realm's beginTransaction throw.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    /**
     * Same as createUser but with the mobile number in place of the email, so the email stays null
     * and getFullName returns null when both names are missing too.
     */
    public static void createUserWithMobile(Realm realm, String mobile, String firstName,
                                  String lastName, String uid, String authToken) {
        User user = new User();
        user.setUid(uid);
        user.setMobile(mobile);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setAuthToken(authToken);
        // Both create methods set active to true; nothing in this class sets it back to false.
        user.setActive(true);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    public static void resetSyncTracker(Realm realm) {
        SyncTracker.createTracker(realm);
    }

    public static User findUser(Realm realm) {
        RealmQuery<User> query = realm.where(User.class);
        // Both create methods store the auth token (their last argument) in photoUrl.
        query.isNotNull("photoUrl");
        // Returns null when no row has an auth token, for example after logout has deleted every
        // User.
        return query.findFirst();
    }

    private void setFirstName(String firstName) {
        realmSet$firstName(firstName);

    }

    private void setUid(String uid) {
        realmSet$uid(uid);
    }

    private void setLastName(String lastName) {
        this.realmSet$lastName(lastName);
    }

    /**
     * Writes to the email field, which is where getMobile reads the number back.
     */
    private void setMobile(String mobile) {
        realmSet$email(mobile);
    }

    public void logout(Realm realm, Context context) {
        realm.beginTransaction();
        // All deletions share one transaction, so the commit removes the rows of every listed
        // class together. WorkoutDay is not in the list, so the day records loaded from assets
        // survive logout.
        realm.delete(User.class);
        realm.delete(SyncItem.class);
        realm.delete(Workout.class);
        realm.delete(WorkoutPhase.class);
        realm.delete(WeekWorkout.class);
        realm.delete(PhaseExercise.class);
        realm.delete(ExerciseLog.class);
        realm.delete(SyncTracker.class);
        realm.delete(FoodLog.class);
        realm.delete(DietPlan.class);
        realm.delete(Meal.class);
        realm.delete(MealItem.class);
        realm.delete(Meal2.class);
        realm.delete(MealSchedule.class);
        realm.commitTransaction();

        SharedPreferences prefs = context.getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE);
        // clear() drops every key in this preferences file; apply() updates memory at once and
        // writes to disk in the background.
        prefs.edit().clear().apply();
    }

    public String getEmail() {
        return realmGet$token();
    }

    /**
     * Returns "first last", or the email when both names are missing.
     */
    public String getFullName() {
        if (realmGet$firstName() == null && realmGet$lastName() == null) {
            // Example: firstName "Ana" with lastName null skips this branch, since only one name
            // is missing, and the format below yields "Ana null".
            return realmGet$token();
        }
        return String.format("%s %s", realmGet$firstName(), realmGet$lastName());
    }

    public String getUid() {
        return realmGet$uid();
    }

    public String getMobile() {
        return realmGet$email();
    }

    /**
     * Logs the auth token (kept in photoUrl) under TAG and returns the same value; nothing else
     * changes.
     */
    public String getAuthToken() {
        Log.i(TAG, realmGet$photoUrl());
        return realmGet$photoUrl();
    }

    /**
     * The answer comes from SyncItem rows, not from this user's own fields.
     */
    public boolean isLoggedIn(Realm realm) {
        return SyncItem.findActive(realm);
    }

    public void setEmail(String email) {
        realmSet$token(email);
    }

    /**
     * The boolean is boxed into the Boolean field, so active is never null after a create method
     * runs.
     */
    public void setActive(boolean active) {
        realmSet$active(active);
    }

    public void setAuthToken(String authToken) {
        realmSet$photoUrl(authToken);
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String realmGet$firstName() {
        return this.firstName;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public String realmGet$photoUrl() {
        return this.photoUrl;
    }

    @Override
    public void realmSet$active(Boolean active) {
        this.active = active;
    }

    @Override
    public Date realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$uid() {
        return this.uid;
    }

    @Override
    public Boolean realmGet$verified() {
        return this.verified;
    }

    @Override
    public void realmSet$verified(Boolean verified) {
        this.verified = verified;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Boolean realmGet$active() {
        return this.active;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public String realmGet$token() {
        return this.token;
    }

    @Override
    public String realmGet$lastName() {
        return this.lastName;
    }

    /**
     * Written only through setAuthToken; findUser's non-null filter on photoUrl depends on it.
     */
    @Override
    public void realmSet$photoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
