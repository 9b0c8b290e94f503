/*
 * Adds to the entity columns an auto-start flag, a presentation ordering string and two
 * many-to-many links, one to standard presentations and one to subjects. Attribute getters share
 * one initialisation with the inherited entity fields, and each list getter names its relation so
 * the mapper resolves it lazily. Both lists are found through join tables keyed by this exhibit's
 * id, not through a column on the exhibit row.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOExhibit.SACOExhibitMapper.class)
public class SACOExhibit extends SACOEntity {
    public static final String ATTR_AUTO_START_FIRST_PRESENTATION = "sacoexhibit__autostartfirstpresentation";
    public static final String ATTR_PRESENTATION_ORDERING = "sacoexhibit__presentationordering";
    /**
     * These names are not columns; they only select a branch in mapRelation and are registered in
     * the constructor.
     */
    private static final String REL_PRESENTATIONS = "sacoexhibit__sacostandardpresentation_presentations_id";
    private static final String REL_SUBJECTS = "sacoexhibit__sacosubject_subjects_id";

    private Boolean autoStartFirstPresentation;
    private String presentationOrdering;
    private List<SACOStandardPresentation> presentations;
    private List<SACOSubject> subjects;

    public Boolean getAutoStartFirstPresentation() {
        if (!areAttributesInited()) initAttributes();
        return autoStartFirstPresentation;
    }

    public String getPresentationOrdering() {
        if (!areAttributesInited()) initAttributes();
        return presentationOrdering;
    }

    public List<SACOStandardPresentation> getPresentations() {
        initRelation(REL_PRESENTATIONS);
        return presentations;
    }

    public List<SACOSubject> getSubjects() {
        initRelation(REL_SUBJECTS);
        return subjects;
    }

    public SACOExhibit(SACOExhibitMapper mapper, Integer id) {
        super(mapper, id);
        registerRelations(REL_PRESENTATIONS, REL_SUBJECTS);
    }

    public static List<? extends SACOExhibit> getAll(DocumentBase document, SQLiteDatabase database, Filter filter) {
        return ModelProxy.getAll(document, SACOExhibit.class, SACOEntity.BASE_TABLE_NAME, database, filter);
    }

    public static class SACOExhibitMapper extends SACOEntity.SACOEntityMapper {
        public SACOExhibitMapper(SQLiteDatabase createConnection) {
            super(createConnection);
        }

        @Override
        protected void mapAttributes(ModelProxy modelProxy) {
            super.mapAttributes(modelProxy);
            SACOExhibit sacoExhibit = (SACOExhibit) modelProxy;
            // This is read with getBoolean and stored as a boxed Boolean, beside the entity
            // attributes mapped just before.
            sacoExhibit.autoStartFirstPresentation = getBoolean(SACOExhibit.ATTR_AUTO_START_FIRST_PRESENTATION);
            sacoExhibit.presentationOrdering = getString(SACOExhibit.ATTR_PRESENTATION_ORDERING);
        }

        @Override
        protected void mapRelation(DocumentBase document, String relationName, ModelProxy modelProxy) {
            super.mapRelation(document, relationName, modelProxy);
            if (relationName == null || SACOExhibit.REL_PRESENTATIONS.equals(relationName)) {
                // Uses a join table with a presentation-id column and an exhibit-id column, keyed
                // by this exhibit's id. The related rows are resolved in the entity table as
                // SACOStandardPresentation proxies.
                List<ProxyInfo> relationInfos = getRelationInfos(modelProxy.getId(), SACOEntity.BASE_TABLE_NAME, "sacostandardpresentation_exhibits___sacoexhibit_presentations", "sacostandardpresentation_id", "sacoexhibit_id");
                ((SACOExhibit) modelProxy).presentations = ModelProxy.getInstances(document, relationInfos, this, SACOStandardPresentation.class);
            }
            if (relationName == null || SACOExhibit.REL_SUBJECTS.equals(relationName)) {
                // Subjects follow the same join-table pattern with their own table and columns,
                // resolved as SACOSubject proxies.
                List<ProxyInfo> relationInfos = getRelationInfos(modelProxy.getId(), SACOEntity.BASE_TABLE_NAME, "sacosubject_exhibits___sacoexhibit_subjects", "sacosubject_id", "sacoexhibit_id");
                ((SACOExhibit) modelProxy).subjects = ModelProxy.getInstances(document, relationInfos, this, SACOSubject.class);
            }
        }
    }
}
