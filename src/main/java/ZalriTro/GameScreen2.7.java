package ZalriTro;

import ZalriTro.App.GameEngine;
import ZalriTro.App.SoundPlayer;
import ZalriTro.App.SpriteSheet;

final public class GameScreen2 extends GameEngine
{
	public  static SoundPlayer[] sounds;
	public	static	String[] labels;
	public static SpriteSheet[] sprites;
	static short stateCode = 0;
	private int phase = 2;
	private int [] scoreDeltas = new int[4];
	private int count;
	/**
	 * Indexed by slot, then seat. Slots below exposedCount hold exposed groups, and slot 16 holds
	 * the extra tile.
	 */
	private int [][] hands = new int[17][4];
	private static int [][] flowers = new int[9][4];
	private int dCount = 0;
	private int [] evalHand = new int[17];
	private int [] wall = new int[90];
	private int [] exposedCount = new int[4];
	private boolean killSound;
	private int onChan;
	private int bypass;
	private int playerIdx;
	private int playerIdxRon;
	private int claimState;
	private int	lastTile;
	private int offset = 0;
	private int score;
	private int actorTotal;
	// scoring pattern ids and their points
	private int [] types = new int[20];
	private int [] vals = new int[20];
	private int [][] flags;
	static int [][] crs = {{0,0,0,0,0,0},{1,0,0,0,0,0},{2,0,0,0,0,0},{3,0,0,0,0,0}};
	private int [] sc, sc2;
	private int fees;
	private int costUnit;
	static int [] cardCounts = new int[3];
	private boolean reached;
	private boolean allowMultiRon;
	static int frame = 0;
	static int chosenAi = 6;
	static int dFrame = 0;
	static int [][] backupPlayer={{0,0,0,0},{0,0,0,0},{0,0,0,0}};
	private boolean northRound;

