// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.model3.MuscleExercise:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.model3.Muscle;

public interface t2 {
    void K1(Muscle value);
    Muscle X1();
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
    String p();
    void t(String value);
}
