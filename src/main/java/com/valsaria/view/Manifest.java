package com.valsaria.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission name; its prefix is this class's own package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valsaria.view.permission.JPUSH_MESSAGE";
    }
}
