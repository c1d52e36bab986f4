// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.model.Workout:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface n3 {
    int H();
    void J0(Date startDate);
    int P();
    void P0(int weeks);
    void a(Boolean synced);
    Date b();
    void b0(int currentDay);
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean deleted);
    void g(Date lastUpdate);
    Boolean h();
    int i();
    void m(String name);
    Date m0();
    String n();
    void u(int completedWeeks);
}
