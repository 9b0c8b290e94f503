/*
 * Central navigation helpers that turn documents, languages, containers, exhibits and
 * presentations into Intents and start the matching screens. Opening a document runs
 * selectDocument, which records the default and active document in AppState and then either shows
 * language selection or calls selectLanguage directly. selectLanguage in turn opens the language
 * help view or the root containers. Container navigation goes through getRootContainerIntent,
 * getTourIntent and getContainerIntent, each adding the document identifier bundle as an extra.
 * The class holds no state and cannot be instantiated.
 */
package de.ixlavan.sophia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.ixlavan.sophia.AdditionalPresentationActivity;
import de.ixlavan.sophia.BasePresentationActivity;
import de.ixlavan.sophia.ContainerViewActivity;
import de.ixlavan.sophia.ExhibitViewActivity;
import de.ixlavan.sophia.GuidingPresentationActivity;
import de.ixlavan.sophia.LanguageSelectionActivity;
import de.ixlavan.sophia.LanguageViewActivity;
import de.ixlavan.sophia.SOPHiABaseActivity;
import de.ixlavan.sophia.SOPHiADocumentActivity;
import de.ixlavan.sophia.StandardPresentationActivity;
import de.ixlavan.sophia.TourSelectionActivity;
import de.ixlavan.sophia.TourViewActivity;
import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.model.Filter;
import de.ixlavan.sophia.model.SACOAdditionalPresentation;
import de.ixlavan.sophia.model.SACOContainer;
import de.ixlavan.sophia.model.SACOEntity;
import de.ixlavan.sophia.model.SACOExhibit;
import de.ixlavan.sophia.model.SACOGuidingPresentation;
import de.ixlavan.sophia.model.SACOLanguage;
import de.ixlavan.sophia.model.SACOPresentation;
import de.ixlavan.sophia.model.SACOStandardPresentation;
import de.ixlavan.sophia.presentation.PresentationInfo;
import de.ixlavan.sophia.service.ContentService;

import java.util.List;

/**
 * Global utilities for af frequently navigating between Screens.
 * 
 */
public class RoutingUtils {

	private RoutingUtils() {
	}

	/**
	 * Activates the language on the document and persists it in AppState before choosing the next
	 * screen, so the language is set before any activity starts. With a help presentation the
	 * language view is shown; otherwise navigation goes straight to the root containers as chosen
	 * by getRootContainerIntent.
	 */
	public static void selectLanguage(Context context, Document document,
			SACOLanguage language) {

		// Activate language
		document.activateLanguage(language);
		AppState.setActiveLanguage(language, context);

		// Display help view if available
		Intent intent;

		if (language.getHelpPresentation() == null) {
			intent = getRootContainerIntent(context, document);
		} else {
			intent = new Intent(context, LanguageViewActivity.class);
			intent.putExtra(
					SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
					document.getInfo().identifier.getBundle());
		}

		// With exactly one language there is no selection screen to return to, so the target
		// becomes the root of a fresh task without a back button.
		if (document.getLanguages().size() == 1) {
			// Hide back navigation
			intent.putExtra(SOPHiABaseActivity.EXTRA_HIDE_NAVIGATION_BACK, true);

			// Clear back stack and start given activity as root
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		}

		// Clear top most activities
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
	}

	/**
	 * @return boolean indication if the document can be opened
	 */
	public static boolean selectDocument(DocumentInfo info, Context caller,
			ContentService dmc) {

		// A null or obsolete document, and below one without languages, returns false without
		// touching AppState or starting anything.
		if (info == null || info.isObsolete()) {
			return false;
		}

		Document document = dmc.getDocument((DocumentIdentifier) info.identifier);
		List<SACOLanguage> languages = document.getLanguages();

		if (languages.isEmpty()) {
			return false;
		}

		// if we have no default doc set, use this document as that.
		if (!AppState.hasDefaultDocument(caller)) {
			AppState.setDefaultDocument(info, caller);
		} else { // Otherwise check if the default doc still exists
			DocumentIdentifier defaultDocIdentifier = AppState
					.getDefaultDocumentIdentifier(caller);

			// Looks up the stored default again, so a default that was removed or can no longer be
			// opened is replaced by the document being opened now.
			DocumentInfo defaultInfo = dmc.getDocumentInfo(defaultDocIdentifier);

			// Reset default if it does no longer exists
			if (defaultInfo != null && defaultInfo.canBeOpened()) {

				// But use the new version of the document if we re-opened the
				// default
				if (defaultInfo != null
						&& !defaultInfo.getFileName().equals(defaultDocIdentifier)) {
					AppState.setDefaultDocument(defaultInfo, caller);
				}

			} else {
				AppState.setDefaultDocument(info, caller);
			}
		}

		AppState.setActiveDocument(info, caller);

		// With several languages the selection screen becomes the root of a new, cleared task.
		// With one language selectLanguage is called directly, and it then applies its own
		// single-language task flags.
		if (languages.size() > 1) {
			// Display language selection screen
			Intent intent = new Intent(caller, LanguageSelectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			intent.putExtra(LanguageSelectionActivity.DOCUMENT_IDENTIFIER,
					info.identifier.getBundle());
			caller.startActivity(intent);
		} else {
			// Activate language immediately
			selectLanguage(caller, document, languages.get(0));
		}

		return true;
	}

	/**
	 * Maps the runtime subtype of the presentation to its activity, checking standard, guiding and
	 * additional in that order, and returns null for any other subtype. The intent carries the
	 * document identifier, the presentation info bundle and the presentation's language code.
	 */
	private static Intent createPresentationIntent(Context context,
			DocumentIdentifier documentIdentifier, SACOPresentation presentation) {

		Class<? extends Activity> activityClass = null;

		if (presentation instanceof SACOStandardPresentation) {
			activityClass = StandardPresentationActivity.class;
		} else if (presentation instanceof SACOGuidingPresentation) {
			activityClass = GuidingPresentationActivity.class;
		} else if (presentation instanceof SACOAdditionalPresentation) {
			activityClass = AdditionalPresentationActivity.class;
		}

		return activityClass == null ? null : new Intent(context,
				activityClass)
				.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
						documentIdentifier.getBundle())
				.putExtra(BasePresentationActivity.PRESENTATION_INFO,
						new PresentationInfo(presentation).getBundle())
				.putExtra(SOPHiADocumentActivity.DOCUMENT_LANGUAGE,
						presentation.getLanguage().getLangCode());
	}

