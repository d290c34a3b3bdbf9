/*
 * Runs a scripted in-game tutorial as a numbered stage machine over the shared SaveData singleton.
 * setStage carries out each stage's entry actions: pausing or resuming, scrolling the map, setting
 * highlight cells and hints, and opening a StoryDialog or PopupDialog. keyPressed and
 * pointerPressed send input to any open dialog first. They move to the next stage when a story
 * finishes, and otherwise let through only the inputs the current stage teaches, returning false
 * so the game handles an input and true to swallow it. onDialogClosed acts on the answers to the
 * two yes/no popups and drops messageBox, and paint draws the dialogs plus a blinking frame in
 * stages 5, 18 and 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TutorialScreen implements InputListener {
    /**
     * Counts paint calls; it is used only to make the guide frame blink.
     */
    private int frameCount;
    
    /** 
     * 记录教程关卡的流程
     */
    public int stage = 0;
    /** 
     * 对话框
     */
    private StoryDialog storyDialog;
    /**
     * 窗口提示框
     */
    private PopupDialog messageBox;
    
    /** 头像图片 */
    private Image[] headImages = new Image[3];
    /** 缓存原界面状态 */
    private int savedState;
    /**
     * Taken together with savedState by handleCommandKey just before the quit prompt pauses the
     * game; onDialogClosed restores both when the prompt is cancelled, resuming only if the game
     * was running.
     */
    private boolean savedPaused;
    public boolean active = false;
    
    /**
     * 新建对象，并设置第一个对话
     */
	public TutorialScreen() {
		// Portraits must be loaded before setStage(1), whose story line already uses
		// headImages[0]; setStage uses indices 0 and 2.
		for(int i=0;i<headImages.length;i++) {
        	headImages[i] = Gfx.loadImage("/Head" + i + "_Dialog.png");
        }
		// 进入暂停
        SaveData.instance.pause();
		// 第一个对话
        setStage(1);
	}

    /**
     * The guide frame is drawn after both dialogs, so it stays on top of them.
     */
    public final void paint(Graphics graphics) {
        frameCount++;
        if(storyDialog != null) {
            storyDialog.paint(graphics); 
        }
        if(messageBox!=null) {
        	messageBox.paintDialog(graphics);
        }
        // 绘制引导框
        switch(this.stage) {
            case 5:
                graphics.setColor(0xffff00);
                // Rectangle as {x, y, width, height}, the layout drawHighlight expects.
                int[] durability = {205, 5, 30, 15};
                // (frameCount / 2) % 2 alternates every two paints: frameCount 5 gives 2 % 2 = 0
                // (shown), 6 and 7 give 1 (hidden), 8 gives 0 again.
                if((frameCount / 2) % 2 == 0) {
                    drawHighlight(graphics, durability);
                }
                break;
            case 18:
            	graphics.setColor(0xffff00);
                int[] slider = {106, 287, 28, 34};
                if((frameCount / 2) % 2 == 0) {
                    drawHighlight(graphics, slider);
                }
                break;
            case 20:
            	graphics.setColor(0xffff00);
                int[] marker = {70, 0, 75, 20};
                if((frameCount / 2) % 2 == 0) {
                    drawHighlight(graphics, marker);
                }
                break;
            default:
        }
    }
    
    /**
     * Outer round rect with arc 5 exactly on rect, inner one inset one pixel per side with arc 2,
     * giving a two-pixel border in the current color; {106,287,28,34} yields (106,287,28,34) and
     * (107,288,26,32).
     */
    private static void drawHighlight(Graphics g, int[] rect) {
        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 5, 5);
        g.drawRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 2, 2);
    }

	/**
	 * An open story dialog gets the key first, then an open popup; the stage gate below applies
	 * only when neither is open.
	 */
	public final boolean keyPressed(int k) {
		if(storyDialog != null) {
            // A finished story is closed and the table below picks the next stage, and the key
            // that closed it is swallowed. Every stage that opens a story has an entry, and 4 → 5
            // → 20 → 6 puts the wave-marker talk between stages 5 and 6.
            if(storyDialog.isFinished()) {
                storyDialog.close();
                storyDialog = null;
                switch (this.stage) {
                // Stage 1 moves to 2, which asks whether to enter the tutorial.
                case 1:
                    setStage(stage + 1);
					break;
				case 3:
					setStage(99);
					break;
				case 4:
					setStage(5);
					break;
				case 5:
					setStage(20);
					break;
				case 6:
					setStage(7);
					break;
				case 7:
					setStage(8);
					break;
				case 10:
					setStage(11);
					break;
				case 12:
					setStage(13);
					break;
				case 14:
					setStage(15);
					break;
				case 17:
					setStage(18);
					break;
				case 19:
					setStage(99);
					break;
				case 20:
					setStage(6);
					break;
				default:
					break;
				}
            	return true;
            }
			return storyDialog.handleKey(k);
		} 
		if(messageBox!=null) {
			return messageBox.handleKey(k);
		}
				
		SaveData d = SaveData.instance;
		// Stages 9, 13 and 16 only let through the keys handleCommandKey allows; this class never
		// sets stages 10, 12, 14, 17 or 19, which follow them.
		switch(this.stage) {
		case 8:  // 建造落雷塔
			// Key -6 is checked before the shared switch: in view states 2 and 3 it never reaches
			// handleCommandKey, in other states it falls into the switch and opens the quit
			// prompt.
			if(k == -6) {
				// 只能选择落雷塔,选中指定地块才进入下一步
				if(d.view.state == 2) {
					Tower u = d.towerPicker.getSelectedTower();
					// In view state 2 only tower type 3 may be picked; any other type gets a popup
					// and the key is swallowed.
					if(u.typeId != 3) {
						messageBox = new PopupDialog();
						messageBox.showText("目前只能选择“落雷塔”", 1, this, true); 
						return true;
					} 
					return false;
				} else if(d.view.state == 3) {
					// 选择建造
					Tower u = d.towerPicker.getSelectedTower();
					int[] xy = d.map.toCell(u.position.x,u.position.y);
					// 选中指定地块才能进入下一步,否则提示
					if(xy[0] == d.map.highlightCells[3][0] && xy[1] == d.map.highlightCells[3][1]) {
						this.setStage(9);
						d.map.highlightCells = null;
						return false;
					} else {
						messageBox = new PopupDialog();
						messageBox.showText("目前还不能随意建造，请选择蓝色地块。", 1, this, true); 
						return true;
					}
				}
			}
			// Keys -7, -5 and '5' repeat the check, but here a type-3 pick in state 2, or any of
			// these keys in another view state, returns false.
			switch (k) {
			case -7:
			case -5:
			case '5':
				// 只能选择落雷塔,选中指定地块才进入下一步
				if(d.view.state == 2) {
					Tower u = d.towerPicker.getSelectedTower();
					if(u.typeId != 3) {
						messageBox = new PopupDialog();
						messageBox.showText("目前只能选择“落雷塔”", 1, this, true); 
						return true;
					}
				} else if(d.view.state == 3) {
					// 选择建造
					Tower u = d.towerPicker.getSelectedTower();
					int[] xy = d.map.toCell(u.position.x,u.position.y);
					// 选中指定地块才能进入下一步,否则提示
					if(xy[0] == d.map.highlightCells[3][0] && xy[1] == d.map.highlightCells[3][1]) {
						this.setStage(9);
						d.map.highlightCells = null;
					} else {
						messageBox = new PopupDialog();
						messageBox.showText("目前还不能随意建造，请选择蓝色地块。", 1, this, true); 
						return true;
					}
				}
				return false;
			default:
				return handleCommandKey(k);
			}
		case 9:
            return handleCommandKey(k);
		// 升级落雷塔
        case 11:
            // While the upgrade menu is open only -5, -6 and '5' pass; any other key shows the
            // upgrade reminder.
            if (d.upgradeMenu != null && k != -5 && k != -6 && k != '5') {
            	messageBox = new PopupDialog();
				messageBox.showText("请升级落雷塔。", 1, this, true); 
				return true;
            }
            // 状态 9 下按 -6 键时检查光标位置
            if(k == -6 && d.view.state == 9) {
				int[] xy = d.map.getCursorCell();
				boolean can = false;
				// The same four cells that stage 7 highlighted; cursor {41,16} sets can, {43,15}
				// shows the popup and swallows the key.
				int[][] mapGrid = { {42,15}, {41,15}, {40,15}, {41, 16} };
				for(int i=0;i<4;i++) {
					if(xy[0] == mapGrid[i][0] && xy[1] == mapGrid[i][1]) {
						// 能建造
						can = true; break;
					}
				}
				//不能建造提示
				if(!can) {
					messageBox = new PopupDialog();
					messageBox.showText("目前还不能随意建造，请升级落雷塔。", 1, this, true); 
					return true;
				}
				return false;
			}
        	switch(k) {
        	// -5 and '5' apply the same cursor check in every view state.
        	case -5:
        	case '5':
				int[] xy = d.map.getCursorCell();
				boolean can = false;
				int[][] mapGrid = { {42,15}, {41,15}, {40,15}, {41, 16} };
				for(int i=0;i<4;i++) {
					if(xy[0] == mapGrid[i][0] && xy[1] == mapGrid[i][1]) {
						// 能建造
						can = true; break;
					}
				}
				//不能建造提示
				if(!can) {
					messageBox = new PopupDialog();
					messageBox.showText("目前还不能随意建造，请升级落雷塔。", 1, this, true); 
					return true;
				}
				return false;
        	default: 
        		return handleCommandKey(k);
        	}
        case 13:
            return handleCommandKey(k);
        case 15:
            if (k == -6) {
                if (d.view.state == 2) {
					Tower u = d.towerPicker.getSelectedTower();
					if(u.typeId != 1) {
						messageBox = new PopupDialog();
						messageBox.showText("目前只能选择“天龙图腾”", 1, this, true); 
						return true;
					}
					return false;
				} else if(d.view.state == 3) {
					Tower u = d.towerPicker.getSelectedTower();
					// Same as stage 8 but for tower type 1, with the cell taken 7 pixels below the
					// tower position and compared with highlightCells[3], which stage 15 set to
					// {34,12}.
					int[] xy = d.map.toCell(u.position.x,u.position.y + 7);
					// 选中指定地块才能进入下一步,否则提示
					if(xy[0] == d.map.highlightCells[3][0] && xy[1] == d.map.highlightCells[3][1]) {
						d.map.highlightCells = null;
						this.setStage(16);
						return false;
					} else {
						messageBox = new PopupDialog();
						messageBox.showText("目前还不能随意建造，请选择蓝色地块。", 1, this, true); 
						return true;
					}
				}
            }
            // 只能选择天龙图腾,选中指定地块才进入下一步
			switch (k) {
            case -7:
            case -5:
            case '5':
				if(d.view.state == 2) {
					Tower u = d.towerPicker.getSelectedTower();
					if(u.typeId != 1) {
						messageBox = new PopupDialog();
						messageBox.showText("目前只能选择“天龙图腾”", 1, this, true); 
						return true;
					}
				} else if(d.view.state == 3) {
					// 选择建造
					Tower u = d.towerPicker.getSelectedTower();
					int[] xy = d.map.toCell(u.position.x,u.position.y + 7);
					// 选中指定地块才能进入下一步,否则提示
					if(xy[0] == d.map.highlightCells[3][0] && xy[1] == d.map.highlightCells[3][1]) {
						d.map.highlightCells = null;
						this.setStage(16);
					} else {
						messageBox = new PopupDialog();
						messageBox.showText("目前还不能随意建造，请选择蓝色地块。", 1, this, true); 
						return true;
					}
				} else if(GameMap.getSelectedTower()!=null) {
					return true;
				}
				return false;
			default:
				return handleCommandKey(k);
			}
        case 16:
            return handleCommandKey(k);
        case 18:
		    // Only '0' resumes the game and is passed on; every other key is swallowed with a
		    // reminder popup.
		    switch (k) {
            case '0':
                d.resume();
                /* 将领使用技能 */
                return false;
            default:
        	}
        	messageBox = new PopupDialog();
        	messageBox.showText("请按0键使用技能。", 1, this, true); 
            return true;
        // Stage 20 and unlisted stages pass the key to the game once no dialog is open.
        case 20:
            break;
        default:    
		}
		return false;
	}

	public final boolean pointerPressed(int mx, int my) {
		// Unlike keyPressed, an open popup takes touches before an open story dialog.
		if(this.messageBox!=null) {  
			return messageBox.handleTouch(mx, my);      		
		}
		if(this.storyDialog!=null) {
			// 如果触碰屏幕,模拟中键
			if(Gfx.isInside(mx, my, 0, 0, 240, 320)) {
				this.keyPressed(-5);
			}
			// 防止穿透
			return true;
		}
		
		// 通过阶段限制可触屏操作
		SaveData d = SaveData.instance;
		switch(this.stage) {
		case 8:   // 建造落雷塔
		case 9:
		case 13:
        case 15:  // 提示建造天龙图腾
        case 16:
		   // In view states 2 and 3 the touch goes to the game; otherwise the map scroll offset is
		   // added, e.g. touch (10,20) with offset (300,100) gives toCell(310,120), and that cell
		   // becomes the selected cursor.
		   if(d.view.state == 2 || d.view.state==3) {
			   return false;
		   }
		   int[] xy = d.map.toCell(mx + GameMap.offsetX,my + GameMap.offsetY);
		   d.map.setCursor(xy[0],xy[1]);
		   d.map.selectCursor();	
           return true;
        case 11:    // 落雷塔升级
                // Touching selects the cell under the finger. A tower in state 2 leaves the view
                // state unchanged, any other tower sets view state 9, and both fall through to
                // default and return false; an empty cell swallows the touch.
                if (d.view.state == 9) {
                    return true;
                }
                int[] xy2 = d.map.toCell(mx + GameMap.offsetX,my + GameMap.offsetY);
			    d.map.setCursor(xy2[0],xy2[1]);
			    d.map.selectCursor();
                Tower u2 = GameMap.getSelectedTower();
                if (u2 != null && u2.state == 2) {
                } else if (u2 != null) {
                   d.view.setState(9);
                } else {
                    return true;
                }
        default:
		}
		return false;
	}
	
	/**
	 * Key -6 pauses the game, saves the view state and clock and opens the quit prompt (dialog 2). Digits
	 * 2/4/6/8 and keys -1..-4 pass to the game, and every other key is consumed.
	 */
	private boolean handleCommandKey(int key) {
		switch (key) {
        case -6: {
        	SaveData d = SaveData.instance;
        	// Read before pause() so it records whether the game was already paused.
        	savedPaused = d.paused;
        	d.pause();
        	savedState = d.view.state;
        	// Set after savedState is taken, so savedState holds the state from before the prompt.
        	d.view.setState(13);
        	messageBox = new PopupDialog();
			messageBox.show(2, "您想结束游戏教学吗？", PopupDialog.BTN_YES | PopupDialog.BTN_NO, this, true);
			return true;
		}
		case '2':
		case '4':
		case '6':
		case '8':
		case -1:
		case -2:
		case -3:
		case -4: {
			return false;
		}
		default:
			return true;
		}
	}



	public final int getStage() {
		return this.stage;
	}

    /**
     * Entry actions run first and stage is stored last, so inside the switch this.stage still
     * holds the previous stage; a step not listed only records the number.
     */
    public final void setStage(int step) {
    	// 控制事件
		SaveData d = SaveData.instance;
        switch (step) {
        case 1:
			d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖","这是大汗第一次派我守城，敌人的进攻凶狠无情，我可不能输了！但我守城的经验不足，要不要问问大汗呢？", this.headImages[0]);
            break;
        case 2:
			// Popup id 1; its answer comes back through onDialogClosed case 1.
			messageBox = new PopupDialog(0); // 新对话框
			messageBox.show(1, "是否进入教学模式？", PopupDialog.BTN_YES | PopupDialog.BTN_NO, this, true);
			break;
        case 3:
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖", "算了，我想应该没有问题的！", this.headImages[0]);
            break;
        
        case 4:
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖", "还是向大汗请教一下吧！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "哦！郭靖啊，第一次率兵进行城防战是不是有些紧张？没关系，我来告诉你其中的要诀！", this.headImages[2]);
            storyDialog.addLine("郭靖", "是！多谢大汗！", this.headImages[0]);
            break;
        
        case 5:
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "郭靖，你看好了！我们的任务就是阻止敌人一波又一波的进攻，你看右上方有个数字。", this.headImages[2]);
            storyDialog.addLine("郭靖", "看到了！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "对，这个数字代表我方城池的耐久度。", this.headImages[2]);
            break;
        
        case 6:
            // Subtracting 120 and 160 puts the first exit cell at the middle of the 240x320 area
            // that pointerPressed uses.
            int[] xy = d.map.toPixel(d.map.exitCells[0][0],d.map.exitCells[0][1]);
            d.map.scrollTo(xy[0] - 120, xy[1] - 160, false); 
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "每当一个敌人逃到出口。耐久度就会减少一。", this.headImages[2]);
            storyDialog.addLine("成吉思汗", "一旦多于五个敌人通过后，我们的城就被敌人攻破，全军覆没了。", this.headImages[2]);
            storyDialog.addLine("郭靖", "好的，我知道了，大汗！", this.headImages[0]);
            break;
         
        case 7:
            // Scrolls to (434 − 60, 287 − 160) = (374, 127); highlightCells entry 3, {41,16}, is
            // the cell stage 8 requires.
            int[] grid = {434, 287};
            int mapGrid[][] = { {42, 15}, {41, 15}, {40, 15}, {41, 16} };
            d.map.highlightCells = mapGrid;
            d.map.scrollTo(grid[0] - 60, grid[1] - 160, false);
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "好！现在我来教你建塔！", this.headImages[2]);
            storyDialog.addLine("成吉思汗", "现在在蓝色的地方按中键，然后选择落雷塔点确定。", this.headImages[2]);
            break;
        case 8:
            // The hint stays until stage 9 clears it.
            d.view.hint = "请将光标挪到蓝色区域，并按中键";
            break;
        case 9:
            // Resumes the game so the tower built in stage 8 takes part; stage 13 also forces view
            // state 1 before resuming.
            d.resume();
            d.view.hint = null;
            break;
        case 10:
            d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖", "大汗，看上去这个塔的威力有限啊！", this.headImages[0]);
            storyDialog.addLine("郭靖", "要是敌军再多一点的话，我们可能就挡不住了。",this.headImages[0]);
            storyDialog.addLine("成吉思汗", "哈哈，别慌，你试试在塔的位置按5键后点升级。", this.headImages[2]);
            storyDialog.addLine("成吉思汗", "每种塔都有五个级别，升级后他们的威力会提升，而且外形也变得更威风！", this.headImages[2]);
            break;
        case 11:
            messageBox = new PopupDialog();
            messageBox.showText("将落雷塔升级。", 1, this, true);
            d.view.hint = "请选择落雷塔，并按中键进行升级";
			break;
        case 12:
            d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "恩，做得很好，郭靖！", this.headImages[2]);
			d.view.hint = null;
            break;
        case 13:
            d.view.setState(1);
            d.resume();
            break;
        case 14:
            d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖", "大汗，敌人好像越来越多了，我们该怎么办！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "哈哈，现在轮到我们的天龙图腾登场了！", this.headImages[2]);
            storyDialog.addLine("成吉思汗", "郭靖，你在这个地方建造一个天龙图腾。", this.headImages[2]);
            storyDialog.addLine("郭靖", "是！大汗！", this.headImages[0]);
            break;
        case 15:
            d.pause();
            // Scrolls to (291, 76); entry 3 of these cells, {34,12}, is the cell stage 15
            // requires.
            int[] grid2 = {351, 236};
            int mapGrid2[][] = { {33, 12}, {32, 12}, {33, 13}, {34, 12} };
            d.map.highlightCells = mapGrid2;
            d.map.scrollTo(grid2[0] - 60, grid2[1] - 160, false);
            messageBox = new PopupDialog();
            messageBox.showText("请在蓝色地块建造天龙图腾。", 1, this, true);
            d.view.hint = "请将光标挪到蓝色区域，并按中键";
            break;
        case 16:
            d.view.hint = null;
            break;
        case 17:
            d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "天龙图腾的作用是减慢敌人的移动速度，你一定要好好利用它！", this.headImages[2]);
            storyDialog.addLine("郭靖", "是！大汗！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "恩，最后再提醒你：如果敌人攻得实在太猛，你可以发动特殊技能，或许能反败为胜！", this.headImages[2]);
            storyDialog.addLine("郭靖", "特殊技能？", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "没错！你现在按0键试试吧！", this.headImages[2]);
            break;
        case 18:
            d.view.hint = "请按0键使用技能";
            break;
        case 19:
            d.pause();
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("郭靖", "哇！好厉害！多谢大汗指点！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "先别高兴太早，要提醒你的是，每个技能都有冷却时间，如果冷却时间没结束是不能发动特技的。",this.headImages[2]);
            storyDialog.addLine("郭靖", "好，我知道了！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "记住，每名将领都有各自不同的技能。而且，当你通过战斗获得更多荣誉点数后，就可以在作战前学习威力更加强大的特技了！靖儿，现在敌人的主力要攻来了，你自己多加小心！", this.headImages[2]);
            storyDialog.addLine("郭靖", "大汗放心！郭靖一定死守此城！", this.headImages[0]);
            d.view.hint = null;
            break;
        case 20:
            this.storyDialog = new StoryDialog();
            storyDialog.addLine("成吉思汗", "靖儿！你再来看他旁边，这是我们西征战利品，通过它可以看到即将出现的敌人！", this.headImages[2]);
            storyDialog.addLine("郭靖", "哦！原来如此！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "恩，这敌人共分为三种：普通敌人，重甲敌人和飞行敌人，每种敌人如果用对应的塔来对付，那么将会事半功倍！相反则事倍功半了！", this.headImages[2]);
            storyDialog.addLine("郭靖", "好的！多谢大汗指点，郭靖懂了！", this.headImages[0]);
            storyDialog.addLine("成吉思汗", "恩，那个旁边的数字是告诉我们本关还有多少波敌人，你也要注意，时刻关注！", this.headImages[2]);
            storyDialog.addLine("郭靖", "大汗放心吧！", this.headImages[0]);
            break;
        case 99:
            // Ends the tutorial, reached from the declined question via stage 3, from the last
            // story in stage 19 and from the quit prompt's YES.
            d.view.setState(6);
            d.map.highlightCells = null;
            break;
        default:
        }
		this.stage = step;
    }

	/**
	 * Dialog 1 is the "enter tutorial?" question from stage 2. NO declines and goes to stage
	 * 3, which then leads to 99; anything else goes to stage 4. Dialog 2 is the quit prompt from
	 * handleCommandKey.
	 */
	public final void onDialogClosed(int dialog,int event) {
		switch (dialog) {
		case 1:
			if(event == PopupDialog.BTN_NO) {
		   	 	this.setStage(3);
			} else {
			 	this.setStage(4);
			}
			break;
		case 2:
			if(event == PopupDialog.BTN_YES) {
				// 确认结束教学
				this.setStage(99);
				// On YES the saved view state and clock are not restored; stage 99 sets view state
				// 6 instead.
				break;
			}
			// The quit prompt was cancelled, so the view state and clock saved before it opened are
			// restored, and the case falls through.
			SaveData.instance.view.setState(savedState);
			if (!savedPaused) {
				SaveData.instance.resume();
			}
		default:			
		}
    	// 关闭提示窗
		PopupDialog.getTipsFont().entries.clear();
        this.messageBox = null;
	}
	

}
