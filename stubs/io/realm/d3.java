// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.user.User:
// the accessors the model implements.
package io.realm;

import java.util.Date;

public interface d3 {
    void F1(String firstName);
    String G1();
    void G2(String lastName);
    String O2();
    void Q0(String email);
    String W0();
    void a(Boolean active);
    Date b();
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean verified);
    void g(Date createdAt);
    Boolean h();
    void p2(String token);
    String t0();
    String v2();
    void w0(String photoUrl);
}
