/*
 * Lists the documents known to the content service, colours each one's icon by whether it is the
 * active or default document, and lets the user select a document, open its details, or delete it
 * in edit mode. The service is bound in onCreate and unbound in onDestroy. The list adapter is
 * created only when the service connects. The active and default identifiers are refreshed once
 * the activity is both resumed and connected, whichever happens last. An edit toggle in the
 * navigation bar switches the row decorators between an info marker and a delete marker. It is
 * shown only while more than one document is listed.
 */
package de.ixlavan.sophia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.content.ContentIdentifier;
import de.ixlavan.sophia.document.Document;
import de.ixlavan.sophia.document.DocumentIdentifier;
import de.ixlavan.sophia.document.DocumentInfo;
import de.ixlavan.sophia.fragment.AlertDialogFragment;
import de.ixlavan.sophia.service.ContentService;
import de.ixlavan.sophia.service.LocalServiceConnection;
import de.ixlavan.sophia.service.ServiceConsumer;
import de.ixlavan.sophia.util.RoutingUtils;
import de.ixlavan.sophia.widget.ListItem;
import de.ixlavan.sophia.widget.NavigationBar;
import de.ixlavan.sophia.widget.StyledIconView;
import de.ixlavan.sophia.widget.ToggleButton;
import de.ixlavan.sophia.widget.adapter.DocumentInfoAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DocumentManagementActivity extends VolumeControlledActivity
                                        implements ServiceConsumer<ContentService> {

    private LocalServiceConnection<ContentService> contentServiceConnection;
    /**
     * Taken from AppState in refreshDocumentData; compared with item identifiers to choose icons
     * and to detect deletion of the default document.
     */
    private ContentIdentifier defaultDocIdentifier;
    /**
     * Info of the document AppState reports as active; it cannot be deleted in edit mode and is
     * closed before another document is selected.
     */
    private DocumentInfo activeDoc;

    private DocumentManagementAdapter adapter;

    private ListView documentList;
    private ToggleButton editButton;

    /**
     * Mirrors the checked state of the edit toggle; the adapter reads it when binding rows and
     * restyling decorators.
     */
    private boolean inEditMode = false;
    /**
     * True between onResume and onPause, so a service connection that arrives while resumed still
     * refreshes the data.
     */
    private boolean wasOnResumeCalled = false;
    /**
     * True only while more than one document is listed, so the last remaining document can never
     * be deleted.
     */
    private boolean editButtonEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_with_content);
        // The connection is created with this activity as its consumer; BIND_AUTO_CREATE starts
        // the service if it is not running.
        contentServiceConnection = new LocalServiceConnection<ContentService>(this);
        bindService(new Intent(this, ContentService.class), contentServiceConnection, BIND_AUTO_CREATE);

        navigationBar.setTitle("Documents");
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DocumentManagementActivity.this, AdminActivity.class));
                finish();
            }
        });

        documentList = new ListView(this);
        documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Obsolete documents cannot be selected; an alert explains why instead.
                DocumentInfo docInfo = adapter.getItem(position);
                if (!docInfo.isObsolete()) {
                    selectDocument(docInfo);
                }
                else {
                    Bundle args = new Bundle();
                    args.putString(AlertDialogFragment.ALERT_MESSAGE,
                            getString("document.selection.obsolete.dialog.message"));
                    args.putString(AlertDialogFragment.ALERT_POSITIVE_BUTTON,
                            getString("document.selection.obsolete.dialog.button"));

                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            }
        });
        ((ViewGroup)findViewById(R.id.content_container)).addView(documentList);

        editButton = new ToggleButton(this);
        editButton.setTextColor(Color.WHITE);
        editButton.setText("Bearbeiten");
        editButton.setTextOff("Bearbeiten");
        editButton.setTextOn("Fertig");
        editButton.setSingleLine();
        editButton.setBackgroundResource(R.drawable.navbar_button_bg);

        editButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inEditMode = isChecked;
                // The adapter is null until the service connects; its rows then take the mode.
                if (adapter != null) {
                    adapter.updateDecorators();
                }
            }
        });
        navigationBar.setButton(NavigationBar.RIGHT_BUTTON, editButton, false);
        navigationBar.setVisibleButtons(NavigationBar.LEFT_BUTTON | NavigationBar.RIGHT_BUTTON);
    }

    @Override
    public void onServiceConnected(ContentService service) {
        // The available documents are updated before the infos are read, so the list reflects the
        // current state.
        service.updateAvailableDocuments();

        List<DocumentInfo> infos = service.getExternalDocumentInfos();
        // If there is only one document, edit mode makes no sense to be enabled due to
        // the minimum requirement to have one document left.
        editButtonEnabled = infos.size() > 1;

        adapter = new DocumentManagementAdapter(this, infos);
        // In edit mode with more than one document, a click asks to delete any document except the
        // active one. Otherwise the click opens the document's detail screen. Example: two
        // documents in edit mode, clicking the active document's decorator does nothing.
        adapter.setDecoratorClickListener(new OnDecorationClickListener() {
            @Override
            public void onClick(DocumentInfo info) {
                if (editButtonEnabled && inEditMode) {
                    if (!info.equals(activeDoc)) {
                        confirmDeleteDocument(info);
                    }
                }
                else {
                    displayDocumentInfo(info.identifier);
                }
            }
        });
        documentList.setAdapter(adapter);
        // Must follow adapter creation, because updateEditButtonState may call
        // adapter.updateDecorators.
        updateEditButtonState();

        if (wasOnResumeCalled) {
            refreshDocumentData();
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When not yet connected, onServiceConnected does the refresh instead, since it sees
        // wasOnResumeCalled set.
        if (contentServiceConnection.isConnected()) {
            refreshDocumentData();
        }
        wasOnResumeCalled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasOnResumeCalled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the connection after unbinding makes a second unbind impossible.
        if (contentServiceConnection != null) {
            unbindService(contentServiceConnection);
            contentServiceConnection = null;
        }
    }

    //----------------------------------------------------------------------------------------------

    private void refreshDocumentData() {
        // Called only after the adapter exists, from onResume when connected or from
        // onServiceConnected.
        defaultDocIdentifier = AppState.getDefaultDocumentIdentifier(this);
        activeDoc = contentServiceConnection.getService()
                .getDocumentInfo(AppState.getActiveDocumentIdentifier(this));

        adapter.notifyDataSetChanged();
    }

    /**
     * Disabling unchecks the toggle, which leaves edit mode, and restyles every decorator to the
     * non-edit state.
     */
    private void updateEditButtonState() {
        editButton.setEnabled(editButtonEnabled);
        editButton.setVisibility(editButtonEnabled ? View.VISIBLE : View.GONE);
        if (!editButtonEnabled) {
            editButton.setChecked(false);
            adapter.updateDecorators();
        }
    }

    /**
     * Closes the currently active document before RoutingUtils switches to the chosen one;
     * activeDoc must have been set by refreshDocumentData.
     */
    void selectDocument(DocumentInfo info) {
        ContentService service = contentServiceConnection.getService();
        Document activeDocument = service.getDocument((DocumentIdentifier) activeDoc.identifier);
        activeDocument.close();
        RoutingUtils.selectDocument(info, this, service);
    }

    private void confirmDeleteDocument(final DocumentInfo info) {
        // An obsolete document is named by its file name in the dialog, any other by its document
        // name.
        String s = info.isObsolete() ? info.getFileName() : info.getDocumentName();
        new AlertDialog.Builder(this)
                       .setCancelable(false)
                       .setTitle("Delete document")
                       .setMessage(String.format("Do you want to delete '%s'", s))
                       .setPositiveButton(getString("global.ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDocument(info);
                            }
                       })
                       .setNegativeButton(getString("global.cancel"), (DialogInterface.OnClickListener) null)
                .create().show();
    }

    /**
     * Removes the content from the service first, then from the adapter's list. Example: three
     * documents, deleting the default one makes the active document the default, and two are left,
     * so editing stays enabled. Deleting another leaves one, which hides and unchecks the toggle.
     */
    private void deleteDocument(DocumentInfo info) {
        contentServiceConnection.getService().removeContent(info.identifier);
        adapter.removeItem(info);
        // If the default document was deleted, the active document becomes the new default
        if (defaultDocIdentifier.equals(info.identifier)) {
            defaultDocIdentifier = activeDoc != null ? activeDoc.identifier : null;
            AppState.setDefaultDocument(activeDoc, this);
        }
        editButtonEnabled = adapter.getCount() > 1;
        updateEditButtonState();

        adapter.notifyDataSetChanged();
    }

    private void displayDocumentInfo(ContentIdentifier identifier) {
        Intent intent = new Intent(this, DocumentInfoActivity.class);
        intent.putExtra(DocumentInfoActivity.DOCUMENT_IDENTIFIER, identifier.getBundle());
        startActivity(intent);
    }

    /**
     * Remembers the decorator of each row it creates so updateDecorators can restyle all of them
     * when the edit mode changes, and caches icon bitmaps by resource id.
     */
    private class DocumentManagementAdapter extends DocumentInfoAdapter {
        /**
         * One entry per row view created by getView; recycled rows are not added again.
         */
        private final LinkedList<ImageView> decorators;
        /**
         * Holds at most the four bulb icons setItemIcon chooses from, hence the initial capacity
         * of four.
         */
        private final HashMap<Integer, Bitmap> iconCache;

        private OnDecorationClickListener decorationListener;

        // Forwards decorator clicks to the decoration listener
        private View.OnClickListener clickListener = null;

        // --- Constructor -----------------------------------------------------------------------

        public DocumentManagementAdapter(Context context, List<DocumentInfo> elements) {
            super(context, elements);

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View deco) {
                    if (decorationListener != null) {
                        decorationListener.onClick((DocumentInfo) deco.getTag());
                    }
                }
            };
            decorators = new LinkedList<ImageView>();
            iconCache = new HashMap<Integer, Bitmap>(4);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view =  super.getView(position, convertView, parent);

            ListItem item = (ListItem) view;

            ImageView decorator = item.getDecorator();
            if (decorator != null) {
                DocumentInfo info = elements.get(position);
                decorator.setTag(info);
                // Each bound row takes the image and visibility that updateDecorators gives it,
                // so a recycled decorator keeps nothing of the row it showed before.
                decorator.setImageResource(inEditMode ? R.drawable.decoration_delete : R.drawable.list_item_decoration);
                // For the active document, the decorator is hidden only in edit mode, even when
                // the document is obsolete.
                if (info.equals(activeDoc)) {
                    // In edit mode, the active document will not be able to be deleted,
                    // and there is nothing more to be done => hide
                    if (inEditMode) {
                        decorator.setVisibility(View.INVISIBLE);
                    }
                    else {
                        decorator.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For other documents, the decorator is hidden only outside edit mode when the
                    // document is obsolete; in edit mode it shows the delete marker.
                    decorator.setVisibility(!inEditMode && info.isObsolete() ? View.INVISIBLE : View.VISIBLE);
                }
            }
            // The listener and list entry are added only when no convertView was passed; a
            // recycled row was registered when it was first bound.
            if (convertView == null && decorator != null) {
                decorator.setOnClickListener(clickListener);
                decorators.add(decorator);
            }
            return view;
        }

        @Override
        protected void setItemIcon(StyledIconView view, DocumentInfo item) {
            // Example: a document that is both active and default gets the green bulb, the default
            // alone blue, the active alone yellow, any other grey, as does any item without an
            // identifier. Each bitmap is decoded once and reused from the cache.
            int resId = R.drawable.icon_bulb_grey;
            boolean isActiveDoc = item.equals(activeDoc);
            if (item.identifier != null) {
                boolean isDefaultDoc = item.identifier.equals(defaultDocIdentifier);
                if (isActiveDoc && isDefaultDoc) {
                    resId = R.drawable.icon_bulb_green;
                }
                else if (isDefaultDoc) {
                    resId = R.drawable.icon_bulb_blue;
                }
                else if (isActiveDoc) {
                    resId = R.drawable.icon_bulb_yellow;
                }
            }
            Bitmap icon = iconCache.get(resId);
            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(), resId);
                iconCache.put(resId, icon);
            }
            view.setIcon(icon);
        }

        // --- Public Methods --------------------------------------------------------------------

        public void setDecoratorClickListener(OnDecorationClickListener listener) {
            decorationListener = listener;
        }

        /**
         * Decodes one bitmap and shares it among all tracked decorators. Each decorator's document
         * is taken from the tag that getView set. In edit mode, the active document's decorator is
         * hidden. Outside edit mode, every obsolete document's decorator is hidden, active or not.
         */
        public void updateDecorators() {
            boolean enabled = inEditMode;
            int resId;

            if (enabled) {
                resId = R.drawable.decoration_delete;
            }
            else {
                resId = R.drawable.list_item_decoration;
            }
            Bitmap image = BitmapFactory.decodeResource(getResources(), resId);

            for (ImageView decorator : decorators) {
                decorator.setImageBitmap(image);
                DocumentInfo info = ((DocumentInfo) decorator.getTag());
                int visibility = View.VISIBLE;
                // Views we cannot delete should be invisible
                if ((enabled && info.equals(activeDoc))
                        || (!enabled && info.isObsolete())) {
                    visibility = View.INVISIBLE;
                }
                decorator.setVisibility(visibility);
            }
        }

        /**
         * Only changes the backing list; the caller must notify the adapter afterwards, as
         * deleteDocument does.
         */
        public void removeItem(DocumentInfo info) {
            elements.remove(info);
        }
    }

    /**
     * Receives the document whose row decorator was clicked, taken from the decorator's tag.
     */
    private interface OnDecorationClickListener {
        public void onClick(DocumentInfo info);
    }
}
