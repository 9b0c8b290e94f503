package de.ixlavan.sophia.document;

import android.util.Log;

import de.ixlavan.sophia.content.ContentInfo;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Describes one document folder together with the metadata read from its JSON info file; the info
 * is marked obsolete when that file cannot be read or parsed.
 */
public class DocumentInfo extends ContentInfo {
    //MARK: Static Members
    
    private static final String LOG_TAG = "DocumentInfo";
    
    public static final String DOCUMENT_FILE_EXTENSION = ".sophia";
    
    private static final String JSON_FILE_NAME = "SOPHiAContent.json";
    private static final String KEY_DOC_NAME = "SODocumentName";
    private static final String KEY_DOC_VERSION = "SODocumentVersion";
    private static final String KEY_LANG_COUNT = "SODocumentLanguageCount";
    private static final String KEY_TOUR_COUNT = "SODocumentTourCount";
    
    //MARK: Instance Members

    // - public 
    public final String fileName;
    public final String documentName;
    public final int languageCount;
    public final int tourCount;
    public final boolean isObsolete;
    
    // - constructors
    private DocumentInfo(final DocumentIdentifier identifier, final File contentPath, final String documentName, final int languageCount, final int tourCount, final boolean isObsolete) {
        super(identifier, contentPath);
        // The file name is taken from the document directory itself, e.g. "Tour.sophia", not from
        // the JSON info file inside it.
        this.fileName = contentPath.getName();
        this.documentName = documentName;
        this.languageCount = languageCount;
        this.tourCount = tourCount;
        this.isObsolete = isObsolete;
    }

    // - getter
    public String getFileName() {
        return this.fileName;
    }

    /**
     * The path to the root of the document.
     */
    @Deprecated
    public File getDocumentFile() {
        return this.contentPath;
    }

    @Deprecated
    public DocumentIdentifier getIdentifier() {
        return (DocumentIdentifier) this.identifier;
    }
    
    public String getDocumentName() {
        return this.documentName;
    }
    
    @Deprecated
    public String getDocumentID() {
        return this.identifier.id;
    }
    
    @Deprecated
    public int getDocumentVersion() {
        return this.identifier.version;
    }
    
    public int getLanguageCount() {
        return this.languageCount;
    }
    
    public int getTourCount() {
        return this.tourCount;
    }
    
    public boolean isObsolete() {
        return this.isObsolete;
    }
    
    public boolean canBeOpened() {
        // The directory is checked again on each call because it can be removed after the info was
        // read.
        return !this.isObsolete && this.contentPath.exists();
    }
    
    @Override
    public String toString() {
        return new StringBuffer("DocumentInfo { ")
            .append("path: ").append(this.contentPath.toString())
            .append(", id: ").append(this.identifier == null ? null : this.identifier.id)
            .append(", name: ").append(this.documentName)
            .append(", version: ").append(this.identifier == null ? null : this.identifier.version)
            .append(", languages: ").append(this.languageCount)
            .append(", tours: ").append(this.tourCount)
            .append(" }")
            .toString();
    }

    /**
     * Reads the document info of a document construct at the given location.
     * Returns null if the location is not an existing directory or contains no info file.
     * If the info file cannot be read or parsed, the returned info is marked as obsolete.
     * 
     * Optionally the document id can be provided; otherwise the document name is used as id.
     */
    public static DocumentInfo readInfo(final File documentPath, final String documentID) {
        //test if given location exists and is a directory
        if( ! documentPath.exists() || ! documentPath.isDirectory()) {
            // Null here means "not a document at all", which is different from an obsolete info:
            // callers must check for null before calling canBeOpened.
            return null;
        }
        
        //test if the document info file exist
        File infoFile = new File(documentPath, JSON_FILE_NAME);
        if( ! infoFile.exists() || ! infoFile.isFile()) {
            return null;
        }
        
        //try to load information from the json file
        boolean isObsolete = false;
        String documentName = null;
        DocumentIdentifier identifier = null;
        int languageCount = 0;
        int tourCount = 0;
        try {
            String jsonString = ResourceUtil.readTextFile(infoFile);
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            
            // A parse failure in this inner block does not reach the IOException handler, so a
            // file that was read but is malformed still yields an obsolete info rather than null.
            try {
                // If the top-level JSON value is not an object, this cast throws
                // ClassCastException, which neither catch block handles, so the exception leaves
                // readInfo.
                JSONObject json = (JSONObject) jsonTokener.nextValue();
                
                documentName = json.getString(KEY_DOC_NAME);
                // The version comes from the file even when an id is passed in; a missing or
                // non-integer version throws JSONException and leaves identifier null.
                identifier = new DocumentIdentifier((documentID != null ? documentID : documentName), json.getInt(KEY_DOC_VERSION));               
                languageCount = json.getInt(KEY_LANG_COUNT);
                tourCount = json.getInt(KEY_TOUR_COUNT);
            } catch (JSONException e) {
                isObsolete = true;
                Log.w(LOG_TAG, "Error while parsing document info: " + e);
            }
        } catch (IOException e) {
            isObsolete = true;
            Log.w(LOG_TAG, "Error while reading document info: " + e);
        }
        
        //get all needed information for the DocumentInfo object
        File documentFile = documentPath;
        // For an obsolete info, any of identifier, documentName and the counts may still hold
        // their defaults (null or 0), depending on how far parsing got before it failed.
        return new DocumentInfo(identifier, documentFile, documentName, languageCount, tourCount, isObsolete);
    }
    
    public static boolean isDocument(final File file) {
        // Document folders are recognised by name alone; the info file inside them is not checked
        // here.
        return file.isDirectory() && file.getName().endsWith(DOCUMENT_FILE_EXTENSION);
    }

    /* (non-Javadoc)
     * @see de.ixlavan.sophia.content.ContentInfo#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if( ! (obj instanceof DocumentInfo)) return false;
        DocumentInfo other = (DocumentInfo) obj;
        // Two infos are equal only when both or neither are obsolete; beyond that, equality is
        // decided by ContentInfo.equals.
        return ! (this.isObsolete ^ other.isObsolete) && super.equals(other);
    }

}
