package com.jalmetec.utilitygenericrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Only one playback runs at a time. Each play call stops whatever is playing first.
 */
public class AudioPlayer {

	// By default, this class uses AudioTrack for wave, ie. wav files
	// MediaPlayer is used for other file types, or when AudioTrack playback fails

	private PlaybackListener listener = null;

	// wave playback objects
	private WavReader decoder = null;
	private AudioTrack audioTrack = null;
	private volatile boolean playing = false;
	private volatile boolean stopRequested = false;
	/**
	 * Set and cleared from the playback thread, and read from the caller's thread without
	 * synchronization.
	 */
	private Thread playThread = null;

	// MediaPlayer playback objects
	private MediaPlayer mediaPlayer = null;
	private PlaybackListener completionListener = null;


	public interface PlaybackListener {
		void onFinished(AudioPlayer sender);
	}


	private void releaseAudioTrack() {

		if(audioTrack==null) {
			return;
		}

		try {
			try {

				audioTrack.pause();
			} catch(IllegalStateException e)	{
				// audioTrack may not be playing
			}
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		} catch(Exception e) {
			// Avoid crashing when audioTrack.flush() throws a null pointer exception
		}
	}

	private void beginPlayback() {
		playing = true;
		stopRequested = false;
	}

	private void endPlayback() {

		playing = false;
		stopRequested = false;
	}

	private void requestStop() {

		stopRequested = true; // applies to waves only
	}

