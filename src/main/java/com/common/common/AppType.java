package com.common.common;

/**
 * 应用类型
 */
public final class AppType {
    public static final AppType C_GAME_APP = new AppType("C_GAME_APP");
    public static final AppType SDK = new AppType("SDK");

    public final String name;

    /**
     * The constructor is private, so C_GAME_APP and SDK are the only instances.
     */
    private AppType(String name) {
        this.name = name;
    }

    /**
     * A type also equals its own name, because callers compare a type with
     * UserAppHelper.getAppTypeName().
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AppType) {
            return name.equals(((AppType) o).name);
        }
        return name.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashing only the name keeps hashCode consistent with equals between types.
        return name.hashCode();
    }
}
