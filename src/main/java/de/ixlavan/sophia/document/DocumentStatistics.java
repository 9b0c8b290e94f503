/*
 * Counts how often each presentation of each document was started, completed, skipped, cancelled
 * or failed, and keeps those counts in one shared instance. The counts are loaded from a JSON file
 * in the app's files directory when the instance is first created. Each logEvent call finds or
 * creates the document entry and the presentation entry, bumps one counter, and rewrites the whole
 * JSON file. export appends every counter as a CSV row to a time-stamped file, then deletes the
 * JSON file and empties the in-memory map, so counting starts over.
 */
package de.ixlavan.sophia.document;

import android.content.Context;
import android.util.Log;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.util.ResourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DocumentStatistics {

    private static final String LOG_TAG = "DocumentStatistics";

    /**
     * Arguments 1 and 2 are the quoted document and presentation ids and 3 to 7 are the five
     * counters. The explicit indexes 8$ and 9$ take the first- and last-change times in
     * milliseconds and print each as year-month-day, an underscore, then hour-minute-second.
     */
    private static final String CSV_FORMAT = "\"%s\";\"%s\";%d;%d;%d;%d;%d;\"%8$tF_%8$tH-%8$tM-%8$tS\";\"%9$tF_%9$tH-%9$tM-%9$tS\"\n";
    private static final String CSV_HEADER = "\"Document\";\"Presentation\";\"Total Plays\";\"Completed\";\"Skipped\";\"Cancelled\";\"Failed\";\"Start Date\";\"End Date\"\n";

    /**
     * The name only changes once per second. Two exports in the same second therefore get the same
     * name, and because export opens the file in append mode, the second export adds its rows
     * below the first without a second header.
     */
    private static final String CSV_FILE_NAME_FORMAT = "SOPHiA_stats_%1$tF_%1$tH-%1$tM-%1$tS.csv";


    /**
     * Keyed by DocumentIdentifier.id, not by the document's display name. The same id is also
     * stored as the entry's documentName and printed in the CSV Document column.
     */
    private final HashMap<String, SophiaDocumentStatistics> statisticsData;
    private final Context context;

    /**
     * Created lazily by getInstance. The context passed on the first call decides which files
     * directory is read, and contexts passed on later calls are ignored.
     */
    private static DocumentStatistics instance = null;

    private static final String STATS_DIR_NAME = "data";
    private static final String STATS_FILE_NAME = "stats.json";

    /**
     * The caller's context is used for loading, but only the application context is stored, so the
     * long-lived instance does not hold on to the caller's context.
     */
    private DocumentStatistics(Context context) {
        this.statisticsData = DocumentStatistics.loadJson(context);
        this.context = context.getApplicationContext();
    }

    public static DocumentStatistics getInstance(Context context) {
        if(instance == null) {
            instance = new DocumentStatistics(context);
        }
        return instance;
    }

    /**
     * Get-or-create: an unknown id gets an empty entry that is put into the map at once. It
     * reaches disk only on the next save.
     */
    private SophiaDocumentStatistics getStats(String docName) {
        SophiaDocumentStatistics stats = this.statisticsData.get(docName);

        if(stats == null) {
            stats = new SophiaDocumentStatistics(docName);
            this.statisticsData.put(docName, stats);
        }

        return stats;
    }

    /**
     * Every call ends in save, even for an unhandled event, so the file is rewritten once per
     * event. For example, STARTED then COMPLETED for presentation "intro" in a document with id
     * "A" leaves A/intro with started 1 and completed 1.
     */
    public void logEvent(StatisticsEvent event, DocumentIdentifier identifier, String presentationIdentifier) {
        SophiaDocumentStatistics stats = getStats(identifier.id);

        switch (event) {
        case STARTED:
            stats.started(presentationIdentifier);
            break;
        case COMPLETED:
            stats.completed(presentationIdentifier);
            break;
        case CANCELED:
            stats.cancelled(presentationIdentifier);
            break;
        case SKIPPED:
            stats.skipped(presentationIdentifier);
            break;
        case ERROR:
            stats.error(presentationIdentifier);
            break;
        default:
            Log.w(LOG_TAG, "Unhandled statistics event: " + event);
        }

        save();
    }

    /**
     * A missing file or a read error gives an empty map. If parsing fails partway through, the
     * documents already put into the map stay in it and the rest are dropped. The next save then
     * overwrites the file with only what was kept.
     */
    private static HashMap<String, SophiaDocumentStatistics> loadJson(Context context) {
        HashMap<String, SophiaDocumentStatistics> stats = new HashMap<String, SophiaDocumentStatistics>();

        File statsFile = new File(context.getFilesDir(), STATS_DIR_NAME+File.separator+STATS_FILE_NAME);

        if (statsFile.exists()) {
            try {
                String jsonString = ResourceUtil.readTextFile(statsFile);
                JSONTokener jsonTokener = new JSONTokener(jsonString);

                try {
                    JSONObject json = (JSONObject) jsonTokener.nextValue();

                    Iterator<String> iter = json.keys();
                    while(iter.hasNext()) {
                        String key = iter.next();

                        SophiaDocumentStatistics docStats = SophiaDocumentStatistics.fromJson(json.getJSONObject(key));

                        stats.put(key, docStats);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, String.format("Failed to parse the saved statisticsData: %s", e));
                }
            }catch (IOException e) {
                Log.e(LOG_TAG, String.format("Failed to read the statisticsData file: %s", e));
            }
        }

        return stats;
    }

    /**
     * FileWriter is opened without append, so the file is replaced with the full current JSON each
     * time. The finally block closes the writer even when write or flush fails.
     */
    private static void saveJson(Context context, JSONObject jsonData) throws IOException {
        File dir = new File(context.getFilesDir(), STATS_DIR_NAME);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        File statsFile = new File(dir, STATS_FILE_NAME);
        if(!statsFile.exists()) {
            statsFile.createNewFile();
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter(statsFile));
        String json = jsonData.toString();

        try {
            writer.write(json);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * Nothing is written while the map is empty, so right after an export no new file appears
     * until the next event is logged. A JSONException from any entry cancels the whole save.
     */
    private void save() {
        if(!this.statisticsData.isEmpty()) {
            try {
                JSONObject json = new JSONObject();

                for(String key : this.statisticsData.keySet()) {
                    SophiaDocumentStatistics stats = this.statisticsData.get(key);
                    json.put(key, stats.toJson());
                }

                try {
                    saveJson(this.context, json);
                } catch (IOException e) {
                    Log.e(LOG_TAG, String.format("Failed to write the statisticsData file: %s", e));
                }
            } catch (JSONException ex) {
                Log.e(LOG_TAG, String.format("Failed to encode document statisticsData: %s", ex));
            }
        }
    }

    /**
     * The JSON file is deleted and the map is cleared only after every row has been written and
     * the writer closed. If an IOException occurs, both are kept, so the counts can be exported
     * again. With an empty map a new file gets only the header.
     */
    public void export() {
        File exportFile = new File(AppState.getStatisticsExportLocation(this.context), String.format(CSV_FILE_NAME_FORMAT, System.currentTimeMillis()));

        try {
            boolean addHeader = !exportFile.exists();
            BufferedWriter writer = new BufferedWriter(new FileWriter(exportFile, true));
            try {
                if(addHeader) {
                    writer.write(CSV_HEADER);
                }

                for(String key : this.statisticsData.keySet()) {
                    SophiaDocumentStatistics stats = this.statisticsData.get(key);
                    writer.write(stats.toCsv());
                }

                writer.flush();
            } finally {
                writer.close();
            }

            File statsFile = new File(this.context.getFilesDir(), STATS_DIR_NAME+File.separator+STATS_FILE_NAME);
            statsFile.delete();

            this.statisticsData.clear();
        } catch (IOException e) {
            Log.e(LOG_TAG, String.format("Error while exporting the statisticsData: %s", e));
        }
    }

    /**
     * Each value bumps one counter of a presentation; CANCELED feeds the cancelled counter.
     */
    public enum StatisticsEvent {
        STARTED, COMPLETED, CANCELED, SKIPPED, ERROR;
    }

    /**
     * Both times stay at -1 until the first event is recorded by touch. Entries created through
     * logEvent are always touched right away, so they never save -1.
     */
    private static class SophiaDocumentStatistics {
        private static String DOCUMENT_NAME = "documentName";
        private static String PRESENTABLES = "presentables";
        private static final String FIRST_CHANGE = "first_change";
        private static final String LAST_CHANGE = "last_change";

        private final String documentName;
        private final HashMap<String, PresentableStatistics> presentableStatistics;

        private long firstChange = -1;
        private long lastChange = -1;

        public SophiaDocumentStatistics(String documentName) {
            this.documentName = documentName;
            this.presentableStatistics = new HashMap<String, DocumentStatistics.PresentableStatistics>();
        }

        private PresentableStatistics getPresentableStats(String presentableId) {
            PresentableStatistics stats = this.presentableStatistics.get(presentableId);

            if(stats == null) {
                stats = new PresentableStatistics(presentableId);
                this.presentableStatistics.put(presentableId, stats);
            }

            return stats;
        }

        /**
         * The first call sets both times to the same moment, and later calls move only lastChange.
         * For example, events at 1000 and 5000 ms give firstChange 1000 and lastChange 5000.
         */
        private void touch() {
            this.lastChange = System.currentTimeMillis();
            if(this.firstChange < 0) {
                this.firstChange = this.lastChange;
            }
        }

        public void started(String presentableId) {
            touch();
            getPresentableStats(presentableId).started();
        }

        public void completed(String presentableId) {
            touch();
            getPresentableStats(presentableId).completed();
        }

        public void skipped(String presentableId) {
            touch();
            getPresentableStats(presentableId).skipped();
        }

        public void cancelled(String presentableId) {
            touch();
            getPresentableStats(presentableId).cancelled();
        }

        public void error(String presentableId) {
            touch();
            getPresentableStats(presentableId).error();
        }

        /**
         * Presentations are nested under their id, and the id is also stored inside each nested
         * object. fromJson rebuilds the map using the outer key.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            json.put(DOCUMENT_NAME, this.documentName);
            json.put(FIRST_CHANGE, this.firstChange);
            json.put(LAST_CHANGE, this.lastChange);

            JSONObject presentables = new JSONObject();
            for(PresentableStatistics stats : this.presentableStatistics.values()) {
                presentables.put(stats.presentableId, stats.toJson());
            }
            json.put(PRESENTABLES, presentables);

            return json;
        }

        /**
         * Gives one CSV line per presentation, and every line repeats this document's id and
         * change times. A document with no presentations gives an empty string.
         */
        public String toCsv() {
            StringBuffer buffer = new StringBuffer();

            for(PresentableStatistics stats : this.presentableStatistics.values()) {
                buffer.append(stats.toCsv(this.documentName, this.firstChange, this.lastChange));
            }

            return buffer.toString();
        }

        /**
         * Any missing key or wrong type throws a JSONException. That exception reaches loadJson
         * and stops loading the remaining documents.
         */
        public static SophiaDocumentStatistics fromJson(JSONObject json) throws JSONException {
            SophiaDocumentStatistics stats = new SophiaDocumentStatistics(json.getString(DOCUMENT_NAME));
            stats.firstChange = json.getLong(FIRST_CHANGE);
            stats.lastChange = json.getLong(LAST_CHANGE);

            JSONObject presentablesJson = json.getJSONObject(PRESENTABLES);
            Iterator<String> presentableIter = presentablesJson.keys();

            while(presentableIter.hasNext()) {
                String presId = presentableIter.next();
                PresentableStatistics presStats = PresentableStatistics.fromJson((JSONObject) presentablesJson.get(presId));

                stats.presentableStatistics.put(presId, presStats);
            }

            return stats;
        }
    }

    /**
     * Holds five plain counters for one presentation within one document. Each counter starts at 0
     * and is raised by one per event.
     */
    private static class PresentableStatistics {
        private static final String PRESENTABLE_ID = "presentableId";
        private static final String STARTED = "started";
        private static final String COMPLETED = "completed";
        private static final String SKIPPED = "skipped";
        private static final String CANCELLED = "cancelled";
        private static final String ERROR = "error";

        private final String presentableId;

        private int startedCount = 0;
        private int completedCount = 0;
        private int skippedCount = 0;
        private int cancelledCount = 0;
        private int errorCount = 0;

        private PresentableStatistics(String presentableId) {
            this.presentableId = presentableId;
        }

        public void started() {
            this.startedCount++;
        }

        public void completed() {
            this.completedCount++;
        }

        public void skipped() {
            this.skippedCount++;
        }

        public void cancelled() {
            this.cancelledCount++;
        }

        public void error() {
            this.errorCount++;
        }

        /**
         * Built from a map, so each count is stored as an Integer value under its key.
         */
        public JSONObject toJson() {
            HashMap<String, Object> result = new HashMap<String, Object>();

            result.put(PRESENTABLE_ID, this.presentableId);
            result.put(STARTED, this.startedCount);
            result.put(COMPLETED, this.completedCount);
            result.put(SKIPPED, this.skippedCount);
            result.put(CANCELLED, this.cancelledCount);
            result.put(ERROR, this.errorCount);

            return new JSONObject(result);
        }

        /**
         * The arguments follow the CSV_FORMAT positions. Both times are longs, which the %t
         * conversions read as epoch milliseconds.
         */
        public String toCsv(String documentName, long firstChange, long lastChange) {
            return String.format(CSV_FORMAT,
                    documentName,
                    this.presentableId,
                    this.startedCount,
                    this.completedCount,
                    this.skippedCount,
                    this.cancelledCount,
                    this.errorCount,
                    firstChange,
                    lastChange);
        }

        /**
         * Every count key is required, so a file missing, for example, "skipped" makes getInt
         * throw instead of defaulting to 0.
         */
        public static PresentableStatistics fromJson(JSONObject json) throws JSONException {
            PresentableStatistics stats = new PresentableStatistics(json.getString(PRESENTABLE_ID));

            stats.startedCount = json.getInt(STARTED);
            stats.completedCount = json.getInt(COMPLETED);
            stats.skippedCount = json.getInt(SKIPPED);
            stats.cancelledCount = json.getInt(CANCELLED);
            stats.errorCount = json.getInt(ERROR);

            return stats;
        }
    }

}
