package unnamed;

/**
 * The player's saved values in one record store, laid out with a new player's values on first
 * use, and the battle in progress (instance).
 */
public final class SaveData {
    private static final String STORE = "save";
    private static final int STAGE = 1;
    private static final int SCORE = 2;
    private static final int GOLD = 3;
    private static final int MONEY = 4;
    private static final int TUTORIAL = 5;
    private static final int HERO_LEVELS = 6;
    private static final int HEROES = 7;
    private static final int TOWERS = 8;
    /** Five records from here, one a hero. */
    private static final int HERO_EXP = 9;

    /** The hero chosen for the next battle. */
    public static int selectedHero;

    /** The battle in progress. */
    public static SaveData instance;
    public BackgroundDrawer view;
    public GameMap map = new GameMap();
    public TowerBuildPanel towerPicker;
    /** The open upgrade menu of the battle, or null. */
    public PopupDialog upgradeMenu;
    /** While set the battle's clock stands. */
    public boolean paused;

    SaveData(BackgroundDrawer view) {
        this.view = view;
        instance = this;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private static String store() {
        if (!RecordStoreUtil.storeExists(STORE)) {
            RecordStoreUtil.recreateStore(STORE);
            for (int i = STAGE; i <= MONEY; i++) {
                RecordStoreUtil.addZeroIntRecord(STORE, i);
            }
            RecordStoreUtil.writeIntRecord(STORE, GOLD, 1000);
            RecordStoreUtil.writeIntRecord(STORE, MONEY, 600);
            RecordStoreUtil.appendRecord(STORE, new byte[] {1});
            RecordStoreUtil.appendRecord(STORE, new byte[5]);
            // The id lists end with a byte that is no id.
            RecordStoreUtil.appendRecord(STORE, new byte[] {0, -1});
            RecordStoreUtil.appendRecord(STORE, new byte[] {0, 1, 2, 3, -1});
            for (int i = 0; i < 5; i++) {
                RecordStoreUtil.addZeroIntRecord(STORE, HERO_EXP + i);
            }
        }
        return STORE;
    }

    public static int getStage() {
        return RecordStoreUtil.readIntRecord(store(), STAGE);
    }

    public static void setStage(int stage) {
        RecordStoreUtil.writeIntRecord(store(), STAGE, stage);
    }

    public static int getScore() {
        return RecordStoreUtil.readIntRecord(store(), SCORE);
    }

    /** The honour that heroes are trained with. */
    public static int loadGold() {
        return RecordStoreUtil.readIntRecord(store(), GOLD);
    }

    public static void saveGold(int gold) {
        RecordStoreUtil.writeIntRecord(store(), GOLD, gold);
    }

    /** The money that towers are built with. */
    public static Wallet getWallet() {
        Wallet w = new Wallet();
        w.balance = RecordStoreUtil.readIntRecord(store(), MONEY);
        return w;
    }

    static void saveMoney(int money) {
        RecordStoreUtil.writeIntRecord(store(), MONEY, money);
    }

    public static byte[] loadHeroLevels() {
        return RecordStoreUtil.readBytesRecord(store(), HERO_LEVELS);
    }

    public static void saveHeroLevels(byte[] levels) {
        RecordStoreUtil.writeBytesRecord(store(), HERO_LEVELS, levels);
    }

    public static int[] loadHeroExp() {
        int[] exp = new int[5];
        for (int i = 0; i < exp.length; i++) {
            exp[i] = RecordStoreUtil.readIntRecord(store(), HERO_EXP + i);
        }
        return exp;
    }

    public static void saveHeroExp(int[] exp) {
        for (int i = 0; i < exp.length; i++) {
            RecordStoreUtil.writeIntRecord(store(), HERO_EXP + i, exp[i]);
        }
    }

    /** Ids of the heroes owned, those bought included, then a byte that is no id. */
    public static byte[] loadUnlockedHeroes() {
        return withBought(RecordStoreUtil.readBytesRecord(store(), HEROES), ProgressStore.getLevelFlags(19));
    }

    /** Ids of the tower types owned, those bought included, then a byte that is no id. */
    public static byte[] getUnlockedTowers() {
        return withBought(RecordStoreUtil.readBytesRecord(store(), TOWERS), ProgressStore.getLevelFlags(2));
    }

    /** Adds the ids whose pay-point flag is set to a stored list, before its last byte. */
    private static byte[] withBought(byte[] ids, byte[] flags) {
        byte[] all = new byte[ids.length + flags.length];
        int n = ids.length - 1;
        System.arraycopy(ids, 0, all, 0, n);
        for (byte id = 0; id < flags.length; id++) {
            if (flags[id] == 1) {
                all[n++] = id;
            }
        }
        all[n++] = -1;
        byte[] list = new byte[n];
        System.arraycopy(all, 0, list, 0, n);
        return list;
    }

    /** Bytes 0 to 3 are the skills of pay point 16, bytes 4 to 7 those of pay point 15. */
    public static byte[] getSkillFlags() {
        byte[] flags = new byte[8];
        for (int i = 0; i < 8; i++) {
            flags[i] = (byte) (ProgressStore.isUnlocked(i < 4 ? 16 : 15) ? 1 : 0);
        }
        return flags;
    }

    /** The hero skills bought: bit i is set when pay point 4 + i is. */
    public static int getHeroState() {
        int state = 0;
        for (int i = 0; i < 6; i++) {
            if (ProgressStore.isUnlocked(4 + i)) {
                state |= 1 << i;
            }
        }
        return state;
    }

    /** 1 while the tutorial is still to be shown. */
    public static int getTutorialState() {
        return RecordStoreUtil.readByteRecord(store(), TUTORIAL);
    }

    public static void setTutorialState(int state) {
        RecordStoreUtil.writeBytesRecord(store(), TUTORIAL, new byte[] {(byte) state});
    }
}
