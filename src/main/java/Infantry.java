import javax.microedition.lcdui.Graphics;

public final class Infantry extends Actor
{
	public final void initFrames()
	{
		// copy the unit's base values from its attribute table
		stats = new int[33];
		stats[8] = attributes[23];
		stats[9] = attributes[24];
		stats[26] = attributes[22];
		stats[27] = attributes[21];
		stats[24] = attributes[20];
		stats[25] = attributes[19];
		stats[2] = attributes[16];
		stats[3] = attributes[17];
		stats[21] = attributes[18];
		stats[29] = attributes[25];
		stats[32] = attributes[26];
		stats[28] = attributes[27];
		stats[31] = attributes[29];
		stats[30] = attributes[30];
		stats[12] = attributes[35];
		stats[18] = attributes[36];
		stats[13] = attributes[37];
		stats[19] = attributes[38];
		stats[14] = attributes[39];
		stats[20] = attributes[40];
		stats[4] = stats[5] = attributes[44];
		stats[10] = attributes[45];
	}

	public final void chooseAnimation()
	{
		byte dir = 0;
		switch (attributes[3])
		{
			case 5:
			{
				dir = attackKind;
				break;
			}
			case 6:
			{
				dir = 0;
				break;
			}
		}
		// The animation index is the direction times 4 plus the facing; only state 5 uses a
		// non-zero direction.
		super.setAnimation(animTable[attributes[3]][ (dir << 2) +
			  attributes[15]]);
	}

	public final boolean tryAction()
	{
		if (super.tryAction() == true)
		{
			return true;
		}
		switch (attributes[3])
		{
			case 9:
			{
				chasePlayer();
				return true;
			}
			case 10:
			{
				return true;
			}
		}
		return false;
	}

	public final void idleTick()
	{
		if (waitTicks > 0)
		{
			waitTicks--;
			return;
		}
		if (flags[2] == true)
		{
			return;
		}
		if (isPlayerInRange())
		{
			setState( (short) 9);
			return;
		}
		else
		{
			setState( (short) 1);
		}
		return;
	}

	public final void searchTarget()
	{
		if (tryMove(attributes[15]) == false)
		{
			setFacing( (short) oppositeDirection());
			waitTicks = 10;
			setState( (short) 0);
		}
		if (isPlayerInRange() == true)
		{
			setState( (short) 9);
		}
		else if (isAnimationDone() == true)
		{
			setFacing( (short) MathUtil.random(4));
			waitTicks = 10;
			setState( (short) 0);
		}
		return;
	}

	public final void chasePlayer()
	{
		boolean canMove = false;
		// The facing is aimed at the player on the first tick and again each time the animation
		// finishes, while turnCooldown is 0.
		if ( (++counter == 1) || isAnimationDone() == true)
		{
			if (turnCooldown == 0)
			{
				setFacing(directionTo(GameState.player));
				turnCooldown = (byte) stats[32];
			}
		}
		if (tryMove(attributes[15]) == true)
		{
			canMove = true;
		}
		// Retreats into idle with a 15-tick cooldown once the player leaves near range or the unit
		// is blocked; far range with the timer at 0 overrides this.
		if (isPlayerInRange() == false || canMove == false)
		{
			waitTicks = 15;
			setState( (short) 0);
		}
		if (isPlayerNearby() == true && timer == 0)
		{
			attackKind = 0;
			setState( (short) 5);
		}
		return;
	}

	public final void moveTick()
	{
		// The target is latched once, at the start of the first frame, so the shot goes where the
		// player was at that moment.
		if (counters[0] == 1 && counters[1] == 0)
		{
			targetX = getPlayer().attributes[8];
			targetY = getPlayer().attributes[9];
		}
		if (hasHit == false && frameStep() > 0)
		{
			counters[1] += frameStep();
		}
		TileMap map;
		if (isActiveFrame() == true)
		{
			playAttackEffect();
			if (isHitFrame() == true)
			{
				hasHit = hitTargets();
			}
		}
		map = TileMap.maps[attributes[6]];
		// fire once the last frame of the sequence has fully played
		if (counters[0] + 1 >= map.frameCounts[attributes[7]] &&
			  counters[1] + 1 >=
			  ( ( (map.sequenceData[map.sequenceOffsets[attributes[7]] +
			  (counters[0] * 2)]) >> 10) & 31))
		{
			Bullet.add("", 69, attributes[6], 18, -1,
						 targetX, targetY, 0, 0, 0, 0, stats[8], this);
			// The bonus shots land one tile left and one tile right of the target, one tile lower.
			if (MathUtil.chance(stats[28]) == true)
			{
				Bullet.add("", 69, attributes[6], 18, -1,
							 (targetX - Tiles.tileWidth()), targetY + Tiles.tileHeight(), 0, 0,
							 0, 0, stats[8], this);
				Bullet.add("", 69, attributes[6], 18, -1,
							 targetX + Tiles.tileWidth(), targetY + Tiles.tileHeight(), 0, 0,
							 0, 0, stats[8], this);
			}
		}
		if (isAnimationDone())
		{
			timer = (short) stats[29];
			setState( (short) 0);
		}
		return;
	}

	public final void defendTick()
	{
		++counter;
		if (counter == 1)
		{
			showText( -1, "防御");
		}
		// move with the frame's own speed while defending
		short savedSpeed = (short) stats[2];
		stats[2] = TileMap.maps[attributes[6]].getNibble2(attributes[7],
			  counters[0]);
		tryMove(oppositeDirection());
		stats[2] = savedSpeed;
		if (isAnimationDone())
		{
			if (MathUtil.chance(stats[31]))
			{
				attackKind = 0;
				setState( (short) 5);
			}
			else
			{
				setState( (short) 0);
			}
		}
		return;
	}

