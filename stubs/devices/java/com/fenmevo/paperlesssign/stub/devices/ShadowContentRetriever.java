package com.fenmevo.paperlesssign.stub.devices;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Part of the camera stand-in: the media framework's frame reader for the recordings it made.
 * Robolectric's MediaMetadataRetriever shadow answers frames registered for a data source; this one
 * names a source by its bytes, so a recording is found whether it is read by path or through a
 * MediaDataSource (as Glide reads video files). Frames are registered with {@link #sourceOf}.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowContentRetriever extends ShadowMediaMetadataRetriever {

    public static DataSource sourceOf(byte[] content) {
        return DataSource.toDataSource("content:" + content.length + ":" + Arrays.hashCode(content));
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            setDataSource(sourceOf(Files.readAllBytes(new File(path).toPath())));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    @Override
    protected void setDataSource(MediaDataSource source) {
        try {
            byte[] content = new byte[(int) source.getSize()];
            for (int read = 0; read < content.length; ) {
                read += source.readAt(read, content, read, content.length - read);
            }
            setDataSource(sourceOf(content));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
