/*
 * Holds what a delayed copy into Downloads needs once the storage permission is answered: the
 * source file, the target name and MIME type, and the channel result to answer.
 */
package app.backup;

import java.io.File;

import bridge.ChannelResult;

/**
 * A save to Downloads that waits for the storage permission, with the result it answers.
 */
public final class PendingSave {
    public final File source;
    public final String name;
    public final String mime;
    public final ChannelResult result;

    public PendingSave(File source, String name, String mime, ChannelResult result) {
        this.source = source;
        this.name = name;
        this.mime = mime;
        this.result = result;
    }
}