	public final void skillTick()
	{
		int flag = 0;
		++counter;
		switch (hurtType)
		{
			case 0:
			{
				updateRecoil();
				break;
			}
			case 1:
			{
				updateKnockback();
				break;
			}
			case 2:
			{
				updateKnockback();
				if (counters[0] + 1 >= TileMap.maps[attributes[6]].
					  frameCounts[attributes[7]] && counters[1] > 20)
				{
					if (MathUtil.odds(1, 100) == true)
					{
						flag = 1;
					}
				}
				break;
			}
		}
		if (flag != 0 || (counter > 1 &&
						  isAnimationDone()))
		{
			setState( (short) 0);
			hurtType = 0;
		}
		return;
	}

	public final void spawnEffects()
	{
		if (isAnimationDone() == true)
		{
			// Drops snap to the tile's top-left corner plus 1; with 16-pixel tiles, x=37 gives 33.
			int cellX = attributes[8] / Tiles.tileWidth() * Tiles.tileWidth() + 1;
			int cellY = attributes[9] / Tiles.tileHeight() * Tiles.tileHeight() + 1;
			Pickup pickup;
			// Each drop rolls the same chance on its own, so one death can yield several pickups.
			if (MathUtil.chance(attributes[31]) && attributes[33] >= 0)
			{
				if ( (pickup = Pickup.create( (byte) 0, attributes[33])) != null)
				{
					pickup.setPosition( (short) cellX, (short) cellY);
				}
			}
			if (MathUtil.chance(attributes[31]) && attributes[32] >= 0)
			{
				if ( (pickup = Pickup.create( (byte) 1, attributes[32])) != null)
				{
					pickup.setPosition( (short) cellX, (short) cellY);
				}
			}
			if (MathUtil.chance(attributes[31]) && attributes[34] > 0)
			{
				if ( (pickup = Pickup.create( (byte) 2, attributes[34])) != null)
				{
					pickup.setPosition( (short) cellX, (short) cellY);
				}
			}
		}
		super.spawnEffects();
	}

	public final boolean isPlayerInRange()
	{
		if (MathUtil.inFacingRange(Actor.facingCode(attributes[15]),
								   attributes[8], attributes[9], stats[24],
								   stats[25], GameState.player.attributes[8],
								   GameState.player.attributes[9]) == true)
		{
			return true;
		}
		return false;
	}

	public final boolean isPlayerNearby()
	{
		if (MathUtil.inFacingRange(Actor.facingCode(attributes[15]),
								   attributes[8], attributes[9], stats[26],
								   stats[27], GameState.player.attributes[8],
								   GameState.player.attributes[9]) == true)
		{
			return true;
		}
		return false;
	}

	public final boolean hitTargets()
	{
		int i;
		boolean b = false;
		// All actors are scanned with no early exit, so canTargetUnit runs on every overlapped
		// actor and may change that actor's state.
		for (i = 0; i < GameState.actors.length; i++)
		{
			if (MathUtil.intersects(getAttackBox(), GameState.actors[i].getBodyBox()) == true &&
				  GameState.actors[i].canTargetUnit(this) == true)
			{
				b = true;
			}
		}
		return b;
	}

	public final boolean canTargetUnit(Actor attacker)
	{
		// States 7 and 2, and state 6 while immuneTicks stays positive, cannot be hit.
		if ( (attributes[3] == 7) ||
			  (attributes[3] == 2) ||
			  (attributes[3] == 6 && immuneTicks > 0))
		{
			return false;
		}
		else if (MathUtil.chance(directionTo(GameState.player) == attributes[15] ? stats[30] :
			  (oppositeDirection() == directionTo(GameState.player) ?
			   stats[30] / 3 : (stats[30] / 3 * 2))) &&
			  flags[2] == false)
		{
			setFacing(directionTo(attacker));
			setState( (short) 7);
			return false;
		}
		return super.canTargetUnit(attacker);
	}

	public final boolean canTargetEvent(Bullet bullet)
	{
		if ( (attributes[3] == 7) ||
			  (attributes[3] == 2) ||
			  (attributes[3] == 6 && immuneTicks > 0))
		{
			return false;
		}
		else if (MathUtil.chance(directionTo(GameState.player) == attributes[15] ? stats[30] :
			  (oppositeDirection() == directionTo(GameState.player) ?
			   stats[30] / 3 : (stats[30] / 3 * 2))) &&
			  flags[2] == false)
		{
			setState( (short) 7);
			return false;
		}
		return super.canTargetEvent(bullet);
	}

	public final Actor getPlayer()
	{
		return GameState.player;
	}

	public final void paint(Graphics g, int x, int y)
	{
		super.paint(g, x, y);
		return;
	}

	public static final short[][] animTable =
		  {
		  {0, 0, 1, 2},
		  {3, 3, 4, 5},
		  {0, 0, 1, 2},
		  {0, 0, 1, 2},
		  {3, 3, 4, 5},
		  {6, 6, 7, 8},
		  {9, 9, 10, 11},
		  {12, 12, 13, 14},
		  {15, 15, 16, 17},
		  {3, 3, 4, 5},
		  {3, 3, 4, 5}};

	private int targetX = -100;

	private int targetY = -100;
}
