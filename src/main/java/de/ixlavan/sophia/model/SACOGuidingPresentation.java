/*
 * Models a guiding presentation stored in the entity base table, exposing a help language plus
 * lists of intro containers, outro containers, and preceding and succeeding standard
 * presentations. Each getter calls initRelation with its relation name and then returns a private
 * field that only the nested mapper's mapRelation assigns, so the field stays null until that
 * relation has been mapped. The mapper first delegates to SACOPresentationMapper for inherited
 * relations, then fills either the one named relation or, when the name is null, all five. The
 * help language is read as a foreign key from this row, while the four lists are found by this
 * presentation's id in columns of other types.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The annotation names the mapper class that builds and fills instances of this type.
 */
@DataMapper(SACOGuidingPresentation.SACOGuidingPresentationMapper.class)
public class SACOGuidingPresentation extends SACOPresentation {

	public SACOGuidingPresentation(SACOGuidingPresentationMapper mapper, Integer id) {
		super(mapper, id);
		// Each name passed here is one that mapRelation in the nested mapper knows how to fill.
		registerRelations(REL_HELP_LANGUAGE, REL_INTRO_CONTAINERS,
				REL_OUTRO_CONTAINERS, REL_PRECEDING_PRESENTATIONS,
				REL_SUCCEEDING_PRESENTATIONS);
	}

	/**
	 * This attribute specifies the SACOLanguage which is suitable as a helping
	 * language.
	 */
	public static final String REL_HELP_LANGUAGE = "sacoguidingpresentation__sacolanguage_helplanguage_id";

	/**
	 * Defines a set of conatiners to be displayed when the user enters the SACOGuidingPresentation
	 */
	private static final String REL_INTRO_CONTAINERS = "sacoguidingpresentation__sacocontainer_introcontainers_id";

	/**
	 * Defines a set of conatiners to be displayed when the user leaves the SACOGuidingPresentation
	 */
	private static final String REL_OUTRO_CONTAINERS = "sacoguidingpresentation__sacocontainer_outrocontainers_id";

	/**
	 * This relation defines SACOStandardPresentations that can precede the SACOGuidingPresentation.
	 */
	private static final String REL_PRECEDING_PRESENTATIONS = "sacoguidingpresentation__sacostandardpresentation_precedingpresentations_id";

	/**
	 * This relation defines SACOStandardPresentations that can succeed the SACOGuidingPresentation.
	 */
	private static final String REL_SUCCEEDING_PRESENTATIONS = "sacoguidingpresentation__sacostandardpresentation_succeedingpresentations_id";


	private SACOLanguage helpLanguage;
	private List<SACOContainer> introContainers;
	private List<SACOContainer> outroContainers;
	private List<SACOStandardPresentation> precedingPresentations;
	private List<SACOStandardPresentation> succeedingPresentations;


	public SACOLanguage getHelpLanguage() {
		initRelation(REL_HELP_LANGUAGE);
		return helpLanguage;
	}

	public List<SACOContainer> getIntroContainers() {
		initRelation(REL_INTRO_CONTAINERS);
		return introContainers;
	}

	public List<SACOContainer> getOutroContainers() {
		initRelation(REL_OUTRO_CONTAINERS);
		return outroContainers;
	}

	public List<SACOStandardPresentation> getPrecedingPresentations() {
		initRelation(REL_PRECEDING_PRESENTATIONS);
		return precedingPresentations;
	}

	public List<SACOStandardPresentation> getSucceedingPresentations() {
		initRelation(REL_SUCCEEDING_PRESENTATIONS);
		return succeedingPresentations;
	}

	/**
	 * Queries SACOEntity.BASE_TABLE_NAME, a table shared with other entity types, and casts the
	 * untyped result of ModelProxy.getAll to this type's list without a check.
	 */
	public static List<? extends SACOGuidingPresentation> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	return (List<? extends SACOGuidingPresentation>) ModelProxy.getAll(document, SACOGuidingPresentation.class, SACOEntity.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOGuidingPresentationMapper extends SACOPresentationMapper {

		public SACOGuidingPresentationMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapRelation(DocumentBase document, String relationName, ModelProxy proxy) {
			// Runs first so relations declared by SACOPresentation are mapped as well, including
			// when relationName is null.
			super.mapRelation(document, relationName, proxy);
			if(relationName == null || REL_HELP_LANGUAGE.equals(relationName)) {
				// Reads the help language id from the current row and resolves it in the
				// sacolanguage table; a null info leaves the field unchanged, so it stays null.
				ProxyInfo info = getRelationInfo(getInteger(REL_HELP_LANGUAGE), "sacolanguage");
				if(info != null) {
					((SACOGuidingPresentation)proxy).helpLanguage = (SACOLanguage)ModelProxy.getInstance(document, info, this);
				}
			}
			if(relationName == null || REL_INTRO_CONTAINERS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOContainer.REL_INTRO_PRESENTATION);
				((SACOGuidingPresentation)proxy).introContainers = ModelProxy.getInstances(document, infos, this, SACOContainer.class);
			}
			if(relationName == null || REL_OUTRO_CONTAINERS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOContainer.REL_OUTRO_PRESENTATION);
				((SACOGuidingPresentation)proxy).outroContainers = ModelProxy.getInstances(document, infos, this, SACOContainer.class);
			}
			if(relationName == null || REL_PRECEDING_PRESENTATIONS.equals(relationName)) {
				// A standard presentation whose outro column refers to this presentation precedes
				// it, hence REL_OUTRO here and REL_INTRO for the succeeding presentations below.
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOStandardPresentation.REL_OUTRO);
				((SACOGuidingPresentation)proxy).precedingPresentations = ModelProxy.getInstances(document, infos, this, SACOStandardPresentation.class);
			}
			if(relationName == null || REL_SUCCEEDING_PRESENTATIONS.equals(relationName)) {
				List<ProxyInfo> infos = getRelationInfos(proxy.getId(), SACOEntity.BASE_TABLE_NAME, SACOStandardPresentation.REL_INTRO);
				((SACOGuidingPresentation)proxy).succeedingPresentations = ModelProxy.getInstances(document, infos, this, SACOStandardPresentation.class);
			}
		}

	}

}
