import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Scout extends Actor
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
			default:
			{
				break;
			}
		}
		super.setAnimation(animTable[attributes[3]][ (dir << 2) +
			  attributes[15]]);
	}

	public final boolean tryAction()
	{
		if (super.tryAction() == true)
		{
			return true;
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
		setState( (short) 1);
	}

	public final void searchTarget()
	{
		// Scout aims only at facing 3 and fires as soon as the timer runs out.
		if (checkTarget())
		{
			if (timer == 0)
			{
				setFacing((short) 3);
				setState((short) 5);
				return;
			}
		}
		if (tryMove(attributes[15]) == false)
		{
			setFacing((short) oppositeDirection());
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
			hurtType = 0;
			setState( (short) 0);
		}
	}

	public final void moveTick()
	{
		if (isActiveFrame() == true &&
			  isHitFrame() == true)
		{
			// Frame time advances only while the attack box overlaps no hittable actor; a bullet
			// is still spawned each hit frame.
			if (!hitTargets())
			{
				counters[1] += frameStep();
			}
			Bullet.add("", 133, attributes[6],
						 6, 7,
						 attributes[8], attributes[9] + Tiles.tileHeight(), 0, 0, 90,
						 15, stats[8], this);
		}
		if (isAnimationDone())
		{
			// The Scout picks a random facing from 0 to 2 once the attack ends.
			setFacing( (short) MathUtil.randomBetween(0, 2));
			setState( (short) 0);
			timer = (short) stats[29];
		}
	}

	public final void spawnEffects()
	{
		if (isAnimationDone() == true)
		{
			int cellX = attributes[8] / Tiles.tileWidth() * Tiles.tileWidth() + 1;
			int cellY = attributes[9] / Tiles.tileHeight() * Tiles.tileHeight() + 1;
			Pickup pickup;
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

	public final boolean checkTarget()
	{
		if (MathUtil.inFacingRange(Actor.facingCode(3), attributes[8],
								   attributes[9], stats[26], stats[27],
								   GameState.player.attributes[8], GameState.player.attributes[9]) ==
			  true)
		{
			return true;
		}
		return false;
	}

	public final boolean hitTargets()
	{
		int i;
		boolean b = false;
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

	/**
	 * States 7 and 2, and state 6 while immuneTicks stays positive, cannot be hit.
	 */
	public final boolean canTargetUnit(Actor attacker)
	{
		if (attributes[3] == 7 ||
			  attributes[3] == 2 ||
			  (attributes[3] == 6 && immuneTicks > 0))
		{
			return false;
		}
		return super.canTargetUnit(attacker);
	}

	public final boolean canTargetEvent(Bullet bullet)
	{
		// Scout does not react to bullets that it fired itself.
		if (bullet.owner == this)
		{
			return false;
		}
		return super.canTargetEvent(bullet);
	}

	public final void paint(Graphics g, int x, int y)
	{
		super.paint(g, x, y);
	}

	public final void restore(DataInputStream stream)
	{
	}

	/**
	 * Each state uses one animation for all facings.
	 */
	public static final short[][] animTable =
		  {
		  {0, 0, 0, 0},
		  {1, 1, 1, 1},
		  {0, 0, 0, 0},
		  {0, 0, 0, 0},
		  {1, 1, 1, 1},
		  {2, 2, 2, 2},
		  {3, 3, 3, 3},
		  {0, 0, 0, 0},
		  {4, 4, 4, 4}};
}
