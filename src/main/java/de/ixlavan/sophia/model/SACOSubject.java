/*
 * Concrete entity type whose proxy carries only relations: a parent subject, child subjects,
 * exhibits, standard presentations and related subjects. No attributes are mapped at this level,
 * so attribute loading is left to the inherited entity mapper. Each relation getter calls
 * initRelation with its key, and the nested mapper resolves that key after the entity relations.
 * The parent link and the children list both come from one integer column, read from opposite
 * ends.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOSubject.SACOSubjectMapper.class)
public class SACOSubject extends SACOEntity {
    /**
     * Also used by the mapper as the back-reference column when children are collected.
     */
    public static final String REL_PARENT_SUBJECT = "sacosubject__sacosubject_parentsubject_id";
    private static final String REL_CHILDREN = "sacosubject__sacosubject_children_id_reflexive";
    private static final String REL_EXHIBITS = "sacosubject__sacoexhibit_exhibits_id";
    private static final String REL_PRESENTATIONS = "sacosubject__sacostandardpresentation_presentations_id";
    private static final String REL_RELATED_SUBJECTS = "sacosubject__sacosubject_relatedsubjects_id_reflexive";
    private List<SACOSubject> children;
    private List<SACOExhibit> exhibits;
    private SACOSubject parentSubject;
    private List<SACOStandardPresentation> presentations;
    private List<SACOSubject> relatedSubjects;

    public SACOSubject(SACOSubjectMapper mapper, Integer id) {
        super(mapper, id);
        // Register internally used key names.
        registerRelations(REL_CHILDREN, REL_EXHIBITS, REL_PARENT_SUBJECT, REL_PRESENTATIONS, REL_RELATED_SUBJECTS);
    }

    public List<SACOSubject> getChildren() {
        initRelation(REL_CHILDREN);
        return children;
    }

    public List<SACOExhibit> getExhibits() {
        initRelation(REL_EXHIBITS);
        return exhibits;
    }

    public SACOSubject getParentSubject() {
        initRelation(REL_PARENT_SUBJECT);
        return parentSubject;
    }

    public List<SACOStandardPresentation> getPresentations() {
        initRelation(REL_PRESENTATIONS);
        return presentations;
    }

    public List<SACOSubject> getRelatedSubjects() {
        initRelation(REL_RELATED_SUBJECTS);
        return relatedSubjects;
    }

    public static List<? extends SACOSubject> getAll(DocumentBase document, SQLiteDatabase dbHandle, Filter filter) {
        return ModelProxy.getAll(document, SACOSubject.class, SACOEntity.BASE_TABLE_NAME, dbHandle, filter);
    }

    public static class SACOSubjectMapper extends SACOEntity.SACOEntityMapper {
        public SACOSubjectMapper(SQLiteDatabase dbHandle) {
            super(dbHandle);
        }

        protected void mapRelation(DocumentBase document, String partName, ModelProxy proxy) {
            super.mapRelation(document, partName, proxy);
            if (partName == null || REL_CHILDREN.equals(partName)) {
                // Children are the entity rows whose parent-subject column holds this proxy's id;
                // if subjects 7 and 9 both store 3 there, subject 3's children list holds those
                // two.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, REL_PARENT_SUBJECT);
                ((SACOSubject) proxy).children = ModelProxy.getInstances(document, relationInfos, this, SACOSubject.class);
            }
            if (partName == null || REL_EXHIBITS.equals(partName)) {
                // Exhibits are read through a join table, with the exhibit id column given before
                // the subject id column.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacoexhibit_subjects___sacosubject_exhibits", "sacoexhibit_id", "sacosubject_id");
                ((SACOSubject) proxy).exhibits = ModelProxy.getInstances(document, relationInfos, this, SACOExhibit.class);
            }
            if (partName == null || REL_PARENT_SUBJECT.equals(partName)) {
                // The parent is a single integer column on this row; when no relation info is
                // returned, parentSubject stays null or keeps a previous value.
                ProxyInfo relationInfo = getRelationInfo(getInteger(REL_PARENT_SUBJECT),
                        SACOEntity.BASE_TABLE_NAME);
                if (relationInfo != null) {
                    ((SACOSubject) proxy).parentSubject = (SACOSubject) ModelProxy.getInstance(
                            document, relationInfo, this);
                }
            }
            if (partName == null || REL_PRESENTATIONS.equals(partName)) {
                // This join table is named from the subject side and differs from the one
                // SACOStandardPresentation reads for the reverse list.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacostandardpresentation_subjects___sacosubject_presentations", "sacostandardpresentation_id", "sacosubject_id");
                ((SACOSubject) proxy).presentations = ModelProxy.getInstances(document, relationInfos, this, SACOStandardPresentation.class);
            }
            if (partName == null || REL_RELATED_SUBJECTS.equals(partName)) {
                // Both join columns name subject ids, making the relation reflexive; their order
                // follows the other lookups, with the plain id column first and the _reflexive
                // column second.
                List<ProxyInfo> relationInfos = getRelationInfos(proxy.getId(),
                        SACOEntity.BASE_TABLE_NAME, "sacosubject_relatedsubjects___sacosubject_relatedsubjects", "sacosubject_id", "sacosubject_id_reflexive");
                ((SACOSubject) proxy).relatedSubjects = ModelProxy.getInstances(document, relationInfos, this, SACOSubject.class);
            }
        }
    }
}
