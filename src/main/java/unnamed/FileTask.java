package unnamed;

import java.io.File;

public class FileTask extends Task {
    private final Stage stage;
    private final String fileName;
    private final boolean deleteOnClose;

    /**
     * Plays a numbered resource. fileName stays null here, and deleteOnClose stays false so no
     * delete is tried.
     */
    protected FileTask(final int resourceId, final String type, final int id) {
        super(type, id);
        this.fileName = null;
        this.deleteOnClose = false;
        this.stage = new SoundPlayer(this, type, resourceId);
    }

    protected FileTask(final String tempFile, final String type, final int id, boolean delete) {
        super(type, id);
        this.fileName = tempFile;
        this.deleteOnClose = delete;
        this.stage = new SoundPlayer(this, type, tempFile);
    }

    @Override
    protected void releaseResources() {
        // State 0 means there is nothing to close. The temp file is deleted only when there is
        // something to close and deleteOnClose is set.
        boolean cleanup = getState() != 0;
        if (cleanup) {
            this.stage.close();
        }
        if (cleanup && this.deleteOnClose) {
            new File(this.fileName).delete();
        }
    }

    @Override
    protected void deallocate() {
        // nothing to do here, close does everything
    }

    @Override
    protected void doStart() {
        // play is skipped while the state is 400.
        if (getState() != 400) {
            this.stage.play(this.loopCount == -1);
        }
    }

    @Override
    protected void doStop() {
        this.stage.stop();
    }

    @Override
    public long seekTo(long when) {
        // A time that checkMediaTime rejects is logged and reported as 0 instead of being thrown.
        try {
            checkMediaTime(when);
        } catch (Throwable e) {
            e.printStackTrace();
            when = 0;
        }
        return when;
    }

    @Override
    public int getState() {
        // stage is null only before the constructor assigns it, for example during the superclass
        // constructor. It reports 100 then.
        return this.stage != null ? this.stage.getState() : 100;
    }

    @Override
    public void setVolume(int newVolume) {
        this.stage.setVolume(newVolume);
    }

    @Override
    public void setLoopCount(int count) {
        checkLoopCount(count);
        this.loopCount = count;
    }
}
