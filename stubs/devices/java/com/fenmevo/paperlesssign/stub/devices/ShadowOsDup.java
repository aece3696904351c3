// Device stand-in: the kernel calls ExifInterface(FileDescriptor) makes on a phone (dup, lseek) that
// Robolectric's libcore doesn't carry out. dup hands back the same descriptor; lseek moves its channel.
package com.fenmevo.paperlesssign.stub.devices;

import android.system.Os;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

@Implements(Os.class)
public class ShadowOsDup {
    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        long base = whence == OsConstants.SEEK_SET ? 0 : whence == OsConstants.SEEK_CUR ? channel.position() : channel.size();
        channel.position(base + offset);
        return base + offset;
    }
}
