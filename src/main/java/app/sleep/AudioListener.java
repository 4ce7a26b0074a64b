/*
 * Receives recording events: the start with its sound type, each detected audio record, and the
 * finished record.
 */
package app.sleep;

/**
 * 声音监听接口
 */
public
interface AudioListener
{
    void onRecordingStarted(SoundType soundType);
    
    void onAudioDetected(AudioRecord audioRecord);
    
    void onRecordingFinished(AudioRecord audioRecord);
}
