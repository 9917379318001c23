/*
 * Holds one save record: stage, lives, continues, music flag, difficulty and seven scores. These
 * are stored through GameMain's static read and write buffers under the numbered storage slot. The
 * constructor sets defaults and then loads, so the defaults survive only when no record exists.
 * load must read fields in exactly the order save writes them.
 */
package unnamed;

public class SaveSlot {
    public byte stage;
    public byte lives;
    public byte continues;
    public boolean musicOn;
    public byte difficulty;
    public int[] scores;
    public int slot;
    public GameMain storage;

    public SaveSlot(GameMain storage) {
        this.stage = 0;
        this.lives = 1;
        this.continues = 1;
        this.musicOn = false;
        this.difficulty = 0;
        this.scores = new int[7];
        this.slot = 1;
        this.storage = storage;
        this.lives = 1;

        for(byte i = 0; i < 7; ++i) {
            this.scores[i] = 0;
        }

        this.load();
    }

    public synchronized void load() {
        GameMain.readPos = 0;
        // A null record means nothing was saved. The fields then keep their current values.
        GameMain.readBuffer = this.storage.loadRecord(this.slot);
        if (GameMain.readBuffer != null) {
            System.out.println("Load Sucessfully");
            // The stage is stored as an int and narrowed back to byte here.
            this.stage = (byte)GameMain.readInt();
            this.lives = GameMain.readByte();
            this.continues = GameMain.readByte();
            this.musicOn = GameMain.readBoolean();
            this.difficulty = GameMain.readByte();

            for(byte i = 0; i < 7; ++i) {
                this.scores[i] = GameMain.readInt();
            }

        }
    }

    public synchronized void save(boolean newSlot) {
        GameMain.writePos = 0;
        // A new buffer is made on every save, and writePos is reset above so writing starts at
        // index 0.
        GameMain.writeBuffer = new byte[38];
        GameMain.writeInt(this.stage);
        GameMain.writeByte(this.lives);
        GameMain.writeByte(this.continues);
        GameMain.writeBoolean(this.musicOn);
        GameMain.writeByte(this.difficulty);

        for(byte i = 0; i < 7; ++i) {
            GameMain.writeInt(this.scores[i]);
        }

        // The result is reported only to the console, and the in-memory fields are unchanged
        // either way.
        if (this.storage.saveRecord(this.slot, GameMain.writeBuffer)) {
            System.out.println("Save sucessfully");
        } else {
            System.out.println("Save is not done");
        }

    }

    /**
     * Leaves stage and slot as they are and resets everything else to the constructor defaults.
     */
    public void reset() {
        this.lives = 1;
        this.continues = 1;
        this.musicOn = false;
        this.difficulty = 0;

        for(byte i = 0; i < 7; ++i) {
            this.scores[i] = 0;
        }

    }
}
