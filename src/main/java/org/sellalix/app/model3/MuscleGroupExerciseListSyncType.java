package org.sellalix.app.model3;

import java.util.ArrayList;

// Captures the generic list type for JSON (de)serialization.
final class MuscleGroupExerciseListSyncType
        extends com.google.gson.reflect.TypeToken<ArrayList<MuscleGroupExercise>> {
}
