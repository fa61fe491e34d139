// Stand-in for Minecraft 1.21.1's GsonHelper, written for this build from the mod's calls; not the real game.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/** Typed reads of a JSON object's members; a missing or wrongly typed member throws, naming the member. */
public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        JsonElement element = get(json, member, "an object");
        if (!element.isJsonObject()) {
            throw wrongType(member, "an object", element);
        }
        return element.getAsJsonObject();
    }

    public static JsonArray getAsJsonArray(JsonObject json, String member) {
        JsonElement element = get(json, member, "an array");
        if (!element.isJsonArray()) {
            throw wrongType(member, "an array", element);
        }
        return element.getAsJsonArray();
    }

    public static int getAsInt(JsonObject json, String member) {
        return number(json, member, "an int").getAsInt();
    }

    public static float getAsFloat(JsonObject json, String member) {
        return number(json, member, "a float").getAsFloat();
    }

    public static String getAsString(JsonObject json, String member) {
        JsonElement element = get(json, member, "a string");
        // Only a JSON string passes this check. The game's GsonHelper also accepts a number or a
        // boolean here and returns its text, so a member such as 5, which the game reads as "5",
        // throws in this stub.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw wrongType(member, "a string", element);
        }
        return element.getAsString();
    }

    private static JsonPrimitive number(JsonObject json, String member, String expected) {
        JsonElement element = get(json, member, expected);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw wrongType(member, expected, element);
        }
        return element.getAsJsonPrimitive();
    }

    private static JsonElement get(JsonObject json, String member, String expected) {
        JsonElement element = json.get(member);
        if (element == null) {
            throw new JsonSyntaxException("Missing " + member + ", expected " + expected);
        }
        return element;
    }

    private static JsonSyntaxException wrongType(String member, String expected, JsonElement element) {
        return new JsonSyntaxException("Expected " + member + " to be " + expected + ", was " + describe(element));
    }

    private static String describe(JsonElement element) {
        if (element.isJsonNull()) {
            return "null";
        }
        if (element.isJsonObject()) {
            return "an object";
        }
        if (element.isJsonArray()) {
            return "an array";
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return "a number (" + primitive + ")";
        }
        if (primitive.isBoolean()) {
            return "a boolean (" + primitive + ")";
        }
        return "a string (" + primitive + ")";
    }
}
