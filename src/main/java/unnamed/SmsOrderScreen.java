/*
 * Shows a paid-SMS order dialog for one purchasable level or item, then routes the player onward
 * when it finishes. Construction prepares a 30-record store and derives the price from
 * ProgressStore.levelTable. It then either reads a saved pay string for the level or builds one
 * from SmsCodes and publishes its parts through SmsSession, and the split fields land in the
 * static smsInfo. paint and onKey share the state field: 0 is the order prompt, 1 is sending
 * through a ProgressStore started by onKey, and 2 is the result. In state 2 the outcome depends on
 * paid, which this class never sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SmsOrderScreen {
    private GameScene owner;
    private String message;
    public int level;
    public int variant;
    public int state;
    /**
     * Price for the current order: column 3 times column 2 of the level's table row. It is static,
     * so paint shows the price of the most recently constructed screen.
     */
    private static int totalCost;
    /**
     * Level of the most recently constructed screen. It is also the record id read from "pdj" and
     * the key passed to the SmsSession purchase calls.
     */
    private static int levelId;
    /**
     * Pay string split on '|' in the layout built in init: [0] channel code, [1] game code, [2]
     * unit price, [3] message count, [4] service number, then free code and free number when
     * present.
     */
    public static String[] smsInfo;
    /**
     * Read in state 2 to choose between the success dialog and the unpaid dialog; nothing in this
     * class assigns it.
     */
    public boolean paid;
    /**
     * True when smsInfo has more than five fields, meaning one of the smsInfo[3] messages is the
     * free one.
     */
    public static boolean hasFreeSms;
    /**
     * Created afresh each time the player confirms in state 0, and started with this screen, level
     * and variant.
     */
    private ProgressStore sender;

    public SmsOrderScreen(GameScene owner, int level) {
        init(owner, level, 0);
    }

    public SmsOrderScreen(GameScene owner, int level, int variant) {
        init(owner, level, variant);
    }

    /**
     * Order matters here: the store records must exist before readStringRecord runs, and
     * levelTable must be loaded before totalCost is derived from it.
     */
    private void init(GameScene owner, int level, int variant) {
        this.owner = owner;
        this.level = level;
        this.variant = variant;
        // A missing store is recreated and given 30 records holding the text "null", which the
        // read below treats as no saved pay info for that level id.
        if (!RecordStoreUtil.storeExists("pdj")) {
            RecordStoreUtil.recreateStore("pdj");
            // fill the new store with 30 empty slots
            for (int i = 1; i < 31; i++) {
                try {
                    RecordStore store = RecordStore.openRecordStore("pdj", false);
                    byte[] bytes = "null".getBytes("UTF-8");
                    store.addRecord(bytes, 0, bytes.length);
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SmsOrderScreen.levelId = level;
        if (ProgressStore.levelTable == null) {
            ProgressStore.loadTable();
        }
        // Needs level of at least 1. Example: cells holding 2 and 3 give totalCost 6. A
        // non-integer cell throws NumberFormatException.
        SmsOrderScreen.totalCost = Integer.parseInt(ProgressStore.levelTable[level - 1][3])
                * Integer.parseInt(ProgressStore.levelTable[level - 1][2]);
        String saved = RecordStoreUtil.readStringRecord("pdj", levelId);
        String payInfo = saved.equals("null") ? null : saved;
        // With no saved string, one is built. The fixed codes are checked for length and digits
        // first, and any failure throws IllegalArgumentException out of the constructor.
        if (payInfo == null) {
            String amountStr = "" + SmsOrderScreen.totalCost;
            String unitPriceStr = "102";
            String variantStr = "01";
            String channelStr = "008";
            String vendorStr = "563";
            if (vendorStr == null || channelStr == null || vendorStr.length() != 3 || channelStr.length() != 3
                    || !SmsCodes.isDigits(vendorStr) || !SmsCodes.isDigits(channelStr)) {
                throw new IllegalArgumentException("无效厂商、游戏ID！");
            }
            if (variantStr != null && (variantStr.length() != 2 || !SmsCodes.isDigits(variantStr))) {
                throw new IllegalArgumentException("无效动作ID！");
            }
            if (unitPriceStr != null && (unitPriceStr.length() != 3 || !SmsCodes.isDigits(unitPriceStr))) {
                throw new IllegalArgumentException("无效机型ID！");
            }
            // The amount must be one or two digits and even, so a total above 99 or an odd total
            // such as 7 aborts construction.
            if (amountStr == null || amountStr.length() > 2 || !SmsCodes.isDigits(amountStr)) {
                throw new IllegalArgumentException("无效计费金额！");
            }
            int amount = Integer.parseInt(amountStr);
            if (amount % 2 != 0) {
                throw new IllegalArgumentException("无效计费金额！");
            }
            SmsInfo info = new SmsInfo();
            int total = Integer.parseInt(amountStr);
            String[] fields = SmsCodes.buildSmsInfo(vendorStr, channelStr, variantStr, unitPriceStr);
            int unitPrice = Integer.parseInt(fields[2]);
            info.channelCode = fields[0];
            info.gameCode = fields[1];
            info.unitPrice = unitPrice;
            info.serviceNumber = fields[3];
            // Example: a total of 6 at unit price 2 gives 3 messages; integer division drops any
            // remainder.
            info.smsCount = total / unitPrice;
            // When fields[4] is "true", a second buildSmsInfo call that also takes the amount
            // supplies the free code and number.
            if (fields[4].equals("true")) {
                String[] free = SmsCodes.buildSmsInfo(vendorStr, channelStr, variantStr, unitPriceStr, amountStr);
                info.freeCode = free[0];
                info.freeNumber = free[1];
            }
            SmsSession.info = info;
            SmsSession.freeCode = SmsSession.info.freeCode;
            SmsSession.freeNumber = SmsSession.info.freeNumber;
            SmsSession.channelCode = SmsSession.info.channelCode;
            SmsSession.gameCode = SmsSession.info.gameCode;
            SmsSession.unitPrice = SmsSession.info.unitPrice;
            SmsSession.smsCount = SmsSession.info.smsCount;
            SmsSession.serviceNumber = SmsSession.info.serviceNumber;
            String suffix = "";
            // The free message is counted in smsCount, so 3 paid messages become 4 and the string
            // gains two fields, e.g. channel|game|2|4|number|freeCode|freeNumber.
            if (SmsSession.freeCode != null && SmsSession.freeNumber != null) {
                suffix = "|" + SmsSession.freeCode + "|" + SmsSession.freeNumber;
                SmsSession.smsCount++;
            }
            payInfo = SmsSession.smsInfo = SmsSession.channelCode + "|" + SmsSession.gameCode + "|"
                    + SmsSession.unitPrice + "|" + SmsSession.smsCount + "|" + SmsSession.serviceNumber + suffix;
        }
        // Reset before parsing, because the flag is static and may still hold the previous order's
        // value.
        SmsOrderScreen.hasFreeSms = false;
        SmsOrderScreen.smsInfo = Gfx.split(payInfo, '|');
        if (SmsOrderScreen.smsInfo.length > 5) {
            SmsOrderScreen.hasFreeSms = true;
        }
        // The counters are zeroed before loadLevel so they reflect only this level and variant.
        // smsSent is then derived from the money already paid, e.g. 4 paid at 2 per message gives
        // 2 sent.
        ProgressStore.moneyPaid = 0;
        ProgressStore.smsSent = 0;
        ProgressStore.pendingCount = 0;
        ProgressStore.loadLevel(level, variant);
        ProgressStore.smsSent = ProgressStore.moneyPaid / Integer.parseInt(smsInfo[2]);
    }

    /**
     * Renders the dialog for the current state; state 1 shows only a wait message with empty key
     * labels.
     */
    public final void paint(Graphics g) {
        String extra = "。";
        switch (state) {
            case 0:
                message = "";
                // The price description appears only before any message has gone out; the progress
                // line below is always appended.
                if (ProgressStore.smsSent < 1) {
                    message = ProgressStore.levelTable[level - 1][ProgressStore.textColumn];
                    message = message + "需";
                    String smsNum = smsInfo[3];
                    // smsInfo[3] includes the free message, so the paid count shown is one less: 4
                    // becomes 1 free plus 3 paid.
                    if (hasFreeSms) {
                        message = message + "发送1条免费短信和";
                        smsNum = Integer.parseInt(smsNum) - 1 + "";
                        extra = "，第一条免费短信是用来接收免费游戏信息。";
                    }
                    message = message + smsNum + "条收费短信，" + smsInfo[2] + "元/条，合计"
                            + SmsOrderScreen.totalCost + "元(不含通信费)，客服电话：010-55501234。\n" + smsInfo[4];
                }
                // Remaining is smsInfo[3] minus smsSent, e.g. 4 in total with 1 sent shows 3 left.
                message += "\n您已经发送" + ProgressStore.smsSent + "条短信，还需发送"
                        + (Integer.parseInt(smsInfo[3]) - ProgressStore.smsSent) + "条短信" + extra;
                drawDialog(g, message, "确定", "取消");
                return;
            case 1:
                message = "正在发送短信，请稍候……";
                drawDialog(g, message, "", "");
                return;
            case 2:
                if (paid) {
                    String hint = "";
                    // Levels 10, 13 and 14 leave out the line asking the player to keep the saved
                    // record.
                    if (level != 13 && level != 14 && level != 10) {
                        hint = "，请不要删除记录，否则需重新激活。";
                    }
                    drawDialog(g, "订购成功" + hint, "确定", "");
                } else {
                    drawDialog(g, "您还未完成付费，建议继续付费", "退出", "付费");
                }
                return;
        }
    }

    /**
     * Returns to whatever opened this order, chosen by level. Each branch casts owner to the type
     * expected for that level, so a mismatched owner throws ClassCastException; only level 1
     * checks the type first. Levels 2, 3 and 11 to 18 go through SaveData.instance.view.
     */
    private void onBack() {
        switch (level) {
            case 1:
                // While messages are still pending, the background scene is put back to state 1;
                // otherwise the game switches to a new InfoScreen.
                if (ProgressStore.pendingCount > 0) {
                    if (owner instanceof BackgroundDrawer) {
                        BackgroundDrawer scene = (BackgroundDrawer) owner;
                        scene.setState(1);
                        scene.subScreen = null;
                    }
                    return;
                }
                GameMain.instance.setScreen(new InfoScreen());
                return;
            case 2:
            case 3:
                SaveData.instance.view.enter();
                SaveData.instance.view.subScreen = null;
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                HeroSelectScreen selectScreen = (HeroSelectScreen) owner;
                selectScreen.subScreen = null;
                // Hero state is re-read from SaveData once the order closes.
                selectScreen.heroState = SaveData.getHeroState();
                return;
            case 10:
                ((BackgroundDrawer) owner).setState(4);
                ((BackgroundDrawer) owner).subScreen = null;
                return;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                SaveData.instance.view.enter();
                SaveData.instance.view.subScreen = null;
                ((BackgroundDrawer) owner).panel.setState(0);
                return;
            case 19:
            case 20:
                ((HeroUpgradeScene) owner).subScreen = null;
                return;
            default:
                ((BackgroundDrawer) owner).setState(1);
                ((BackgroundDrawer) owner).subScreen = null;
                return;
        }
    }

    /**
     * Clears a fixed 240x320 area and wraps the message in the top 300 pixels. The two key labels
     * go at the bottom corners (BOTTOM|LEFT and BOTTOM|RIGHT anchors), and an empty label shows
     * nothing.
     */
    private static void drawDialog(Graphics g, String msg, String left, String right) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        Gfx.drawWrappedText(g, 0, 0, 240, 300, msg);
        g.setColor(0xff9966);
        g.drawString(left, 0, 320, 36);
        g.drawString(right, 240, 320, 40);
    }

    /**
     * States 0 and 2 always return true, consuming the key. State 1 returns false, so keys are
     * ignored while sending until state changes.
     */
    public final boolean onKey(int k) {
        switch (state) {
            case 0:
                // Codes -5 and -6 start sending, -7 cancels, and any other key is swallowed.
                if (k != -6 && k != -5) {
                    if (k == -7) {
                        // Cancelling with nothing paid clears the purchase record and leaves.
                        // After a partial payment the purchase is recorded and the screen moves to
                        // state 2, where paid picks the dialog.
                        if (ProgressStore.moneyPaid < 1) {
                            SmsSession.clearPurchase(levelId);
                            onBack();
                        } else {
                            SmsSession.recordPurchase(levelId);
                            state = 2;
                        }
                    }
                } else {
                    state = 1;
                    sender = new ProgressStore();
                    sender.begin(this, level, variant);
                }
                return true;
            case 2:
                // After success the record is cleared and the next step depends on level. Some
                // orders chain into a follow-up order before returning: 2 to 3, 19 to 20, and 4, 6
                // or 8 to the next level while variant is below 3.
                if (paid) {
                    SmsSession.clearPurchase(levelId);
                    switch (level) {
                        case 1:
                            if (owner instanceof BackgroundDrawer) {
                                BackgroundDrawer scene = (BackgroundDrawer) owner;
                                scene.setState(1);
                                scene.subScreen = null;
                            }
                            return true;
                        case 2:
                            // Chains to the follow-up order only while some flag from
                            // getLevelFlags is not 1. When every flag is 1, or the array is empty,
                            // it returns instead.
                            boolean allDone = true;
                            byte[] flags = ProgressStore.getLevelFlags(level);
                            for (byte flag : flags) {
                                if (flag != 1) {
                                    allDone = false;
                                    break;
                                }
                            }
                            if (allDone) {
                                SaveData.instance.view.enter();
                                SaveData.instance.view.subScreen = null;
                            } else {
                                SaveData.instance.view.subScreen =
                                        new SmsOrderScreen(owner, 3);
                            }
                            return true;
                        case 3:
                            SaveData.instance.view.enter();
                            SaveData.instance.view.subScreen = null;
                            return true;
                        case 4:
                        case 6:
                        case 8:
                            if (variant < 3) {
                                HeroSelectScreen selectScreen = (HeroSelectScreen) owner;
                                selectScreen.subScreen = new SmsOrderScreen(owner, level + 1);
                            } else {
                                HeroSelectScreen selectScreen = (HeroSelectScreen) owner;
                                selectScreen.subScreen = null;
                                selectScreen.heroState = SaveData.getHeroState();
                            }
                            return true;
                        case 5:
                        case 7:
                        case 9:
                            HeroSelectScreen selectScreen = (HeroSelectScreen) owner;
                            selectScreen.subScreen = null;
                            selectScreen.heroState = SaveData.getHeroState();
                            return true;
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            SaveData.instance.view.enter();
                            SaveData.instance.view.subScreen = null;
                            ((BackgroundDrawer) owner).panel.setState(0);
                            return true;
                        case 19:
                            allDone = true;
                            flags = ProgressStore.getLevelFlags(level);
                            for (byte flag : flags) {
                                if (flag != 1) {
                                    allDone = false;
                                    break;
                                }
                            }
                            if (allDone) {
                                ((HeroUpgradeScene) owner).subScreen = null;
                            } else {
                                ((HeroUpgradeScene) owner).subScreen =
                                        new SmsOrderScreen(owner, 20);
                            }
                            return true;
                        case 20:
                            ((HeroUpgradeScene) owner).subScreen = null;
                            return true;
                        default:
                            BackgroundDrawer scene = (BackgroundDrawer) owner;
                            scene.subScreen = null;
                            scene.setState(1);
                            return true;
                    }
                } else {
                    // Unpaid case: -5 or -6 records the partial purchase and leaves, while -7
                    // returns to state 0 so the player can keep paying.
                    switch (k) {
                        case -5:
                        case -6:
                            SmsSession.recordPurchase(levelId);
                            onBack();
                            break;
                        case -7:
                            state = 0;
                            break;
                    }
                }
                return true;
        }
        return false;
    }
}
