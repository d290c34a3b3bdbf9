/*
 * Drives a shop screen with two modes: a list mode that draws a title, a list of seven offers, a
 * bordered text box for the highlighted offer and two soft-key labels, and a detail mode that
 * hands all painting and key handling to an SmsOrderScreen. Input goes first to an open
 * PopupDialog, then to the ScrollList, and only then to the shop's own key switch. The highlighted
 * row's index picks both the box text from itemInfo and the id from skillIds, so those arrays must
 * keep the same order and length. Detail mode is left only through setState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item shop screen.
 *
 * Lists purchasable packs and unlockables. Uses a {@link ScrollList}
 * for the item list and a {@link SmsOrderScreen} for the selected item.
 */
public final class ItemShop implements InputListener {

    private ScrollList list;
    private SmsOrderScreen detail;
    private PopupDialog dialog;
    /**
     * 0 means list mode and STATE_DETAIL means detail mode; it starts at 0 as the default field
     * value.
     */
    private int state;
    public static int initialState = 0;
    private static int STATE_DETAIL = 1;

    private int[] skillIds;
    /**
     * Each row is a pair: index 0 is the label shown in the list and index 1 is the longer text
     * wrapped into the box below it.
     */
    private String[][] itemInfo;

    public ItemShop() {
        itemInfo = new String[][]{
            {"\u91d1\u94b1\u793c\u5305",
                "\u53ea\u9700\u89812\u5143\u5c31\u53ef\u4ee5\u76f4\u63a5\u589e\u52a02000\u70b9\u91d1\u94b1\uff0c\u4ece\u800c\u5efa\u9020\u66f4\u591a\u7684\u5854\u6765\u963b\u51fb\u654c\u4eba\u75af\u72c2\u7684\u8fdb\u653b\uff01"},
            {"\u8363\u8a89\u793c\u5305",
                "\u53ea\u9700\u89812\u5143\u5c31\u53ef\u4ee5\u76f4\u63a5\u589e\u52a02000\u70b9\u8363\u8a89\uff0c\u6765\u5bf9\u4eba\u7269\u548c\u5efa\u7b51\u8fdb\u884c\u5347\u7ea7\uff0c\u4ece\u800c\u66f4\u6709\u6548\u5730\u963b\u51fb\u654c\u4eba\u75af\u72c2\u7684\u8fdb\u653b\uff01"},
            {"\u897f\u6b27\u7684\u6218\u5229\u54c1",
                "\u6210\u5409\u601d\u6c57\u5728\u653b\u6253\u897f\u6b27\u7684\u57ce\u5e02\u65f6\u83b7\u5f97\u610f\u5916\u7684\u6218\u5229\u54c1\u2014\u2014\u671b\u8fdc\u955c\uff0c\u8d2d\u4e70\u540e\u53ef\u4ee5\u770b\u5230\u540e\u9762\u654c\u4eba\u7684\u79cd\u7c7b\uff0c\u5269\u4f59\u7684\u654c\u4eba\u6ce2\u6570\u5e76\u540c\u65f6\u83b7\u5f971000\u91d1\u5e01\u548c500\u70b9\u8363\u8a89\u3002\u9700\u89812\u5143\u8d2d\u4e70\uff0c\u4ed8\u8d39\u540e\u672c\u529f\u80fd\u5c06\u6c38\u4e45\u5f00\u542f\uff0c\u76f4\u81f3\u60a8\u5220\u9664\u5b58\u50a8\u8bb0\u5f55\u6216\u5378\u8f7d\u6e38\u620f\u3002"},
            {"\u4e1c\u6b27\u7684\u6218\u5229\u54c1",
                "\u6210\u5409\u601d\u6c57\u5728\u653b\u6253\u4e1c\u6b27\u7684\u57ce\u5e02\u65f6\u83b7\u5f97\u610f\u5916\u7684\u6218\u5229\u54c1\u2014\u2014\u52a0\u901f\u9f7f\u8f6e\uff0c\u8d2d\u4e70\u540e\u53ef\u4ee5\u4f7f\u5f97\u5927\u62db\u6240\u9700\u7684\u51b7\u5374\u65f6\u95f4\u5927\u5927\u51cf\u5c11\uff0c\u5e76\u540c\u65f6\u83b7\u5f971000\u91d1\u5e01\u548c500\u70b9\u8363\u8a89\u3002\u9700\u89812\u5143\u8d2d\u4e70\uff0c\u4ed8\u8d39\u540e\u672c\u529f\u80fd\u5c06\u6c38\u4e45\u5f00\u542f\uff0c\u76f4\u81f3\u60a8\u5220\u9664\u5b58\u50a8\u8bb0\u5f55\u6216\u5378\u8f7d\u6e38\u620f\u3002"},
            {"\u83b7\u5f97\u5168\u90e8\u70ae\u5854\u6280\u80fd",
                "\u82b1\u8d394\u5143\u5c31\u53ef\u4ee5\u6fc0\u6d3b\u5168\u90e8\u70ae\u5854\u6280\u80fd\u3002"},
            {"\u89e3\u9501\u5168\u90e8\u70ae\u5854",
                "\u82b1\u8d394\u5143\u5c31\u53ef\u4ee5\u89e3\u9501\u5168\u90e8\u70ae\u5854"},
            {"\u83b7\u5f97\u5168\u90e8\u82f1\u96c4",
                "\u82b1\u8d394\u5143\u5c31\u53ef\u4ee5\u89e3\u9501\u5168\u90e8\u82f1\u96c4"}};
        // Parallel to itemInfo: entry i is the id that the purchase checks and SmsOrderScreen use
        // for row i, so row 2 maps to id 11.
        skillIds = new int[]{
             13, 14, 11, 12,
             15, 17, 18
         };
        // The list starts 3 pixels below the title rule and is exactly seven rows of
        // Config.lineHeight tall, so while ScrollList's row height equals that value all seven
        // rows fit without scrolling.
        list = new ScrollList(this, 0, (Config.lineHeight + 3), 240, Config.lineHeight * itemInfo.length, 0);
        // Both arguments are the label, so the rows show labels while the long texts appear only
        // in the box.
        for (int i = 0; i < itemInfo.length; i++)
            list.addItem(itemInfo[i][0], itemInfo[i][0]);
    }

