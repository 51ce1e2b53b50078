package com.valnezo.sdk.helper;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.task.AsyncCallback;
import com.valnezo.sdk.codec.FrameExtractor;

import java.io.File;

/**
 * Callback for the Request that downloads a stream into a given target.
 *
 * @see ImageCache#download
 */
class DownloadCallback extends HttpRequest.ResponseCallback<Void> {

    /**
     * In ImageCache.download, sourceFile is the downloaded file and downloadTarget is the cache
     * directory, so frames go into its "frames" subdirectory.
     */
    final ImageCache.Callback owner;
    final File sourceFile;
    final File downloadTarget;
    final File infoFile;

    DownloadCallback(ImageCache.Callback owner, AsyncCallback.ExecType execType, File sourceFile, File target, File infoFile) {
        super(execType);
        this.owner = owner;
        this.sourceFile = sourceFile;
        this.downloadTarget = target;
        this.infoFile = infoFile;
    }

    @Override
    protected void onFailure(int code, String reason) {
        // The server's reason is dropped; the owner always gets this fixed message with the
        // original code.
        owner.callFailure(code, "Image does not exist in the cache and I failed downloading it.");
    }

    @Override
    protected void onSuccess(Void result) {
        // Download successful, extract GIF to location and use it as the
        // source file.
        AnimatedImage image = FrameExtractor.extract(
                sourceFile,
                new File(downloadTarget, "frames"));
        boolean extractionSuccess = image != null;
        // If extraction yields nothing, the downloaded file is served as a single frame.
        if (!extractionSuccess) {
            // We're not set on a gif. Fallback and return the file as is.
            image = AnimatedImage.ofFile(sourceFile);
        }
        // The owner is notified before the info file is written. If saving fails, the image is
        // still delivered, but the next request downloads it again.
        owner.callSuccess(image);
        try {
            image.save(infoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
