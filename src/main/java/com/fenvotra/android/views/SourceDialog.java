/*
 * Dialog for a referenced source. When the source's book is stored locally it shows a rendered
 * preview and an open button. When the book is not stored it shows a download prompt. With no
 * source, or source text that is empty, it shows a fixed message. As a BookDownloadedListener,
 * bookDownloaded reruns the same decision, and opening starts SeferActivity at the source's book
 * and position.
 */
package com.fenvotra.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvotra.android.R;
import com.fenvotra.android.activities.SeferActivity;
import com.fenvotra.android.adapters.ScrollDocumentLayoutManager;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.document.ParagraphImage;
import com.fenvotra.android.interfaces.BookDownloadedListener;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.tools.Source;
import com.fenvotra.android.tools.SourcePresenter;
import com.veltadex.document.engine.Paragraph;

public class SourceDialog extends Dialog implements BookDownloadedListener {

    private final Button sourceDownload;
    private final Button open;
    private final Context context;
    private final Source source;
    private LinearLayout sourceLayout;
    private TextView sourceMessage;
    private View downloading;

    /**
     * handleSource runs last because it reads every view field bound above.
     */
    public SourceDialog(Context context, Source source) {
        super(context);
        this.context = context;
        this.source = source;
        setContentView(R.layout.source_dialog);
        sourceLayout = (LinearLayout) findViewById(R.id.source_layout);
        sourceMessage = (TextView) findViewById(R.id.source_message);
        sourceDownload = (Button) findViewById(R.id.download_source);
        downloading = findViewById(R.id.downloading_source);
        open = (Button) findViewById(R.id.open_source);
        handleSource(source);
    }

    /**
     * The button and the two status views are hidden first, so each call, including the rerun
     * after a download, starts from the same state. Local storage is checked using the source id
     * as a string.
     */
    private void handleSource(Source source) {
        sourceDownload.setVisibility(View.GONE);
        sourceMessage.setVisibility(View.GONE);
        downloading.setVisibility(View.GONE);
        if (source == null) {
            displayNoSourceFound();
        } else {
            BookDataSource src = new BookDataSource(context);
            Book localBook = src.getBook(String.valueOf(source.id));
            if (localBook == null) {
                sourceLayout.setVisibility(View.GONE);
                sourceMessage.setText(getContext().getResources().getString(R.string.download_source_message));
                sourceMessage.setVisibility(View.VISIBLE);
                sourceDownload.setVisibility(View.VISIBLE);
                // The book to download is looked up now in the CatalogManager singleton by the
                // same id, and the click listener captures it.
                Book b = CatalogManager.getInstance().getBook(String.valueOf(source.id));
                sourceDownload.setOnClickListener(view -> downloadBook(b));
            } else {
                showSource(source);
            }
        }
    }

    /**
     * Swaps the button for the progress view, then starts the download with this dialog passed as
     * the BookDownloadedListener.
     */
    private void downloadBook(Book b) {
        sourceDownload.setVisibility(View.GONE);
        downloading.setVisibility(View.VISIBLE);
        CatalogManager.getInstance().downloadBook(b, context, this);
    }

    private void displayNoSourceFound() {
        sourceLayout.setVisibility(View.GONE);
        sourceMessage.setVisibility(View.VISIBLE);
        sourceMessage.setText("No Source Link Available");
    }

    /**
     * A Paragraph with no inlines falls back to the no-source message. Otherwise the paragraph is
     * laid out at width 600 and shown in a new ParagraphView sized to the image times its zoom
     * factor.
     */
    private void showSource(Source source) {
        sourceLayout.setVisibility(View.VISIBLE);
        open.setOnClickListener(view -> openSource(source));
        SourcePresenter presenter = new SourcePresenter();
        Paragraph paragraph = presenter.buildSourceView(source, getContext());
        if (paragraph.getInlines().isEmpty()) {
            displayNoSourceFound();
        } else {
            LinearLayout holder = (LinearLayout) findViewById(R.id.image_view_holder);
            ParagraphImage image = new ScrollDocumentLayoutManager(600).imageForParagraph(paragraph);
            ParagraphView paragraphView = new ParagraphView(getContext());
            // Example: an image with right 500 and bottom 200, at zoom 1.2, gives a view of 600 by
            // 250, since the height gets 10 extra pixels.
            int width = (int) (image.right() * paragraphView.zoomFactor);
            int height = (int) (image.bottom() * paragraphView.zoomFactor) + 10;
            holder.addView(paragraphView, width, height);
            paragraphView.setImage(image);
        }
    }

    /**
     * The book id and the position go into the intent as strings, under book_id and sefer_mode.
     */
    private void openSource(Source source) {
        Intent intent = new Intent(context, SeferActivity.class);
        intent.putExtra("book_id", String.valueOf(source.id));
        intent.putExtra("sefer_mode", source.position.toString());
        context.startActivity(intent);
    }

    /**
     * Reruns handleSource with the stored source, so the local book check is made again.
     */
    @Override
    public void bookDownloaded() {
        handleSource(source);
    }

}