	/**
	 * Builds the same intent as displayPresentation but starts it for a result, so the caller gets
	 * the outcome in onActivityResult under the given requestCode.
	 */
	public static void displayPresentationForResult(Activity activity,
			DocumentIdentifier documentIdentifier, SACOPresentation presentation,
			int requestCode) {
		activity.startActivityForResult(
				createPresentationIntent(activity, documentIdentifier,
						presentation), requestCode);
	}

	public static void displayPresentation(Context context,
			DocumentIdentifier documentIdentifier, SACOPresentation presentation) {
		context.startActivity(createPresentationIntent(context,
				documentIdentifier, presentation));
	}

	/**
	 * The exhibit travels only as its id next to the document identifier bundle, not as an object.
	 */
	public static void displayExhibit(Context context,
			DocumentIdentifier documentIdentifier, SACOExhibit exhibit) {
		Intent displayExhibitIntent = new Intent(context,
				ExhibitViewActivity.class);
		displayExhibitIntent
				.putExtra(ExhibitViewActivity.EXTRA_EXHIBIT_ID, exhibit.getId())
				.putExtra(
						SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
						documentIdentifier.getBundle());
		context.startActivity(displayExhibitIntent);
	}

	/**
	 * A tour with no intro presentation, or one whose intro starts automatically, opens directly
	 * as a container; otherwise TourViewActivity is shown first with the tour id.
	 */
	private static Intent getTourIntent(Context context,
			DocumentIdentifier documentIdentifier, SACOContainer tour) {
		final Intent result;
		final SACOGuidingPresentation introPresentation = tour
				.getIntroPresentation();
		if (introPresentation == null || introPresentation.getAutoStart()) {
			result = getContainerIntent(context, documentIdentifier, tour);
		} else {
			result = new Intent(context, TourViewActivity.class);
			result.putExtra(
					SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
					documentIdentifier.getBundle());
			result.putExtra(TourViewActivity.EXTRA_KEY_TOUR_ID, tour.getId());
		}
		return result;
	}

	private static Intent getContainerIntent(Context context,
			DocumentIdentifier documentIdentifier, SACOContainer container) {
		final Intent result = new Intent(context, ContainerViewActivity.class);
		result.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
				documentIdentifier.getBundle());
		result.putExtra(ContainerViewActivity.EXTRA_KEY_CONTAINER_ID, container.getId());
		return result;
	}

	/**
	 * Queries containers filtered on a null parent-container relation. Exactly one result opens
	 * through getTourIntent; none or several show TourSelectionActivity instead, so two top-level
	 * tours lead to the selection list.
	 */
	private static Intent getRootContainerIntent(Context context, Document document) {
		Intent intent;

		final List<SACOContainer> rootContainers = document.find(
				SACOContainer.class, new Filter(
						SACOEntity.REL_PARENT_CONTAINER, null));

		if (rootContainers.size() == 1) {
			intent = getTourIntent(context, (DocumentIdentifier) document.getInfo().identifier,
					rootContainers.get(0));
		} else {
			intent = new Intent(context, TourSelectionActivity.class);
			intent.putExtra(SOPHiADocumentActivity.DOCUMENT_IDENTIFIER,
					document.getInfo().identifier.getBundle());
		}
		return intent;
	}

	/**
	 * Starts without extra flags, unlike selectLanguage, so the new screen is pushed on the
	 * current back stack.
	 */
	public static void displayRootContainers(Context context, Document document) {
		context.startActivity(getRootContainerIntent(context, document));
	}

	public static void displayTour(Context context,
			DocumentIdentifier documentIdentifier, SACOContainer tour) {
		context.startActivity(getTourIntent(context, documentIdentifier, tour));
	}

	public static void displayContainer(Context context,
			DocumentIdentifier documentIdentifier, SACOContainer container) {
		context.startActivity(getContainerIntent(context, documentIdentifier, container));
	}
	

}
