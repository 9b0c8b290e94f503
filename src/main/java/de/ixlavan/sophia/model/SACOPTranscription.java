/*
 * Models a transcription presentable whose only own value is the transcription text, read as a
 * string attribute. getTranscriptionText triggers initAttributes on first use, and the mapper
 * calls super.mapAttributes before setting the text so attributes inherited from SACOPresentable
 * are filled in the same pass.
 */
package de.ixlavan.sophia.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

@DataMapper(SACOPTranscription.SACOPTranscriptionMapper.class)
public class SACOPTranscription extends SACOPresentable {

	public SACOPTranscription(SACOPTranscriptionMapper mapper, Integer id) {
		super(mapper, id);
	}

	/**
	 * The textual transcription or synthesis
	 */
	public static final String ATTR_TRANSCRIPTION_TEXT = "sacoptranscription__transcriptiontext";

	private String transcriptionText;


	public String getTranscriptionText() {
		if(!areAttributesInited()) initAttributes();
		return transcriptionText;
	}


	public static List<? extends SACOPTranscription> getAll(DocumentBase document, SQLiteDatabase db, Filter filter) {
    	// Lists rows from the shared SACOPresentable table, cast unchecked to this type.
    	return (List<? extends SACOPTranscription>) ModelProxy.getAll(document, SACOPTranscription.class, SACOPresentable.BASE_TABLE_NAME, db, filter);
    }

	public static class SACOPTranscriptionMapper extends SACOPresentableMapper {

		public SACOPTranscriptionMapper(SQLiteDatabase db) {
			super(db);
		}

		@Override
		protected void mapAttributes(ModelProxy proxy) {
			super.mapAttributes(proxy);
			SACOPTranscription prox = (SACOPTranscription)proxy;
			prox.transcriptionText = getString(ATTR_TRANSCRIPTION_TEXT);
		}

	}

}
