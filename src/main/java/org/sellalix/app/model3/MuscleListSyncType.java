package org.sellalix.app.model3;

import java.util.ArrayList;

// Captures the generic list type for JSON (de)serialization.
final class MuscleListSyncType
        extends com.google.gson.reflect.TypeToken<ArrayList<Muscle>> {
}
