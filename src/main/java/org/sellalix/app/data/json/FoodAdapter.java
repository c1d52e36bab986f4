package org.sellalix.app.data.json;

import e.g.c.h0;
import e.g.c.m0.d_2;

import io.realm.f0;

import java.util.ArrayList;

import org.sellalix.app.model.FoodStuff;

/**
 * Reads a JSON array of food objects into a list. Writing through this adapter emits nothing.
 */
public class FoodAdapter extends h0<ArrayList<FoodStuff>> {
    /**
     * Handed to setFoodGroup for every food_group value. One adapter instance is therefore bound
     * to the realm it was built with.
     */
    private f0 realm;

    public FoodAdapter(f0 realm) {
        this.realm = realm;
    }

    /**
     * Each array element becomes one FoodStuff, appended in input order. An empty array gives an
     * empty list, never null.
     */
    @Override
    public ArrayList<FoodStuff> b(e.g.c.m0.b_2 reader) {
        ArrayList<FoodStuff> list = new ArrayList<>();
        reader.a();
        while (reader.v()) {
            reader.j();
            FoodStuff fs = new FoodStuff();
            // Keys may come in any order. A repeated key overwrites the earlier value, and keys
            // with no case set nothing on the object.
            while (reader.v()) {
                switch (reader.D()) {
                    case "uid":
                        fs.setUid(reader.H());
                        break;
                    // The group arrives as a string and goes to setFoodGroup together with realm.
                    // This adapter keeps no group object of its own.
                    case "food_group":
                        fs.setFoodGroup(realm, reader.H());
                        break;
                    case "name":
                        fs.setName(reader.H());
                        break;
                    case "order":
                        fs.setOrder(reader.B());
                        break;
                    // Image is a string, yet it gets the same NULL check as the nutrients, so a
                    // food without a picture keeps image null.
                    case "image":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setImage(null);
                            reader.F();
                        } else {
                            fs.setImage(reader.H());
                        }
                        break;
                    // Every nutrient below follows this same block. A JSON null stores null, so an
                    // unknown amount stays distinct from a measured 0, and only non-null values
                    // reach A(). A new nutrient needs the whole block, including the F() call that
                    // every null branch makes.
                    case "energy":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setEnergy(null);
                            reader.F();
                        } else {
                            fs.setEnergy(reader.A());
                        }
                        break;
                    case "carbohydrate":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setCarbohydrate(null);
                            reader.F();
                        } else {
                            fs.setCarbohydrate(reader.A());
                        }
                        break;
                    case "protein":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setProtein(null);
                            reader.F();
                        } else {
                            fs.setProtein(reader.A());
                        }
                        break;
                    case "fat":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setFat(null);
                            reader.F();
                        } else {
                            fs.setFat(reader.A());
                        }
                        break;
                    case "fiber":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setFiber(null);
                            reader.F();
                        } else {
                            fs.setFiber(reader.A());
                        }
                        break;
                    case "sugars":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setSugars(null);
                            reader.F();
                        } else {
                            fs.setSugars(reader.A());
                        }
                        break;
                    case "water":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setWater(null);
                            reader.F();
                        } else {
                            fs.setWater(reader.A());
                        }
                        break;
                    case "calcium":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setCalcium(null);
                            reader.F();
                        } else {
                            fs.setCalcium(reader.A());
                        }
                        break;
                    case "iron":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setIron(null);
                            reader.F();
                        } else {
                            fs.setIron(reader.A());
                        }
                        break;
                    case "magnesium":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setMagnesium(null);
                            reader.F();
                        } else {
                            fs.setMagnesium(reader.A());
                        }
                        break;
                    case "phosphorus":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setPhosphorus(null);
                            reader.F();
                        } else {
                            fs.setPhosphorus(reader.A());
                        }
                        break;
                    case "potassium":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setPotassium(null);
                            reader.F();
                        } else {
                            fs.setPotassium(reader.A());
                        }
                        break;
                    case "sodium":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setSodium(null);
                            reader.F();
                        } else {
                            fs.setSodium(reader.A());
                        }
                        break;
                    case "zinc":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setZinc(null);
                            reader.F();
                        } else {
                            fs.setZinc(reader.A());
                        }
                        break;
                    case "copper":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setCopper(null);
                            reader.F();
                        } else {
                            fs.setCopper(reader.A());
                        }
                        break;
                    case "manganese":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setManganese(null);
                            reader.F();
                        } else {
                            fs.setManganese(reader.A());
                        }
                        break;
                    case "selenium":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setSelenium(null);
                            reader.F();
                        } else {
                            fs.setSelenium(reader.A());
                        }
                        break;
                    case "vitamin_A":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminA(null);
                            reader.F();
                        } else {
                            fs.setVitaminA(reader.A());
                        }
                        break;
                    case "vitamin_D":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminD(null);
                            reader.F();
                        } else {
                            fs.setVitaminD(reader.A());
                        }
                        break;
                    case "vitamin_E":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminE(null);
                            reader.F();
                        } else {
                            fs.setVitaminE(reader.A());
                        }
                        break;
                    case "vitamin_K":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminK(null);
                            reader.F();
                        } else {
                            fs.setVitaminK(reader.A());
                        }
                        break;
                    case "vitamin_C":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminC(null);
                            reader.F();
                        } else {
                            fs.setVitaminC(reader.A());
                        }
                        break;
                    case "thiamin_B1":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setThiaminB1(null);
                            reader.F();
                        } else {
                            fs.setThiaminB1(reader.A());
                        }
                        break;
                    case "riboflavin_B2":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setRiboflavinB2(null);
                            reader.F();
                        } else {
                            fs.setRiboflavinB2(reader.A());
                        }
                        break;
                    case "niacin_B3":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setNiacinB3(null);
                            reader.F();
                        } else {
                            fs.setNiacinB3(reader.A());
                        }
                        break;
                    case "choline_B4":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setCholineB4(null);
                            reader.F();
                        } else {
                            fs.setCholineB4(reader.A());
                        }
                        break;
                    case "pantothenic_acid_B5":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setPantothenicAcidB5(null);
                            reader.F();
                        } else {
                            fs.setPantothenicAcidB5(reader.A());
                        }
                        break;
                    case "vitamin_B6":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminB6(null);
                            reader.F();
                        } else {
                            fs.setVitaminB6(reader.A());
                        }
                        break;
                    case "folate_B9":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setFolateB9(null);
                            reader.F();
                        } else {
                            fs.setFolateB9(reader.A());
                        }
                        break;
                    case "vitamin_B12":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminB12(null);
                            reader.F();
                        } else {
                            fs.setVitaminB12(reader.A());
                        }
                        break;
                    case "vitamin_D2_D3":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setVitaminD2D3(null);
                            reader.F();
                        } else {
                            fs.setVitaminD2D3(reader.A());
                        }
                        break;
                    case "cholesterol":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setCholesterol(null);
                            reader.F();
                        } else {
                            fs.setCholesterol(reader.A());
                        }
                        break;
                    case "saturated_fat":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setSaturatedFat(null);
                            reader.F();
                        } else {
                            fs.setSaturatedFat(reader.A());
                        }
                        break;
                    case "mono_unsaturated_fat":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setMonoUnsaturatedFat(null);
                            reader.F();
                        } else {
                            fs.setMonoUnsaturatedFat(reader.A());
                        }
                        break;
                    case "poly_unsaturated_fat":
                        if (reader.J() == e.g.c.m0.c_2.NULL) {
                            fs.setPolyUnsaturatedFat(null);
                            reader.F();
                        } else {
                            fs.setPolyUnsaturatedFat(reader.A());
                        }
                        break;
                    // Unlike the nutrient fields, these three have no NULL check, so the value
                    // goes straight to H() or z().
                    case "last_update":
                        fs.setLastUpdate(reader.H());
                        break;
                    case "synced":
                        fs.setSynced(reader.z());
                        break;
                    case "deleted":
                        fs.setDeleted(reader.z());
                        break;
                }
            }
            // Fields absent from the object keep whatever the FoodStuff constructor gave them.
            // Nothing here fills them in.
            reader.t();
            list.add(fs);
        }
        reader.s();
        return list;
    }

    @Override
    public void d(d_2 writer, ArrayList<FoodStuff> value) {
        // Writing is not supported; this adapter only reads.
    }
}
