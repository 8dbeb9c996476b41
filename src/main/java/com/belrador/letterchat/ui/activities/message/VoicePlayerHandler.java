/*
 * Plays one voice message at a time with a MediaPlayer and routes its sound to the speaker,
 * earpiece or wired headset through AudioManager. play stops whatever was playing, then starts a
 * worker thread that lazily creates the player and audio manager and calls playVoice, which
 * requests audio focus, applies the routing and prepares the file asynchronously. Start,
 * completion, error and stop each update the message model's voice fields and report to the
 * VoicePlayerListener, while playGeneration lets a stop cancel a worker that has not run yet. The
 * speaker setting from AppContext can force earpiece routing whatever mode is chosen.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.views.messagelist.MessageListModel;

public class VoicePlayerHandler {

  /**
   * Values of currentMode; playVoice treats headset and earpiece alike and only speaker mode turns
   * the speakerphone on.
   */
  public static final int MODE_SPEAKER = 0;
  public static final int MODE_HEADSET = 1;
  public static final int MODE_EARPIECE = 2;

  private MessageListModel currentMessage;
  private VoicePlayerListener listener;
  private int currentMode = MODE_SPEAKER;

  public void setOnVoicePlayerListener(VoicePlayerListener listener) {
    this.listener = listener;
  }

  Context context;
  MediaPlayer mediaPlayer = null;
  /**
   * Set by pause and cleared only by resume.
   */
  private boolean isPause = false;
  /**
   * Copy of the speaker setting, read here and again on every playVoice; when false, speaker
   * switching is refused and playback is routed to the earpiece.
   */
  private boolean allowSpeaker = true;
  /**
   * Created on the constructing thread, so updateThread runs on that thread's looper.
   */
  Handler handler = new Handler();
  AudioManager audioManager;
  /**
   * Bumped by every stop; a play worker goes on only if the value still equals the one captured
   * when play was called.
   */
  private int playGeneration;
  private final AudioManager.OnAudioFocusChangeListener focusListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override public void onAudioFocusChange(int focusChange) {
          switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
              break;
            default:
              stopCurrent();
              break;
          }
        }
      };
  public VoicePlayerHandler(final Context context) {
    this.context = context;
    allowSpeaker = AppContext.getInstance().commonSetting.getSpeakerMode();
  }





  public MessageListModel getCurrentMessage() {
    return currentMessage;
  }

  public void play(final MessageListModel message) {
    final int generation;
    synchronized (this) {
      // Releases the previous message's player and bumps playGeneration inside the same lock, so
      // the captured generation belongs to this call.
      stopLast();
      currentMessage = message;
      generation = playGeneration;
    }
    new Thread(new Runnable() {
      @Override public void run() {
        synchronized (VoicePlayerHandler.this) {
          // Example: play captures generation 1; if stopCurrent runs before this thread gets the
          // lock, the value becomes 2 and the worker returns without creating a player.
          if (generation != playGeneration) {
            return;
          }
          if (listener != null) {
            currentMessage.voice_isPlaying = true;
            currentMessage.voice_progress = 0;
            listener.onVoiceStatus(true, 0, currentMessage, null);
          }
          // Both create their object only when missing, so a player made earlier by a mode switch
          // is reused.
          initMediaPlayer();
          initAudioPlayer();
          playVoice(currentMessage.voiceModel.path);
        }
      }
    }).start();
  }

  /**
   * Compares message ids; false when nothing has been played yet, and the argument must be
   * non-null.
   */
  public boolean equalsMessage(MessageListModel message) {
    if (currentMessage != null) {
      return currentMessage.message.msgId.equals(message.message.msgId);
    }
    return false;
  }

  /**
   * Last position in milliseconds written by updateThread.
   */
  int progress;

  public int getVoiceProgress() {
    return progress;
  }

  /**
   * Posted once per prepare; each run copies duration and position into the current message and
   * reports them as playing.
   */
  Runnable updateThread = new Runnable() {
    @Override public void run() {
      if (mediaPlayer != null) {
        currentMessage.voice_progress_total = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();

        currentMessage.voice_progress = position;
        progress = position;
        if (listener != null) { listener.onVoiceStatus(true, position, currentMessage, null); }
      }
    }
  };

  /**
   * Unlike stopLast, resets the audio mode to normal and reports the message as current rather
   * than as last; it requires audioManager to exist.
   */
  public synchronized void stopCurrent() {
    playGeneration++;
    if (currentMessage != null) {
      setAudioManagerNormal();
      audioManager.abandonAudioFocus(focusListener);
      currentMessage.voice_isPlaying = false;
      currentMessage.voice_progress = 0;
      currentMessage.voice_progress_total = 0;
      handler.removeCallbacks(updateThread);
      if (listener != null) { listener.onVoiceStatus(false, 0, currentMessage, null); }
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  private void stop() {
    mediaPlayer.stop();
  }

  /**
   * Used by play to end the previous message: the listener gets it in the last argument with
   * current null, and audioManager may still be missing on a first play.
   */
  public synchronized void stopLast() {
    playGeneration++;
    if (currentMessage != null) {
      if (audioManager != null) { audioManager.abandonAudioFocus(focusListener); }
      currentMessage.voice_isPlaying = false;
      currentMessage.voice_progress = 0;
      currentMessage.voice_progress_total = 0;
      handler.removeCallbacks(updateThread);
      if (listener != null) { listener.onVoiceStatus(false, 0, null, currentMessage); }
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }


  public boolean isPlay() {
    // Like isPlaying, but false when no message has been selected.
    return currentMessage != null && mediaPlayer != null ? mediaPlayer.isPlaying() : false;
  }

  public void resetPlayMode() {
    // Needs audioManager, which exists only after a play or a mode switch.
    if (audioManager.isWiredHeadsetOn()){
      changeToHeadsetMode();
    } else {
      changeToSpeakerMode();
    }
  }

  public boolean isPlaying() {
    return mediaPlayer != null && mediaPlayer.isPlaying();
  }

  /**
   * Same routing as earpiece mode, only currentMode differs; does nothing before a message is
   * selected.
   */
  public void changeToHeadsetMode(){
    if (currentMessage !=null) {
      initMediaPlayer();
      initAudioPlayer();
      currentMode = MODE_HEADSET;
      audioManager.setSpeakerphoneOn(false);
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
  }

  public void changeToEarpiece() {
    // While playing, the voice restarts from its beginning because playVoice resets the player;
    // with the speaker setting off nothing changes, since playVoice already routed to the
    // earpiece.
    if (isPlaying()) {
      if (allowSpeaker) {
        stop();
        changeToEarpieceMode();
        playVoice(currentMessage.voiceModel.path);
      }
    } else {
      changeToEarpieceMode();
    }
  }

  public void pause() {
    if (currentMessage != null && isPlaying()){
      isPause = true;
      mediaPlayer.pause();
    }
  }

  public boolean isPause() {
    return isPause;
  }

  public void resume() {
    if (currentMessage != null && isPause) {
      isPause = false;
      if (mediaPlayer != null) { mediaPlayer.start(); }
    }
  }

  public int getCurrentMode() {
    return currentMode;
  }

  private void changeToEarpieceMode() {
    initMediaPlayer();
    initAudioPlayer();
    currentMode = MODE_EARPIECE;
    audioManager.setSpeakerphoneOn(false);
    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
  }

  public void changeToSpeaker() {
    // Ignored when the speaker setting is off; a playing voice is stopped and prepared again from
    // the start with the new routing.
    if (currentMessage !=null && allowSpeaker) {
      if (isPlaying()) {
        stop();
        changeToSpeakerMode();
        playVoice(currentMessage.voiceModel.path);
      } else {
        changeToSpeakerMode();
      }
    }
  }

  public void setAudioManagerNormal() {
    audioManager.setMode(AudioManager.MODE_NORMAL);
  }

  private void changeToSpeakerMode() {
    initMediaPlayer();
    initAudioPlayer();
    currentMode = MODE_SPEAKER;
    audioManager.setSpeakerphoneOn(true);
    audioManager.setMode(AudioManager.MODE_NORMAL);
  }


  /**
   * Uses the music stream, matching the stream named in the focus request in playVoice.
   */
  private void initMediaPlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
  }


  /**
   * Runs once. Audio focus is requested on each playVoice and abandoned when playback stops or
   * ends. Any focus change other than a gain, including a transient loss, stops playback.
   */
  private void initAudioPlayer() {
    if (audioManager == null) {
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (allowSpeaker) {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
      } else {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
      }
    }
  }


  void playVoice(String path) {
    try {
      audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
      // Rereading the setting here makes a change made after construction apply on the next play;
      // when off, it overrides currentMode and is announced by broadcast.
      allowSpeaker = AppContext.getInstance().commonSetting.getSpeakerMode();
      if (!allowSpeaker) {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        AppContext.getBroadcast().sendBroadcast("ACTION_VOICE_PLAY_SPEAKER_OFF", 0);
      } else {
        if (currentMode == MODE_SPEAKER) {
          audioManager.setMode(AudioManager.MODE_NORMAL);
          audioManager.setSpeakerphoneOn(true);
        }else {
          audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
          audioManager.setSpeakerphoneOn(false);
        }
      }
      // reset returns a stopped or used player to the idle state so setDataSource can be called
      // again.
      mediaPlayer.reset();
      mediaPlayer.setDataSource(path);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mp) {
          // Playback starts only once asynchronous preparation is done; the progress runnable is
          // removed first so just one copy is queued.
          mediaPlayer.start();
          handler.removeCallbacks(updateThread);
          handler.post(updateThread);
        }
      });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
          // Keeps the final position as progress, then releases the player, so the next play
          // creates a fresh one.
          currentMessage.voice_progress = mediaPlayer.getCurrentPosition();
          currentMessage.voice_isPlaying = false;
          if (listener != null) {
            listener.onVoiceStatus(false, currentMessage.voice_progress, currentMessage, null);
          }
          AppContext.getBroadcast().sendBroadcast("ACTION_VOICE_COMPLETED", 0);
          handler.removeCallbacks(updateThread);
          audioManager.abandonAudioFocus(focusListener);
          mediaPlayer.stop();
          mediaPlayer.release();
          mediaPlayer = null;
        }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        // Releases the player and reports the last known progress as stopped, then sends the same
        // completion broadcast as a normal end.
        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
          mediaPlayer.stop();
          mediaPlayer.release();
          handler.removeCallbacks(updateThread);
          mediaPlayer = null;
          currentMessage.voice_isPlaying = false;
          if (listener != null) {
            listener.onVoiceStatus(false, currentMessage.voice_progress, currentMessage, null);
          }
          audioManager.abandonAudioFocus(focusListener);
          AppContext.getBroadcast().sendBroadcast("ACTION_VOICE_COMPLETED", 0);
          return false;
        }
      });
      // Returns at once; playback begins in onPrepared.
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      // Reached when setDataSource or another setup call throws; the message is marked stopped
      // with progress 0 and focus is given back.
      currentMessage.voice_isPlaying = false;
      if (listener != null) { listener.onVoiceStatus(false, 0, currentMessage, null); }
      audioManager.abandonAudioFocus(focusListener);
    }
  }


  /**
   * isPlay tells whether playback is running; current is the message the update concerns, and last
   * is set only by stopLast for the message being replaced.
   */
  public interface VoicePlayerListener {
    public void onVoiceStatus(boolean isPlay, int progress, MessageListModel current,
      MessageListModel last);
  }
}