    public final void paint(Graphics g) {
        // In detail mode the order screen draws the whole frame and none of the shop's own drawing
        // runs.
        if (state == STATE_DETAIL) {
            detail.paint(g);
            return;
        }
        // ========== DRAW NORMAL STATE ==========
        g.setColor(0x000000);
        // Clears a fixed 240x320 area, the screen size assumed by every coordinate in this class.
        g.fillRect(0, 0, 240, 320);
        g.setColor(0x6699ff);
        // Anchor 17 is HCENTER|TOP, so the title is centred on x=120 at the top edge.
        g.drawString("\u9053\u5177\u5546\u5e97", 120, 0, 17);
        g.setColor(0x00ffff);
        g.drawLine(0, Config.lineHeight, 240, Config.lineHeight);
        // draw list
        list.paint(g);
        // draw description box
        g.setColor(0x888888);
        // The gap is counted from the line height rather than the list's own y, so it is 7 pixels;
        // with a line height of 20 the list ends at 163, descY is 170 and descH is 130, leaving
        // one line at the bottom for the soft-key labels.
        int descY = (Config.lineHeight + list.height) + 10;
        int descH = 320 - descY - Config.lineHeight;
        g.drawRoundRect(0, descY, 240, descH, 5, 5);
        g.setColor(0xffffff);
        // getSelectedIndex clamps the index, so this lookup stays inside itemInfo while the list
        // holds rows.
        Gfx.drawWrappedText(g, 0, descY, 240, descH, itemInfo[list.getSelectedIndex()][1]);
        // ===== Soft keys =====
        g.setColor(0xffffff);
        // Anchor 36 is LEFT|BOTTOM and anchor 40 is RIGHT|BOTTOM, which puts the two labels in the
        // bottom corners.
        g.drawString("\u7acb\u5373\u83b7\u53d6", 0, 320, 36);
        g.drawString("\u8fd4\u56de\u6218\u573a", 240, 320, 40);

        // The dialog is drawn last so that it covers the list and the box.
        if (dialog != null)
            dialog.paintDialog(g);
    }

