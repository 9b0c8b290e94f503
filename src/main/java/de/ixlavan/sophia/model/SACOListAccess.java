/*
 * Declares the list variant of SACOAccess with no fields of its own; SACOListAccessMapper only
 * passes the database on to SACOAccessMapper, and getAll reads instances from
 * SACOAccess.BASE_TABLE_NAME and casts the result.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOListAccess.SACOListAccessMapper.class)
public class SACOListAccess extends SACOAccess {

	public SACOListAccess(SACOListAccessMapper mapper, Integer id) {
		super(mapper, id);
	}


	public static List<? extends SACOListAccess> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	return (List<? extends SACOListAccess>) ModelProxy.getAll(document, SACOListAccess.class, SACOAccess.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOListAccessMapper extends SACOAccessMapper {

		public SACOListAccessMapper(SQLiteDatabase db) {
			super(db);
		}

	}

}
