// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.model.WorkoutDay:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface f3 {
    void a(Boolean deleted);
    Date b();
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean synced);
    void g(Date lastUpdate);
    Boolean h();
    void k(String dayName);
    String l();
    String q();
    void r(String keyName);
}
