package org.sellalix.app.model3;

import java.util.ArrayList;

// Captures the generic list type for JSON (de)serialization.
final class MuscleExerciseListPullType
        extends e.g.c.l0.a<ArrayList<MuscleExercise>> {
}
