/*
 * Concrete presentation type whose proxy adds three sort-key-path strings, optional intro and
 * outro guiding presentations, and lists of additional presentations, exhibits and subjects. The
 * @DataMapper annotation ties the class to its nested mapper, which chains to the presentation and
 * entity mappers before filling these fields. Attributes load together on the first attribute
 * getter call, while each relation getter loads only its own key via initRelation. getAll queries
 * the entity table by class, without the explicit subtype filter the abstract parents build.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOStandardPresentation.SACOStandardPresentationMapper.class)
public class SACOStandardPresentation extends SACOPresentation {
    public static final String REL_INTRO = "sacostandardpresentation__sacoguidingpresentation_intro_id";
    public static final String REL_OUTRO = "sacostandardpresentation__sacoguidingpresentation_outro_id";
    public static final String ATTR_SORT_KEY_PATH_SUBJECTS = "sacostandardpresentation__sortkeypathsubjects";
    public static final String ATTR_SORT_KEY_PATH_EXHIBITS = "sacostandardpresentation__sortkeypathexhibits";
    public static final String ATTR_SORT_KEY_PATH_ADDITIONAL = "sacostandardpresentation__sortkeypathadditional";
    private static final String REL_ADDITIONAL_PRESENTATIONS = "sacostandardpresentation__sacoadditionalpresentation_additionalpresentations_id";
    private static final String REL_EXHIBITS = "sacostandardpresentation__sacoexhibit_exhibits_id";
    private static final String REL_SUBJECTS = "sacostandardpresentation__sacosubject_subjects_id";
    private List<SACOAdditionalPresentation> additionalPresentations;
    private List<SACOExhibit> exhibits;
    private SACOGuidingPresentation intro;
    private SACOGuidingPresentation outro;
    private List<SACOSubject> subjects;
    private String sortKeyPathAdditional;
    private String sortKeyPathExhibits;
    private String sortKeyPathSubjects;

    /**
     * Adds this level's five relation keys to the presentable key the parent constructor
     * registered; they are the names mapRelation compares partName against.
     */
    public SACOStandardPresentation(SACOStandardPresentationMapper mapper, Integer id) {
        super(mapper, id);
        // Register internally used key names.
        registerRelations(REL_ADDITIONAL_PRESENTATIONS, REL_EXHIBITS, REL_INTRO, REL_OUTRO, REL_SUBJECTS);
    }

    /**
     * The three sort-key-path getters share one lazy load: the first call to any of them triggers
     * initAttributes, and later calls read the stored field.
     */
    public String getSortKeyPathAdditional() {
        if (!areAttributesInited())
            initAttributes();
        return sortKeyPathAdditional;
    }

    public String getSortKeyPathExhibits() {
        if (!areAttributesInited())
            initAttributes();
        return sortKeyPathExhibits;
    }

    public String getSortKeyPathSubjects() {
        if (!areAttributesInited())
            initAttributes();
        return sortKeyPathSubjects;
    }

    public List<SACOAdditionalPresentation> getAdditionalPresentations() {
        initRelation(REL_ADDITIONAL_PRESENTATIONS);
        return additionalPresentations;
    }

    public List<SACOExhibit> getExhibits() {
        initRelation(REL_EXHIBITS);
        return exhibits;
    }

    public SACOGuidingPresentation getIntro() {
        initRelation(REL_INTRO);
        return intro;
    }

    public SACOGuidingPresentation getOutro() {
        initRelation(REL_OUTRO);
        return outro;
    }

    public List<SACOSubject> getSubjects() {
        initRelation(REL_SUBJECTS);
        return subjects;
    }

    public static List<? extends SACOStandardPresentation> getAll(DocumentBase document, SQLiteDatabase dbHandle, Filter filter) {
        // No type filter is added here; the caller's filter is passed through unchanged together
        // with the concrete class.
        return ModelProxy.getAll(document, SACOStandardPresentation.class, SACOEntity.BASE_TABLE_NAME, dbHandle, filter);
    }

    public static class SACOStandardPresentationMapper extends SACOPresentation.SACOPresentationMapper {
        public SACOStandardPresentationMapper(SQLiteDatabase dbHandle) {
            super(dbHandle);
        }

        protected void mapAttributes(ModelProxy proxy) {
            super.mapAttributes(proxy);
            SACOStandardPresentation prox = (SACOStandardPresentation) proxy;
            prox.sortKeyPathAdditional = getString(ATTR_SORT_KEY_PATH_ADDITIONAL);
            prox.sortKeyPathExhibits = getString(ATTR_SORT_KEY_PATH_EXHIBITS);
            prox.sortKeyPathSubjects = getString(ATTR_SORT_KEY_PATH_SUBJECTS);
        }

        protected void mapRelation(DocumentBase document, String partName, ModelProxy proxy) {
            // Parent relations, including the presentable, are mapped first; each block below then
            // runs only when partName is null or equals its key, so a request for one key runs at
            // most that block here.
            super.mapRelation(document, partName, proxy);
            if (partName == null || REL_ADDITIONAL_PRESENTATIONS.equals(partName)) {
                // Many-to-many lookup: the join table is given with the related type's id column
                // first and this type's id column second, the same order used for exhibits and
                // subjects below.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacoadditionalpresentation_standardpresentations___sacostandardpresentation_additionalpresentations", "sacoadditionalpresentation_id", "sacostandardpresentation_id");
                ((SACOStandardPresentation) proxy).additionalPresentations = ModelProxy.getInstances(document, relationInfos, this, SACOAdditionalPresentation.class);
            }
            if (partName == null || REL_EXHIBITS.equals(partName)) {
                // Exhibits come from their own join table with the same column order.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacoexhibit_presentations___sacostandardpresentation_exhibits", "sacoexhibit_id", "sacostandardpresentation_id");
                ((SACOStandardPresentation) proxy).exhibits = ModelProxy.getInstances(document, relationInfos, this, SACOExhibit.class);
            }
            if (partName == null || REL_INTRO.equals(partName)) {
                // Intro and outro are separate integer columns on this row, both resolved in the
                // entity table; a missing reference leaves the field unchanged, so getIntro can
                // return null.
                ProxyInfo relationInfo = getRelationInfo(getInteger(REL_INTRO),
                        SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOStandardPresentation) proxy).intro = (SACOGuidingPresentation) ModelProxy.getInstance(
                            document, relationInfo, this);
                }
            }
            if (partName == null || REL_OUTRO.equals(partName)) {
                // Same lookup as the intro, reading the outro column instead.
                ProxyInfo relationInfo = getRelationInfo(getInteger(REL_OUTRO),
                        SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOStandardPresentation) proxy).outro = (SACOGuidingPresentation) ModelProxy.getInstance(
                            document, relationInfo, this);
                }
            }
            if (partName == null || REL_SUBJECTS.equals(partName)) {
                // Subjects use a join table keyed by sacosubject_id and
                // sacostandardpresentation_id; SACOSubject reads the reverse list from a
                // differently named join table.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacosubject_presentations___sacostandardpresentation_subjects", "sacosubject_id", "sacostandardpresentation_id");
                ((SACOStandardPresentation) proxy).subjects = ModelProxy.getInstances(document, relationInfos, this, SACOSubject.class);
            }
        }
    }
}
