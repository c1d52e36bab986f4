// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.DietPlanDay:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface r1 {
    void l0(String title);
    void a(Boolean synced);
    void f(Boolean deleted);
    void c(String uid);
    void z2(String keyName);
    String y0();
    String t2();
    String d();
    void g(Date date);
    Boolean h();
    Date b();
    Boolean e();
}
