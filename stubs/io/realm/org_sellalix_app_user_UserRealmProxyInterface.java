// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.user.User:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface org_sellalix_app_user_UserRealmProxyInterface {
    void realmSet$firstName(String firstName);
    String realmGet$email();
    void realmSet$lastName(String lastName);
    String realmGet$firstName();
    void realmSet$email(String email);
    String realmGet$photoUrl();
    void realmSet$active(Boolean active);
    Date realmGet$createdAt();
    void realmSet$uid(String uid);
    String realmGet$uid();
    Boolean realmGet$verified();
    void realmSet$verified(Boolean verified);
    void realmSet$createdAt(Date createdAt);
    Boolean realmGet$active();
    void realmSet$token(String token);
    String realmGet$token();
    String realmGet$lastName();
    void realmSet$photoUrl(String photoUrl);
}
