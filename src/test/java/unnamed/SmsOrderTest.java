/*
 * Drives SmsOrderScreen from the hero upgrade and hero select scenes and from the battle's tower
 * picker and shop, then checks what each order sends, records and unlocks. Sending goes through
 * the emulator's sms Connection, whose static on flag, max count and sent list the tests set and
 * read. Sending finishes on another thread, so sent() polls until the screen reaches state 2. The
 * pay string of an unfinished order is kept in record store "pdj" under its level. ProgressStore's
 * flags and SaveData then show what a paid order granted.
 */
package unnamed;

import static org.junit.Assert.*;


import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsOrderTest {
    /**
     * Pay record kept for a one-message order. The later asserts show the fifth field used as the
     * destination, the first two fields joined as the body, and the fourth field holding the
     * message count.
     */
    private static final String PAY = "563008|01102|2|1|1066563008";
    private GameMain g;

    @Before
    public void setUp() throws Exception {
        g = Emu.newGame();
    }

    @After
    public void tearDown() {
        // Connection's fields are static and would carry into the next test, so they are put back
        // to off, a max of 99 and an empty sent list.
        Connection.on = false;
        Connection.max = 99;
        Connection.sent.clear();
    }

    private void key(int k) {
        g.keyPressed(k);
        g.keyReleased(k);
    }

    private static String shown(SmsOrderScreen s) throws Exception {
        // Paints once, then returns the private message that the paint shows.
        s.paint(Image.createImage(240, 320).getGraphics());
        return (String) Emu.field(s, "message");
    }

    /** Waits for the sending thread to end the order. */
    private static SmsOrderScreen sent(SmsOrderScreen s) throws Exception {
        // Waits up to 300 times 10 ms for the sending thread to reach state 2.
        for (int i = 0; i < 300 && s.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, s.state);
        return s;
    }

    private static SmsOrderScreen buy(GameScene owner, int level, int variant) throws Exception {
        // Sending is switched on first, so the fired order can be paid unless max cuts it short.
        Connection.on = true;
        SmsOrderScreen s = new SmsOrderScreen(owner, level, variant);
        s.onKey(-5);
        return sent(s);
    }

    private HeroUpgradeScene hero() {
        HeroUpgradeScene h = new HeroUpgradeScene();
        g.setScreen(h);
        g.frame();
        return h;
    }

    private BackgroundDrawer battle() {
        SaveData.setTutorialState(0);
        BackgroundDrawer b = new BackgroundDrawer();
        g.setScreen(b);
        g.frame();
        return b;
    }

    /** Opens the picker, slides right to type 4, the first locked one, and fires on it. */
    private SmsOrderScreen towerOrder() {
        // Opens the picker and presses -4 on every fourth of 16 paints, four presses in all, with
        // paints in between letting each slide play.
        key(-5);
        for (int i = 0; i < 16; i++) {
            if (i % 4 == 0) {
                key(-4);
            }
            Emu.paint(g);
        }
        key(-5);
        return SaveData.instance.towerPicker.subScreen;
    }

    private void shopRow(int row) {
        // Moves down row times in the shop list, then opens that row with -6.
        for (int i = 0; i < row; i++) {
            key(-2);
        }
        key(-6);
    }

    @Test
    public void heroOrderEndsUnpaidThenRecordsOrClears() throws Exception {
        HeroUpgradeScene h = hero();
        key(-4);
        key(-6);
        SmsOrderScreen s = h.subScreen;
        // The touch lands on the bar beneath the order and must leave the hero scene's gold at
        // 1000.
        g.pointerPressed(120, 175); // the bar, under the order
        assertEquals(1000, Emu.field(h, "gold"));
        assertEquals(19, s.level);
        assertEquals(1, s.variant);
        assertEquals("解锁这位英雄，需1条收费短信，2元/条，合计2元(不含通信费)，客服电话：010-55501234。\n1066563008"
                + "\n您已经发送0条短信，还需发送1条短信。", shown(s));
        synchronized (Connection.sent) {
            // The in-progress message is checked while the test holds Connection.sent's monitor.
            key(-5);
            assertEquals("正在发送短信，请稍候……", shown(s));
        }
        assertFalse(sent(s).paid);
        // After an unpaid send, -7 goes back to state 0, where the order can be sent again.
        key(-7);
        assertEquals(0, s.state);
        key(-5);
        sent(s);
        key(-6);
        assertNull(h.subScreen);
        assertEquals(PAY, RecordStoreUtil.readStringRecord("pdj", 19));
        // Reopening and leaving the unsent order with -7 sets record 19 to the string "null".
        key(-6);
        key(-7);
        assertNull(h.subScreen);
        assertEquals("null", RecordStoreUtil.readStringRecord("pdj", 19));
    }

    @Test
    public void heroSkillOrdersOpenFromSelectScreenAndChain() throws Exception {
        HeroSelectScreen h = new HeroSelectScreen();
        g.setScreen(h);
        g.frame();
        // Key '8' followed by -6 opens the order at level 6. Moving up with -1 opens level 5
        // instead.
        key('8');
        key(-6);
        assertEquals(6, h.subScreen.level);
        key(-5);
        assertFalse(sent(h.subScreen).paid);
        key(-6);
        assertNull(h.subScreen);
        assertSame(h, g.scene);
        Connection.on = true;
        key(-1);
        key(-6);
        key(-5);
        assertTrue(sent(h.subScreen).paid);
        key(-5);
        assertEquals(5, h.subScreen.level);
        key(-7);
        assertNull(h.subScreen);
        // After the paid level 5 order, the drawn text marks the first hero skill learned and the
        // second not learned.
        assertTrue(Emu.shown(g).contains("英雄技能一 已学习英雄技能二 未学习"));
        key(-6);
        assertEquals(5, h.subScreen.level);
    }

    @Test
    public void towerOrderLeavesToRebuiltPicker() throws Exception {
        BackgroundDrawer b = battle();
        SmsOrderScreen s = towerOrder();
        assertEquals(2, s.level);
        assertEquals(4, s.variant);
        key(-5);
        assertFalse(sent(s).paid);
        // Fire after the unpaid send goes back to battle state 2 and empties the picker's
        // subScreen, while the pay record for level 2 stays.
        key(-5);
        assertEquals(2, b.state);
        assertNull(SaveData.instance.towerPicker.subScreen);
        assertEquals(PAY, RecordStoreUtil.readStringRecord("pdj", 2));
    }

    @Test
    public void shopRowOpensItsOrderAndLeavesToList() throws Exception {
        BackgroundDrawer b = battle();
        key(-6);
        assertEquals(5, b.state);
        // Row 2 of the shop opens the order for level 11 as the panel's detail, and -7 returns to
        // the list in state 0.
        shopRow(2);
        assertEquals(11, ((SmsOrderScreen) Emu.field(b.panel, "detail")).level);
        key(-7);
        assertEquals(5, b.state);
        assertEquals(0, Emu.field(b.panel, "state"));
    }

    @Test
    public void paidHeroOrderUnlocksHeroAndChainsTo20() throws Exception {
        Connection.on = true;
        HeroUpgradeScene h = hero();
        key(-4);
        key(-6);
        key(-5);
        assertTrue(sent(h.subScreen).paid);
        assertTrue(ProgressStore.isUnlocked(19, 1));
        // One message is sent, to the fifth field of PAY with the first two fields as its body,
        // and fire then chains to the order for level 20.
        assertEquals("[1066563008 56300801102]", Connection.sent.toString());
        key(-5);
        assertEquals(20, h.subScreen.level);
        key(-7);
        assertNull(h.subScreen);
    }

    @Test
    public void paidTowerOrderUnlocksTowerAndChainsTo3() throws Exception {
        Connection.on = true;
        BackgroundDrawer b = battle();
        SmsOrderScreen s = towerOrder();
        key(-5);
        assertTrue(sent(s).paid);
        assertTrue(ProgressStore.isUnlocked(2, 4));
        key(-5);
        assertEquals(3, b.subScreen.level);
        key(-7);
        assertNull(b.subScreen);
        // Paying at level 2 for variant 4 unlocks tower 4 only, leaving tower 5 locked.
        assertFalse(TowerBuildPanel.towers[4].locked);
        assertTrue(TowerBuildPanel.towers[5].locked);
    }

    @Test
    public void boughtShopItemsShowOwnedPopups() throws Exception {
        Connection.on = true;
        BackgroundDrawer b = battle();
        key(-6);
        for (int row = 2; row < 7; row += 4) { // items 11 and 18 (all heroes)
            shopRow(row);
            key(-5);
            assertTrue(sent((SmsOrderScreen) Emu.field(b.panel, "detail")).paid);
            key(-5);
            shopRow(row);
            // Reopening a bought row shows a popup in place of a new order, and the panel stays in
            // list state 0.
            assertNotNull(Emu.field(b.panel, "dialog"));
            assertEquals(0, Emu.field(b.panel, "state"));
            key(-5);
        }
        assertTrue(ProgressStore.isUnlocked(11));
    }

    @Test
    public void costCountAndPartialPayment() throws Exception {
        // Level 3 takes two paid messages, at 2 each, for 4.
        assertTrue(shown(new SmsOrderScreen(null, 3)).startsWith("解锁全部炮塔，需2条收费短信，2元/条，合计4元"));
        Connection.max = 1;
        // With max at 1 only one of the two messages goes through. A new screen then counts 1
        // pending and asks for 1 more.
        assertFalse(buy(null, 3, 0).paid);
        SmsOrderScreen s = new SmsOrderScreen(null, 3);
        assertEquals(1, ProgressStore.pendingCount);
        assertEquals("\n您已经发送1条短信，还需发送1条短信。", shown(s));
        // -7 in that partly-sent state ends the order, and the record's fourth field now holds 2.
        s.onKey(-7);
        assertEquals(2, s.state);
        assertEquals("563008|01102|2|2|1066563008", RecordStoreUtil.readStringRecord("pdj", 3));
        Connection.on = true;
        s.onKey(-7);
        s.onKey(-5);
        assertTrue(sent(s).paid);
        assertEquals(2, Connection.sent.size());
    }

    @Test
    public void recordedPayStringIsReusedWithItsFreeMessage() throws Exception {
        HeroUpgradeScene h = new HeroUpgradeScene();
        new SmsOrderScreen(h, 20);
        // A seven-field record adds a free message. The sends are d then c for it, then 999 with
        // body "ab" twice, so the count 3 covers the free message and the two paid ones, at 2 each
        // for 4.
        RecordStoreUtil.writeStringRecord("pdj", 20, "a|b|2|3|999|c|d");
        SmsOrderScreen s = h.subScreen = new SmsOrderScreen(h, 20);
        assertEquals("解锁全部英雄，需发送1条免费短信和2条收费短信，2元/条，合计4元(不含通信费)，客服电话：010-55501234。\n999"
                + "\n您已经发送0条短信，还需发送3条短信，第一条免费短信是用来接收免费游戏信息。", shown(s));
        Connection.on = true;
        s.onKey(-5);
        assertTrue(sent(s).paid);
        assertEquals("[d c, 999 ab, 999 ab]", Connection.sent.toString());
        s.onKey(-5);
        assertNull(h.subScreen);
        assertEquals("null", RecordStoreUtil.readStringRecord("pdj", 20));
    }

    @Test
    public void flagOneAVariantAndChainStopsWhenAllAreSet() throws Exception {
        // Level 13 keeps a single flag, and level 2 keeps ten. Buying level 2's variant 9 sets
        // only flag 9 and does not unlock the whole level.
        assertEquals(1, ProgressStore.getLevelFlags(13).length);
        buy(null, 2, 9);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, ProgressStore.getLevelFlags(2));
        assertFalse(ProgressStore.isUnlocked(2));
        for (int v = 1; v < 5; v++) {
            buy(null, 19, v);
        }
        assertFalse(ProgressStore.isUnlocked(19));
        // Level 19 stays locked until variant 0 is bought as well. With all five flags set, fire
        // closes the order in place of chaining.
        HeroUpgradeScene h = new HeroUpgradeScene();
        (h.subScreen = buy(h, 19, 0)).onKey(-5);
        assertNull(h.subScreen);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1}, ProgressStore.getLevelFlags(19));
    }

    @Test
    public void grantsMoneyHonourTowersAndSkills() throws Exception {
        // Level 13 credits the wallet with 2600, and level 14 sets gold to 3000 without touching
        // the wallet.
        buy(null, 13, 0);
        assertEquals(2600, SaveData.getWallet().balance);
        buy(null, 14, 0);
        assertEquals(3000, SaveData.loadGold());
        assertEquals(2600, SaveData.getWallet().balance);
        buy(null, 17, 0);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, ProgressStore.getLevelFlags(2));
        // Level 16 sets the first four skill flags, and level 15 then sets all eight.
        buy(null, 16, 0);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 0, 0, 0, 0}, SaveData.getSkillFlags());
        buy(null, 15, 0);
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 1, 1}, SaveData.getSkillFlags());
    }
}
