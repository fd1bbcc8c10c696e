import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MenuButton extends Actor
{
	public MenuButton(int kind)
	{
		forced = false;
		this.kind = kind;
	}

	public final void initFrames()
	{
	}

	public final void chooseAnimation()
	{
	}

	/**
	 * A kind 0 button that is inactive refuses the action; otherwise the method always reports the
	 * action as handled.
	 */
	public final boolean tryAction()
	{
		if ( (kind == 0) && isInactive())
		{
			return false;
		}
		else if ( (kind == 1) && GameState.selected != this)
		{
			Actor player = GameState.player;
			short[] area = getPosition();
			// The button is selected only when forced, or when the player's position lies inside
			// the button's area.
			if (forced ||
				  MathUtil.inRect(player.attributes[8], player.attributes[9],
								  area[0], area[1], area[2], area[3]))
			{
				if ( (GameState.selected != null) && (GameState.selected != this))
				{
					// The selection moves: the previous button loses its slot before this one
					// takes over.
					GameState.selected.selectionSlot = -1;
					trigger(256);
				}
				GameState.selectedInfo = GameState.lookupInfo(attributes[1]);
				GameState.selected = this;
				GameState.selectedIndex = -1;
				// Only the first actor is checked here.
				for (int i = 0; i < 1; i++)
				{
					if (GameState.actors[i].hasFlag(8))
					{
						GameState.actors[i].setState( (short) 0);
					}
				}
				Hud.refresh();
			}
		}
		return true;
	}

	public final void save(DataOutputStream stream)
	{
	}

	public final void restore(DataInputStream stream)
	{
	}

	public int kind;

	public boolean forced;
}
