package org.sellalix.app.data.json;

import e.g.c.h0;
import e.g.c.m0.d_2;

import java.util.ArrayList;

import org.sellalix.app.model.FoodGroup;

/**
 * Reads a JSON array of food group objects into a list. Writing through this adapter emits
 * nothing.
 */
public class GroupAdapter extends h0<ArrayList<FoodGroup>> {

    @Override
    public ArrayList<FoodGroup> b(e.g.c.m0.b_2 reader) {
        ArrayList<FoodGroup> list = new ArrayList<>();
        reader.a();
        while (reader.v()) {
            reader.j();
            FoodGroup fg = new FoodGroup();
            // Keys may come in any order. A repeated key overwrites the earlier value, and keys
            // with no case set nothing.
            while (reader.v()) {
                switch (reader.D()) {
                    case "uid":
                        fg.setUid(reader.H());
                        break;
                    case "name":
                        fg.setName(reader.H());
                        break;
                    case "order":
                        fg.setOrder(reader.B());
                        break;
                    case "image":
                        fg.setImage(reader.H());
                        break;
                    case "last_update":
                        fg.setLastUpdate(reader.H());
                        break;
                    case "synced":
                        fg.setSynced(reader.z());
                        break;
                    case "deleted":
                        fg.setDeleted(reader.z());
                        break;
                }
            }
            reader.t();
            // Groups are appended in input order. An empty array gives an empty list, never null.
            list.add(fg);
        }
        reader.s();
        return list;
    }

    @Override
    public void d(d_2 writer, ArrayList<FoodGroup> value) {
        // Writing is not supported; this adapter only reads.
    }
}
