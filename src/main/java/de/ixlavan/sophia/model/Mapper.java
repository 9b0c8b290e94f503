/*
 * Loads one proxy's data from its database row. A fetch opens a one-row cursor on the base table
 * by id. Subclass mapAttributes and mapRelation then read columns through the typed getters while
 * that cursor is open, and close releases it afterwards. The relation helpers turn id/type query
 * results into ProxyInfo lists, which callers use to obtain related proxies. Static helpers create
 * mappers reflectively and run filtered queries over a base table.
 */
package de.ixlavan.sophia.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

public abstract class Mapper {
    /**
     * Holds at most one open cursor, shared by every load method here, so the getters read
     * whatever row the last fetch opened.
     */
    private final CursorHandler handler;

    public Mapper(SQLiteDatabase database) {
        this.handler = new DefaultCursorHandler(database, getBaseTableName());
    }

    protected SQLiteDatabase getDatabase() {
        return handler.database;
    }

    /**
     * Fetches once, then reads attributes and all relations from that same row, because a null
     * relation name means every relation.
     */
    public void mapData(DocumentBase document, ModelProxy proxy) {
        handler.fetch(proxy.getId());
        this.mapAttributes(proxy);
        mapRelation(document, null, proxy);
        handler.close();
    }

    protected void initAttributes(ModelProxy proxy) {
        handler.fetch(proxy.getId());
        this.mapAttributes(proxy);
        handler.close();
    }

    protected void initRelations(DocumentBase document, ModelProxy proxy) {
        initRelation(document, null, proxy);
    }

    protected void initRelation(DocumentBase document, String relName, ModelProxy proxy) {
        handler.fetch(proxy.getId());
        this.mapRelation(document, relName, proxy);
        handler.close();
    }

    /**
     * The typed getters need a cursor opened by fetch and not yet closed. getColumnIndexOrThrow
     * throws when the column is absent. Any nonzero integer reads as true.
     */
    protected boolean getBoolean(String name) {
        final Cursor cursor = handler.getCursor();
        return cursor.getInt(cursor.getColumnIndexOrThrow(name)) != 0;
    }

    protected int getInteger(String name) {
        final Cursor cursor = handler.getCursor();
        return cursor.getInt(cursor.getColumnIndexOrThrow(name));
    }

    protected float getFloat(String name) {
        final Cursor cursor = handler.getCursor();
        return cursor.getFloat(cursor.getColumnIndexOrThrow(name));
    }

