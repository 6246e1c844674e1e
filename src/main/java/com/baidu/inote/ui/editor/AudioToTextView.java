/*
 * Voice-input panel for the note editor. The record button starts and stops speech recognition,
 * recognized text goes to the editor presenter, and the captured audio is written as a WAV file
 * and inserted into the note. initialize must run first, since it inflates the layout, binds the
 * views and creates the SpeechRecognizer with this view as listener. During recognition,
 * onBufferReceived collects raw audio, then onResults or onError calls saveAudioFile, which writes
 * the file on an IO thread and hands the path back on the main thread. A final result also
 * triggers a reminder lookup that may schedule and show a note reminder.
 */
package com.baidu.inote.ui.editor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.database.ResultCallback;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.editor.PcmWavWriter;
import com.baidu.inote.mob.bean.HttpResult;
import com.baidu.inote.mob.request.HttpCallback;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.image.network.NetworkUtils;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.speech.VoiceRecognitionService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class AudioToTextView extends LinearLayout implements RecognitionListener {

    private static final String TAG = AudioToTextView.class.getSimpleName();

    private NoteApplication app;
    private SpeechRecognizer speechRecognizer;
    private String language;
    private EditorActivity editorActivity;

    @BindView(R.id.tipText)
    TextView tipText;

    @BindView(R.id.audioRec)
    AudioRecButton audioRecButton;

    Unbinder unbinder;

    /**
     * Raw audio for the current session, appended per buffer and reset in onReadyForSpeech; an
     * empty array means there is nothing to save.
     */
    private byte[] audioBuffer = {};

    /**
     * Decides whether a button click starts or stops listening.
     */
    private boolean recording = false;
    /**
     * Set once a save has begun for this session, so a later result or error does not write the
     * same audio twice; reset in onReadyForSpeech.
     */
    private boolean audioSaved = false;

    private ReminderFetchCallback fetchCallback = new ReminderFetchCallback();
    private ReminderCallback reminderCallback = new ReminderCallback();

    public AudioToTextView(Context context) {
        super(context);
    }

    public AudioToTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showSpeechPanel() {
        if (editorActivity != null) {
            // Only requests the audio permission here; listening itself is started by
            // startListening.
            EditorAudioPermission.requestAudioPermission(editorActivity);
        }
    }

    /**
     * Starts recognition only when a network is connected, warning by toast on a non-Wi-Fi
     * connection and showing an error toast with no connection. It needs initialize first, since
     * speechRecognizer is created there.
     */
    public void startListening() {
        if (editorActivity != null) {
            editorActivity.getPresenter().notifyListening();

            if (NetworkUtils.isNetworkConnected((Application) app)) {
                if (!NetworkUtils.isWifi(app)) {
                    Toast.makeText(app, R.string.audio_network_3g, Toast.LENGTH_SHORT).show();
                }

                Intent intent_recognition = new Intent();
                intent_recognition.setAction("com.baidu.action.RECOGNIZE_SPEECH");
                // language was read from the app preferences in initialize.
                intent_recognition.putExtra("language", language);
                intent_recognition.putExtra("sample", 16000);
                intent_recognition.putExtra("vad", "input");
                intent_recognition
                        .putExtra("sound_start", R.raw.bdspeech_recognition_start);
                intent_recognition.putExtra("sound_end", R.raw.bdspeech_speech_end);
                intent_recognition.putExtra("sound_success",
                        R.raw.bdspeech_recognition_success);
                intent_recognition.putExtra("sound_error", R.raw.bdspeech_recognition_error);
                intent_recognition.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
                intent_recognition.putExtra("use-audio-buffer", true);
                speechRecognizer.startListening(intent_recognition);
                // Set here as well as in onReadyForSpeech, so a click in between is treated as a
                // stop.
                recording = true;
            } else {
                Toast.makeText(app, R.string.audio_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void stopListening() {
        if (speechRecognizer != null) {
            // Ends input; any result or error still arrives through the listener callbacks.
            speechRecognizer.stopListening();
            StatApiManager.sendEvent(app, 150012);
        }
    }

    public void initialize(Context context, EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
        // Inflated with no parent and then added, so this LinearLayout wraps the layout's root.
        View root = LayoutInflater.from(context).inflate(R.layout.audio_to_text, null);
        addView(root);
        unbinder = ButterKnife.bind(this);
        // Read only once here, so a changed preference takes effect only after the next
        // initialize.
        app = (NoteApplication) NoteApplication.getInstance();
        language = app.getAppPreferences().getVoiceLanguageValue();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, new ComponentName(
                context, VoiceRecognitionService.class));
        speechRecognizer.setRecognitionListener(this);
    }

    /**
     * Detaches the listener before destroying the recognizer, then clears the activity reference
     * so later callbacks and background results that check it skip their editor work.
     */
    protected void release() {
        if (speechRecognizer != null) {
            speechRecognizer.setRecognitionListener(null);
            speechRecognizer.destroy();
        }
        editorActivity = null;
        speechRecognizer = null;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (editorActivity != null) {
            // New session: empty buffer, animation on, save flag cleared, and a cover shown until
            // the audio is saved or skipped.
            audioBuffer = new byte[0];
            tipText.setText(R.string.audio_listening);
            audioRecButton.startRecording();
            audioSaved = false;
            recording = true;
            editorActivity.showCover();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // Each chunk is appended, so the buffer holds the whole session in arrival order.
        audioBuffer = PcmWavWriter.concatBytes(audioBuffer, buffer);
    }

    @Override
    public void onEndOfSpeech() {
        recording = false;
        tipText.setText(R.string.audio_stop_listen);
        audioRecButton.stopRecording();
    }

    @Override
    public void onError(int error) {
        if (editorActivity != null) {
            tipText.setText(R.string.audio_stop_listen);
            recording = false;
            audioRecButton.stopRecording();
            // Clears the temporary content styling, then still saves any audio captured before the
            // error.
            editorActivity.getPresenter().clearTempContentStyle();
            saveAudioFile();
        }
    }

    private void transcribeAudio(final byte[] audio, final String audioPath) {
        // Set before the write begins, so a second call in the same session is ignored even while
        // the first is still writing.
        audioSaved = true;
        // The file is written on Schedulers.io() and results return on the main thread, where the
        // activity is checked again because it may have been released or destroyed meanwhile.
        Observable.just(audioPath).map(new Func1<String, String>() {
            @Override
            public String call(String path) {
                PcmWavWriter.writePcmWav(audio, path);
                return path;
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<String>() {
              @Override
              public void onCompleted() {
                  if (!NoteUtil.isActivityDestroyed(editorActivity) && editorActivity != null) {
                      editorActivity.hideCover();
                  }
              }

              @Override
              public void onError(Throwable e) {
                  if (!NoteUtil.isActivityDestroyed(editorActivity) && editorActivity != null) {
                      editorActivity.hideCover();
                  }
              }

              @Override
              public void onNext(String path) {
                  // Inserts the saved file into the note; onCompleted then hides the cover, while
                  // onError hides it without inserting.
                  if (!NoteUtil.isActivityDestroyed(editorActivity) && editorActivity != null) {
                      editorActivity.getPresenter().insertAudio(path);
                  }
              }
          });
    }

    private void saveAudioFile() {
        if (!audioSaved && audioBuffer.length > 0) {
            // The file name is the current time in milliseconds plus .wav, inside the app's audio
            // directory.
            String audioPath = FileUtils.getAudioDir(app) + File.separator
                    + System.currentTimeMillis() + ".wav";
            transcribeAudio(audioBuffer, audioPath);
        } else {
            // With no audio, or with a save already started, only the cover is removed.
            if (editorActivity != null) {
                editorActivity.hideCover();
            }
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (editorActivity != null) {
            // Only the first recognition candidate is used.
            final ArrayList<String> strings = results.getStringArrayList("results_recognition");
            if (strings == null || strings.isEmpty()) {
                // With no text the recorded audio is still saved, but no reminder lookup runs.
                saveAudioFile();
                return;
            }
            editorActivity.getPresenter().setResultContent(strings.get(0));
            saveAudioFile();
            // The reminder lookup runs only while the activity is not finishing and the note has
            // no reminder yet, and it sends the recognized text.
            if (!editorActivity.isFinishing() && !editorActivity.getCurrentNote().isHasRemind) {
                app.getNoteRequester().getReminders(
                        fetchCallback, strings.get(0));
            }
        }
    }

    @Override
    public void onPartialResults(Bundle results) {
        if (editorActivity != null) {
            final ArrayList<String> strings = results.getStringArrayList("results_recognition");
            if (strings != null && strings.size() > 0) {
                // Partial text is passed to the presenter as temporary content.
                editorActivity.getPresenter().updateTempContent(strings.get(0));
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Guards the button against repeat clicks: after one click, further clicks are ignored for 500
     * ms.
     */
    private boolean clickEnabled = true;

    @OnClick(R.id.audioRec)
    void onSpeechToText() {
        if (clickEnabled) {
            clickEnabled = false;
            if (!recording) {
                showSpeechPanel();
                StatApiManager.sendEvent(app, 150008);
            } else {
                stopListening();
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 500);
        }

    }

    /**
     * Handles the reminder lookup response. A non-null result is stored on the current note and
     * scheduled through the reminder manager; errors are ignored.
     */
    private class ReminderFetchCallback implements
            HttpCallback<HttpResult<NoteListItemInfo.RemindersInfo>> {

        @Override
        public void onSuccess(HttpResult<NoteListItemInfo.RemindersInfo> result) {
            NoteListItemInfo.RemindersInfo info = result.getData();
            if (editorActivity != null && !editorActivity.isFinishing() && info != null) {
                editorActivity.getCurrentNote().noteRemindInfo = info;
                Calendar calendar = Calendar.getInstance();
                // reminderTime is taken as seconds, and multiplying by 1000L converts it to
                // milliseconds in long arithmetic.
                calendar.setTimeInMillis(info.reminderTime * 1000L);
                app.getReminderManager().setReminderAt(editorActivity, calendar,
                        editorActivity.getCurrentNote(), reminderCallback);
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(int httpCode, HttpResult<NoteListItemInfo.RemindersInfo> result,
                Throwable e) {
        }
    }

    /**
     * Runs once the reminder is set and shows it in the editor, using the time the fetch callback
     * stored on the current note.
     */
    private class ReminderCallback implements ResultCallback<NoteListItemInfo> {

        @Override
        public void onSuccess(NoteListItemInfo info) {
            if (editorActivity != null && !editorActivity.isFinishing()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(editorActivity.getCurrentNote().noteRemindInfo.reminderTime * 1000L);
                editorActivity.showRemind(calendar, true);
            }
        }

        @Override
        public void onError(Throwable throwable) {
        }
    }
}
