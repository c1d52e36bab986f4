package org.sellalix.app.model2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson type token for ArrayList<HelpVideo>, the key that pullSync registers HelpVideoParser under.
 */
final class HelpVideoListToken extends TypeToken<ArrayList<HelpVideo>> {}
