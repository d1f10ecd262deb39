/*
 * Builds an identity projection map for SQLiteQueryBuilder one column at a time. The Builder fills
 * a single map and build returns that same instance, so later add calls still change it.
 */
package com.meizu.flyme.flymebbs.db;

import java.util.HashMap;

/**
 * Column map for SQLiteQueryBuilder.setProjectionMap: every column maps to itself.
 */
public class ProjectionMap extends HashMap<String, String> {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectionMap mMap = new ProjectionMap();

        public Builder add(String column) {
            mMap.put(column, column);
            return this;
        }

        public ProjectionMap build() {
            return mMap;
        }
    }
}
