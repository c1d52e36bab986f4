/*
 * Gson type token for ArrayList<HelpVideo> that pullSync passes to fromJson.
 */
package org.sellalix.app.model2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class HelpVideoResponseToken extends TypeToken<ArrayList<HelpVideo>> {
}
