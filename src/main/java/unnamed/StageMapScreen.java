/*
 * Shows the stage map. The map animation plays first; then the player moves a cursor onto a stage
 * node and confirms it, and the hero walks a traced route to that node before the next screen
 * opens. State 0 paints the shared assets or black, 1 plays the map animation, 2 handles cursor
 * input with snapping to nearby nodes, and 3 moves the hero step by step. enter() loads images and
 * the route, derives node positions from route points flagged 1, and places cursor and hero on the
 * node before the saved stage. The class also acts as image provider for its animations, mapping
 * animation names and indices to image files.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageMapScreen extends GameScene implements InputListener, ImageProvider {
	private PopupDialog dialog;
	private int cursorX;
	private int cursorY;
	/**
	 * Cursor bounds; x is clamped to 0..maxX and y to 50..maxY+10 in handleKey.
	 */
	private int maxX = 240;
	private int maxY = 320;
	private int score;
	/**
	 * Index into routePoints of the point the hero is currently heading for.
	 */
	private int routeIndex;
	private AnimSprite heroSprite;
	private int heroDirX;
	private int heroDirY;
	private AnimSprite stageSprite;
	/**
	 * Positions of the route points flagged 1, in route order; node i is the i-th flagged point.
	 */
	private int[][] nodePoints;
	private Image cursorImage;
	/**
	 * Node whose texts the HUD shows and which the hero walks to; -1 hides the HUD.
	 */
	private int selectedNode;
	private int[][] routePoints;
	private Image softkeyTextImage;
	private Image softkeyBgImage;
	private Image yellowNumbers;
	/**
	 * Pixels the cursor moves per key press.
	 */
	private int cursorStep = 5;
	private SmsOrderScreen subScreen;
	/**
	 * Node where the hero last arrived, -1 until an arrival is recorded.
	 */
	private int lastNodeIndex = -1;
	private Image shadowImage;


	/**
	 * Switching state always drops any open order screen.
	 */
	private void setState(int newState) {
		this.subScreen = null;
		this.state = newState;
	}

	/**
	 * In state 1 painting also advances the map animation one frame per paint, so its speed
	 * follows the paint rate; when it stops playing, the screen moves to state 2 with tick reset.
	 */
	public final void paint(Graphics g) {
		switch(this.state) {
		case 0:
			if(GameScene.sharedAssets != null) {
				GameScene.sharedAssets.paint(g);
			} else {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
			}
			break;
		case 1:
			this.stageSprite.draw(g);
			if(this.stageSprite.playing) {
				this.stageSprite.nextFrame();
			} else {
				this.setState(2);
				this.tick = 0;
			}
			break;
		case 2:
			this.stageSprite.draw(g);
			BackgroundDrawer.drawFrame(g, 0, 1, this.softkeyBgImage, this.softkeyTextImage);
			// Anchor 3 centres the image on the point; the cursor is drawn 30 pixels above its
			// logical position and bobs by cursorBounce.
			g.drawImage(this.cursorImage, this.cursorX, this.cursorY - 30 + cursorBounce(this.tick), 3);
			this.heroSprite.draw(g);
			g.drawImage(shadowImage, this.heroSprite.x, this.heroSprite.y, 3);
			// draw HUD
			drawHud(g);
			String scoreTxt = "" + this.score;
			// Right-aligns the score at x=220, taking the digit width as a tenth of the strip:
			// with a 100-pixel strip, a score of 350 starts at 220 - 3*10 = 190.
			int scoreX = 220 - scoreTxt.length() * (this.yellowNumbers.getWidth() / 10);
			Gfx.drawNumber(g, this.yellowNumbers, scoreTxt, scoreX, 235, 20);
			break;
		case 3:
			this.stageSprite.draw(g);
			this.heroSprite.draw(g);
			g.drawImage(shadowImage, this.heroSprite.x, this.heroSprite.y, 3);
			// draw HUD
			drawHud(g);
		}

		if(this.dialog != null) {
			this.dialog.paintDialog(g);
		}

	}

	private void drawHud(Graphics g) {
		// -1 means no node is chosen, so the stage texts must not be indexed.
		if (selectedNode == -1)
			return;
		
		GameMain.instance.font.drawText(g, HeroData.stageTexts[selectedNode][0], 10, 252, 36, 0, 0xFFFFFF);
		g.setColor(0);
		Gfx.drawWrappedText(g, 40, 257, 194, 42, HeroData.stageTexts[selectedNode][1]);
	}

	// vertical bobbing offset of the cursor
	private static int cursorBounce(int tick) {
		// tick % 20 runs 0..19, so the result rises from 0 at tick 0 to 5 at tick 5, then falls to
		// -9 at tick 19 before jumping back to 0.
		return 5 - Math.abs(tick % 20 - 5);
	}

	/**
	 * An open dialog takes every key; otherwise keys skip the shared assets in state 0 and drive
	 * the cursor in state 2, and every key is reported as handled.
	 */
	final boolean handleKey(int keyCode) {
		if(this.dialog != null) {
			return this.dialog.handleKey(keyCode);
		} else if(this.state == 0) {
			if(GameScene.sharedAssets != null) {
				GameScene.sharedAssets.skip();
			}

			return true;
		} else if(this.state == 2) {
			switch(keyCode) {
			case -6:
			case -5:
				// Confirming acts only when the cursor sits exactly on a node, which update()
				// snapping produces. Nodes past the saved stage and nodes before it only open a
				// message dialog; only the node equal to the saved stage starts the walk.
				for(int i = 0; i < this.nodePoints.length; ++i) {
					if(this.cursorX == this.nodePoints[i][0] && this.cursorY == this.nodePoints[i][1]) {
						if(i > SaveData.getStage()) {
							this.dialog = new PopupDialog();
							this.dialog.showText("\u6b64\u5173\u5361\u5c1a\u672a\u5f00\u542f\uff01", 1, this, true);
						} else if(i < SaveData.getStage()) {
							this.dialog = new PopupDialog();
							this.dialog.showText("\u60a8\u5df2\u5b8c\u6210\u6b64\u6218\u5f79\uff01", 1, this, true);
						} else {
							this.selectedNode = i;
							// With no arrival recorded, routeIndex already holds the point the
							// hero stands on, and the first update in state 3 advances it instead.
							if(this.lastNodeIndex != -1) {
								if(this.lastNodeIndex < this.selectedNode) {
									this.routeIndex++;
								} else if(this.lastNodeIndex > this.selectedNode) {
									--this.routeIndex;
								}
							}

							this.steerHero();
							this.setState(3);
						}
					}
				}
				break;
			case -4:
				// Each press moves by cursorStep and clamps to the bounds.
				this.cursorX += this.cursorStep;
				if(this.cursorX > this.maxX) {
					this.cursorX = this.maxX;
				}
				break;
			case -3:
				this.cursorX -= this.cursorStep;
				if(this.cursorX < 0) {
					this.cursorX = 0;
				}
				break;
			case -2:
				this.cursorY += this.cursorStep;
				if(this.cursorY > this.maxY + 10) {
					this.cursorY = this.maxY + 10;
				}
				break;
			case -1:
				this.cursorY -= this.cursorStep;
				if(this.cursorY < 50) {
					this.cursorY = 50;
				}
				break;
			case -7:
				// This key leaves the map for InfoScreen.
				GameMain.instance.setScreen(new InfoScreen());
			}
		}

		return true;
	}

	public final void update() {
		switch(this.state) {
		case 2:
			// try adjusting cursor to nearest node position
			if (GameMain.instance.keyState == 0) {
				int nodeIndex = this.findNearestNode(this.cursorX, this.cursorY);
				if (nodeIndex != -1) {
					int step = (this.nodePoints[nodeIndex][0] - this.cursorX) / 4;
					if (Math.abs(step) < 5) {
						this.cursorX = this.nodePoints[nodeIndex][0];
						if (step != 0) {
							this.selectedNode = nodeIndex;
							Gfx.scrollOffset = 0;
						}
					} else {
						this.cursorX += step;
					}
					step = (this.nodePoints[nodeIndex][1] - this.cursorY) / 2;
					if (Math.abs(step) < 5) {
						this.cursorY = this.nodePoints[nodeIndex][1];
						if (step != 0) {
							this.selectedNode = nodeIndex;
							Gfx.scrollOffset = 0;
						}
					} else {
						this.cursorY += step;
					}
				}
			}
			
			// While idle, the hero animates on every fourth tick value.
			if(this.tick % 4 == 0) {
				this.heroSprite.nextFrame();
			}

			// At saved stage 0 a hint dialog opens when tick reaches 10.
			if(SaveData.getStage() == 0 && this.tick == 10) {
				this.dialog = new PopupDialog();
				this.dialog.showText("\u5728\u8fd9\u4e2a\u4f5c\u6218\u5730\u56fe\u4e0a\u53ea\u6709\u70b9\u4eae\u7684\u533a\u57df\u662f\u53ef\u4ee5\u8fdb\u5165\u6218\u6597\u7684\uff01\u52a0\u6cb9\u5427\uff01", 1, this, true);
			}
			break;
		case 3:
			// The walk advances on even ticks. On reaching a route point flagged 1 that is the
			// selected node, the walk ends: node 0 opens ResultScreen(1) and any other node opens
			// HeroUpgradeScene. Otherwise routeIndex steps forward when the target lies after the
			// last node and backward otherwise, and steerHero re-aims.
			if(this.tick % 2 == 0) {
				int curX = this.heroSprite.x;
				int curY = this.heroSprite.y;
				if(curX == this.routePoints[this.routeIndex][0] && curY == this.routePoints[this.routeIndex][1]) {
					if(this.routePoints[this.routeIndex][2] == 1) {
						int arrivedNode = this.findNearestNode(curX, curY);
						if(this.selectedNode == arrivedNode) {
							this.lastNodeIndex = arrivedNode;
							if(this.lastNodeIndex == 0) {
								GameMain.instance.setScreen(new ResultScreen(1));
							} else {
								GameMain.instance.setScreen(new HeroUpgradeScene());
							}

							return;
						}
					}

					if(this.lastNodeIndex < this.selectedNode) {
						++this.routeIndex;
					} else {
						--this.routeIndex;
					}

					this.steerHero();
				}

				this.heroSprite.nextFrame();
				curX = this.heroSprite.x;
				curY = this.heroSprite.y;
				// Each axis moves 5 pixels in its direction but snaps onto the target coordinate
				// once within 5, so the hero lands exactly on route points and the equality test
				// above can fire; from x=100 toward 112 it goes 105, 110, then 112.
				byte amount = 5;
				int next = curX + this.heroDirX * amount;
				if(Math.abs(curX - this.routePoints[this.routeIndex][0]) < 5) {
					next = this.routePoints[this.routeIndex][0];
				}

				this.heroSprite.x = next;
				next = curY + this.heroDirY * amount;
				if(Math.abs(curY - this.routePoints[this.routeIndex][1]) < 5) {
					next = this.routePoints[this.routeIndex][1];
				}

				this.heroSprite.y = next;
			}
			break;
		}

	}

	/**
	 * Sets each direction to the sign of target minus hero position and picks a diagonal animation
	 * mode; a purely horizontal or vertical move keeps the previous mode. A negative routeIndex
	 * leaves everything unchanged.
	 */
	private void steerHero() {
		if(this.routeIndex >= 0) {
			if(routePoints[this.routeIndex][0] > this.heroSprite.x) {
				this.heroDirX = 1;
			} else if(routePoints[this.routeIndex][0] < this.heroSprite.x) {
				this.heroDirX = -1;
			} else {
				this.heroDirX = 0;
			}

			if(routePoints[this.routeIndex][1] > this.heroSprite.y) {
				this.heroDirY = 1;
			} else if(routePoints[this.routeIndex][1] < this.heroSprite.y) {
				this.heroDirY = -1;
			} else {
				this.heroDirY = 0;
			}

			if(this.heroDirX == 1 && this.heroDirY == -1) {
				this.heroSprite.setMode(0);
			} else if(this.heroDirX == 1 && this.heroDirY == 1) {
				this.heroSprite.setMode(1);
			} else if(this.heroDirX == -1 && this.heroDirY == 1) {
				this.heroSprite.setMode(2);
			} else if(this.heroDirX == -1 && this.heroDirY == -1) {
				this.heroSprite.setMode(3);
			}

		}
	}

	// return the index of node nearest to (x, y), or -1 if none is closer than 40
	private int findNearestNode(int x, int y) {
		int minDist = Integer.MAX_VALUE;
		int nodeIndex = -1;
		for (int i = 0; i < this.nodePoints.length; i++) {
			// Distance is Manhattan; on ties the lower index wins because the comparison is
			// strict.
			int dist = Math.abs(x - this.nodePoints[i][0]) + Math.abs(y - this.nodePoints[i][1]); 
			if ( dist < minDist) {
				nodeIndex = i;
				minDist = dist;
			}
		}
		if (minDist < 40) {
			return nodeIndex;
		} else {
			return -1;
		}
	}

	public final void enter() {
		// Forces a loading frame to paint synchronously before the blocking loads below.
		GameMain.instance.showLoading = true;
		GameMain.instance.repaint();
		GameMain.instance.serviceRepaints();

		try {
			this.score = SaveData.getScore();
			this.softkeyTextImage = Gfx.loadImage("/g_softkey_txt.png");
			this.softkeyBgImage = Gfx.loadImage("/g_softkey_bg.png");
			this.yellowNumbers = Gfx.loadImage("/g_num_yellow.png");
			this.cursorImage = Gfx.loadImage("/g_cursor_sword.png");
			this.shadowImage = Gfx.loadImage("/Shadow_Small.png");
			// Only a route loaded now is shifted below; a kept one already was.
			boolean loaded = this.routePoints == null;
			if(loaded) {
				this.routePoints = Gfx.loadTrace(this, "/stagemaproad.trace", 2);
				// The first route point is always flagged, so node 0 is the route start.
				this.routePoints[0][2] = 1;
			}

			// The trace must hold at most eight flagged points. routeIndex is set to the point of
			// node stage-1, where the hero starts.
			this.nodePoints = new int[8][2];
			int nodeIndex = 0;

			for(int point = 0; point < this.routePoints.length; ++point) {
				if(loaded) {
					this.routePoints[point][0] += 11;
					this.routePoints[point][1] += 25;
				}
				if(this.routePoints[point][2] == 1) {
					this.nodePoints[nodeIndex][0] = this.routePoints[point][0];
					this.nodePoints[nodeIndex][1] = this.routePoints[point][1];
					if(nodeIndex == SaveData.getStage() - 1) {
						this.routeIndex = point;
					}

					++nodeIndex;
				}
			}

			// Saved stage 0 has no earlier node, so cursor and hero start on node 0.
			int startNode = SaveData.getStage() - 1;
			if(startNode < 0) {
				startNode = 0;
			}

			this.cursorX = this.nodePoints[startNode][0];
			this.cursorY = this.nodePoints[startNode][1];
			AnimData d;
			// The map animation file and mode follow the saved stage: stages 0-3 use modes 0-3 of
			// one file, 4-6 modes 0-2 of another, and 7 mode 0 of a third.
			if(SaveData.getStage() < 4) {
				d = ResourceLoader.loadAnim("/StageMap0-3.anu", false, this);
				this.stageSprite = new AnimSprite(d, 120, 160);
				this.stageSprite.setMode(SaveData.getStage());
				this.stageSprite.loopMode = -1;
			} else if(SaveData.getStage() >= 4 && SaveData.getStage() < 7) {
				d = ResourceLoader.loadAnim("/StageMap4-6.anu", false, this);
				this.stageSprite = new AnimSprite(d, 120, 160);
				this.stageSprite.setMode(SaveData.getStage() - 4);
				this.stageSprite.loopMode = -1;
			} else if(SaveData.getStage() == 7) {
				d = ResourceLoader.loadAnim("/StageMap7.anu", false, this);
				this.stageSprite = new AnimSprite(d, 120, 160);
				this.stageSprite.setMode(0);
				this.stageSprite.loopMode = -1;
			}

			d = ResourceLoader.loadAnim("/hero_0.anu", true, this);
			this.heroSprite = new AnimSprite(d, this.cursorX, this.cursorY);
			this.heroSprite.setMode(2);
			this.heroSprite.loopMode = 0;

			// Blocks the caller in 100 ms sleeps until the shared assets finish loading.
			while(GameScene.sharedAssets != null && GameScene.sharedAssets.loading) {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}

			this.setState(1);
			// The HUD starts on the node the hero stands on, clamped at 0.
			this.selectedNode = SaveData.getStage() - 1;
			if(this.selectedNode < 0) {
				this.selectedNode = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void exit() {
		this.cursorImage = null;
	}

	final boolean handleTouch(int x, int y) {
		if(this.dialog != null) {
			return this.dialog.handleTouch(x, y);
		} else {
			// A touch places the cursor directly; update() then snaps it to a node within range.
			this.cursorX = x;
			this.cursorY = y;
			return true;
		}
	}

	/**
	 * The three map animations share one image list indexed by imgidx, and indices outside 0..6
	 * give null. Any other animation uses its own name with the extension replaced, so /hero_0.anu
	 * becomes /hero_0.png.
	 */
	private static String getMapImageName(String mapName, int imgidx) {
		String name = null;
		if(mapName.equals("/StageMap0-3.anu") || mapName.equals("/StageMap4-6.anu") || mapName.equals("/StageMap7.anu")) {
			switch(imgidx) {
			case 0:
				name = "/Map_bg.png";
				break;
			case 1:
				name = "/Map_UI.png";
				break;
			case 2:
				name = "/UI_mapbuilding.png";
				break;
			case 3:
				name = "/Map_Land_Locked.png";
				break;
			case 4:
				name = "/Effect_newskill2.png";
				break;
			case 5:
				name = "/Effect_newskill1.png";
				break;
			case 6:
				name = "/Unlocked_Map.png";
			}
		} else {
			name = mapName.substring(0, mapName.indexOf(".")) + ".png";
		}

		return name;
	}

	public final Image[] loadImages(String mapName, int index, int scaleDiv) {
		// Both loader callbacks resolve the file name through getMapImageName and delegate to
		// ResourceLoader.
		return ResourceLoader.loadImages(getMapImageName(mapName, index));
	}

	public final Image[] loadImageGrid(String mapName, int index, int cols, int rows, int frameW, int frameH, int scaleDiv) {
		return ResourceLoader.loadImageGrid(getMapImageName(mapName, index), cols, rows, frameW, frameH);
	}

	public final void onDialogClosed(int resultCode, int button) {
		// Closing any dialog clears the tips font entries and drops the dialog, which returns key
		// and touch input to the map.
		PopupDialog.getTipsFont().entries.clear();
		this.dialog = null;
	}
}
