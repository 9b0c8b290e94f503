/*
 * Shows the details of one document by hosting a DocumentInfoFragment, which gets the document
 * identifier bundle from the launching intent. The left navigation button goes back to
 * DocumentManagementActivity and finishes this screen.
 */
package de.ixlavan.sophia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.ixlavan.sophia.fragment.BaseDocumentFragment;
import de.ixlavan.sophia.fragment.DocumentInfoFragment;

public class DocumentInfoActivity extends VolumeControlledActivity {

    /**
     * The extra must hold a Bundle, such as the one DocumentManagementActivity puts in from
     * ContentIdentifier.getBundle().
     */
    public static final String DOCUMENT_IDENTIFIER = "SOPHiAndroid.documentIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_with_content);
        setTitle(getString("Dokument-Details"));
        displayBattery();
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DocumentInfoActivity.this, DocumentManagementActivity.class));
                finish();
            }
        });
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy. A missing identifier throws
        // only on first creation.
        if (savedInstanceState == null) {
            Bundle documentIdentifier = getIntent().getBundleExtra(DOCUMENT_IDENTIFIER);
            if (documentIdentifier == null) {
                throw new IllegalArgumentException(
                        getClass().getName() + " requires a document identifier argument.");
            }
            Bundle infoArgs = new Bundle();
            infoArgs.putBundle(BaseDocumentFragment.DOCUMENT_IDENTIFIER, documentIdentifier);
            Fragment infoFrag = new DocumentInfoFragment();
            infoFrag.setArguments(infoArgs);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_container, infoFrag)
                    .commit();
        }
    }
}