	/**
	 * Blocks the caller, polling every 50 ms, until the playback thread clears playing. Only the
	 * AudioTrack path is stopped this way.
	 */
	private void waitForStop() {

		if(!playing) {
			return;
		}

		Thread localThread  = playThread;
		requestStop();
		while(playing) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private long playWithAudioTrack(Context context, String filePath, PlaybackListener listener) {

		// Must come first, since the fields below are shared with any earlier playback thread.
		waitForStop();
		this.listener = null;
		
		
		//------------------------------
		// initialize decoder
		//------------------------------
		beginPlayback();
		decoder = new WavReader();
		if (!decoder.open(filePath)) {
			decoder = null;
			endPlayback();

			return -1; // could not open file
		}

		boolean decoderIs32Bit = decoder.is32BitSample();

		if (decoderIs32Bit && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Toast.makeText(context, "Cannot play 32-bit WAV files on Android versions below Marshmallow (API 23)", Toast.LENGTH_SHORT).show();
			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();

			// A -1 return makes play fall back to MediaPlayer.
			return -1; // File can't be played here, the caller falls back to MediaPlayer
		}


		int bufferSize;
		int minBufferSize;
		int decoderSampleRate;
		int decoderChannels;
		int channelConfiguration;
		int audioFormat;

		decoderSampleRate = decoder.getSampleRate();
		decoderChannels = decoder.getChannels();
		channelConfiguration = (decoderChannels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		// 32-bit WAV is played as float PCM, which AudioTrack supports only from API 23.
		audioFormat = decoderIs32Bit ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
		minBufferSize = AudioTrack.getMinBufferSize(decoderSampleRate, channelConfiguration, audioFormat);
		if (minBufferSize <= 0) {
			Toast.makeText(context, "Could not find a buffer size for AudioTrack", Toast.LENGTH_SHORT).show();
			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();

			return -1; // could not initialize buffer
		}

		// Example: a minimum of 3528 bytes gives a 7056-byte track buffer and a read buffer of
		// 3528 bytes, rounded down to a multiple of 4 for 16-bit stereo.
		bufferSize = 2 * minBufferSize; // Make buffer twice the size, avoiding interrupted playback

		// The read buffer is half the size of the AudioTrack buffer, rounded down to whole sample frames
		int audioBufferSize = bufferSize;
		int audioBufferSizeAdjusted = audioBufferSize /2;

		int bytesPerSample = decoderIs32Bit ? 4 : 2;
		int valuesPerSample = bytesPerSample * decoder.getChannels();
		// Rounding to whole frames keeps channel samples from being split across reads.
		audioBufferSizeAdjusted = (audioBufferSizeAdjusted / valuesPerSample) * valuesPerSample;

		int wavReaderBufferBytes = audioBufferSizeAdjusted;
		int wavReaderBufferShorts = wavReaderBufferBytes /2;
		int wavReaderBufferFloats = wavReaderBufferBytes /4;

		byte[] wavReaderBufferByte = new byte[wavReaderBufferBytes];
		short[] wavReaderBufferShort = null;
		float[] wavReaderBufferFloat = null;
		boolean abortFlag = false;

		if (wavReaderBufferByte != null) {
			if (!decoderIs32Bit) {
				wavReaderBufferShort = new short[wavReaderBufferShorts];
				if(wavReaderBufferShort == null) {
					abortFlag = true;
				}
			} else {
				wavReaderBufferFloat = new float[wavReaderBufferFloats];
				if(wavReaderBufferFloat == null) {
					abortFlag = true;
				}
			}
		} else {
			abortFlag = true;
		}

		if (abortFlag) {
			Toast.makeText(context, "Could not allocate buffers for Playing", Toast.LENGTH_SHORT).show();
			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();

			// new never returns null, so this branch is reached only if the null checks were to
			// change; an allocation failure throws instead.
			return -1; // not enough memory
		}


		//------------------------------
		// init AudioTrack
		//------------------------------

		long durationMillis = WavReader.durationMillis(decoder.getChannels(), decoder.getSampleRate(), decoderIs32Bit, decoder.getDataSize());
		try {
			decoderSampleRate = decoder.getSampleRate();
			channelConfiguration = decoder.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			audioFormat = decoderIs32Bit ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, decoderSampleRate, channelConfiguration, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			abortFlag = true;
		}

		if ((audioTrack == null) || abortFlag) {
			audioTrack = null;
			Toast.makeText(context, "Could not allocate AudioTrack", Toast.LENGTH_SHORT).show();
			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();

			return -1; // not enough memory (or AudioTrack fails for some other reason)
		}

		// Note that play() does not block
		try {
			audioTrack.play();
		} catch (IllegalStateException e) {
			releaseAudioTrack();
			audioTrack = null;
			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();

			return -1;
		}

		// Writes the audio data to the audio output
		this.listener = listener;
		final short[] shortBuffer = wavReaderBufferShort;
		final float[] floatBuffer = wavReaderBufferFloat;
		playThread = new Thread()
		{

			@Override
			public void run() {

				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				
		        // Hold a wake lock while playing
			    PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			    PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UtilityPlay");
	            if(wakeLock!=null)
	            	wakeLock.acquire();
				
				int readCount;
				int writeCount;

				// Reads until end of data or a stop request. write blocks, which paces the loop at
				// playback speed.
				while (!AudioPlayer.this.stopRequested) {

					if (!decoderIs32Bit) {
						writeCount = decoder.readShorts(shortBuffer, wavReaderBufferShorts, wavReaderBufferByte);
						readCount = 2 * writeCount;
					} else {
						writeCount = decoder.readFloats(floatBuffer, wavReaderBufferFloats, wavReaderBufferByte);
						readCount = 4 * writeCount;
					}
					if(readCount <= 0) { // end of file cannot be read
						break;
					}
					// Note that readCount is bytes

					if (!decoderIs32Bit) {
						audioTrack.write(shortBuffer, 0, writeCount);
					} else {
						audioTrack.write(floatBuffer, 0, writeCount, 0);
					}
				}
				
				// Captured before endPlayback clears stopRequested. Only a natural end notifies
				// the listener.
				boolean finishedNormally = !AudioPlayer.this.stopRequested;
				// Cleanup runs on this thread, and endPlayback comes last so waitForStop returns
				// only after the AudioTrack and decoder are released.
				playThread = null; // playback is over, the thread reference is cleared before cleanup
				releaseAudioTrack();
				if (decoder!=null) {
					decoder.close();
					decoder = null;
				}
				endPlayback();

				if(wakeLock!=null)
	            	wakeLock.release();
	            
	            if(finishedNormally) {
	            	PlaybackListener listenerLocal = AudioPlayer.this.listener;
					AudioPlayer.this.listener = null; // this allows another play method call during the onFinish() event handler
					if(listenerLocal!=null)
						listenerLocal.onFinished(AudioPlayer.this);
	            } else {
		            AudioPlayer.this.listener = null;
	            }
	            
			}


		};

		try {
			playThread.start();
		} catch(IllegalThreadStateException e) {

			playThread = null;
			releaseAudioTrack();

			if (decoder!=null) {
				decoder.close();
				decoder = null;
			}
			endPlayback();
			this.listener = null;

			return -1;
		}


		return durationMillis;
	}


	public long play(Context context, String filePath, PlaybackListener listener) {

		stop(); // stop any previous wav file

		// Non-WAV files, and WAV files the AudioTrack path rejects, go to MediaPlayer.
		if (WavReader.isWavFile(context, filePath)) {
			long durationMs = playWithAudioTrack(context, filePath, listener);
			if (durationMs>=0) {
				return durationMs;
			}
		}

		completionListener = null;
		// Returns: the duration in ms on success, -1 for a bad path or unreadable file, -2 when
		// MediaPlayer fails, -3 for an unknown duration.
		if(mediaPlayer != null)
			return -2; //we already have another playable object
		if(filePath==null)
			return -1; //some input arg is bad
		File file = new File(filePath);
		if(!file.exists())
			return -1; //invalid filePath

		mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(context, Uri.fromFile(file));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        	mediaPlayer.reset();
        	mediaPlayer.release();
        	mediaPlayer = null;
        	return -2; //cannot set source on this object
        } catch (IOException e) {
            e.printStackTrace();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -2; //cannot set source on this object
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -2; //cannot set source on this object
		} catch (SecurityException e) {
			e.printStackTrace();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -2; //cannot set source on this object
		}
        
        try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -2; //cannot set source on this object
		} catch (IOException e) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -1; //usually IOException is thrown when the file cannot be read
		}
        
        int duration = mediaPlayer.getDuration();
        if(duration<0)
        {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -3; //file looks okay, but does not seem to be playable
        }
        
        long durationMs = duration;
        

		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			return -2; //cannot start audio on this object
		}


		// The listener is set only after start succeeds, so a failed start never fires it.
		completionListener = listener;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {

				PlaybackListener completionListenerLocal = completionListener;
				completionListener = null; // this allows another play method call during the onFinish() event handler
				// The player is released inside its own completion callback. A play call made from
				// the listener then sees null and can create a new player.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				if(completionListenerLocal!=null) {
					completionListenerLocal.onFinished(AudioPlayer.this);
				}
			}

		});

        return durationMs;
	}

	public void stop() {

		waitForStop();

		if(mediaPlayer != null) {
			// Cleared before stop so that a completion callback arriving during teardown does not
			// notify the caller.
			completionListener = null; //avoid trigger of event when we call stop() here
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			completionListener = null;
		}
	}
}
