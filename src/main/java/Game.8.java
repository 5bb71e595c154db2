import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
	private static Game instance;
	private static Image[] images = new Image[37];
	private static int[] charWidths = new int[12];
	private static final short[][] shortTables;
	private static int counter;
	private static final String[] messages;
	private static final int[] animMissable;
	private static int boardRight;
	private static int boardStep;
	private static int boardHeight;
	private static int boardLeft;
	private static int difficulty;
	private static int gold;
	private static int bettingB;
	private static int animCounter;
	private static final byte[][] dataBlobs;
	private static final byte[][] collisionData;
	private static final int[] screenTypes;
	private static String[] menuItems;
	private static int menuFocus;
	private static int menuTop;
	private static int[] itemCounts;
	private static int listCursor;
	private static int leftSlide;
	private static int bonusPoints;
	private static int[] eventLinks;
	private static int avatarId;
	private static int avatarPos;
	private static int avatarStep;
	private static String[] choiceLabels;
	private static String[] choiceValues;
	private static int choiceIndex;
	public static int coins;
	public static int gameState;
	public static int[] options;
	private static boolean climbing;
	public static DicePlayer[] opponents;
	public static int bettingPot;
	private static DicePlayer activeMenu;
	private static int drawStage;
	private static int[] menuIds;
	private static int[] altMenuItems;
	private static boolean busy3;
	private static int menuCursor;
	private static int animA;
	private static int animB;
	private static int animC;
	private static int animD;
	private static int animE;
	private static boolean exitRequested;
	public static DicePlayer currentScreen;
	private static int keyMask;

	/**
	 * Routes a key press by the screen's type. Key mask bits 1, 2, 4, 8 and 16 are tested as
	 * right, left, up, down and select.
	 */
	private static void handleEvent(int screen, int keyCode) {
		int mask;
		switch(screenTypes[screen]) {
		case 1:
			// Keys are dropped while a fade runs.
			if(isFading(-1)) {
				return;
			}
			// While text is shown, up pages back and select always advances. Down advances only
			// when more pages follow.
			if(hasText()) {
				mask = GameCanvas.getKeyMask(keyCode);
				if((mask & 4) != 0) {
					previousPage();
				} else if((mask & 8) != 0) {
					if(!isLastPage()) {
						pollMessage();
					}
				} else if((mask & 16) != 0) {
					pollMessage();
				}
				return;
			}
			// Any key reaching this point in game state 3 or 4 sets climbing before the key is
			// acted on.
			if(gameState == 3 || gameState == 4) {
				climbing = true;
			}
			mask = GameCanvas.getKeyMask(keyCode);
			boolean select = (mask & 16) != 0;
			boolean down = (mask & 8) != 0;
			boolean up = (mask & 4) != 0;
			boolean right = (mask & 1) != 0;
			boolean left = (mask & 2) != 0;
			// While an exit is pending, only select, or down before the text is finished, does
			// anything.
			if(exitRequested) {
				if(select || down && !isTextFinished()) {
					advanceMessage();
					return;
				}
			} else if(drawStage == 3) {
				int option;
				if(select) {
					// Select does nothing on a locked option, and the cursor moves past locked
					// options.
					if(isOptionLocked(option = busy3?altMenuItems[menuCursor]:menuIds[menuCursor])) {
						return;
					}

					// Option 2 becomes option 11 when animB is over the active player's limit, so
					// it runs whatever 11 does in the current phase.
					if(option == 2 && activeMenu.isOverLimit(animB)){
						option = 11;
					}

					// options from 60 lower a setting, from 50 raise it
					if(option >= 60) {
						option -= 60;
						options[option] = clamp(options[option] - 1, 1, 6);
						activeMenu.setMode(0);
						setPhase(isPhaseIdle()?3:11);
						return;
					}

					if(option >= 50) {
						option -= 50;
						options[option] = clamp(options[option] + 1, 1, 6);
						activeMenu.setMode(0);
						setPhase(isPhaseIdle()?3:11);
						return;
					}

					// From 40 the remainder is a mark index, and from 30 a kept index.
					if(option >= 40) {
						setPhase(-1);
						option -= 40;
						activeMenu.setMode(1);
						toggleMark(option);
						releaseUnkept();
						boolean bl = isPhaseIdle();
						resetFlags(bl);
						activeMenu.endTurn();
						return;
					}

					if(option >= 30) {
						toggleKept(option - 30);
						return;
					}

					if(option == 17) {
						setPhase(17);
						return;
					} else if(option == 18) {
						setPhase(18);
						return;
					} else if(option == 24) {
						setPhase(8);
						return;
					} else if(option == 19) {
						setPhase(-1);
						handleDeal(false);
						return;
					}

					// The idle and done phases map the same option numbers to different move
					// codes. Option 10 gives code 9 here but 8 with applyTurn. Options 8, 10 and
					// 11 do not end the turn.
					if(isPhaseIdle()) {
						switch(option) {
						case 0:
							setPhase(-1);
							applyMoveFull(activeMenu, 2, 1);
							activeMenu.endTurn();
							return;
						case 2:
							setPhase(-1);
							applyMoveFull(activeMenu, 4, animB);
							activeMenu.endTurn();
							return;
						case 3:
							setPhase(-1);
							applyMoveFull(activeMenu, 6, 1);
							activeMenu.endTurn();
							return;
						case 4:
							setPhase(4);
							return;
						case 5:
							setPhase(8);
							return;
						case 6:
							setPhase(7);
							return;
						case 7:
							setPhase(-1);
							activeMenu.setMode(2);
							applyMoveFull(activeMenu, 2, 1);
							activeMenu.endTurn();
							return;
						case 8:
							setPhase(-1);
							applyMoveFull(activeMenu, 5, 1);
							return;
						case 9:
							setPhase(5);
							return;
						case 10:
							setPhase(-1);
							applyMoveFull(activeMenu, 9, 1);
							return;
						case 11:
							setPhase(-1);
							applyMoveFull(activeMenu, 10, 1);
							return;
						case 20:
						case 22:
							setPhase(3);
							return;
						case 21:
							setPhase(-1);
							applyMoveFull(activeMenu, 3, 1);
							applyMoveFull(activeMenu, 11, 1);
							activeMenu.endTurn();
							return;
						case 23:
							resetFlags(true);
							setPhase(4);
							return;
						default:
							return;
						}
					}

					if(isPhaseDone()) {
						switch(option) {
						case 0:
							setPhase(-1);
							applyTurn(activeMenu, 2, 1);
							activeMenu.endTurn();
							return;
						case 2:
							setPhase(-1);
							applyTurn(activeMenu, 4, animB);
							activeMenu.endTurn();
							return;
						case 3:
							setPhase(-1);
							applyTurn(activeMenu, 6, 1);
							activeMenu.endTurn();
							return;
						case 4:
							setPhase(4);
							return;
						case 5:
							setPhase(8);
							return;
						case 6:
							setPhase(7);
							return;
						case 7:
							setPhase(-1);
							activeMenu.setMode(2);
							applyTurn(activeMenu, 2, 1);
							activeMenu.endTurn();
							return;
						case 8:
							setPhase(-1);
							applyTurn(activeMenu, 5, 1);
							return;
						case 9:
							setPhase(5);
							return;
						case 10:
							setPhase(-1);
							applyTurn(activeMenu, 8, 1);
							return;
						case 11:
							setPhase(-1);
							applyTurn(activeMenu, 9, 1);
							return;
						case 12:
							setPhase(-1);
							resetFlags(false);
							applyTurn(activeMenu, 10, 1);
							activeMenu.endTurn();
							return;
						case 20:
						case 22:
							setPhase(11);
							return;
						case 21:
							setPhase(-1);
							applyTurn(activeMenu, 3, 1);
							activeMenu.endTurn();
							return;
						case 23:
							setPhase(4);
							return;
						default:
							return;
						}
					}

					// Outside both phases, only options 15 and 16 act.
					switch(option) {
					case 15:
						setPhase(-1);
						applyAction(activeMenu, 5, 1, 1);
						activeMenu.endTurn();
						return;
					case 16:
						setPhase(-1);
						applyAction(activeMenu, 4, animD, animE);
						activeMenu.endTurn();
						return;
					default:
						return;
					}
				} else if(down || up) {
					int count = busy3?altMenuItems.length:menuIds.length;
					// With both lists present, moving past an end flips busy3. The clamp leaves -1
					// going up or 0 going down, and wrap then fits that into the new list's
					// length.
					if(menuIds != null && altMenuItems != null) {
						// moving past either end of one list switches to the other list
						do {
							int next;
							if((next = menuCursor + (up?-1:1)) < 0 || next == count) {
								count = (busy3 = !busy3)?altMenuItems.length:menuIds.length;
								next = clamp(next, -1, 0);
							}
							menuCursor = wrap(next, 0, count);
						} while(isOptionLocked(busy3?altMenuItems[menuCursor]:menuIds[menuCursor]));
						return;
					}
					// Both loops stop only on an unlocked option, so each list in use needs at
					// least one.
					do {
						menuCursor = wrap(menuCursor + (up?-1:1), 0, count);
					} while(isOptionLocked(busy3?altMenuItems[menuCursor]:menuIds[menuCursor]));
					return;
				} else if((right || left) && !busy3) {
					if(menuIds[menuCursor] == 2) {
						animB = clamp(animB + (right?1:-1), animA, animC);
					} else if(menuIds[menuCursor] == 13) {
						animD = clamp(animD + (right?1:-1), pickRank(), 9);
					} else if(menuIds[menuCursor] == 14) {
						animE = clamp(animE + (right?1:-1), 1, 6);
					}
				}
			}
			break;
		case 2:
			// Here and in types 5, 6 and 9, the mask is compared for equality, so presses that
			// combine several keys are ignored.
			if((mask = GameCanvas.getKeyMask(keyCode)) == 16) {
				if(menuTop == 0) {
					selectItem(screen, 0);
				}
			} else if(mask == 1 && menuItems.length > 1) {
				resetTextTimer(menuFocus - 1);
			} else if(mask == 2 && menuItems.length > 1) {
				resetTextTimer(menuFocus + 1);
			}
			break;
		case 3:
			if(!isFading(-1)) {
				if(GameCanvas.getKeyMask(keyCode) == 16) {
					// Select commits the choice itself when there is no linked screen or the
					// linked one has type 5 or more. Otherwise the key goes on to the linked
					// screen.
					if(eventLinks[screen] == -1) {
						applyChoice(screen, 0);
						return;
					}
					int linked = eventLinks[screen];
					if(screenTypes[linked] >= 5) {
						applyChoice(screen, 0);
						return;
					}
				}
				if(eventLinks[screen] != -1) {
					handleEvent(eventLinks[screen], keyCode);
				}
			}
			break;
		case 5:
			mask = GameCanvas.getKeyMask(keyCode);
			if(choiceLabels != null && choiceLabels.length > 1) {
				if(mask == 4) {
					resetState(wrap(choiceIndex - 1, 0, choiceValues.length));
				} else if(mask == 8 || mask == 16) {
					resetState(wrap(choiceIndex + 1, 0, choiceValues.length));
				}
			}
			break;
		case 6:
			if((mask = GameCanvas.getKeyMask(keyCode)) == 4) {
				avatarId = wrap(avatarId - 1, 0, 4);
				avatarPos = 65536;
				setText2(Fighter.getFullName(avatarId));
			} else if(mask == 8) {
				avatarId = wrap(avatarId + 1, 0, 4);
				avatarStep = 65536;
				setText2(Fighter.getFullName(avatarId));
			}
			break;
		case 7:
			if(hasText()) {
				mask = GameCanvas.getKeyMask(keyCode);
				if((mask & 4) != 0) {
					previousPage();
				} else if((mask & 8) != 0) {
					if(!isLastPage()) {
						onMessageDismissed();
					}
				} else if((mask & 16) != 0) {
					onMessageDismissed();
				}
			} else {
				// With no text shown, the key mask is stored rather than acted on.
				keyMask = GameCanvas.getKeyMask(keyCode);
			}
			break;
		case 9:
			if((mask = GameCanvas.getKeyMask(keyCode)) == 4) {
				listCursor = wrap(listCursor - 1, 0, itemCounts.length);
				leftSlide = 65536;
			} else if(mask == 8) {
				listCursor = wrap(listCursor + 1, 0, itemCounts.length);
				bonusPoints = 65536;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true when the command was taken. Types 1 and 7 report it taken whenever no fade
	 * runs, even for commands other than 0 and 1.
	 */
	private static boolean consumeEvent(int screen, int command) {
		switch(screenTypes[screen]) {
		case 1:
			if(isFading(-1)) {
				return false;
			} else {
				if(hasText()) {
					if(command == 0) {
						previousPage();
					} else if(command == 1) {
						pollMessage();
					}
				} else {
					onCommand();
				}

				return true;
			}
		case 2:
			return selectItem(screen, command);
		case 3:
			return applyChoice(screen, command);
		case 5:
			// Command 0 steps the choice forward only when there are two or more labels.
			if(command == 0 && choiceLabels != null && choiceLabels.length > 1) {
				resetState(wrap(choiceIndex + 1, 0, choiceValues.length));
				return true;
			} else {
				return false;
			}
		case 7:
			if(isFading(-1)) {
				return false;
			} else {
				if(hasText()) {
					if(command == 0) {
						previousPage();
					} else if(command == 1) {
						onMessageDismissed();
					}
				} else {
					onCommand();
				}

				return true;
			}
		default:
			return false;
		}
	}
}
