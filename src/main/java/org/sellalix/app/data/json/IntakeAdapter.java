package org.sellalix.app.data.json;

import android.util.Log;

import e.g.c.h0;
import e.g.c.m0.d_2;

import io.realm.f0;

import java.util.ArrayList;

import org.sellalix.app.model.FoodLog;
import org.sellalix.app.util.AppUtils;

/**
 * The read and write sides use the same keys, so the writer's output carries every field the
 * reader looks for.
 */
public class IntakeAdapter extends h0<ArrayList<FoodLog>> {

    private final f0 realm;
    private static final String logTag = "c";

    public IntakeAdapter(f0 realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<FoodLog> b(e.g.c.m0.b_2 reader) {
        ArrayList<FoodLog> list = new ArrayList<>();
        reader.a();
        while (reader.v()) {
            reader.j();
            FoodLog log = new FoodLog();
            while (reader.v()) {
                switch (reader.D()) {
                    case "uid":
                        log.setUid(reader.H());
                        break;
                    // A null amount is kept as null rather than read as a number, so it stays
                    // distinct from 0.
                    case "amount":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            log.setAmount(null);
                            reader.F();
                        } else {
                            log.setAmount(reader.B());
                        }
                        break;
                    // The writer emits the food's uid under this key. On reading, the string is
                    // passed with realm to setFoodGroup's counterpart setFoodStuff.
                    case "food_stuff":
                        log.setFoodStuff(realm, reader.H());
                        break;
                    case "date_time":
                        log.setDateTime(reader.H());
                        break;
                    case "last_update":
                        log.setLastUpdate(reader.H());
                        break;
                    case "synced":
                        log.setSynced(reader.z());
                        break;
                    case "deleted":
                        log.setDeleted(reader.z());
                        break;
                }
            }
            reader.t();
            list.add(log);
        }
        reader.s();
        return list;
    }

    /**
     * Every log in the list must have a food stuff, because only its uid is written, not the
     * object.
     */
    @Override
    public void d(d_2 writer, ArrayList<FoodLog> list) {
        Log.i(logTag, "writing ....");
        writer.p();
        for (FoodLog log : list) {
            writer.q();
            writer.x("uid").M(log.getUid());
            writer.x("amount").L(log.getAmount());
            writer.x("food_stuff").M(log.getFoodStuff().getUid());
            writer.x("date_time").M(AppUtils.formatIsoDate(log.getDateTime()));
            writer.x("last_update").M(AppUtils.formatIsoDate(log.getLastUpdate()));
            writer.x("synced").K(log.getSynced());
            // Deleted is the only key left out when unset. All other keys are written for every
            // log.
            if(log.getDeleted() != null)
                writer.x("deleted").K(log.getDeleted());
            writer.t();
        }
        writer.s();
    }
}
