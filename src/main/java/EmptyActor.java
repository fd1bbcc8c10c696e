/*
 * An Actor whose save, load, slot setup and frame choice all do nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class EmptyActor extends Actor {
	public final void writeState(DataOutputStream stream) {}

	public final void readState(DataInputStream stream) {}

	public final void initSlots() {}

	public final void applyAttack() {}
}
