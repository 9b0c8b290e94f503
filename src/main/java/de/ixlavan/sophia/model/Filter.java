/*
 * Builds a SQL WHERE fragment with ? placeholders, plus a matching list of string arguments. Every
 * condition is joined with the filter's one connective, AND or OR. Conditions come from key/value
 * pairs or from nested filters. A nested filter is wrapped in parentheses and its arguments are
 * appended in order, so placeholders and arguments stay aligned.
 */
package de.ixlavan.sophia.model;

import java.util.LinkedList;

public class Filter {
    public enum Type {AND, OR}

    private final Type type;
    private final StringBuilder sqlFilter;
    private final LinkedList<String> sqlFilterArgs;

    public Filter(Type type) {
        this.type = type;
        this.sqlFilter = new StringBuilder();
        this.sqlFilterArgs = new LinkedList<String>();
    }

    public Filter(Type type, String sqlFilter) {
        this(type);
        this.sqlFilter.append(sqlFilter);
    }

    public Filter(String k, Object v) {
        this(Type.AND);
        this.add(k, v);
    }

    /**
     * Values become arguments as follows: a ModelProxy gives its id, a Boolean gives "1" or "0",
     * and anything else gives toString(). A null value adds no argument and an "IS NULL" test
     * instead. Example: on an AND filter, add("a", true) then add("b", null) gives "a=? AND b IS
     * NULL" with arguments ["1"].
     */
    public Filter add(String k, Object v) {
        if (v instanceof ModelProxy) {
            sqlFilterArgs.add(((ModelProxy) v).getId().toString());
        } else if (v != null) {
            if (v instanceof Boolean) {
                sqlFilterArgs.add(((boolean) ((Boolean) v)) ? "1" : "0");
            } else {
                sqlFilterArgs.add(v.toString());
            }
        }
        if (sqlFilter.length() > 0) {
            sqlFilter.append(String.format(" %s ", type));
        }
        if (v != null) {
            sqlFilter.append(String.format("%s=?", k));
        } else {
            sqlFilter.append(String.format("%s IS NULL", k));
        }
        return this;
    }

    public Filter add(Filter other) {
        if (other != null) {
            if (sqlFilter.length() > 0) {
                sqlFilter.append(String.format(" %s ", type));
            }
            sqlFilter.append(" (").append(other.sqlFilter).append(") ");
            sqlFilterArgs.addAll(other.sqlFilterArgs);
        }
        return this;
    }

    public String getSQLFilter() {
        return sqlFilter.toString();
    }

    public String[] getSQLFilterArgs() {
        return sqlFilterArgs.toArray(new String[0]);
    }

    /**
     * Takes alternating key/value arguments, and every key must be a String. An odd count throws
     * before any condition is added. Example: create("name", "x", "flag", false) gives "name=? AND
     * flag=?" with arguments ["x", "0"].
     */
    public static Filter create(Object... args) {
        Filter filter = new Filter(Type.AND);
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("Filter parameters must be provided in pairs");
        }
        int len = args.length / 2;
        for (int i = 0; i < len; ++i) {
            filter.add((String) args[i * 2], args[i * 2 + 1]);
        }
        return filter;
    }
}
