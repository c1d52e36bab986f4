// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.model3.MuscleGroup:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface r2 {
    void a(Boolean value);
    Date b();
    void c(String value);
    String d();
    Boolean e();
    void f(Boolean value);
    void g(Date value);
    Boolean h();
    Integer i();
    void j(Integer value);
    void k(String value);
    String l();
    void o(String value);
    String q();
    void r(String value);
    String s();
    String x();
    void y(String value);
    String v();
    void w(String value);
}
