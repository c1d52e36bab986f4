package org.sellalix.app.data.model;

import e.g.c.l0.a;

import java.util.ArrayList;

/**
 * Gson type token for a list of phase exercises.
 */
final class ExerciseListType extends a<ArrayList<PhaseExercise>> {
}
