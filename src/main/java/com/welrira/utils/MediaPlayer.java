/*
 * Plays a media file once through the Java Media Framework. The constructor checks that the path
 * is an existing file, builds a player from a file URL and starts prefetching. controllerUpdate
 * then reacts to the player's events: it sets full gain once the player is realized, starts
 * playback once prefetching completes, and releases the player when it stops. main plays a fixed
 * sound file and prints any error message.
 */
package com.welrira.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StopEvent;

public class MediaPlayer implements ControllerListener
{
	private Player player = null;
	private URL mediaURL = null;

	public MediaPlayer(String mediaFile) throws IOException, NoPlayerException, Exception
	{
		File f = new File(mediaFile);
		if(f.exists() && f.isFile())
		{
			try
			{
				// The URL is made by putting "file:" before the path as given, so a relative path
				// gives a relative file URL.
				mediaURL = new URL("file:" + mediaFile);
			    player = Manager.createPlayer(mediaURL);
				if(player != null)
				{
					player.addControllerListener(this);
					player.prefetch();
				}
			}catch(IOException ex)
			{
				throw(ex);
			}catch(NoPlayerException ex)
			{
				throw(ex);
			}catch(Exception ex)
			{
				throw(ex);
			}
		} else
		{
			throw(new Exception("Cannot find media file: " + mediaFile));
		}
	}

	/**
	 * Called by the player for each controller event; the event's type decides the step taken.
	 */
	public synchronized void controllerUpdate(ControllerEvent e)
	{
		if(e instanceof RealizeCompleteEvent)
        {
            GainControl gainControl = player.getGainControl();
            if(gainControl != null)
            {
                // 1.0 is the top of the gain control's 0.0 to 1.0 level range.
                gainControl.setLevel(1.0F);
            }
        }

		if(e instanceof PrefetchCompleteEvent)
		{
			player.start();
		}
		// Clearing player after deallocating means a second StopEvent skips this cleanup.
		if(e instanceof StopEvent)
		{
			if(player != null)
			{
				player.stop();
				player.deallocate();
				player = null;
			}
		}

	}

    public static void main(String[] args)
    {
        String mediaFile = "C:\\Windows\\MEDIA\\TADA.wav";
		try
		{
			new MediaPlayer(mediaFile);
		}catch(IOException ex)
		{
			System.out.println(ex.getMessage());
		}catch(NoPlayerException ex)
		{
			System.out.println(ex.getMessage());
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
    }
}
