package unnamed;

/** Names, texts and costs of the towers, heroes and stage nodes. */
public final class HeroData {
    /** Name and text of each tower type. */
    public static final String[][] heroStrings = {
        {"箭塔", "射速快，对付普通敌人。"},
        {"天龙图腾", "减慢周围敌人的移动速度。"},
        {"投石塔", "攻击范围内的一群敌人。"},
        {"落雷塔", "召唤雷电，伤害很高。"},
        {"火焰塔", "烧伤附近的敌人。"},
        {"寒冰塔", "冻住敌人片刻。"},
        {"弩车", "射程远，专打飞行敌人。"},
        {"毒雾塔", "毒雾持续伤害一片敌人。"},
        {"战鼓", "鼓舞周围的塔，加快攻击。"},
        {"神机炮", "威力巨大，专打重甲敌人。"}};

    /** Bar ends of the damage, rate, range and splash stats. */
    public static final int[] statMax = {100, 40, 120, 60};

    public static final String[] heroNames = {"郭靖", "哲别", "木华黎", "拖雷", "速不台"};

    /** Experience that each level asks, by hero; column level + 1 is the next level's. */
    public static final int[][] levelCosts = {
        {50, 100, 200, 400, 800, 1600},
        {50, 120, 240, 480, 960, 1920},
        {50, 120, 240, 480, 960, 1920},
        {50, 150, 300, 600, 1200, 2400},
        {50, 150, 300, 600, 1200, 2400}};

    /** Title and text of each hero's skill at each level. */
    public static final String[][][] upgradeInfo = new String[5][5][];

    static {
        for (int h = 0; h < 5; h++) {
            for (int l = 0; l < 5; l++) {
                upgradeInfo[h][l] = new String[] {heroNames[h] + "绝技 " + (l + 1) + "级",
                    "在战斗中按0键发动绝技，级别越高威力越大。"};
            }
        }
    }

    /** Name and text of each stage node on the map. */
    public static final String[][] stageTexts = {
        {"草原", "在家乡的草原上操练兵马。"},
        {"西夏", "攻下西夏的城池。"},
        {"金国", "挥师南下，进攻金国。"},
        {"花剌子模", "西征花剌子模。"},
        {"撒马尔罕", "围攻撒马尔罕城。"},
        {"钦察草原", "追击钦察部落。"},
        {"斡罗思", "远征斡罗思诸城。"},
        {"多瑙河", "大军抵达多瑙河畔。"}};
}
