// A small in-memory stand-in for the Realm database (io.realm), whose native engine cannot load on
// a JVM. Realm-generated proxy interface of org.sellalix.app.data.plan.MealItem:
// the accessors the model implements.
package io.realm;

import java.util.Date;

import org.sellalix.app.data.plan.Meal;
import org.sellalix.app.model.FoodStuff;

public interface x1 {
    void A(Meal meal);
    Integer G();
    void R(FoodStuff food);
    FoodStuff W();
    void X(Integer quantity);
    void a(Boolean synced);
    Date b();
    void c(String uid);
    String d();
    Boolean e();
    void f(Boolean deleted);
    void g(Date updatedAt);
    Boolean h();
    Meal z();
}
