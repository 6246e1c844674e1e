/*
 * Turns editor commands into JavaScript statements on the page's Umeditor object and runs each one
 * through the web view given at construction. Text arguments pass through escapeJsString so they
 * stay inside a single-quoted literal. Numbers and flags are joined in directly, some inside
 * quotes, so the script receives those as strings. No method waits for or returns a script result.
 */
package com.baidu.inote.ui.editor;

import com.baidu.inote.mob.util.StringUtils;
import com.quararex.EditorWebViewAbstract;

/**
 * Each method runs one call in the page's editor script. String arguments are escaped and placed
 * inside single quotes; note HTML from NoteHtmlUtil arrives escaped already and is placed as is.
 */
public class EditorScriptBridge {

    /**
     * Set once by the constructor and read by every command method, so it must be non-null before
     * any of them runs.
     */
    private EditorWebViewAbstract webView;

    public EditorScriptBridge(EditorWebViewAbstract webView) {
        this.webView = webView;
    }

    public void insertAudio(String localPath) {
        webView.execJavaScript("Umeditor.insertAudio('" + escapeJsString(localPath) + "');");
    }

    public void insertChecklist() {
        webView.execJavaScript("Umeditor.insertChecklist();");
    }

    public void updateTempContent(String content) {
        webView.execJavaScript("Umeditor.updateTempContentValue('" + escapeJsString(content) + "');");
    }

    public void setResultContent(String content) {
        webView.execJavaScript("Umeditor.setResultContentValue('" + escapeJsString(content) + "');");
    }

    public void clearTempContentStyle() {
        webView.execJavaScript("Umeditor.clearTempContentStyle();");
    }

    public void notifyListening() {
        webView.execJavaScript("Umeditor.onListening();");
    }

    /**
     * shouldFocus is written as a bare true or false, so the script gets a boolean, unlike focus
     * and focusDelayed, which quote their flag.
     */
    public void setContent(String content, boolean shouldFocus) {
        webView.execJavaScript("Umeditor.setContent('" + content + "', " + shouldFocus + ");");
    }

    public void requestUpdateNote(boolean shouldSync) {
        webView.execJavaScript("Umeditor.requestUpdateNote(" + shouldSync + ");");
    }

    public void pauseAudio() {
        webView.execJavaScript("Umeditor.pauseAudio();");
    }

    public void updateAudioPath(String path) {
        webView.execJavaScript("Umeditor.updateAudioPath('" + escapeJsString(path) + "');");
    }

    public void deleteLongPressImage() {
        webView.execJavaScript("Umeditor.delLongPressImgNote();");
    }

    public void deleteImageByIndex(int index) {
        // The index is quoted, so the script receives a string such as '3' rather than a number;
        // showOcrMaskByIndex and rotateImage do the same.
        webView.execJavaScript("Umeditor.delImgNoteByIndex('" + index + "');");
    }

    public void replaceImageByIndex(int index, String html) {
        webView.execJavaScript("Umeditor.replaceImgNoteByIndex('" + index + "', '" + html + "');");
    }

    public void deleteAudioBySrc() {
        webView.execJavaScript("Umeditor.delAudioBySrc();");
    }

    public void focusDelayed(boolean hasTempContent, int delayMillis) {
        // hasTempContent arrives as the string 'true' or 'false' while the delay stays a bare
        // number, e.g. (true, 150) runs Umeditor.focusDelay('true', 150);.
        webView.execJavaScript("Umeditor.focusDelay('" + hasTempContent + "', " + delayMillis + ");");
    }

    public void focus(boolean hasTempContent) {
        webView.execJavaScript("Umeditor.focus('" + hasTempContent + "');");
    }

    public void blurDelayed(long delayMillis) {
        // Unlike focusDelayed, the delay is quoted here, so blurDelayed(300) runs
        // Umeditor.blurDelay('300');.
        webView.execJavaScript("Umeditor.blurDelay('" + delayMillis + "');");
    }

    public void setDisabled() {
        webView.execJavaScript("Umeditor.setDisable();");
    }

    public void replaceImageSrc(String old, String src) {
        // Both paths are escaped separately, so a quote in either one cannot close the other's
        // literal.
        webView.execJavaScript("Umeditor.replaceImgSrc('" + escapeJsString(old) + "', '" + escapeJsString(src) + "');");
    }

    public void showOcrMaskByIndex(int index) {
        webView.execJavaScript("Umeditor.showOcrMaskByIndex('" + index + "');");
    }

    public void showOcrMask() {
        webView.execJavaScript("Umeditor.showOcrMask();");
    }

    public void insertOcrText(String content) {
        // Null or empty OCR text makes no script call at all, rather than inserting an empty
        // string.
        if (!StringUtils.isEmpty(content)) {
            webView.execJavaScript("Umeditor.insertOcrText('" + escapeJsString(content) + "');");
        }
    }

    public void setInitialFrameHeight(int initialFrameHeight) {
        webView.execJavaScript("Umeditor.setInitialFrameHeight('" + initialFrameHeight + "');");
    }

    public void rotateImage(int index, int rotation) {
        webView.execJavaScript("Umeditor.rotateImage('" + index + "', '" + rotation + "');");
    }

    public void fetchShareContent() {
        webView.execJavaScript("Umeditor.fetchShareContent();");
    }

    public void setImageHtml(String html) {
        webView.execJavaScript("Umeditor.setImgHtml('" + html + "');");
    }

    public void onKeyboardChange(String status) {
        webView.execJavaScript("Umeditor.onKeyboardChange('" + escapeJsString(status) + "');");
    }

    /**
     * Produces text that can sit between single quotes in a script literal without ending it or
     * breaking the line. A null value returns null, which string concatenation then writes as the
     * letters null inside the quotes.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The extra 16 is only a starting capacity; longer escaped output just makes the builder
        // grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                // A backslash is doubled so it is not read as the start of an escape: input with
                // one backslash reaches the script with two.
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // A raw line break would end the literal partway through, so CR and LF become the
                // two-character escapes.
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // Angle brackets, percent and the Unicode line and paragraph separators are
                // written as four-hex-digit Unicode escapes, so < becomes the escape for 003c.
                // U+2028 and U+2029 count as line terminators in JavaScript source.
                case '<':
                case '>':
                case '%':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int) ch));
                    break;
                default:
                    // Other control characters below 0x20, such as tab (0x09), get the same
                    // four-digit escape. Everything else, including non-ASCII text, is copied
                    // unchanged.
                    if (ch < 0x20) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public void deleteLinkCard() {
        webView.execJavaScript("Umeditor.delLinkCard();");
    }
}
