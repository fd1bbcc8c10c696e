/*
 * Runs a harmless actor whose behaviour depends on a mode fixed at construction. In mode 0 it
 * flees diagonally upward when the player touches it, and in mode 1 it reacts to a player inside
 * its hit box. In mode 2 it drifts sideways and wraps around the map. Modes 0 and 2 keep their own
 * posX/posY, which they move and draw from instead of the actor position. In mode 0, updateHurt
 * resyncs posX/posY with the actor's position once the actor is off view.
 */
import javax.microedition.lcdui.Graphics;

public final class Wanderer extends Actor {
    private int mode;
    /**
     * Indexed by state, then direction. State 1 shows frame 1, and every other state shows frame
     * 0.
     */
    public static final short[][] frameTable = new short[][] {
                                                                          {0, 0, 0, 0}, 
                                                                          {1, 1, 1, 1}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}, 
                                                                          {0, 0, 0, 0}
                                                                          };
    /**
     * Drawing position for modes 0 and 2. It is moved separately from the actor's own position.
     */
    private int posX, posY; 

    public Wanderer(int i) {
        this.mode = i;
    }

    public final void initAttributes() {
        this.stats = new int[23];
        this.stats[21] = this.props[18];
        this.stats[3] = this.props[17];
        this.stats[2] = this.props[16];
        if (this.mode == 2 || this.mode == 0) {
            posX = this.props[8];
            posY = this.props[9];
        }
    }

    public final void updateFrame() {
        super.setFrame(frameTable[this.props[3]][this.props[15]]);
    }
    
    public final boolean handleState() {
        if (super.handleState()) {
            return true;
        }
        return false;
    }

    public final void updateIdle() {
        switch (this.mode) {
        case 0: 
            if (isTouchingPlayer()) {
                Actor player = getPlayer();
                // Faces away from the player. With the player to the right it takes direction 0,
                // which updateWalk moves left.
                if (player.props[8] > this.props[8])
                    setDirection((short) 0);
                else 
                    setDirection((short) 1);
                setState((short) 1);
                this.props[4] = 100;
            }
            break;
        case 1: 
            {
                short[] range = getHitBox();
                Actor target = getPlayer();
                if (MathUtil.pointInRect(target.getPosX(), target.getPosY(), 
                        range[0], range[1], range[2], range[3])) {
                    // It reacts either when the player is in state 1, or when the player is an
                    // Inventory in state 9.
                    if (target.props[3] == 1) {
                        setState((short) 1);
                        return;
                    }
                    if (target instanceof Inventory && target.props[3] == 9) {
                        setState((short) 1);
                        return;
                    }
                }
                break;
            }
        case 2: 
            // 水平移动，移出地图后从另一侧出现
            switch (this.props[15]) {
            case 0: 
                posX -= this.stats[2];
                // A 10-pixel margin past each edge lets it leave fully before reappearing on the
                // other side.
                if (posX < -10) {
                    posX = Tiles.mapWidth() + 10;
                }
                break;
            case 1: 
                posX += this.stats[2];
                if (posX > Tiles.mapWidth() + 10) {
                    posX = -10;
                }
                break;
            }
            break;
        }
    }
    
    public final void updateWalk() {
        switch (this.mode) {
        case 0: 
            switch (this.props[15]) {
            case 0: 
                posX -= this.stats[2];
                break;
            case 1: 
                posX += this.stats[2];
                break;
            }
            // Each tick it climbs speed/2+1 pixels while moving sideways. For example, speed 4
            // gives 4 across and 3 up.
            posY -= (this.stats[2] / 2 + 1);
            short[] range = GameState.viewRect;
            if (!MathUtil.pointInRect(this.posX, 
                    this.posY, range[0], range[1], range[2], range[3])) {
                // Once the drawn position leaves the view, flag 16 is cleared and state 6 is
                // entered.
                clearFlag(16); 
                setState((short) 6);
            }
            break;
        case 1: 
            if (this.isAnimationDone()) {
                setState((short) 0);
            }
            break;
        case 2: 
            break;
        }
    }

    public final void updateHurt() {
        switch (this.mode) {
        case 0: 
            short[] range = GameState.viewRect;
            boolean flag = MathUtil.pointInRect(this.getPosX(), this.getPosY(), 
                    range[0], range[1], range[2], range[3]);
            // Once the actor's own position is off view, flag 16 is restored and it idles.
            // posX/posY then restart from that position, so the next flight begins there.
            if (!flag) {
                setFlag(16);
                setState((short) 0);
                this.posX = this.getPosX();
                this.posY = this.getPosY();
                this.props[4] = 50;
            }
            break;
        case 1: 
            break;
        case 2: 
            break;
        }
    }

    public final Actor getPlayer() {
        return GameState.player;
    }

    public final void draw(Graphics g, int roleX, int roleY) {
        if (this.mode == 2 || this.mode == 0) {
            // For modes 0 and 2, posX/posY are converted to screen coordinates by subtracting the
            // camera. Other modes use the coordinates passed in.
            super.draw(g, posX - GameState.cameraX, 
                    posY - GameState.cameraY);
        } else {
            super.draw(g, roleX, roleY);
        }
    }
    
    public final boolean isTouchingPlayer() {
        short[] obj = getBounds();
        // Touching means the player's position lies inside this actor's bounds.
        return MathUtil.pointInRect(this.getPlayer().props[8], 
                this.getPlayer().props[9], obj[0], obj[1], obj[2], obj[3]);
    }
}
