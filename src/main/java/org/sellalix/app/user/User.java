package org.sellalix.app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.d3;
import io.realm.internal.y;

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
 * Stored user record. The named getters and setters delegate to the short accessor methods at the
 * bottom, which hold the actual field reads and writes.
 */
public class User extends RealmObject implements d3 {

    private static final String TAG = "a";

    private String uid;

    private String token;

    private String email;
    private String firstName;

    private String lastName;

    private String photoUrl;

    private Date createdAt;
    private Boolean active;
    private Boolean verified;


    public User() {
        if (this instanceof y) {
            ((y) this).U2();
        }
    }

    /**
     * Builds a token-based user with active set to true; email, createdAt and verified stay null.
     */
    public static void createUser(Realm realm, String token, String firstName,
                                  String lastName, String uid, String photoUrl) {
        User user = new User();
        user.setUid(uid);
        user.setToken(token);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setPhotoUrl(photoUrl);
        user.setActive(true);

        // Every field is filled before beginTransaction, so the transaction opened here spans only
        // the two calls after it.
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    /**
     * Same as createUser but keyed by email, so the token stays null and getFullName returns null
     * when both names are missing too.
     */
    public static void createUserWithEmail(Realm realm, String email, String firstName,
                                  String lastName, String uid, String photoUrl) {
        User user = new User();
        user.setUid(uid);
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setPhotoUrl(photoUrl);
        user.setActive(true);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
    }

    public static void clearAccount(Realm realm) {
        SyncTracker.createTracker(realm);
    }

    public static User findUser(Realm realm) {
        RealmQuery<User> query = realm.where(User.class);
        // Both create methods get the auth token in their last (photoUrl) position.
        query.isNotNull("photoUrl");
        return query.findFirst();
    }

    private void setFirstName(String firstName) {
        F1(firstName);

    }

    private void setUid(String uid) {
        c(uid);
    }

    private void setLastName(String lastName) {
        this.G2(lastName);
    }

    private void setEmail(String email) {
        Q0(email);
    }

    /**
     * Empties every listed model class inside the one transaction opened here, and only then
     * clears the app's private preferences.
     */
    public void logout(Realm realm, Context context) {
        realm.beginTransaction();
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

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so reads right after logout already see them empty.
        SharedPreferences prefs = context.getSharedPreferences("org.sellalix.app", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    public String getToken() {
        return t0();
    }

    /**
     * Returns "first last", or the token when both names are missing.
     */
    public String getFullName() {
        // The fallback needs both names null; with only one null, String.format writes the text
        // "null" in its place, e.g. first name "A" and no last name gives "A null".
        if (O2() == null && v2() == null) {
            return t0();
        }
        return String.format("%s %s", O2(), v2());
    }

    public String getUid() {
        return d();
    }

    public String getEmail() {
        return G1();
    }

    /**
     * Logs the photo URL under TAG and returns the same value; nothing else changes.
     */
    public String logPhotoUrl() {
        Log.i(TAG, W0());
        return W0();
    }

    public boolean isLoggedIn(Realm realm) {
        return SyncItem.findActive(realm);
    }

    public void setToken(String token) {
        p2(token);
    }

    public void setActive(boolean active) {
        a(active);
    }

    public void setPhotoUrl(String photoUrl) {
        w0(photoUrl);
    }

    @Override
    public void F1(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String G1() {
        return this.email;
    }

    @Override
    public void G2(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String O2() {
        return this.firstName;
    }

    @Override
    public void Q0(String email) {
        this.email = email;
    }

    @Override
    public String W0() {
        return this.photoUrl;
    }

    @Override
    public void a(Boolean active) {
        this.active = active;
    }

    @Override
    public Date b() {
        return this.createdAt;
    }

    @Override
    public void c(String uid) {
        this.uid = uid;
    }

    @Override
    public String d() {
        return this.uid;
    }

    @Override
    public Boolean e() {
        return this.verified;
    }

    @Override
    public void f(Boolean verified) {
        this.verified = verified;
    }

    @Override
    public void g(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Boolean h() {
        return this.active;
    }

    @Override
    public void p2(String token) {
        this.token = token;
    }

    @Override
    public String t0() {
        return this.token;
    }

    @Override
    public String v2() {
        return this.lastName;
    }

    @Override
    public void w0(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
