/*
 * Represents an additional presentation, kept in the entity table, with one lazily loaded relation
 * to the standard presentations linked to it. The getter calls initRelation before reading the
 * list, because only the nested mapper's mapRelation assigns it.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

// Model-Klasse SACOAdditionalPresentation
@DataMapper(SACOAdditionalPresentation.SACOAdditionalPresentationMapper.class)
public class SACOAdditionalPresentation extends SACOPresentation {

	private static final String REL_STANDARD_PRESENTATIONS = "sacoadditionalpresentation__sacostandardpresentation_standardpresentations_id";

	private List<SACOStandardPresentation> standardPresentations;
	
	public SACOAdditionalPresentation(SACOAdditionalPresentationMapper mapper, Integer id) {
		super(mapper, id);
		registerRelations(REL_STANDARD_PRESENTATIONS);
	}

	public List<SACOStandardPresentation> getStandardPresentations() {
		initRelation(REL_STANDARD_PRESENTATIONS);
		return standardPresentations;
	}

	public static List<? extends SACOAdditionalPresentation> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
		// Reads from the entity table named by SACOEntity, not from a table of its own.
		return ModelProxy.getAll(document, SACOAdditionalPresentation.class, SACOEntity.BASE_TABLE_NAME, database, filter);
	}

	public static class SACOAdditionalPresentationMapper extends SACOPresentationMapper {

		public SACOAdditionalPresentationMapper(SQLiteDatabase database) {
			super(database);
		}
		
		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			// The superclass mapper gets the same relation name first, so whatever it maps is
			// handled before this list.
			super.mapRelation(document, relationName, proxy);
			
			if (relationName == null || REL_STANDARD_PRESENTATIONS.equals(relationName)) {
				// The link goes through a table with one column per side,
				// sacostandardpresentation_id and sacoadditionalpresentation_id, rather than
				// through a column on the presentation row.
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, "sacostandardpresentation_additionalpresentations___sacoadditionalpresentation_standardpresentations", "sacostandardpresentation_id", "sacoadditionalpresentation_id");
				((SACOAdditionalPresentation)proxy).standardPresentations = ModelProxy.getInstances(document, infos, this, SACOStandardPresentation.class);
			}
			
		}	

	}

}
