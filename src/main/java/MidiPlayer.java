/*
 * Wraps a single MIDP media Player for background MIDI. playTrack closes any earlier player, opens
 * a .mid resource and brings it to PREFETCHED, and startLoop then starts it with an optional loop
 * count. stop and stopQuietly halt a started player, close releases the player and clears
 * currentTrack, and setVolume and seekTo act on whatever player is loaded. Exceptions in these
 * methods are caught and their message stored in errorMessage.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The Music Sequencer
 * 
 */
// plays MIDI
public final class MidiPlayer
{
	/** The Streame for the Data */
	private InputStream stream;
	/** the track currently loaded */
	public int currentTrack = -1;
	/** how many times repeat */
	public int repeatCount;
	/** The player for Music */
	private Player player;
	/** Volume Controls */
	private VolumeControl volumeControl;
	/** Error Message is any */
	public String errorMessage = "";
	
	
	
	/**
	 * Loads the MIDI Track
	 * @param repeat the repeat count stored for the track
	 * @param track the ID of the Track
	 * @return true if a new track was loaded
	 */
	public boolean playTrack(int repeat, int track)
	{
		// Requesting the track already loaded returns false and leaves playback as it is.
		if (track == this.currentTrack)
		{
			return false;
		}
		else
		{
			// Every id other than 10 loads /bgm2.mid, and currentTrack stores the mapped id: track
			// 5 opens "/bgm2.mid" and records 2.
			track = (track == 10) ? 10 : 2;
			String file = "/bgm" + track + ".mid";

			try
			{

				// A running player is stopped and deallocated before close() releases it, so only
				// one player is held at a time.
				if (player != null && player.getState() == Player.STARTED)
				{
					player.stop();
					player.deallocate();
				}
				close();

				stream = getClass().getResourceAsStream(file);
				player = Manager.createPlayer(stream, "audio/midi");
				// Realizing and then prefetching acquires the player's resources now, so a later
				// start does not have to.
				if (player.getState() == Player.UNREALIZED)
					player.realize();
				if (player.getState() == Player.REALIZED)
					player.prefetch();
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				currentTrack = track;
				this.repeatCount = repeat;
				stream = null;
				System.gc();
				return true;
			}
			catch (Exception e)
			{
				this.errorMessage = e.getMessage();
				return false;
			}
		}

	}

	public void startLoop(int times)
	{
		if (player == null)
		{
			return;
		}

		if (player.getState() == Player.STARTED)
		{
			return;
		}

		try
		{
			if (player.getState() == Player.UNREALIZED)
			{
				player.realize();
			}

			if (player.getState() == Player.REALIZED)
			{
				player.prefetch();
			}

			// A count of 0 leaves the player's loop count unchanged; in MIDP, -1 loops without
			// end.
			if (times != 0)
			{
				player.setLoopCount(times);
			}
			player.start();
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public void stopQuietly()
	{
		try
		{
			if (player == null)
			{
				return;
			}

			if (player.getState() == Player.STARTED)
				player.stop();
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public void stop()
	{
		try
		{
			if (player == null)
			{
				return;
			}

			if (player.getState() == Player.STARTED)
				player.stop();
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public void setVolume(int level)
	{
		try
		{

			// The level is scaled by ten for VolumeControl's 0 to 100 range, so level 5 sets 50.
			if (volumeControl != null)
				volumeControl.setLevel(level * 10);
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public void close()
	{
		if (player == null)
		{
			return;
		}

		currentTrack = -1;

		// Resources held in PREFETCHED are freed before close, and currentTrack is cleared so the
		// next playTrack always reloads.
		if (player.getState() == Player.PREFETCHED)
			player.deallocate();
		if (player.getState() == Player.UNREALIZED)
			player.deallocate();

		player.close();
		player = null;
		stream = null;

		System.gc();
	}

	public void seekTo(long offsetMS)
	{
		if (player == null)
		{
			return;
		}

		try
		{
			player.setMediaTime(offsetMS);
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public int getState()
	{
		// Returns -1 when no player is loaded, otherwise one of the Player state constants.
		if (player == null)
		{
			return -1;
		}

		return player.getState();
	}
}
