// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.DietPlan:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface t1 {
    void E(Date startDate);
    Integer H();
    void J1(Integer weeks);
    Date L();
    void M2(Integer savedWeek);
    Integer P();
    void a(Boolean synced);
    Date b();
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean deleted);
    void g(Date lastUpdate);
    Boolean h();
    Integer i();
    void j(Integer order);
    void m(String name);
    String n();
}