    protected String getString(String name) {
        final Cursor cursor = handler.getCursor();
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    protected byte[] getBinary(String name) {
        final Cursor cursor = handler.getCursor();
        return cursor.getBlob(cursor.getColumnIndexOrThrow(name));
    }

    protected abstract void mapAttributes(ModelProxy proxy);

    protected abstract void mapRelation(DocumentBase document, String relName, ModelProxy proxy);

    protected abstract String getBaseTableName();

    /**
     * Returns the first matching row, or null when the table has no row with that id. The id must
     * be non-null because it is turned into a string.
     */
    protected ProxyInfo getRelationInfo(Integer id, String table) {
        List<ProxyInfo> infos = readProxyInfos(String.format("SELECT id, type FROM %s WHERE id=?", table), id.toString());
        return infos != null && infos.size() > 0 ? infos.get(0) : null;
    }

    protected List<ProxyInfo> getRelationInfos(Integer id, String table, String idCol) {
        return readProxyInfos(String.format("SELECT id, type FROM %s WHERE %s=?", table, idCol), id.toString());
    }

    /**
     * Example: table "A", ref "R1", refIdCol "x_id" and idCol "y_id" give "SELECT OBJ.id, OBJ.type
     * from A AS OBJ JOIN R1 AS R ON OBJ.id=R.x_id WHERE R.y_id=?".
     */
    protected List<ProxyInfo> getRelationInfos(Integer id, String table, String ref, String refIdCol, String idCol) {
        return readProxyInfos(String.format(
                "SELECT OBJ.id, OBJ.type from %s AS OBJ JOIN %s AS R ON OBJ.id=R.%s WHERE R.%s=?",
                table, ref, refIdCol, idCol), id.toString());
    }

    protected List<ProxyInfo> readProxyInfos(String sql, String... args) {
        return readProxyInfos(handler.getDatabase(), sql, args);
    }

    /**
     * Column 0 is read as the id and column 1 as the type name. With no rows the result is an
     * empty list, not null.
     */
    private static List<ProxyInfo> readProxyInfos(SQLiteDatabase database, String sql, String... args) {
        Cursor c = database.rawQuery(sql, args);
        List<ProxyInfo> infos = new LinkedList<ProxyInfo>();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                ProxyInfo info = new ProxyInfo();
                info.id = c.getInt(0);
                info.className = c.getString(1);
                infos.add(info);
            }
        }
        c.close();
        return infos;
    }

    /**
     * Needs a public constructor that takes a SQLiteDatabase. On any reflection failure it prints
     * the stack trace and returns null.
     */
    protected static <T extends Mapper> T createMapper(Class<T> clazz, SQLiteDatabase database) {
        T mapper = null;
        try {
            final Constructor<T> constructor = clazz.getConstructor(SQLiteDatabase.class);
            mapper = constructor.newInstance(database);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapper;
    }

    /**
     * The filter text follows WHERE directly, so the filter must be non-null and hold at least one
     * condition to form a complete statement.
     */
    protected static List<ProxyInfo> getAll(String baseTableName, SQLiteDatabase database,
                                            Filter filter) {
        StringBuilder sqlStatement = new StringBuilder(String.format("SELECT id, type from %s WHERE ", baseTableName));
        sqlStatement.append(filter.getSQLFilter());
        return readProxyInfos(database, sqlStatement.toString(), filter.getSQLFilterArgs());
    }

    public static List<String> collectValues(String field,
                                             String proxyTable, SQLiteDatabase database,
                                             Filter filter) {
        // Example: field "color", table "T" and a filter "a=?" give "SELECT DISTINCT color FROM T
        // WHERE color NOT NULL AND (a=?)". Without a filter, no arguments are passed.
        StringBuilder sqlStatement = new StringBuilder(String.format("SELECT DISTINCT %s FROM %s WHERE %s NOT NULL", field, proxyTable, field));
        if (filter != null) {
            sqlStatement.append(String.format(" AND (%s)", filter.getSQLFilter()));
        }
        final Cursor cursor = database.rawQuery(sqlStatement.toString(), filter != null ? filter.getSQLFilterArgs() : null);
        LinkedList<String> values = new LinkedList<String>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                values.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return values;
    }

    private static abstract class CursorHandler {
        protected final SQLiteDatabase database;
        protected final String tableName;
        protected Cursor cursor;

        public CursorHandler(SQLiteDatabase database, String tableName) {
            this.database = database;
            this.tableName = tableName;
        }

        public abstract void fetch(Integer id);

        public void close() {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        public Cursor getCursor() {
            return cursor;
        }

        public SQLiteDatabase getDatabase() {
            return database;
        }
    }

    private static class DefaultCursorHandler extends CursorHandler {
        public DefaultCursorHandler(SQLiteDatabase database, String tableName) {
            super(database, tableName);
        }

        /**
         * The query runs only when no cursor is open. A second fetch before close therefore keeps
         * the current row, even for a different id. moveToFirst positions the cursor on that row
         * so the getters can read it.
         */
        public void fetch(Integer id) {
            if (cursor == null) {
                cursor = database.rawQuery(String.format("SELECT * FROM %s WHERE id=? LIMIT 1", this.tableName), new String[]{id.toString()});
                cursor.moveToFirst();
            }
        }
    }
}
