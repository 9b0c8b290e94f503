/*
 * Abstract base for access modules, stored in the sacoaccess table with an identifier, a display
 * name and the containers that use it as their primary access module. Attributes load lazily
 * through initAttributes and the container list through initRelation, each filled by the nested
 * mapper. Concrete subtypes are picked up by getAll only when their type is one of the three names
 * listed there.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAccess
public abstract class SACOAccess extends ModelProxy {

	public static final String BASE_TABLE_NAME = "sacoaccess";

	/**
	 * Column names carry no type prefix here, unlike subtype columns such as sacoimage__height.
	 */
	public static final String ATTR_DISPLAY_NAME = "displayname";
	public static final String ATTR_IDENTIFIER = "identifier";

	private static final String REL_CONTAINERS = "sacocontainer_containers_id";
	
	private String identifier;
	private String displayName;
	private List<SACOContainer> containers;
	
	public SACOAccess(SACOAccessMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_CONTAINERS);
	}

	public String getDisplayName() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return displayName;
	}

	public String getIdentifier() {
        if (!areAttributesInited()) {
            initAttributes();
        }
		return identifier;
	}

	public List<SACOContainer> getContainers() {
		initRelation(REL_CONTAINERS);
		return containers;
	}

	// nur Access-Subtypen
    public static List<? extends SACOAccess> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        // The caller's filter is combined with AND against a type check, so rows of any type other
        // than these three are not returned.
        return ModelProxy.getAllSubtypes(document, SACOAccess.class, BASE_TABLE_NAME, database,
                new Filter(Filter.Type.AND)
                	.add(new Filter(Filter.Type.OR)
                		.add(ModelProxy.ATTR_TYPE, "SACOAttachAccess")
                		.add(ModelProxy.ATTR_TYPE, "SACOListAccess")
                		.add(ModelProxy.ATTR_TYPE, "SACOKeypadAccess")
                	)
                	.add(filter)
        );
    }
    
	/**
	 * Delegates to Mapper.collectValues over the sacoaccess table for the given column.
	 */
	public static List<String> collectValues(String attributeName, SQLiteDatabase database, Filter filter) {
		return Mapper.collectValues(attributeName, BASE_TABLE_NAME, database, filter);
	}
	
	public static abstract class SACOAccessMapper extends Mapper {
		
		@Override
		protected String getBaseTableName() {
			return BASE_TABLE_NAME;
		}

		public SACOAccessMapper(SQLiteDatabase database) {
			super(database);
		}
		
		@Override
		protected void mapAttributes(ModelProxy proxy) {
			SACOAccess prox = ((SACOAccess) proxy);
			prox.displayName = getString(ATTR_DISPLAY_NAME);
			prox.identifier = getString(ATTR_IDENTIFIER);
		}
		
		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			if (relationName == null || REL_CONTAINERS.equals(relationName)) {
				// Containers are entity rows whose primary-access-module column holds this access
				// module's id.
				List<ProxyInfo> containerInfos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOContainer.REL_PRIMARY_ACCESS_MODULE);
				((SACOAccess)proxy).containers = ModelProxy.getInstances(document, containerInfos, this, SACOContainer.class);
			}
		}

	}
	
}
