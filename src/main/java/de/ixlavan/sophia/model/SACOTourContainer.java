/*
 * Concrete container type that adds no fields or relations: the proxy and its mapper inherit all
 * mapping from SACOContainer, and getAll queries the entity table for this class with the caller's
 * filter.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOTourContainer.SACOTourContainerMapper.class)
public class SACOTourContainer extends SACOContainer {
    public SACOTourContainer(SACOTourContainerMapper mapper, Integer id) {
        super(mapper, id);
    }

    public static List<? extends SACOTourContainer> getAll(DocumentBase document, SQLiteDatabase dbHandle, Filter filter) {
        return ModelProxy.getAll(document, SACOTourContainer.class, SACOEntity.BASE_TABLE_NAME, dbHandle, filter);
    }

    public static class SACOTourContainerMapper extends SACOContainer.SACOContainerMapper {
        public SACOTourContainerMapper(SQLiteDatabase dbHandle) {
            super(dbHandle);
        }
    }
}
