/*
 * Turns the system's audio focus events into five hooks that a player subclass implements, and
 * gives that subclass calls to ask for lasting or short focus. From Android O the constructor
 * builds one request object per focus kind, and the request methods use them. Below O, or when a
 * request is null, the methods fall back to the stream-type call. The resumeOnGain flag is the
 * only state kept between callbacks, and it links a transient loss to the next gain.
 */
package com.dortemex.squirrelsleep.home.media.focus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * 音频焦点管理器
 */
public abstract class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = AudioFocusManager.class.getSimpleName();

    /**
     * Stream type used by the pre-O requests. The constructor stores it before building the O
     * requests, because they read it.
     */
    private int streamType;
    private AudioManager audioManager;
    /**
     * Set by a transient loss and cleared after any gain, so a gain calls onFocusResumed only when
     * a transient loss came before it.
     */
    private boolean resumeOnGain;

    private AudioFocusRequest gainRequest;
    private AudioFocusRequest transientRequest;


    public AudioFocusManager(Context context){
        this(context, AudioManager.STREAM_MUSIC);
    }

    public AudioFocusManager(Context context, int streamType){
        this.streamType = streamType;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Below O both request fields stay null, which sends both request methods to the
        // stream-type overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            buildFocusRequests();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void buildFocusRequests(){
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(streamType)
                .build();

        gainRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(this)
                .build();

        transientRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(this)
                .build();
    }

    /**
     * 放弃音频焦点
     */
    public void abandonFocus(){
        audioManager.abandonAudioFocus(this);
    }

    /**
     * 请求获得永久音频焦点
     */
    public boolean requestGainFocus(){
        int result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && gainRequest != null){
            result = audioManager.requestAudioFocus(gainRequest);
        }else{
            result = audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Only an immediate grant counts as true, so a refused request and a delayed one both
        // return false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 请求获得短暂的音频焦点
     */
    public boolean requestTransientFocus(){
        int result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && transientRequest != null){
            result = audioManager.requestAudioFocus(transientRequest);
        }else{
            result = audioManager.requestAudioFocus(this,streamType,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 系统音频焦点事件回调
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Example: LOSS_TRANSIENT calls onTransientLoss and sets the flag, so the next GAIN calls
        // onFocusResumed. A later GAIN with no new transient loss calls onFocusGained. Ducking
        // leaves the flag unchanged, and any other value is ignored.
        switch (focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                if(resumeOnGain){
                    onFocusResumed();
                }else{
                    onFocusGained();
                }
                resumeOnGain = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onFocusLost();
                // The subclass hears of the permanent loss first, and then focus is given up, so
                // playing again needs a new request.
                abandonFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onTransientLoss();
                resumeOnGain = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onDuck();
                break;
        }
    }

    /**
     * 获得焦点
     */
    protected abstract void onFocusGained();

    /**
     * 焦点重新获得
     */
    protected abstract void onFocusResumed();

    /**
     * 焦点永久丢失
     */
    protected abstract void onFocusLost();

    /**
     * 焦点短暂丢失
     */
    protected abstract void onTransientLoss();

    /**
     * 降低音量
     */
    protected abstract void onDuck();
}
