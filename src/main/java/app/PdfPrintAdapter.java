/*
 * Feeds the file at filePath to the Android print framework as a document, copying its bytes
 * unchanged. The framework calls onLayout before onWrite. onLayout describes the document without
 * counting pages, and onWrite streams the whole file into the descriptor the framework supplies.
 */
package app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(19)
public class PdfPrintAdapter extends PrintDocumentAdapter {
    String filePath;
    Context context;

    public PdfPrintAdapter(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            // Only a display name and content type are set; PAGE_COUNT_UNKNOWN means no page count
            // is worked out from the file.
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(" file name");
            PrintDocumentInfo info = builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();
            // The first parameter holds the old attributes and the second the new; layout is
            // reported as changed whenever the new ones differ from the old.
            layoutResultCallback.onLayoutFinished(info, !printAttributes1.equals(printAttributes));
        }

    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            File file = new File(filePath);
            input = new FileInputStream(file);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            // Copies in 16 KiB chunks and checks for cancellation after each read, so a cancel
            // stops the copy before the next write and is reported as cancelled, not finished.
            byte[] buf = new byte[16384];
            int bytesRead;
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {

                output.write(buf, 0, bytesRead);
            }
            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // Reports ALL_PAGES whatever pageRanges asked for, since the whole file was
                // copied.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure, such as no file at filePath, reaches onWriteFailed with the exception's
            // message.
            writeResultCallback.onWriteFailed(e.getMessage());
            Log.e("tag", "pdf printer " + e);
        } finally {
            // By this point the result has already gone to the callback, so close errors are only
            // logged.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                Log.e("tag", "pdf printer " + "Io " + e);

            }
        }
    }
}
