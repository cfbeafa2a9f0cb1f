import java.io.InputStream;

import javax.microedition.media.Controllable;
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
	private InputStream is;
	/** the track currently loaded */
	public int currentTrack = -1;
	/** how many times repeat */
	public int repeatCount;
	/** The player for Music */
	private Player p;
	/** Volume Controls */
	private VolumeControl vc;
	/** Error Message is any */
	public String errorMessage = "";
	
	
	
	/**
	 * Loads the MIDI Track
	 * @param play the repeat count stored for the track
	 * @param code the ID of the Track
	 * @return true if a new track was loaded
	 */
	public boolean playTrack(int play, int code)
	{
		if (code == this.currentTrack)
		{
			return false;
		}
		else
		{
			code = (code == 10) ? 10 : 2;
			String file = "/bgm" + code + ".mid";

			try
			{

				if (p != null && p.getState() == Player.STARTED)
				{
					p.stop();
					p.deallocate();
				}
				close();

				is = getClass().getResourceAsStream(file);
				p = Manager.createPlayer(is, "audio/midi");
				if (p.getState() == Player.UNREALIZED)
					p.realize();
				if (p.getState() == Player.REALIZED)
					p.prefetch();
				vc = (VolumeControl) ((Controllable) p).getControl("VolumeControl");
				currentTrack = code;
				this.repeatCount = play;
				is = null;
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
		if (p == null)
		{
			return;
		}

		if (p.getState() == Player.STARTED)
		{
			return;
		}

		try
		{
			if (p.getState() == Player.UNREALIZED)
			{
				p.realize();
			}

			if (p.getState() == Player.REALIZED)
			{
				p.prefetch();
			}

			if (times != 0)
			{
				p.setLoopCount(times);
			}
			p.start();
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
			if (p == null)
			{
				return;
			}

			if (p.getState() == Player.STARTED)
				p.stop();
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
			if (p == null)
			{
				return;
			}

			if (p.getState() == Player.STARTED)
				p.stop();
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

			if (vc != null)
				vc.setLevel(level * 10);
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public void close()
	{
		if (p == null)
		{
			return;
		}

		currentTrack = -1;

		if (p.getState() == Player.PREFETCHED)
			p.deallocate();
		if (p.getState() == Player.UNREALIZED)
			p.deallocate();

		p.close();
		p = null;
		is = null;

		System.gc();
	}

	public void seekTo(long offsetMS)
	{
		if (p == null)
		{
			return;
		}

		try
		{
			p.setMediaTime(offsetMS);
		}
		catch (Exception e)
		{
			this.errorMessage = e.getMessage();
		}
	}

	public int getState()
	{
		if (p == null)
		{
			return -1;
		}

		return p.getState();
	}
}