    /**
     * Returns true when the key is consumed; in detail mode the order screen's result is passed
     * back, and an open dialog swallows every key so the list cannot move beneath it.
     */
    public final boolean onKeyPressed(int keyCode) {
        if (state == STATE_DETAIL) {
            return detail.onKey(keyCode);
        }
        if (dialog != null) {
            dialog.handleKey(keyCode);
            return true;
        }
        // Keys the list accepts never reach the switch; only keys it rejects are handled below.
        if (list.onKeyPressed(keyCode))
            return true;
        switch (keyCode) {
            // Key code -6 opens the order screen for the highlighted row unless one of the checks
            // below finds it already complete and opens a dialog instead.
            case -6: {
                int id = skillIds[list.getSelectedIndex()];
                boolean skip = false;
                // Check if item already purchased
                if ((id == 11 || id == 12) && ProgressStore.isUnlocked(id)) {
                    dialog = new PopupDialog();
                    dialog.showText("\u60a8\u5df2\u7ecf\u8d2d\u4e70\u8fc7\u8fd9\u4e2a\u9053\u5177\u4e86\u3002", 1, this, true);
                    skip = true;
                } else if (id == 18) {
                    // Check if all heroes already unlocked
                    boolean ok = true;
                    // All five bytes of level-flag record 19 must be non-zero; a record shorter
                    // than five bytes counts as incomplete, so the order screen opens.
                    byte[] buf = ProgressStore.getLevelFlags(19);
                    for (int k = 0; k < 5; k++) {
                        if (buf.length < 5)
                            ok = false;
                        else if (buf[k] == 0)
                            ok = false;
                    }
                    if (ok) {
                        dialog = new PopupDialog();
                        dialog.showText("\u60a8\u5df2\u7ecf\u6fc0\u6d3b\u8fc7\u6240\u6709\u82f1\u96c4\u4e86\u3002\u65e0\u9700\u91cd\u590d\u6fc0\u6d3b\u3002", 1, this, true);
                        skip = true;
                    }
                } else if (id == 17) {
                    // Check if all towers already unlocked
                    boolean ok = true;
                    // Same test with record 2 and its first two bytes.
                    byte[] buf = ProgressStore.getLevelFlags(2);
                    for (int k = 0; k < 2; k++) {
                        if (buf.length < 2)
                            ok = false;
                        else if (buf[k] == 0)
                            ok = false;
                    }
                    if (ok) {
                        dialog = new PopupDialog();
                        dialog.showText("\u60a8\u5df2\u7ecf\u6fc0\u6d3b\u8fc7\u6240\u6709\u70ae\u5854\u4e86\u3002\u65e0\u9700\u91cd\u590d\u6fc0\u6d3b\u3002", 1, this, true);
                        skip = true;
                    }
                } else if (id == 16 || id == 15) {
                    // Check if all skills in this group are already unlocked
                    boolean ok = true;
                    byte[] buf = SaveData.getSkillFlags();
                    // Id 15 checks skill-flag bytes 4 to 7 and id 16 checks bytes 0 to 3; all four
                    // must be non-zero.
                    int offset = (id == 15) ? 1 : 0;
                    for (int k = 0; k < 4; k++) {
                        if (buf[offset * 4 + k] == 0)
                            ok = false;
                    }
                    if (ok) {
                        dialog = new PopupDialog();
                        dialog.showText("\u60a8\u5df2\u7ecf\u6fc0\u6d3b\u8fc7\u6240\u6709\u6280\u80fd\u4e86\u3002\u65e0\u9700\u91cd\u590d\u6fc0\u6d3b\u3002", 1, this, true);
                        skip = true;
                    }
                }
                // A new order screen is built for each purchase, and the method returns false on
                // this path too.
                if (!skip) {
                    detail = new SmsOrderScreen(SaveData.instance.view, id);
                    state = STATE_DETAIL;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * An open dialog takes the touch exclusively; otherwise the list handles it.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (dialog != null)
            return dialog.handleTouch(x, y);
        return list.onPointerPressed(x, y);
    }

    @Override
    public final void onDialogClosed(int resultCode, int button) {
        // Empties the entries held by PopupDialog.getTipsFont(), then drops the dialog so key and
        // touch input returns to the list.
        PopupDialog.getTipsFont().entries.clear();
        dialog = null;
    }

    /**
     * Passing 0 switches back to list mode.
     */
    public final void setState(int state) {
        this.state = state;
    }

}
