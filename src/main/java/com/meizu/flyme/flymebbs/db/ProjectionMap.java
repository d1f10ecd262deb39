package com.meizu.flyme.flymebbs.db;

import java.util.HashMap;

/**
 * Column map for SQLiteQueryBuilder.setProjectionMap: every column maps to itself. Built once
 * through builder() and not changed afterwards.
 */
public class ProjectionMap extends HashMap<String, String> {

    private boolean mBuilt;

    private ProjectionMap() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String put(String key, String value) {
        if (mBuilt) {
            throw new UnsupportedOperationException("ProjectionMap is read-only");
        }
        return super.put(key, value);
    }

    @Override
    public String remove(Object key) {
        throw new UnsupportedOperationException("ProjectionMap is read-only");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("ProjectionMap is read-only");
    }

    public static class Builder {
        private final ProjectionMap mMap = new ProjectionMap();

        public Builder add(String column) {
            mMap.put(column, column);
            return this;
        }

        public ProjectionMap build() {
            mMap.mBuilt = true;
            return mMap;
        }
    }
}
