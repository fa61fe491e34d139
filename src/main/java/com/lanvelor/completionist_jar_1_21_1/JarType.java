package com.lanvelor.completionist_jar_1_21_1;

/** Which achievement system a jar is bound to. */
public enum JarType {
    ADVANCEMENT("advancement"),
    QUEST("quest");

    private final String id;

    JarType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Unknown or absent ids fall back to advancement. */
    public static JarType byId(String id) {
        for (JarType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        // Any unmatched id, including null, lands here, because equals(null) is false.
        return ADVANCEMENT;
    }
}
