/*
 * Binds to the content and download services when created and counts as ready only once both
 * connections report connected. Clients that bind through InstallerServiceConnection before then
 * are held as weak listeners and told when readiness arrives. Installers are keyed by content
 * identifier, and an internal monitor adds each to the map when it starts and drops it when it is
 * cancelled or completes. Upgrades remove the other installed versions of the same content id,
 * either after a silent install completes or in the background before an interactive install
 * starts. onDestroy cancels every tracked installer and unbinds both services.
 */
package de.ixlavan.sophia.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import de.ixlavan.sophia.StoreSettingsActivity;
import de.ixlavan.sophia.app.AppConfig;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.service.download.DownloadService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class InstallerService extends Service {

	private static final String LOG_TAG = InstallerService.class.getSimpleName();
	private LocalServiceConnection<DownloadService> downloadServiceConnection;
	private LocalServiceConnection<ContentService>  contentServiceConnection;

	/**
	 * Read without a lock by isReady and addOnServiceInitializedListener, hence volatile; set to
	 * true only when the second of the two connections arrives.
	 */
	private volatile boolean                                               servicesConnected;
	/**
	 * Weak references, so a client waiting for readiness is not kept alive by this service; the
	 * queue is emptied after each dispatch.
	 */
	private final ConcurrentLinkedQueue<WeakReference<OnServiceInitializedListener>> initListeners = new ConcurrentLinkedQueue<WeakReference<OnServiceInitializedListener>>();

	/**
	 * Guarded by synchronizing on the map itself; it holds only installers that have started and
	 * have not yet been cancelled or completed.
	 */
	private HashMap<ContentIdentifier, Installer> installers;
	private InstallerMonitor                      internalMonitor;	

	/**
	 * Attached only by upgradeSilently, so the old versions stay installed until the new one
	 * reaches COMPLETE.
	 */
	private final InstallerMonitor upgradeCleaner = new InstallerMonitorAdapter() {
		@Override
		public void onInstallerStateChanged(Installer installer,
				Installer.InstallerState newState) {
			switch (newState) {
			case COMPLETE:
				removeOldContentVersions(installer.getContentIdentifier());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return new LocalServiceBinder<InstallerService>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		installers = new HashMap<ContentIdentifier, Installer>();
		// Map membership follows installer state, so createInstaller's lookup finds only running
		// installers; two calls for the same content before start each build a new instance.
		internalMonitor = new InstallerMonitorAdapter() {

			@Override
			public void onInstallerStateChanged(
					final Installer installer,
					final de.ixlavan.sophia.service.Installer.InstallerState newState) {
				switch (newState) {
				case STARTED:
					addInstaller(installer);
					break;

				case CANCELLED:
				case COMPLETE:
					removeInstaller(installer);
					break;

				default:
				}
			}
		};
		servicesConnected = false;

		// Each connection callback checks whether the other connection is already up, so whichever
		// of the two arrives second is the one that flips readiness, in either order.
		contentServiceConnection = new LocalServiceConnection<>(new ServiceConsumer<ContentService>() {
			@Override public void onServiceDisconnected() {
				System.out.println("Content service disconnected");
			}
			
			@Override public void onServiceConnected(final ContentService service) {
				onContentServiceConnected();
			}
		});
		
		bindService(new Intent(this, ContentService.class), contentServiceConnection, BIND_AUTO_CREATE);

		downloadServiceConnection = new LocalServiceConnection<>(new ServiceConsumer<DownloadService>() {

			@Override
			public void onServiceDisconnected() {
				System.out.println("Download service disconnected");
			}

			@Override
			public void onServiceConnected(final DownloadService service) {
				onDownloadServiceConnected();
			}
		});
		
		bindService(new Intent(this, DownloadService.class), downloadServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		initListeners.clear();

		// Cancellation runs under the map lock; the map's own remove calls from the internal
		// monitor use the same lock.
		synchronized (installers) {
			for (final Installer installer : installers.values()) {
				installer.cancelImmediately();
			}
		}
		installers.clear();
		
		// The fields are nulled after unbinding, so a second onDestroy does not unbind twice.
		if (downloadServiceConnection != null) {
			unbindService(downloadServiceConnection);
			downloadServiceConnection = null;
		}
		
		if (contentServiceConnection != null) {
			unbindService(contentServiceConnection);
			contentServiceConnection = null;
		}
	}

	public boolean hasInstaller(ContentIdentifier contentIdentifier) {
		synchronized (installers) {
			return installers.containsKey(contentIdentifier);
		}	
	}
	
	public Installer getInstaller(ContentIdentifier contentIdentifier) {
		synchronized (installers) {
			return installers.get(contentIdentifier);
		}
	}

	/**
	 * The new installer is not put into the map here; it is added only when its monitor reports
	 * STARTED.
	 */
	public Installer createInstaller(AppConfig.TabContent content, boolean requiresInteraction) {
		ContentIdentifier contentIdentifier = content.getContentIdentifier();
		synchronized (installers) {
			Installer installer = installers.get(contentIdentifier);
			if (installer == null) {
				installer = new Installer(content, this, requiresInteraction);
				installer.addInstallerMonitor(internalMonitor);
			}
			return installer;
		}
	}
	
	private void addInstaller(Installer installer) {
		synchronized (installers) {
			installers.put(installer.getContentIdentifier(), installer);
		}
	}
	
	private void removeInstaller(Installer installer) {
		synchronized (installers) {
			installers.remove(installer.getContentIdentifier());
		}
	}

	/**
	 * When both services are already connected, the listener is called at once on the caller's
	 * thread; otherwise it waits in the queue until dispatchServiceInitializedEvent.
	 */
	void addOnServiceInitializedListener(
			final OnServiceInitializedListener initListener) {
		if (servicesConnected) {
			initListener.onServiceInitialized(this);
		} else {
			synchronized (initListeners) {
				initListeners.add(new WeakReference<>(initListener));
			}
		}
	}

	/**
	 * Listeners whose owners were collected are skipped, and the queue is cleared so each listener
	 * is told at most once.
	 */
	private void dispatchServiceInitializedEvent() {
		synchronized (initListeners) {
			for (final WeakReference<OnServiceInitializedListener> listenerRef : initListeners) {
				final OnServiceInitializedListener listener = listenerRef
						.get();
				if (listener != null) {
					listener.onServiceInitialized(this);
				}
			}
			initListeners.clear();
		}
	}
	

	public void onContentServiceConnected() {
		if (downloadServiceConnection.isConnected()) {
			servicesConnected = true;
			dispatchServiceInitializedEvent();
		}
	}

	private void onDownloadServiceConnected() {
		if (contentServiceConnection.isConnected()) {
			servicesConnected = true;
			dispatchServiceInitializedEvent();
		}
	}

	public boolean isReady() {
		return servicesConnected;
	}

	public DownloadService getDownloadService() {
		return downloadServiceConnection.getService();
	}
	
	public ContentService getContentService() {
		return contentServiceConnection.getService();
	}

	/**
	 * Used by InstallerServiceConnection to delay the consumer's callback until both inner
	 * services are bound.
	 */
	private static interface OnServiceInitializedListener {

		void onServiceInitialized(InstallerService service);
	}

	/**
	 * Unlike the base class, the consumer is told only when the service is ready: at once if it
	 * is, otherwise after the readiness event.
	 */
	public static class InstallerServiceConnection extends
			LocalServiceConnection<InstallerService> {

		public InstallerServiceConnection(
				final ServiceConsumer<InstallerService> consumer) {
			super(consumer);
		}
		
		/**
		 * The service keeps only a weak reference to a pending listener, so this field is the
		 * strong one that keeps the anonymous listener alive until readiness.
		 */
		private OnServiceInitializedListener initListener;

		@Override
		public void onServiceConnected(final ComponentName comp,
				final IBinder binder) {
			@SuppressWarnings("unchecked")
			final InstallerService service = ((LocalServiceBinder<InstallerService>) binder)
					.getService();
			setService(service);
			
			if (service.isReady()) {
				getConsumer().onServiceConnected(service);
			} else {
				initListener = new OnServiceInitializedListener() {
					
					@Override public void onServiceInitialized(
							InstallerService service) {
						// The listener drops itself after its single use; it hands the consumer
						// the stored service, which is null if that has been collected.
						initListener = null;
						getConsumer().onServiceConnected(getService());
					}
				};
				service.addOnServiceInitializedListener(initListener);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			super.onServiceDisconnected(name);
			// This removes the only strong reference to a pending listener; once it is collected,
			// the service skips it on dispatch.
			initListener = null;
		}
	}

	/**
	 * Non-interactive upgrade: the installer starts at once, and the attached upgradeCleaner
	 * deletes other versions only after COMPLETE.
	 */
	public void upgradeSilently(AppConfig.TabContent oldContent, InstallerMonitor installerMonitor) {
    	Installer installer = createInstaller(oldContent, false);
    	installer.addInstallerMonitor(upgradeCleaner);
    	installer.addInstallerMonitor(installerMonitor);
    	installer.start();		
	}
	
	/**
	 * Example: if versions v1, v2 and v3 of one id are installed and v3 has just completed, v1 and
	 * v2 are removed and v3 is kept.
	 */
	protected void removeOldContentVersions(ContentIdentifier contentIdentifier) {
		ContentService service = contentServiceConnection.getService();
		ContentIdentifier[] installedVersions = service.getInstalledContentVersions(contentIdentifier.id);
		for (ContentIdentifier installedVersion : installedVersions) {
			if (!contentIdentifier.equals(installedVersion)) {
				service.removeContent(installedVersion);
			}
		}			
	}
	
	/**
	 * Interactive upgrade, in the opposite order to upgradeSilently: other versions are deleted
	 * first, behind a non-cancelable dialog, and the installer starts only after that.
	 */
	public void upgrade(FragmentActivity activity, final AppConfig.TabContent content, final InstallerMonitor installerMonitor) {
		final ContentService contentService = contentServiceConnection.getService();
		
		final ContentIdentifier identifier = content.getContentIdentifier();
		// The version list is taken on the calling thread before the task starts, so the
		// background step deletes exactly these entries.
		final ContentIdentifier[] installedVersions = contentService.getInstalledContentVersions(identifier.id);
		
		final StoreSettingsActivity.DeleteDialog deleteDialog = new StoreSettingsActivity.DeleteDialog();
		deleteDialog.setCancelable(false);
		deleteDialog.show(activity.getSupportFragmentManager(), null);
			
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
		        for (ContentIdentifier installedVersion : installedVersions) {
		        	if (!identifier.equals(installedVersion)) {
		        		contentService.removeContent(installedVersion);
		        	}
		        }
		        return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
				}
		    	Installer installer = createInstaller(content, true);
		    	installer.addInstallerMonitor(installerMonitor);
		    	installer.start();		    	
		    }
		    
		}.execute();
	}
	
}
