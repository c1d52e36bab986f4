// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.Meal:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.data.plan.DietPlan;

public interface z1 {
    void B2(Date endTime);
    Date F0();
    Date H1();
    void a(Boolean synced);
    Date b();
    void b1(Date startTime);
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean deleted);
    void g(Date updatedAt);
    Boolean h();
    Integer i();
    void j(Integer order);
    void m(String name);
    String n();
    void r1(DietPlan dietPlan);
    DietPlan r2();
}