	private void evaluateHand(int player)
	{
		int khand [] = new int[17];
		int k;
		int m;
		int a;

		if( player != 0 )
		onChan=5;

		phase = 12;
		reached=true;
		if( claimState==0 )
		{
			hands[16][player]=wall[wall[0]];
			lastTile=hands[16][player];
		}
		else
		{
			bypass=-1;
		}

		for( k=0; k < 17; k++ ) {khand[k]=hands[k][player]; }

		playerIdx=player;
		playerIdxRon=player;
		claimState=1;

		// In the exposed part, markers -1 and -10 take the tile from the next slot, and -11 takes
		// the tile from the previous slot.
		for( a = 0; a < exposedCount[playerIdx]; a++ ){evalHand[a]= ( hands[ a ][playerIdx] != -1 ) && ( hands[ a ][playerIdx] != -10) ? ((hands[a][playerIdx]==-11)?hands[a-1][playerIdx]:hands[a][playerIdx]): hands[a+1][playerIdx];}
		isCompleteHand(playerIdx,exposedCount[playerIdx],false);

		//-------------------------------------------------------------------------------------
		// Scoring patterns
		//-------------------------------------------------------------------------------------

		actorTotal=0;
		// flowers[0] holds the count. Eight flowers, or seven while some seat holds one, skip all
		// other patterns.
		if( (flowers[0][playerIdx] == 8) )
		{ types[actorTotal]=5; 	vals[actorTotal++]=8; }else
		if( (flowers[0][playerIdx] == 7) && (  (flowers[0][0] == 1 ) || (flowers[0][1] == 1 ) || (flowers[0][2] == 1 ) || (flowers[0][3] == 1 )) )
		{ types[actorTotal]=4; vals[actorTotal++]=8; }else
		if( ( countMatches(playerIdx,-10,0,exposedCount[playerIdx])+ countMatches(playerIdx,-11,0,exposedCount[playerIdx])) == 4 ) { types[actorTotal]=10;  vals[actorTotal++]=8; }else
		{
			int hlFu=0;

			hlFu=( ((playerIdx==Pieces.dealer) && (wall[0]<=0) && (exposedCount[0]<=0)&& (exposedCount[1]<=0)&& (exposedCount[2]<=0)&& (exposedCount[3]<=0)) ) ?1:0;
			if( hlFu != 0) { types[actorTotal]=1; 	vals[actorTotal++]=24; }

			if( flags[playerIdx][0]==1 ) { types[actorTotal]=3;  vals[actorTotal++]=16;} else
			if( flags[playerIdx][1]==1 ) { types[actorTotal]=6; vals[actorTotal++]=8; } else
			if (playerIdx != 0)
			{
				if( crs[playerIdx][1]==1) { types[actorTotal]=27;  vals[actorTotal++]=1; }
			} else
			{ if(allowMultiRon) { types[actorTotal]=27;  vals[actorTotal++]=1; } }

			// winds
			if( countMatches(5,30,0,16) == 3 && countMatches(5,31,0,16) == 3 && countMatches(5,32,0,16) == 3 && countMatches(5,33,0,16) == 3 ) { types[actorTotal]=2; vals[actorTotal++]=16;} else
			if( findIndex(5,30,0,16) != -1 && findIndex(5,31,0,16) != -1 && findIndex(5,32,0,16) != -1 && findIndex(5,33,0,16) != -1 ) { types[actorTotal]=7;  vals[actorTotal++]=8; }
			// dragons
			boolean cFound3=((countMatches(5,34,0,16) == 3 && countMatches(5,35,0,16) == 3 && countMatches(5,36,0,16) == 3));
			if( cFound3) { types[actorTotal]=8; 	vals[actorTotal++]=8; } else
			{
				// Needs each dragon at least once, and is reached only when the three dragon
				// triplets are not all present.
				cFound3 = (countMatches(5,34,0,16) != 0 && countMatches(5,35,0,16) != 0 && countMatches(5,36,0,16) != 0);
				if( cFound3 ) { types[actorTotal]=14; 	vals[actorTotal++]=4; } else
				{
					int nn=0;
					if (countMatches(5,34,0,16)==3) nn++;
					if (countMatches(5,35,0,16)==3) nn++;
					if (countMatches(5,36,0,16)==3) nn++;

					// One point per dragon triplet; two triplets give type 28 worth 2.
					if(nn>0) {types[actorTotal]=28;  vals[actorTotal++]=nn; }
				}
			}

			// triplets
			m=0;
			// A triplet of the winning tile counts only when bypass is -1. -11 markers in the
			// exposed part also count.
			for(  a = exposedCount[playerIdx]; a < 15; a+=3 ) if( evalHand[a] == evalHand[a+1]) if( evalHand[a] == evalHand[a+2] ) { if(( bypass==-1) || ( lastTile != evalHand[a])) m+=1; }
			for( a = 0; a < exposedCount[playerIdx]; a++ ) {if( hands[a][playerIdx] == -11 ) m+=1; }
			if( m == 5 ) { types[actorTotal]=9; 	vals[actorTotal++]=8;  } else
			{
				if( m == 4 )  { types[actorTotal]=12;  vals[actorTotal++]=5;  } else
				if( m == 3 )  { types[actorTotal]=20;  vals[actorTotal++]=2;  }

				// every group is a triplet
				boolean allTriplets=true;
				// Only slots 0 to 14 are checked; slots 15 and 16 are left out.
				for(  a = 0; a < 15; a+=3 ) if( evalHand[a] != evalHand[a+1] || evalHand[a] != evalHand[a+2] ) { allTriplets=false; break; }
				if( allTriplets ) { types[actorTotal]=15; 	vals[actorTotal++]=4;  }
			}

			// one suit only
			if( ((evalHand[0]/10) != 3) && ( evalHand[1] / 10 == evalHand[0] / 10 ) && ( evalHand[3] / 10 == evalHand[0] / 10  ) && ( evalHand[5] / 10 == evalHand[0] / 10  ) && ( evalHand[7] / 10 == evalHand[0] / 10  ) &&
					( evalHand[9] / 10 == evalHand[0] / 10 ) && ( evalHand[11] / 10 == evalHand[0] / 10 ) && ( evalHand[13] / 10 == evalHand[0] / 10 ) && ( evalHand[15] / 10 == evalHand[0] / 10  ))
			{ types[actorTotal]=11; 	vals[actorTotal++]=8; }else
			{
				// one suit plus honours
				int iTmp=-1;
				// iTmp ends as the decade of the last tile below 30. A hand with no such tile
				// stays at -1 and scores nothing here.
				for(k=0; k < 17; k++ ) if(evalHand[k] < 30)if(evalHand[k] >=0) iTmp=evalHand[k]/10;
				if(iTmp != -1 )
				{
					for(k=0; k < 17; k++ ) if(((evalHand[k]/10)!=iTmp)&&((evalHand[k]/10)!=3)) { iTmp = -1; break; }
				}
				if( iTmp != -1 ) { types[actorTotal]=13; vals[actorTotal++]=4; 	}
			}

			// every group holds three different suit tiles
			boolean iFound=true;
			for(  a = 0; a < 15; a+=3)
			{
				if( !(evalHand[a] < 30) || !(evalHand[a+1] < 30) || !(evalHand[a+2] < 30) || (evalHand[a] == evalHand[a+1]) || (evalHand[a] == evalHand[a+2]) || (evalHand[a+1] == evalHand[a+2]))
				{ iFound=false; break; }
			}
			if( iFound )  { types[actorTotal]=21;  vals[actorTotal++]=2;   }

			if( count == 0 ) { types[actorTotal]=24;  vals[actorTotal++]=1; }

			if( exposedCount[playerIdx] == 15 )
			{
				 if( bypass==-1) { types[actorTotal]=18;  vals[actorTotal++]=1; }
				 else
				 {types[actorTotal]=17;  vals[actorTotal++]=2; }
			}

			if( (isPureTriplets()) && (bypass == -1)) { types[actorTotal]=16;  vals[actorTotal++]=2; } else
			if((isPureTriplets())) { types[actorTotal]=31;  vals[actorTotal++]=1; } else
			if(bypass==-1) { types[actorTotal]=32;  vals[actorTotal++]=1; }

			// flowers that belong to the own seat
			int seatFlowers=0;
			// Adding 4 keeps the value from going negative before the modulo. Example: offset 0,
			// seat 1 and dealer 3 give (0+4+1-3)%4=2, so tiles 42 and 46 count.
			int seatFlower=(offset + 4 + playerIdx - Pieces.dealer)%4 + 40;
			for( k=0; k < flowers[0][playerIdx]; k++ )
			{
				if( seatFlower == flowers[k+1][playerIdx] ) seatFlowers++; else
				if( seatFlower+4 == flowers[k+1][playerIdx] ) seatFlowers++;
			}
			dCount=seatFlowers;
			if( seatFlowers > 0 ) { types[actorTotal]=29;  vals[actorTotal++]=dCount; }

			if( dCount > 0 )
			{
				boolean [] hasFlower = new boolean[8];
				for( k=0; k < flowers[0][playerIdx]; k++ )
				{
					if( flowers[k+1][playerIdx] >= 40 && flowers[k+1][playerIdx] <= 47 ) hasFlower[flowers[k+1][playerIdx]-40]=true;
				}
				// a complete set of four flowers
				if( (hasFlower[0] && hasFlower[1] && hasFlower[2] && hasFlower[3]) || (hasFlower[4] && hasFlower[5] && hasFlower[6] && hasFlower[7]) )
				{
					// The flower set takes one point from the own-seat flower entry. With two or
					// more, that entry drops by one; with one, the entry is removed.
					if( dCount>1 ) { vals[actorTotal - 1]--; } else { actorTotal--; }
					types[actorTotal]=19; vals[actorTotal++]=1;
				}
			}

			if( (playerIdx == Pieces.dealer) || (bypass == Pieces.dealer) )
			{
				if( Pieces.dealerStreak == 0 )
				{
					types[actorTotal]=33;  vals[actorTotal++]=1;
				}
				else
				{
					types[actorTotal]=33;
					// Example: a streak of 2 scores 5.
					vals[actorTotal++]=(Pieces.dealerStreak<<1)+1;
				}
				// The dealer streak grows here, whenever the dealer wins or discards the winning
				// tile.
				Pieces.dealerStreak+=1;

			}

			int sWind=30+Pieces.roundWind;

			if( countMatches( 5, sWind, 0, 16 ) == 3 ) { types[actorTotal]=30;  vals[actorTotal++]=1; }

			int pWind=this.northRound?
			(this.offset + ((GameScreen.stageManager.isLocalSeating()) ? (playerIdx%4) : ((playerIdx+GameScreen.stageManager.seatOffset)%4))):
			(this.offset +  (playerIdx %4));

			// Round wind and seat wind are checked separately, so one triplet can add type 30
			// twice.
			boolean orWind=countMatches(5,30+pWind,0,16) == 3;

			if( orWind ) { types[actorTotal]=30;  vals[actorTotal++]=1; }
		}

		m=0;
		// The total goes in the slot after the last pattern. With no pattern, type 34 worth 0 is
		// recorded and m stays 0.
		if( actorTotal == 0 ) {	 types[actorTotal]=34; vals[actorTotal++]=0; } else
		{ for( k=0; k < actorTotal; k++ ) m+=vals[k]; vals[actorTotal++]=m; }

		//==============================
		// Score
		//==============================
		if( cardCounts[1] == 0 )
		{
			// Fees and cost unit are read only while cardCounts[1] is 0; otherwise the earlier
			// values are kept.
			this.fees=GameScreen.costTable[cardCounts[0]][1];
			this.costUnit=GameScreen.costTable[cardCounts[0]][2];
		}
		score=fees;
		score+=m*this.costUnit;

		for( k=0; k < 4; k++ )
		{
			if( k == playerIdx)
			{
				// Example: fees 30, costUnit 10 and 5 points give a score of 80. On a self-draw
				// the winner takes 240, that is 80 from each other seat.
				this.scoreDeltas[k]=bypass == -1?score*3:score;
				// A non-dealer self-draw also earns costUnit*(2*streak+1), which the dealer pays.
				if( (bypass==-1) && ( playerIdx != Pieces.dealer )) this.scoreDeltas[k] += this.costUnit * ((Pieces.dealerStreak<<1)+1);
			}
			else
			{
				// When there is a discarder, only that seat pays; the other losers get zero.
				if( (bypass != -1) && (bypass != k )) this.scoreDeltas[k]=0; else
				{
					this.scoreDeltas[k] -= score;
					if(( bypass == -1 ) && ( k == Pieces.dealer )) this.scoreDeltas[k] -= this.costUnit * ((Pieces.dealerStreak<<1)+1);
				}
			}
		}

		// sc keeps the coins from before this hand, and sc2 keeps the changes applied to them.
		this.sc[0]=Pieces.coins0;
		this.sc[1]=Pieces.coins1;
		this.sc[2]=Pieces.coins2;
		this.sc[3]=Pieces.coins3;

		this.sc2[0]=scoreDeltas[0];
		this.sc2[1]=scoreDeltas[1];
		this.sc2[2]=scoreDeltas[2];
		this.sc2[3]=scoreDeltas[3];

		// coins

		Pieces.coins0+=scoreDeltas[0];
		Pieces.coins1+=scoreDeltas[1];
		Pieces.coins2+=scoreDeltas[2];
		Pieces.coins3+=scoreDeltas[3];

		// Coins never go below zero, so the coin changes need not sum to zero.
		if( Pieces.coins0 < 0 )  Pieces.coins0=0;
		if( Pieces.coins1 < 0 ) Pieces.coins1=0;
		if( Pieces.coins2 < 0 ) Pieces.coins2=0;
		if( Pieces.coins3 < 0 ) Pieces.coins3=0;

		if( ( player == 0 ) && ( m > Pieces.bestHand)) Pieces.bestHand=m;
		Pieces.handsPlayed++;
		if( playerIdx == 0 ) { Pieces.playerWins++; if( bypass==-1 ) Pieces.playerSelfDrawn++; } else { if( bypass==0 ) Pieces.playerDealIns++; } // win/lose

	    // Puts back the 17 tiles copied before evaluation, so changes made while checking and
	    // scoring do not last. The tile placed in slot 16 on a draw stays.
	    for( k=0; k < 17; k++ ) hands[k][player] = khand[k];
	}


