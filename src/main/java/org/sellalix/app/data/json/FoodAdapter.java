/*
 * Turns a JSON array of food objects into an ArrayList of FoodStuff, one element per object and in
 * array order, using Gson's streaming JsonReader. read walks each object key by key. It passes
 * strings, ints, booleans and nullable doubles to the matching FoodStuff setters, and hands the
 * food_group string with the stored Realm to linkFoodGroup. Keys it does not know are skipped, and
 * a key that is absent leaves that field as a new FoodStuff has it. write sends nothing to the
 * writer, so the adapter serves only the reading direction.
 */
package org.sellalix.app.data.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

import org.sellalix.app.model.FoodStuff;

/**
 * Apart from realm, it holds no state between calls, so one instance can read several arrays in
 * turn, and each call returns a new list.
 */
public class FoodAdapter extends TypeAdapter<ArrayList<FoodStuff>> {
    /**
     * Handed to linkFoodGroup for every food_group value. One adapter instance is therefore bound
     * to the realm it was built with.
     */
    private Realm realm;

    /**
     * Nothing else in the class assigns realm, so the realm passed here is the one that every
     * later food_group value is linked against.
     */
    public FoodAdapter(Realm realm) {
        this.realm = realm;
    }

    @Override
    public ArrayList<FoodStuff> read(JsonReader reader) throws IOException {
        // The list starts empty, so an input of [] returns an empty list rather than null.
        ArrayList<FoodStuff> list = new ArrayList<>();
        // The whole input must be one JSON array, and read consumes it from its opening bracket to
        // its closing one; a bare object here makes beginArray throw IllegalStateException.
        reader.beginArray();
        while (reader.hasNext()) {
            // Each array element must be a JSON object; a string, number or null in the array
            // makes beginObject throw IllegalStateException, and the whole read ends without
            // returning a partial list.
            reader.beginObject();
            // A fresh FoodStuff per object means values from one object never carry over into the
            // next.
            FoodStuff fs = new FoodStuff();
            // The inner loop runs until the object's closing brace, so keys may arrive in any
            // order; a key that appears twice reaches its setter twice, with the later value
            // passed last.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "uid":
                        // nextString() also turns a JSON number into its text, so a uid of 42
                        // arrives as "42"; a JSON null here throws IllegalStateException.
                        fs.setUid(reader.nextString());
                        break;
                    // The group arrives as a string and goes to linkFoodGroup together with realm.
                    // This adapter keeps no group object of its own.
                    case "food_group":
                        fs.linkFoodGroup(realm, reader.nextString());
                        break;
                    case "name":
                        fs.setName(reader.nextString());
                        break;
                    case "order":
                        // nextInt() takes an integral number or a numeric string: 3, "3" and 3.0
                        // all give 3, while 3.5 throws NumberFormatException and a JSON null
                        // throws IllegalStateException.
                        fs.setOrder(reader.nextInt());
                        break;
                    case "image":
                        // image gets the same null handling as the nutrients, so a missing picture
                        // is stored as null instead of failing the read.
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setImage(null);
                            // The null token must still be consumed; without nextNull() the next
                            // nextName() call would meet the NULL value instead of a name and
                            // throw.
                            reader.nextNull();
                        } else {
                            // A JSON number here also passes, as its text.
                            fs.setImage(reader.nextString());
                        }
                        break;
                    // Every nutrient below follows this same block. A JSON null stores null, so an
                    // unknown amount stays distinct from a measured 0, and only non-null values
                    // reach nextDouble(). A new nutrient needs the whole block, including the nextNull() call that
                    // every null branch makes.
                    case "energy":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setEnergy(null);
                            reader.nextNull();
                        } else {
                            // peek() only inspects the next token without consuming it, which is
                            // why the null test can come first. nextDouble() accepts numbers and
                            // numeric strings, so 250 and "250" both store 250.0.
                            fs.setEnergy(reader.nextDouble());
                        }
                        break;
                    case "carbohydrate":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setCarbohydrate(null);
                            reader.nextNull();
                        } else {
                            fs.setCarbohydrate(reader.nextDouble());
                        }
                        break;
                    case "protein":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setProtein(null);
                            reader.nextNull();
                        } else {
                            fs.setProtein(reader.nextDouble());
                        }
                        break;
                    case "fat":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setFat(null);
                            reader.nextNull();
                        } else {
                            fs.setFat(reader.nextDouble());
                        }
                        break;
                    case "fiber":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setFiber(null);
                            reader.nextNull();
                        } else {
                            fs.setFiber(reader.nextDouble());
                        }
                        break;
                    // Key and setter names differ here: the JSON key "sugars" feeds setSugar.
                    case "sugars":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setSugar(null);
                            reader.nextNull();
                        } else {
                            fs.setSugar(reader.nextDouble());
                        }
                        break;
                    case "water":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setWater(null);
                            reader.nextNull();
                        } else {
                            fs.setWater(reader.nextDouble());
                        }
                        break;
                    case "calcium":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setCalcium(null);
                            reader.nextNull();
                        } else {
                            fs.setCalcium(reader.nextDouble());
                        }
                        break;
                    case "iron":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setIron(null);
                            reader.nextNull();
                        } else {
                            fs.setIron(reader.nextDouble());
                        }
                        break;
                    case "magnesium":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setMagnesium(null);
                            reader.nextNull();
                        } else {
                            fs.setMagnesium(reader.nextDouble());
                        }
                        break;
                    case "phosphorus":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setPhosphorus(null);
                            reader.nextNull();
                        } else {
                            fs.setPhosphorus(reader.nextDouble());
                        }
                        break;
                    case "potassium":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setPotassium(null);
                            reader.nextNull();
                        } else {
                            fs.setPotassium(reader.nextDouble());
                        }
                        break;
                    case "sodium":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setSodium(null);
                            reader.nextNull();
                        } else {
                            fs.setSodium(reader.nextDouble());
                        }
                        break;
                    case "zinc":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setZinc(null);
                            reader.nextNull();
                        } else {
                            fs.setZinc(reader.nextDouble());
                        }
                        break;
                    case "copper":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setCopper(null);
                            reader.nextNull();
                        } else {
                            fs.setCopper(reader.nextDouble());
                        }
                        break;
                    case "manganese":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setManganese(null);
                            reader.nextNull();
                        } else {
                            fs.setManganese(reader.nextDouble());
                        }
                        break;
                    case "selenium":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setSelenium(null);
                            reader.nextNull();
                        } else {
                            fs.setSelenium(reader.nextDouble());
                        }
                        break;
                    case "vitamin_A":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminA(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminA(reader.nextDouble());
                        }
                        break;
                    // vitamin_D and vitamin_D2_D3 are separate keys with separate setters,
                    // setVitaminD and setVitaminD2D3, so an object carrying both fills two fields
                    // independently.
                    case "vitamin_D":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminD(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminD(reader.nextDouble());
                        }
                        break;
                    case "vitamin_E":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminE(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminE(reader.nextDouble());
                        }
                        break;
                    case "vitamin_K":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminK(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminK(reader.nextDouble());
                        }
                        break;
                    case "vitamin_C":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminC(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminC(reader.nextDouble());
                        }
                        break;
                    // The B-vitamin setters follow no single pattern: thiamin_B1 goes to
                    // setVitaminB1 and riboflavin_B2 to setVitaminB2, while niacin_B3 goes to
                    // setNiacin, choline_B4 to setCholineB4 and folate_B9 to setFolate.
                    case "thiamin_B1":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminB1(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminB1(reader.nextDouble());
                        }
                        break;
                    case "riboflavin_B2":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminB2(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminB2(reader.nextDouble());
                        }
                        break;
                    case "niacin_B3":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setNiacin(null);
                            reader.nextNull();
                        } else {
                            fs.setNiacin(reader.nextDouble());
                        }
                        break;
                    case "choline_B4":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setCholineB4(null);
                            reader.nextNull();
                        } else {
                            fs.setCholineB4(reader.nextDouble());
                        }
                        break;
                    case "pantothenic_acid_B5":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setPantothenicAcidB5(null);
                            reader.nextNull();
                        } else {
                            fs.setPantothenicAcidB5(reader.nextDouble());
                        }
                        break;
                    case "vitamin_B6":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminB6(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminB6(reader.nextDouble());
                        }
                        break;
                    case "folate_B9":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setFolate(null);
                            reader.nextNull();
                        } else {
                            fs.setFolate(reader.nextDouble());
                        }
                        break;
                    case "vitamin_B12":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminB12(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminB12(reader.nextDouble());
                        }
                        break;
                    case "vitamin_D2_D3":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setVitaminD2D3(null);
                            reader.nextNull();
                        } else {
                            fs.setVitaminD2D3(reader.nextDouble());
                        }
                        break;
                    case "cholesterol":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setCholesterol(null);
                            reader.nextNull();
                        } else {
                            fs.setCholesterol(reader.nextDouble());
                        }
                        break;
                    case "saturated_fat":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setSaturatedFat(null);
                            reader.nextNull();
                        } else {
                            fs.setSaturatedFat(reader.nextDouble());
                        }
                        break;
                    // The keys mono_unsaturated_fat and poly_unsaturated_fat map to
                    // setMonounsaturatedFat and setPolyunsaturatedFat, which lack the underscore
                    // inside the key.
                    case "mono_unsaturated_fat":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setMonounsaturatedFat(null);
                            reader.nextNull();
                        } else {
                            fs.setMonounsaturatedFat(reader.nextDouble());
                        }
                        break;
                    case "poly_unsaturated_fat":
                        if (reader.peek() == JsonToken.NULL) {
                            fs.setPolyunsaturatedFat(null);
                            reader.nextNull();
                        } else {
                            fs.setPolyunsaturatedFat(reader.nextDouble());
                        }
                        break;
                    // Unlike the nutrient fields, these three have no NULL check, so the value
                    // goes straight to nextString() or nextBoolean().
                    case "last_update":
                        // The text is passed as read to setUpdatedAt, under a different name from
                        // its key; a JSON null here throws IllegalStateException.
                        fs.setUpdatedAt(reader.nextString());
                        break;
                    case "synced":
                        // nextBoolean() accepts only a bare true or false; a quoted "true" or a 0
                        // or 1 throws IllegalStateException.
                        fs.setSynced(reader.nextBoolean());
                        break;
                    case "deleted":
                        fs.setDeleted(reader.nextBoolean());
                        break;
                    default:
                        // Any other key is skipped together with its whole value, including a
                        // nested object or array, so extra fields in the input do not break
                        // parsing.
                        reader.skipValue();
                }
            }
            // The inner loop stops only at the closing brace, so this consumes it and moves the
            // reader on to the next array element.
            reader.endObject();
            // The object is added only once it is complete. An exception inside an object still
            // ends the whole read, so no list comes back at all.
            list.add(fs);
        }
        // Confirms that the array is closed; any content after it is left in the reader for the
        // caller.
        reader.endArray();
        return list;
    }

    @Override
    public void write(JsonWriter writer, ArrayList<FoodStuff> value) {
        // Writing is not supported; this adapter only reads.
    }
}
