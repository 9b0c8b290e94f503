/*
 * Declares the keypad variant of SACOAccess: it adds no attributes or relations, its mapper
 * inherits every mapping from SACOAccessMapper, and getAll lists instances from the SACOAccess
 * base table with an unchecked cast.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOKeypadAccess.SACOKeypadAccessMapper.class)
public class SACOKeypadAccess extends SACOAccess {

	public SACOKeypadAccess(SACOKeypadAccessMapper mapper, Integer id) {
		super(mapper, id);
	}


	public static List<? extends SACOKeypadAccess> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	return (List<? extends SACOKeypadAccess>) ModelProxy.getAll(document, SACOKeypadAccess.class, SACOAccess.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOKeypadAccessMapper extends SACOAccessMapper {

		public SACOKeypadAccessMapper(SQLiteDatabase db) {
			super(db);
		}

	}

}
