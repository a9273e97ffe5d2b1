package com.nordanix.android;

import java.io.File;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * The engine's sound: its PCM stream through an AudioTrack that a playback thread feeds, its
 * music through a MediaPlayer, and vibration through the Vibrator. Volumes are percentages.
 */
public class DeviceSound
{
	//
	// Instance.
	//
	public static DeviceSound instance = null;
	
	
	//
	// Members.
	//
	/**
	 * Set when the user turns the game's sound on while other audio is playing.
	 */
	public boolean m_soundForcedByUser = false;
	
	private volatile AudioTrack m_audioTrack = null;
	private volatile boolean m_audioPaused = false;
	private volatile boolean m_audioDataWritten = false;
	private byte[] m_audioData = null;
	
	private MediaPlayer m_mp3Player = null;
	private boolean m_mp3Paused = false;
	private boolean m_mp3Disabled = false;
	private int m_mp3Volume = 100;
	private int m_mp3VolumeMin = 0;
	private int m_mp3VolumeMax = 100;
	
	
	//
	// Operations.
	//
	public DeviceSound()
	{
		instance = this;
	}
	
	/**
	 * True while any music plays on the device's music stream.
	 */
	public static boolean isOEMAudioPlaying()
	{
		return ((AudioManager) GameLet.instance.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
	}
	
	/**
	 * bitRate is the bits per sample (8 or 16), numChannels 1 or 2, frequency the sample rate.
	 */
	public void initAudioPlayback(int bitRate, int numChannels, int frequency)
	{
		stop();
		
		int channelConfig = (numChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = (bitRate == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(frequency, channelConfig, encoding);
		
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
		m_audioTrack = track;
		m_audioPaused = false;
		track.play();
		
		final Thread audioThread = new Thread("DeviceSound")
		{
			@Override
			public void run()
			{
				// The engine answers a request by filling getAudioDataArray and calling
				// writeAudioData, whose blocking write paces this loop. A request that brings no
				// data means none is ready yet.
				while (m_audioTrack == track)
				{
					m_audioDataWritten = false;
					if (!m_audioPaused)
						GluJNI.requestAudioData();
					if (!m_audioDataWritten)
						GluUtil.sleep(10);
				}
				track.release();
			}
		};
		audioThread.setDaemon(true);
		audioThread.start();
	}
	
	/**
	 * The engine's buffer for its next block of PCM data, at least size bytes long.
	 */
	public byte[] getAudioDataArray(int size)
	{
		if (m_audioData == null || m_audioData.length < size)
			m_audioData = new byte[size];
		return m_audioData;
	}
	
	public void writeAudioData(byte[] data, int length)
	{
		final AudioTrack track = m_audioTrack;
		if (track != null && data != null)
		{
			track.write(data, 0, length);
			m_audioDataWritten = true;
		}
	}
	
	public void pause()
	{
		m_audioPaused = true;
		final AudioTrack track = m_audioTrack;
		if (track != null)
			track.pause();
	}
	
	public void resume()
	{
		m_audioPaused = false;
		final AudioTrack track = m_audioTrack;
		if (track != null)
			track.play();
	}
	
	/**
	 * Stops the PCM stream; the playback thread then ends and releases its track.
	 */
	public void stop()
	{
		final AudioTrack track = m_audioTrack;
		m_audioTrack = null;
		if (track != null)
			track.stop();
	}
	
	public void setVolume(int volume)
	{
		final AudioTrack track = m_audioTrack;
		if (track != null)
			track.setStereoVolume(volume / 100f, volume / 100f);
	}
	
	//
	// Music.
	//
	/**
	 * path is relative to the resource directory. While music is disabled the track is made ready
	 * and starts on enableMP3.
	 */
	public void playMP3(String path, boolean loop)
	{
		stopAndDestroyMP3();
		
		final File f = GluUtil.findMediaResourceFile(path);
		if (f == null)
		{
			Debug.log("playMP3(): cannot find " + path);
			return;
		}
		
		try
		{
			m_mp3Player = new MediaPlayer();
			m_mp3Player.setDataSource(f.getAbsolutePath());
			m_mp3Player.setLooping(loop);
			m_mp3Player.prepare();
			applyMP3Volume();
			m_mp3Paused = true;
			resumeMP3();
		}
		catch (Exception ex)
		{
			Debug.log("playMP3(): cannot play " + path, ex);
			stopAndDestroyMP3();
		}
	}
	
	public void pauseMP3()
	{
		if (isMP3Playing())
		{
			m_mp3Player.pause();
			m_mp3Paused = true;
		}
	}
	
	/**
	 * Restarts only music that pauseMP3 paused, so a finished track does not play again.
	 */
	public void resumeMP3()
	{
		if (m_mp3Player != null && m_mp3Paused && !m_mp3Disabled)
		{
			m_mp3Player.start();
			m_mp3Paused = false;
		}
	}
	
	public void seekToMP3(int ms)
	{
		if (m_mp3Player != null)
			m_mp3Player.seekTo(ms);
	}
	
	public void stopAndDestroyMP3()
	{
		if (m_mp3Player != null)
		{
			m_mp3Player.stop();
			m_mp3Player.release();
			m_mp3Player = null;
		}
		m_mp3Paused = false;
	}
	
	public void disableMP3()
	{
		pauseMP3();
		m_mp3Disabled = true;
	}
	
	public void enableMP3()
	{
		m_mp3Disabled = false;
		resumeMP3();
	}
	
	public void volumeUpMP3(int step)
	{
		volumeSetMP3(m_mp3Volume + step);
	}
	
	public void volumeDownMP3(int step)
	{
		volumeSetMP3(m_mp3Volume - step);
	}
	
	/**
	 * The lowest volume that later calls may set.
	 */
	public void volumeMinMP3(int volume)
	{
		m_mp3VolumeMin = volume;
		volumeSetMP3(m_mp3Volume);
	}
	
	/**
	 * The highest volume that later calls may set.
	 */
	public void volumeMaxMP3(int volume)
	{
		m_mp3VolumeMax = volume;
		volumeSetMP3(m_mp3Volume);
	}
	
	public void volumeSetMP3(int volume)
	{
		m_mp3Volume = Math.max(m_mp3VolumeMin, Math.min(m_mp3VolumeMax, volume));
		applyMP3Volume();
	}
	
	private void applyMP3Volume()
	{
		if (m_mp3Player != null)
			m_mp3Player.setVolume(m_mp3Volume / 100f, m_mp3Volume / 100f);
	}
	
	public boolean isMP3Playing()
	{
		return m_mp3Player != null && m_mp3Player.isPlaying();
	}
	
	//
	// Vibration.
	//
	/**
	 * Vibrates for times milliseconds, or stops vibrating when on is false.
	 */
	public void vibrationEvent(boolean on, int times)
	{
		final Vibrator vibrator = (Vibrator) GameLet.instance.getSystemService(Context.VIBRATOR_SERVICE);
		if (on)
			vibrator.vibrate(times);
		else
			vibrator.cancel();
	}
}
