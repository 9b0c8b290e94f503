/*
 * Concrete container type that adds no fields or relations to SACOContainer. Its concrete mapper,
 * named in the DataMapper annotation, inherits all mapping unchanged, and getAll queries the
 * shared entity table for this class through ModelProxy.getAll.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOExhibitContainer.SACOExhibitContainerMapper.class)
public class SACOExhibitContainer extends SACOContainer {
    public SACOExhibitContainer(SACOExhibitContainerMapper mapper, Integer id) {
        super(mapper, id);
    }

    public static List<? extends SACOExhibitContainer> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAll(document, SACOExhibitContainer.class, SACOEntity.BASE_TABLE_NAME, database, filter);
    }

    public static class SACOExhibitContainerMapper extends SACOContainer.SACOContainerMapper {
        public SACOExhibitContainerMapper(SQLiteDatabase createConnection) {
            super(createConnection);
        }
    }
}
