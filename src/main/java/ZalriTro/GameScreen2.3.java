package ZalriTro;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SoundPlayer;
import ZalriTro.App.SpriteSheet;

/**
 * 主游戏界面
 */
public final class GameScreen2 extends GameEngine {

	public static SoundPlayer[] sounds;
	public static String[] labels;
	public static SpriteSheet[] sprites;
	static short state5 = 0; // 游戏状态
	private int phase = 2;
	private int[] deck = new int[4 * 9 * 4 + 1];
	/**
	 * Rows are tile slots and columns are seats. Rows below handSizes[seat] hold melded tiles, the
	 * rows from there to 15 hold the concealed hand, and row 16 holds the extra tile that must be
	 * discarded.
	 */
	private int[][] handTiles = new int[17][4];
	private int[] discards = new int[90]; // [0]=弃牌张数
	private int[] handSizes = new int[4];
	private boolean callReady;
	private boolean drawn;
	private boolean active2;
	private boolean canPlayThird;
	private boolean canClaim;
	private int idleTicks;
	private int flags;
	private int currentSeat2; // 目前在哪家.
	private int tileLimit;
	private int claimPhase;
	private int countdown; // 杠碰吃胡等选项的游标
	private int claimTarget = -1; // 吃牌组合的游标, -1=无
	private int[] candidates = new int[5]; // [0]=个数, 其余为可吃的牌
	private int actionCount;
	private int scrollOffset = 0;
	private int[][] blockedFlags;
	static int[][] callKinds = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 } };
	private boolean delayPending;
	private int animTimer;
	private int[] readyFlags;
	private int lockedCount;
	private int drawIndex;
	static int[] difficulty = new int[3];
	private boolean analysed;
	private int highlightTimer;
	private int actionK;
	private int lastAction;
	private boolean paused;
	private int[][] cellOccupied;
	private boolean allowDoubleRon;
	private boolean exitRequested;
	private boolean freezeInput;
	static int frame = 0;
	static int maxLevel = 6;
	static int extra = 0;
	private static Ranker ruleSet;
	private boolean northRound;
	private static boolean playing;
	private int exitScreen;
	private int exitIndex;
	private int currentIndex;
	private int savedIndex;
	private int currentIndex0;
	private int savedIndex0;
	private int countdown5;
	private int countdownTimer;
	private boolean inMenu;
	private int delayTicks;

	/** 按键处理: 暂停菜单、出牌、吃碰杠听胡选项, 联机时把动作发给对方. */
	private void updateState() {
		// The loop runs at most twice. On a soft-key resume with a ready hand, continue re-runs
		// the key checks with pendingArg forced to 8, the discard key. Every other path leaves
		// through a break or a return.
		while (true) {
			// Online with the menu open, only the soft keys -6 and -7 are handled, except in state
			// 8.
			if (state5 != 8 && northRound && inMenu && pendingCode != -6 && pendingCode != -7) {
				refresh();
				return;
			}
			if (northRound) {
				if (state5 == 8 && !inMenu) {
					if (pendingArg != 0 || pendingCode != 0) {
						// In state 8 the first two key presses are only counted. The third one
						// leaves the state.
						if (lockedCount < 2) {
							lockedCount++;
						} else {
							// Inside this branch northRound is true, so state 5 is always replaced
							// by 11 and online play resumes in state 11.
							state5 = 5;
							if (northRound) {
								state5 = 11;
							}
							lockedCount = 0;
							if (!canClaim && allowDoubleRon) {
								// With a ready hand and no win pending, leaving state 8 discards
								// at once by re-entering with the discard key.
								pendingArg = 8;
								updateState();
							}
							delayTicks = 6;
						}
					}
					refresh();
				}
			} else if (state5 == 8) {
				if (pendingArg != 0 || pendingCode != 0) {
					if (lockedCount < 2) {
						lockedCount++;
					} else {
						beginTurn();
						delayTicks = 6;
					}
				}
				refresh();
			}
			// Only the soft keys -6 and -7 reach the switch below. Other keys go straight to the
			// state handling.
			if (GameEngine.pendingCode != -6 && GameEngine.pendingCode != -7) {
				break;
			}
			switch (state5) {
				case 5:
					if (GameEngine.pendingCode == -6 && phase == 5) { // 左键: 暂停菜单
						GameScreen.loadStage(1, null);
						SoundPlayer.stopAll();
						MenuScreen f1 = new MenuScreen(1);
						refresh();
						GameEngine.switchTo(f1);
						// Menu item 2 ends the game by moving to state 10. It is read right after
						// switchTo returns.
						if (f1.getSelectedItem() == 2) {
							state5 = 10;
							return;
						}
						GameScreen.loadStage(3, null);
						if (readyFlags[0] == 1) {
							sounds[6].play(0);
							sleep(500L);
						}
						if (!canClaim && allowDoubleRon) {
							pendingArg = 8;
							continue;
						}
						return;
					}
					// -7 enters state 8 only on seat 0's own discard turn when no chow or pung is
					// offered.
					if (GameEngine.pendingCode == -7 && phase == 5 && !callReady && !canPlayThird && claimPhase == 1
							&& currentSeat2 == 0) {
						state5 = 8;
						delayTicks = -1;
					}
					refresh();
					break;
				case 11:
					if (GameEngine.pendingCode != -6 && GameEngine.pendingCode != -7) {
						break;
					}
					if (GameEngine.pendingCode == -6) {
						// Online, -6 with the menu open quits to state 10. Without the menu open,
						// it opens the menu only for the listed exitScreen values.
						if (inMenu) {
							GameScreen.stageManager.setVibrate(true);
							GameScreen.gameState.player.play(GameScreen.gameState.sounds[68]);
							tick(5000L);
							inMenu = false;
							GameScreen.gameState.player.setNext((GameEngine) null);
							exitScreen = 16;
							GameScreen.stageManager.active = false;
							GameScreen.stageManager.busy = true;
							state5 = 10;
							playing = false;
						} else if (!inMenu && (exitScreen == 8 || exitScreen == 0 || exitScreen == 1 || exitScreen == 2
								|| exitScreen == 3 || exitScreen == 18)) {
							inMenu = true;
							GameScreen.gameState.player.play(GameScreen.gameState.sounds[40]);
							GameScreen.gameState.player.setNext(this);
						}
					} else if (!inMenu && GameEngine.pendingCode == -7 && (phase == 5 || phase == 50)) {
						if (!callReady && !canPlayThird && claimPhase == 1 && currentSeat2 == 0) {
							state5 = 8;
							delayTicks = -1;
						} else if (phase == 50) {
							state5 = 8;
							delayTicks = -1;
						}
					} else if (inMenu && GameEngine.pendingCode == -7) {
						inMenu = false;
					}
					refresh();
					break;
				default:
					break;
			}
			break;
		}
		switch (state5) {
			case 0:
				return;
			case 1:
				return;
			case 5:
				// Phase 11 takes no input here. Phase 12 opens the result screen only while
				// analysed is false.
				if (phase != 11) {
					if (phase == 12) {
						if (!analysed) {
							tick(1000L);
							GameScreen.loadStage(4, null);
							state5 = 6;
							sounds[5].play(0);
						}
					} else if (phase == 1) {
						flags = 0;
					} else if (!callReady && !canClaim && !canPlayThird && !active2 && !drawn) {
						if (!freezeInput) {
							if (phase == 5) {
								if (currentSeat2 == 0 && claimPhase == 1) {
									switch (pendingArg) {
										case 2:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													// The cursor moves left within handSizes[0]..16,
													// wrapping from the first concealed row to row 16.
													// In ready mode only tiles marked in cellOccupied
													// can be selected. The loop stops after 17 steps, so
													// if no tile is marked the cursor ends wherever it
													// stopped.
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
											break;
										case 5:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													// The cursor moves right, wrapping from row 16 back
													// to handSizes[0], with the same ready-mode rule.
													tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
											break;
										case 8: {
											// 出牌
											if (!allowDoubleRon) {
												SoundPlayer.stopAll();
												sounds[8].play(1);
												sleep(500L);
											}
											idleTicks = 0;
											// discards[0] is the pile count and each tile is
											// stored at that index, so pile tiles live in
											// 1..discards[0]. The 90 slots hold at most 89
											// discards.
											discards[0]++;
											discards[discards[0]] = handTiles[tileLimit][0];
											lastAction = 1;
											if (paused) {
												paused = false;
												allowDoubleRon = true;
												readyFlags[0] = 1;
												highlightTimer = 0;
												analysed = true;
												actionK = 3;
												SoundPlayer.stopAll();
												sounds[6].play(0);
												sleep(500L);
											}
											// This must run before the next line overwrites the
											// slot. currentSeat2 is 0 here, so this reads the same
											// tile as column 0.
											ruleSet.discard(currentSeat2, handTiles[tileLimit][currentSeat2]);
											// The extra tile in row 16 fills the gap left by the
											// discard before the hand is re-sorted.
											handTiles[tileLimit][0] = handTiles[16][0];
											claimPhase = 0;
											sortColumn(0, handSizes[0], 15);
											// A ready flag is dropped if the hand now waits on no
											// tile, except right after a ready discard.
											if (callKinds[currentSeat2][1] == 1 && !allowDoubleRon && waitCount(currentSeat2) < 1) {
												callKinds[currentSeat2][1] = 0;
											}
											tileLimit = 16;
											// 电脑按难度决定是否胡这张弃牌
											int claimant;
											if ((claimant = findClaimant()) != -1) {
												if (callKinds[claimant][5] == 1 && callKinds[claimant][1] == 1) {
													if (waitCount(claimant) < 6) {
														if (waitCount(claimant) == 5) {
															if (random(0, 10) % 2 == 0) {
																evaluateHand(claimant);
															}
														} else if (difficulty[0] == 0) {
															if (random(0, 6) == 0) {
																evaluateHand(claimant);
															}
														} else if (difficulty[0] != 1) {
															evaluateHand(claimant);
														} else if (random(0, 3) == 0) {
															evaluateHand(claimant);
														}
													}
												} else if (difficulty[0] == 0 ? random(0, 6) == 0
														: difficulty[0] != 1 || random(0, 3) == 0) {
													evaluateHand(claimant);
												}
											}
											// The turn passes on only if the hand has not ended
											// and no seat claims the discard. currentSeat2 is 0
											// here, so the turn moves to seat 1.
											if (phase != 12 && !checkKongClaim(-1) && !checkPungClaim(-1) && !checkRonClaim()) {
												currentSeat2++;
											}
											break;
										}
										default:
											break;
									}
								}
							} else if (claimTarget != -1) {
								// 选择吃牌组合
								if (pendingArg == 2) {
									// claimTarget runs from 1 to candidates[0] - 1, and each
									// choice pairs candidates[claimTarget] and
									// candidates[claimTarget + 1] with the discard. For discard 14
									// with candidates {4, 12, 13, 15, 16}, the choices are 12-13,
									// 13-15 and 15-16.
									claimTarget = claimTarget == 1 ? 1 : claimTarget - 1;
								} else if (pendingArg == 5) {
									claimTarget = claimTarget == candidates[0] - 1 ? claimTarget : claimTarget + 1;
								} else if (pendingArg == 8) {
									int discard = discards[discards[0]];
									// The tiles now at rows handSizes[0] and handSizes[0]+1 move
									// into the slots of the two chosen tiles. The second search
									// starts one row later so it cannot match the slot just
									// filled.
									for (int row = handSizes[0]; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget]) {
											handTiles[row][0] = handTiles[handSizes[0]][0];
											break;
										}
									}
									for (int row = handSizes[0] + 1; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget + 1]) {
											handTiles[row][0] = handTiles[handSizes[0] + 1][0];
											break;
										}
									}
									// The tile at the third meld row moves to row 16, so the hand
									// keeps an extra tile to discard after the chow.
									handTiles[16][0] = handTiles[handSizes[0] + 2][0];
									handTiles[handSizes[0]][0] = candidates[claimTarget];
									handTiles[handSizes[0] + 1][0] = discard;
									handTiles[handSizes[0] + 2][0] = candidates[claimTarget + 1];
									handSizes[0] += 3;
									discards[0]--;
									claimPhase = 1;
									currentSeat2 = 0;
									claimTarget = -1;
									candidates[0] = 0;
									phase = 5;
									sortColumn(0, handSizes[0], 16);
									ruleSet.prepare(currentSeat2);
									ruleSet.update(currentSeat2, handTiles, handSizes);
									if (callKinds[currentSeat2][1] != 1) {
										if (ruleSet.results[currentSeat2][1] == 1) {
											callKinds[currentSeat2][1] = 1;
										} else if (ruleSet.results[currentSeat2][2] == 1) {
											callKinds[currentSeat2][2] = 1;
										}
									}
									if (callKinds[currentSeat2][1] == 1) {
										drawn = true;
										tick(100L);
									}
								}
							}
						}
					} else {
						// 杠碰吃胡等选项: 0=吃, 1=碰, 2=杠, 3=听, 4=胡, 5=过
						switch (pendingArg) {
							// Options run 0 to 5 as listed above, gated by callReady,
							// canPlayThird, active2, drawn and canClaim in that order. Unavailable
							// options are skipped in both directions and pass is always available,
							// so the cursor never stops on a disabled option.
							case 2:
								countdown--;
								if (countdown < 0) {
									countdown = 5;
								}
								if (countdown == 4 && !canClaim) {
									countdown--;
								}
								if (countdown == 3 && !drawn) {
									countdown--;
								}
								if (countdown == 2 && !active2) {
									countdown--;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown--;
								}
								if (countdown == 0 && !callReady) {
									countdown = 5;
								}
								break;
							case 5:
								countdown++;
								if (countdown > 5) {
									countdown = 0;
								}
								if (countdown == 0 && !callReady) {
									countdown++;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown++;
								}
								if (countdown == 2 && !active2) {
									countdown++;
								}
								if (countdown == 3 && !drawn) {
									countdown++;
								}
								if (countdown == 4 && !canClaim) {
									countdown = 5;
								}
								break;
							case 8:
								highlightTimer = 0;
								// Setting analysed keeps phase 12 from opening the result screen
								// in this handler. Pass and ready leave it unchanged.
								if (countdown != 5 && countdown != 3) {
									analysed = true;
								}
								drawn = false;
								active2 = false;
								callReady = false;
								canPlayThird = false;
								canClaim = false;
								if (countdown == 0) {
									sounds[1].play(1);
									sleep(500L);
									boolean chow = true;
									int discard;
									// 检查弃牌能否与手牌组成顺子
									if ((discard = discards[discards[0]]) < 30) {
										boolean merge1 = false;
										boolean merge2 = false;
										boolean merge3 = false;
										boolean merge4 = false;
										for (int row3 = handSizes[0]; row3 < 16; row3++) {
											int tile = handTiles[row3][0];
											if (discard % 10 > 1 && discard - tile == 2) {
												merge1 = true;
											}
											if (discard % 10 > 0 && discard - tile == 1) {
												merge2 = true;
											}
											if (discard % 10 < 8 && tile - discard == 1) {
												merge3 = true;
											}
											if (discard % 10 < 7 && tile - discard == 2) {
												merge4 = true;
											}
										}
										// When only one sequence is possible it is melded at once.
										// When several are possible they become candidates for the
										// player to choose, and chow stays false so nothing is
										// melded yet. For example, discard 14 with 12, 13 and 15
										// in hand gives candidates {3, 12, 13, 15}.
										if (merge1 && merge2) {
											if (!merge3) {
												removeFromHand(0, discard - 2, discard - 1);
												handTiles[handSizes[0]][0] = discard - 2;
												handTiles[handSizes[0] + 1][0] = discard - 1;
												handTiles[handSizes[0] + 2][0] = discard;
											} else {
												candidates[0] = 3;
												candidates[1] = discard - 2;
												candidates[2] = discard - 1;
												candidates[3] = discard + 1;
												if (merge4) {
													candidates[0]++;
													candidates[4] = discard + 2;
												}
												chow = false;
											}
										} else if (merge2 && merge3) {
											if (!merge4) {
												removeFromHand(0, discard - 1, discard + 1);
												handTiles[handSizes[0]][0] = discard - 1;
												handTiles[handSizes[0] + 1][0] = discard;
												handTiles[handSizes[0] + 2][0] = discard + 1;
											} else {
												candidates[0] = 3;
												candidates[1] = discard - 1;
												candidates[2] = discard + 1;
												candidates[3] = discard + 2;
												chow = false;
											}
										} else if (merge3 && merge4) {
											removeFromHand(0, discard + 1, discard + 2);
											handTiles[handSizes[0]][0] = discard;
											handTiles[handSizes[0] + 1][0] = discard + 1;
											handTiles[handSizes[0] + 2][0] = discard + 2;
										}
									}
									// Only a directly placed sequence is committed here. The meld
									// grows by 3, the discard leaves the pile, and seat 0 must
									// then discard.
									if (chow) {
										handSizes[0] += 3;
										sortColumnFrom(0, handSizes[0]);
										claimPhase = 1;
										discards[0]--;
										currentSeat2 = 0;
										phase = 5;
									}
									if (candidates[0] != 0) {
										claimTarget = 1;
									} else {
										claimTarget = -1;
									}
									actionK = 0;
									if (claimTarget == -1) {
										ruleSet.prepare(currentSeat2);
										ruleSet.update(currentSeat2, handTiles, handSizes);
										if (callKinds[currentSeat2][1] != 1) {
											if (ruleSet.results[currentSeat2][1] == 1) {
												callKinds[currentSeat2][1] = 1;
											} else if (ruleSet.results[currentSeat2][2] == 1) {
												callKinds[currentSeat2][2] = 1;
											}
										}
										if (callKinds[currentSeat2][1] == 1) {
											drawn = true;
											tick(100L);
										}
									}
								} else {
									// Passing on another seat's discard moves the turn on,
									// wrapping from seat 3 to 0.
									if (countdown == 5 && claimPhase == 0) {
										currentSeat2 = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
									} else {
										if (countdown != 3 && countdown != 5 && countdown != 4) {
											sounds[1].play(1);
											sleep(500L);
										}
										if (countdown == 1) {
											pushCard(0);
											actionK = 1;
											ruleSet.prepare(currentSeat2);
											ruleSet.update(currentSeat2, handTiles, handSizes);
											if (callKinds[currentSeat2][1] != 1) {
												if (ruleSet.results[currentSeat2][1] == 1) {
													callKinds[currentSeat2][1] = 1;
												} else if (ruleSet.results[currentSeat2][2] == 1) {
													callKinds[currentSeat2][2] = 1;
												}
											}
											if (callKinds[currentSeat2][1] == 1) {
												drawn = true;
												tick(100L);
											}
										} else if (countdown == 2 && claimPhase == 0) {
											pushCardChecked(0);
											actionK = 2;
										} else if (countdown == 2 && claimPhase == 1) {
											collectTriple(0);
											actionK = 7;
										} else if (countdown == 3 && claimPhase == 1) {
											paused = true;
											evaluateDiscards();
											// After ready is declared, the cursor moves left onto
											// a tile that evaluateDiscards marked, unless it
											// already sits on one.
											if (cellOccupied[handTiles[tileLimit][0]][0] == 0) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
											}
										}
									}
									if (phase != 11) {
										phase = 5;
									}
									if (countdown == 4) {
										SoundPlayer.stopAll();
										sounds[2].play(1);
										sleep(500L);
										if (GameScreen.vibrationOn) {
											SoundPlayer.vibrate(1200);
										}
										if (claimPhase == 1) {
											actionK = 8;
										} else {
											actionK = 4;
										}
										evaluateHand(0);
									}
								}
								countdown = 5;
								animTimer = 5;
								break;
							default:
								break;
						}
					}
				}
				refresh();
				return;
			case 6:
				switch (GameEngine.pendingArg) {
					case 1:
						if (scrollOffset >= 1) {
							scrollOffset--;
						}
						break;
					case 6:
						if (actionCount - 2 >= 4 * (scrollOffset + 1)) {
							scrollOffset++;
						}
						break;
					case 8:
						if (northRound) {
							countdownTimer = countdown5;
						}
						scrollOffset = 0;
						drawIndex = 0;
						state5 = 7;
						exitRequested = true;
						delayPending = true;
						break;
					default:
						break;
				}
				refresh();
				break;
			case 11:
				// 联机模式: 动作发送给对方
				if ((phase == 5 || phase == 50) && pendingCode == 42 || pendingCode == 35) {
					GameScreen.onHotKey();
					refresh();
				}
				if (phase != 11) {
					if (phase == 12) {
						if (!analysed) {
							tick(1000L);
							GameScreen.loadStage(4, null);
							state5 = 6;
							sounds[5].play(0);
							sleep(500L);
						}
					} else if (phase == 1) {
						flags = 0;
					} else if (!callReady && !canClaim && !canPlayThird && !active2 && !drawn) {
						if (!freezeInput) {
							if (phase == 5) {
								if (currentSeat2 == 0 && claimPhase == 1) {
									switch (pendingArg) {
										case 2:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
											break;
										case 5:
											if (paused) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
												break;
											}
											tileLimit = tileLimit < 16 ? tileLimit + 1 : handSizes[0];
											break;
										case 8:
											savedIndex = currentIndex;
											if (!allowDoubleRon) {
												SoundPlayer.stopAll();
												sounds[8].play(1);
												sleep(500L);
											}
											idleTicks = 0;
											// Online, the discard is only sent as message 61,
											// carrying the host flag, player id and tile. The hand
											// and pile are not changed here, and phase 50 waits
											// for the reply.
											GameScreen.stageManager.send(GameScreen.stageManager.isHost(), true, 61,
													new int[] { GameScreen.stageManager.isHost() ? 1 : 0,
															GameScreen.stageManager.playerId, handTiles[tileLimit][0] });
											lastAction = 1;
											if (paused) {
												paused = false;
												allowDoubleRon = true;
												readyFlags[0] = 1;
												highlightTimer = 0;
												analysed = true;
												actionK = 3;
												SoundPlayer.stopAll();
												sounds[6].play(0);
												sleep(500L);
											}
											ruleSet.discard(currentSeat2, handTiles[tileLimit][currentSeat2]);
											if (callKinds[currentSeat2][1] == 1 && !allowDoubleRon && waitCount(currentSeat2) < 1) {
												callKinds[currentSeat2][1] = 0;
											}
											tileLimit = 16;
											phase = 50;
											break;
										default:
											break;
									}
								}
							} else if (claimTarget != -1) {
								if (pendingArg == 2) {
									claimTarget = claimTarget == 1 ? 1 : claimTarget - 1;
								} else if (pendingArg == 5) {
									claimTarget = claimTarget == candidates[0] - 1 ? claimTarget : claimTarget + 1;
								} else if (pendingArg == 8) {
									int discard = discards[discards[0]];
									for (int row = handSizes[0]; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget]) {
											handTiles[row][0] = handTiles[handSizes[0]][0];
											break;
										}
									}
									for (int row = handSizes[0] + 1; row < 16; row++) {
										if (handTiles[row][0] == candidates[claimTarget + 1]) {
											handTiles[row][0] = handTiles[handSizes[0] + 1][0];
											break;
										}
									}
									handTiles[16][0] = handTiles[handSizes[0] + 2][0];
									handTiles[handSizes[0]][0] = candidates[claimTarget];
									handTiles[handSizes[0] + 1][0] = discard;
									handTiles[handSizes[0] + 2][0] = candidates[claimTarget + 1];
									handSizes[0] += 3;
									discards[0]--;
									claimPhase = 1;
									currentSeat2 = 0;
									// The whole of column 0 is sent before sortColumn runs, so the
									// peer receives the unsorted order.
									GameScreen.stageManager.send(false, true, 55,
											new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId,
													handTiles[0][0], handTiles[1][0], handTiles[2][0], handTiles[3][0],
													handTiles[4][0], handTiles[5][0], handTiles[6][0], handTiles[7][0],
													handTiles[8][0], handTiles[9][0], handTiles[10][0], handTiles[11][0],
													handTiles[12][0], handTiles[13][0], handTiles[14][0], handTiles[15][0],
													handTiles[16][0] });
									claimTarget = -1;
									candidates[0] = 0;
									phase = 5;
									sortColumn(0, handSizes[0], 16);
									ruleSet.prepare(currentSeat2);
									ruleSet.update(currentSeat2, handTiles, handSizes);
									if (callKinds[currentSeat2][1] != 1) {
										active2 = checkKongOption();
										if (ruleSet.results[currentSeat2][1] == 1) {
											callKinds[currentSeat2][1] = 1;
										} else if (ruleSet.results[currentSeat2][2] == 1) {
											callKinds[currentSeat2][2] = 1;
										}
									}
									if (callKinds[currentSeat2][1] == 1) {
										drawn = true;
										tick(100L);
									}
									highlightTimer = 0;
									actionK = 0;
									sounds[1].play(1);
									sleep(500L);
									syncState();
								}
							}
						}
					} else {
						switch (pendingArg) {
							case 2:
								countdown--;
								if (countdown < 0) {
									countdown = 5;
								}
								if (countdown == 4 && !canClaim) {
									countdown--;
								}
								if (countdown == 3 && !drawn) {
									countdown--;
								}
								if (countdown == 2 && !active2) {
									countdown--;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown--;
								}
								if (countdown == 0 && !callReady) {
									countdown = 5;
								}
								break;
							case 5:
								countdown++;
								if (countdown > 5) {
									countdown = 0;
								}
								if (countdown == 0 && !callReady) {
									countdown++;
								}
								if (countdown == 1 && !canPlayThird) {
									countdown++;
								}
								if (countdown == 2 && !active2) {
									countdown++;
								}
								if (countdown == 3 && !drawn) {
									countdown++;
								}
								if (countdown == 4 && !canClaim) {
									countdown = 5;
								}
								break;
							case 8: {
								savedIndex = currentIndex;
								savedIndex0 = currentIndex0;
								// drawn is cleared next, so its old value is kept to decide
								// whether a pass withdraws the ready declaration.
								boolean wasDrawn = drawn;
								drawn = false;
								active2 = false;
								callReady = false;
								canPlayThird = false;
								canClaim = false;
								if (countdown == 0) {
									// Claims on a discard are not applied locally. Message 67
									// carries the seat and the chosen option (0 chow, 1 pung, 2
									// kong, 4 win, 5 pass), and phase 50 waits for the answer. The
									// host also switches stageManager to mode 14.
									GameScreen.stageManager.send(GameScreen.stageManager.isHost(),
											!GameScreen.stageManager.isHost(), 67,
											new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, 0 });
									phase = 50;
									if (GameScreen.stageManager.isHost()) {
										GameScreen.stageManager.setMode(14);
										exitIndex = 14;
									}
								} else {
									if (countdown == 5 && claimPhase == 0) {
										GameScreen.stageManager.send(GameScreen.stageManager.isHost(),
												!GameScreen.stageManager.isHost(), 67,
												new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, 5 });
										phase = 50;
										if (GameScreen.stageManager.isHost()) {
											GameScreen.stageManager.setMode(14);
											exitIndex = 14;
										}
									} else if (countdown == 5 && claimPhase == 1 && wasDrawn) {
										readyFlags[0] = 0;
										callKinds[0][1] = 0;
										ruleSet.prepare(0);
									} else {
										if (countdown != 3 && countdown != 5 && countdown != 4) {
											sounds[1].play(1);
											sleep(500L);
										}
										if (countdown == 1) {
											GameScreen.stageManager.send(GameScreen.stageManager.isHost(),
													!GameScreen.stageManager.isHost(), 67,
													new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, 1 });
											phase = 50;
											if (GameScreen.stageManager.isHost()) {
												GameScreen.stageManager.setMode(14);
												exitIndex = 14;
											}
										} else if (countdown == 2 && claimPhase == 0) {
											GameScreen.stageManager.send(GameScreen.stageManager.isHost(),
													!GameScreen.stageManager.isHost(), 67,
													new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, 2 });
											phase = 50;
											if (GameScreen.stageManager.isHost()) {
												GameScreen.stageManager.setMode(14);
												exitIndex = 14;
											}
										} else if (countdown == 2 && claimPhase == 1) {
											GameScreen.stageManager.send(true, true, 58,
													GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId);
											phase = 50;
										} else if (countdown == 3 && claimPhase == 1) {
											paused = true;
											evaluateDiscards();
											if (cellOccupied[handTiles[tileLimit][0]][0] == 0) {
												for (int i = 0; i <= 16; i++) {
													tileLimit = tileLimit > handSizes[0] ? tileLimit - 1 : 16;
													if (cellOccupied[handTiles[tileLimit][0]][0] > 0) {
														break;
													}
												}
											}
											// An early ready, declared while the pile holds at
											// most 8 tiles, sets blockedFlags. Column 0 is set for
											// the dealer on the first discard. Otherwise column 1
											// is set for a ready seat with no melds that is not
											// already marked in column 0.
											if (discards[0] <= 8) {
												if (discards[0] == 1 && callKinds[MatchInfo.dealer][1] == 1) {
													blockedFlags[MatchInfo.dealer][0] = 1;
												} else if (handSizes[currentSeat2] == 0 && callKinds[currentSeat2][1] == 1
														&& blockedFlags[currentSeat2][0] != 1) {
													blockedFlags[currentSeat2][1] = 1;
												}
											}
											GameScreen.stageManager.send(false, true, 62,
													GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId);
											phase = 5;
										}
									}
									if (countdown == 5 && claimPhase == 1) {
										phase = 5;
									}
									// A self-drawn win is scored locally and reported with message
									// 60. A win on a discard is only sent as option 4.
									if (countdown == 4 && claimPhase == 1) {
										SoundPlayer.stopAll();
										sounds[2].play(1);
										sleep(500L);
										if (GameScreen.vibrationOn) {
											SoundPlayer.vibrate(1200);
										}
										if (claimPhase == 1) {
											actionK = 8;
										} else {
											actionK = 4;
										}
										evaluateHand(0);
										GameScreen.stageManager.send(false, true, 60,
												new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, actionK });
									}
									if (countdown == 4 && claimPhase == 0) {
										GameScreen.stageManager.send(GameScreen.stageManager.isHost(),
												!GameScreen.stageManager.isHost(), 67,
												new int[] { GameScreen.stageManager.isHost() ? 0 : GameScreen.stageManager.playerId, 4 });
										phase = 50;
										if (GameScreen.stageManager.isHost()) {
											GameScreen.stageManager.setMode(14);
											exitIndex = 14;
										}
									}
								}
								countdown = 5;
								animTimer = 5;
								break;
							}
							default:
								break;
						}
					}
				}
				refresh();
				return;
			default:
				break;
		}
	}
}
