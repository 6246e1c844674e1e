/*
 * Robolectric tests drive the editor's voice input from end to end: the main screen's voice button
 * opens EditorActivity, shadow SpeechRecognizer callbacks are fired by hand, and raw PCM buffers
 * are fed straight to the AudioToTextView listener. Each step is checked through the JavaScript
 * the editor last sent to its page, read with NoteEditorTest.lastJs. Recognised text reaches the
 * page first as temporary content and then as the final result. The buffered PCM becomes a WAV
 * file whose path arrives in an insertAudio call, and pausing the editor saves the note. Other
 * cases cover a recogniser error, a denied RECORD_AUDIO permission and the WAV header that
 * PcmWavWriter writes.
 */
package com.baidu.inote.ui.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.baidu.inote.AppTestSupport;
import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.PcmWavWriter;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speech in the editor becomes note text, the recording a WAV file linked from the note.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteTest {

    /**
     * The application under test, fetched again before each test.
     */
    private NoteApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Sets up the local server from AppTestSupport once for the whole class; its return value
        // is not needed here.
        AppTestSupport.server();
    }

    @Before
    public void setUp() throws Exception {
        app = (NoteApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void voiceButtonRecordsSpeechAsTextAndWavAndSavesTheNote() throws Exception {
        // The recogniser can start only because RECORD_AUDIO is granted before the editor opens;
        // the permission test below shows what happens without it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The voice button may not exist right after setup, so the test polls for it before
        // clicking.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.main_btm_voice) != null);
        main.findViewById(R.id.main_btm_voice).performClick();
        // Under Robolectric the click only records the started intent, so the editor is built by
        // hand from that same intent and opens in the mode the button asked for.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorActivity editor = controller.get();
        // Reports the editor page as loaded before any assertion about the recogniser; every later
        // step relies on this.
        NoteEditorTest.page(editor, "callback-html-loaded", "");

        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioToText).getVisibility());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recogniser is asked for Mandarin in simplified Han script through the "language"
        // extra, written as the BCP 47 tag cmn-Hans-CN.
        assertEquals("cmn-Hans-CN", recognizer.getLastRecognizerIntent().getStringExtra("language"));
        AudioToTextView listener = editor.findViewById(R.id.audioToText);
        // Eight PCM bytes are split 6 + 2 across two buffers, with a partial result in between, so
        // the WAV check at the end shows that both chunks are joined in order.
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        recognizer.triggerOnReadyForSpeech(new Bundle());
        listener.onBufferReceived(Arrays.copyOfRange(pcm, 0, 6));
        // A partial result only updates the page's temporary content; the final result then
        // replaces it through setResultContentValue.
        recognizer.triggerOnPartialResults(results("buy"));
        assertEquals("Umeditor.updateTempContentValue('buy');", NoteEditorTest.lastJs(editor));
        listener.onBufferReceived(Arrays.copyOfRange(pcm, 6, 8));
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnResults(results("buy milk"));
        assertEquals("Umeditor.setResultContentValue('buy milk');", NoteEditorTest.lastJs(editor));
        // The WAV file is written off the main thread, so the test waits until the insertAudio
        // call reaches the page.
        AppTestSupport.waitFor(() -> NoteEditorTest.lastJs(editor).startsWith("Umeditor.insertAudio("));

        // The WAV path is the quoted argument of that insertAudio call.
        String path = quoted(NoteEditorTest.lastJs(editor));
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Bytes 24 to 27 of a WAV header hold the little-endian sample rate, and the data begins
        // after the 44-byte header, so everything from byte 44 must equal the eight PCM bytes
        // exactly.
        assertEquals(16000, ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));

        // After the pause the save request reaches the page only once one second of main-looper
        // time has been idled.
        controller.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Umeditor.requestUpdateNote(false);", NoteEditorTest.lastJs(editor));
        // Simulates the page's reply: fields separated by "##", the last being the body HTML with
        // the recording wrapped in an audio-container div.
        NoteEditorTest.page(editor, "callback-response-update-note", "true##false##<p>buy milk</p>"
                + "<div class=\"audio-container\"><audio src=\"" + path + "\"></audio></div>");
        long id = editor.getCurrentNote().id;
        // The note is stored asynchronously, so the test polls the store by the editor's current
        // note id.
        AppTestSupport.waitFor(() -> NoteEditorTest.load(id) != null);
        NoteListItemInfo saved = NoteEditorTest.load(id);
        String name = new File(path).getName();
        // The stored content drops the container div and points the audio src at the note's
        // absPath plus the file name instead of the original path.
        assertEquals("<p>buy milk</p><audio src=\"" + saved.absPath + name + "\"></audio>", saved.content);
        assertEquals(1 + 2, saved.noteTags);
    }

    @Test
    public void recogniserErrorShowsItsMessageAndKeepsWhatWasSaid() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The editor is opened directly in voice mode rather than through the main screen.
        EditorActivity editor = openVoiceEditor();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        AudioToTextView listener = editor.findViewById(R.id.audioToText);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Two PCM bytes are buffered before the error arrives.
        listener.onBufferReceived(new byte[]{9, 9});
        recognizer.triggerOnPartialResults(results("call mum"));

        // On ERROR_NETWORK the tip text switches to the stop-listening string, and the last page
        // call only clears the temporary style, so the partial text "call mum" stays in the page.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(app.getString(R.string.audio_stop_listen), ((TextView) editor.findViewById(R.id.tipText)).getText().toString());
        assertEquals("Umeditor.clearTempContentStyle();", NoteEditorTest.lastJs(editor));
        AppTestSupport.waitFor(() -> NoteEditorTest.lastJs(editor).startsWith("Umeditor.insertAudio("));
        // The recording is still saved after the error: the 44-byte header plus the 2 buffered
        // bytes gives 46.
        assertEquals(46, new File(quoted(NoteEditorTest.lastJs(editor))).length());
    }

    @Test
    public void withoutRecordAudioTheRecorderDoesNotStartAndThePermissionIsAsked() throws Exception {
        // With the permission denied, no recogniser intent is issued, the voice view stays GONE,
        // and exactly RECORD_AUDIO is requested.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EditorActivity editor = openVoiceEditor();

        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertEquals(View.GONE, editor.findViewById(R.id.audioToText).getVisibility());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));

        // Feeding back a denied result shows the denied-forever toast, and the recogniser is still
        // never started.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.denied_audio_permission_forever), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void wavHeaderDescribesSixteenKilohertzMonoSixteenBitPcm() throws Exception {
        File file = new File(app.getCacheDir(), "header.wav");
        // 1000 zero bytes of PCM; the file must be the 44-byte header plus the data, 1044 bytes.
        assertTrue(PcmWavWriter.writePcmWav(new byte[1000], file.getPath()));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1044, header.capacity());
        byte[] tag = new byte[4];
        header.get(0, tag);
        assertEquals("RIFF", new String(tag, "US-ASCII"));
        // The RIFF chunk size is the file length minus the 8 bytes of "RIFF" and the size field
        // itself: 1044 - 8 = 1036.
        assertEquals(1036, header.getInt(4));
        header.get(8, tag);
        assertEquals("WAVE", new String(tag, "US-ASCII"));
        header.get(12, tag);
        assertEquals("fmt ", new String(tag, "US-ASCII"));
        // The fmt chunk is 16 bytes long, with format 1 for plain PCM and 1 channel.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate = 16000 samples/s × 1 channel × 2 bytes = 32000; block align is 2 bytes per
        // frame at 16 bits per sample.
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        header.get(36, tag);
        assertEquals("data", new String(tag, "US-ASCII"));
        // The data chunk size equals the PCM length, 1000.
        assertEquals(1000, header.getInt(40));
    }

    private EditorActivity openVoiceEditor() throws Exception {
        // A note_input_type extra of 1 opens the editor the same way the voice button does in the
        // first test, without the main screen; the page is then marked loaded.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("note_input_type", 1)).setup().get();
        NoteEditorTest.page(editor, "callback-html-loaded", "");
        return editor;
    }

    /**
     * Wraps one string as the single recognition candidate, in the Bundle shape that
     * SpeechRecognizer result callbacks deliver.
     */
    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private static String quoted(String js) {
        // The greedy match takes everything between the first and the last single quote, e.g.
        // "Umeditor.insertAudio('/c/a.wav');" gives /c/a.wav; with no quotes the test fails,
        // showing the JS as its message.
        Matcher matcher = Pattern.compile("'(.*)'").matcher(js);
        assertTrue(js, matcher.find());
        return matcher.group(1);
    }
}