	//----------------

	  private void toSeat()
	  {
			 if( !northRound )
			 {
					 Pieces.dealer+=1;
					 Pieces.dealerStreak=0;
			     Pieces.seatRotation=(Pieces.seatRotation+1)%4;

					// After the fourth dealer, the round wind wraps from 3 to 0 and frame counts
					// the completed pass.
					if( Pieces.dealer >= 4 )
					{
						Pieces.dealer=0; Pieces.roundWind=Pieces.roundWind>=3?0:Pieces.roundWind+1;
						frame+=1;
					}

			 }
			 else
			 {
			 		// This branch wraps the dealer without changing the round wind or frame.
			 		Pieces.dealer=(++Pieces.dealer)%4;
				 	Pieces.dealerStreak=0;
			     Pieces.seatRotation=(Pieces.seatRotation+1)%4;
			 }
	  }

	//----------------

	private void formSequence(int seat)
	{

		int cTrow=wall[wall[0]];
		boolean hasPcChows=false;
		boolean hasTurnChow=false;
		int shtK=exposedCount[seat];

		for( int k= shtK; k < 16; k++ )
		{
			// The units-digit tests keep cTrow-1 and cTrow-2 in the same decade as cTrow.
			if( (cTrow % 10 > 1) && (cTrow - hands[k][seat] == 2) ) hasPcChows=true;
			if( (cTrow % 10 > 0) && (cTrow - hands[k][seat] == 1) ) hasTurnChow=true;
		}

		if( hasTurnChow )
		{
			if( hasPcChows )
				{ 	// chow
					for( int k= exposedCount[seat]; k < 16; k++ )
					{
						if( hands[k][seat] == cTrow - 2) { hands[k][seat] = hands[exposedCount[seat]][seat]; break; }
					}

					// Starts one slot later so the first slot, which still holds its old tile, is
					// not matched again.
					for( int k= exposedCount[seat]+1; k < 16; k++ )
					{
						if( hands[k][seat] == cTrow - 1 ) { hands[k][seat] = hands[exposedCount[seat]+1][seat]; break; }
					}
					// The tile from the third slot moves to slot 16, so the claimed tile is added
					// without losing one.
					hands[16][seat] = hands[exposedCount[seat]+2][seat];
					hands[exposedCount[seat]][seat]=cTrow-2;
					hands[exposedCount[seat]+1][seat]=cTrow;
					hands[exposedCount[seat]+2][seat]=cTrow-1;
					exposedCount[seat]+=3;
				}
				else
				{
					for( int k= exposedCount[seat]; k < 16; k++ )
					{
						if( hands[k][seat] == cTrow - 1 ) { hands[k][seat] = hands[exposedCount[seat]][seat]; break; }
					}

					for( int k= exposedCount[seat]+1; k < 16; k++ )
					{
						if( hands[k][seat] == cTrow + 1 ) { hands[k][seat] = hands[exposedCount[seat]+1][seat]; break; }
					}
					hands[16][seat] = hands[exposedCount[seat]+2][seat];
					hands[exposedCount[seat]][seat]=cTrow-1;
					hands[exposedCount[seat]+1][seat]=cTrow;
					hands[exposedCount[seat]+2][seat]=cTrow+1;
					exposedCount[seat]+=3;
				}
			} else
			{
				// Chow
				for( int k= exposedCount[seat]; k < 16; k++ )
				{
					if( hands[k][seat] == cTrow + 1 ) { hands[k][seat] = hands[exposedCount[seat]][seat]; break; }
				}

				for( int k= exposedCount[seat]+1; k < 16; k++ )
				{
					if( hands[k][seat] == cTrow + 2 ) { hands[k][seat] = hands[exposedCount[seat]+1][seat]; break; }
				}
				hands[16][seat] = hands[exposedCount[seat]+2][seat];
				hands[exposedCount[seat]][seat]=cTrow+1;
				hands[exposedCount[seat]+1][seat]=cTrow;
				hands[exposedCount[seat]+2][seat]=cTrow+2;
				exposedCount[seat]+=3;
			}

			sortColumn(seat,exposedCount[seat],16);
			claimState=1;
			// The claimed tile came from wall[wall[0]]; this consumes it.
			wall[0]-=1;
			playerIdxRon=seat;
	}

}
