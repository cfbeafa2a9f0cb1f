/**
 * Single-method callback interface; implementers receive one boolean state value per call.
 */
public interface Listener
{

	public void onToggle(boolean on);
}
