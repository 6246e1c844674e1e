/*
 * Parses note HTML with jsoup to pull out media file names, image descriptors, plain-text and
 * checklist previews, and link-card records. It also rewrites the HTML in two directions.
 * collectAudioFilesAndRewrite turns editor HTML into stored form by unwrapping audio widgets,
 * pointing media at a URL prefix and listing cached local audio files. processAudioForEditor and
 * prepareHtmlForJs go the other way: they build audio player widgets, queue missing audio
 * downloads, wrap images, and escape the result for JavaScript. Every method parses its own
 * Document, so calls share no state, and image and link-card work is handed to NoteImageFormatter
 * and LinkCardFormatter.
 */
package com.baidu.inote.editor;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.CheckTextItemInfo;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Util class for handling note html.
 */
public class NoteHtmlUtil {

    public static List<String> getImageFileNames(String html) {
        if (StringUtils.isEmpty(html)) {
            return Collections.emptyList();
        }
        List<String> imagePathList = new ArrayList<String>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return imagePathList;
        }
        Elements images = doc.select("img");
        if (images != null) {
            for (Element e : images) {
                String src = e.attr("src");
                if (!StringUtils.isEmpty(src)) {
                    String[] images1 = src.split("/");
                    if (images1 != null) {
                        String name = images1[images1.length - 1];
                        imagePathList.add(name);
                    }
                }
            }
        }
        return imagePathList;
    }


    /**
     * Same extraction as getImageFileNames, applied to audio elements instead of img elements.
     */
    public static List<String> getAudioFileNames(String html) {
        if (StringUtils.isEmpty(html)) {
            return Collections.emptyList();
        }
        List<String> imagePathList = new ArrayList<String>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return imagePathList;
        }
        Elements audios = doc.select("audio");
        if (audios != null) {
            for (Element audio : audios) {
                String src = audio.attr("src");
                if (!StringUtils.isEmpty(src)) {
                    String[] images = src.split("/");
                    if (images != null) {
                        String fileName = images[images.length - 1];
                        imagePathList.add(fileName);
                    }
                }
            }
        }
        return imagePathList;
    }

    /**
     * Removes every audio element. For each .link-card-layout element it removes the parent, so
     * the whole wrapper goes, not just the layout element. A layout with no parent is left in
     * place.
     */
    public static String removeAudioAndLinkCards(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return "";
        }
        Elements audios = doc.select("audio");
        if (audios != null) {
            audios.remove();
        }

        Elements linkCards = doc.select(".link-card-layout");
        for (Element linkCard : linkCards) {
            Element span = linkCard.parent();
            if (span != null) {
                span.remove();
            }
        }

        // Pretty-printing is switched off so jsoup adds no indentation or line breaks to the
        // returned body HTML.
        doc.outputSettings().prettyPrint(false);
        return doc.body().html();
    }

    /*
    * 解析NotePreview文件，得到文字部分
    * 不解析标题
    * */
    public static String extractPlainText(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        // Turns &nbsp; into an ordinary space before parsing, so the extracted text contains plain
        // spaces and not the non-breaking character jsoup would decode it to.
        html = html.replaceAll("&nbsp;", " ");
        StringBuffer preview = new StringBuffer();
        Document doc = Jsoup.parse(html);
        // Fallback used when parsing yields no document: strips anything shaped like a tag with a
        // regex and returns the rest unchanged.
        if (doc == null) {
            Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(html);
            return m.replaceAll("");
        }

        // Drops the title paragraph, the audio widget's current/total time labels and separator
        // (the spans built in processAudioForEditor), and link cards, so none of them appear in
        // the preview text.
        doc.select("p#zss_field_title").remove();
        doc.select("span.current").remove();
        doc.select("span.total").remove();
        doc.select("span.time_split").remove();
        doc.select(".link-card").remove();

        // Each top-level body child becomes one line of its text(). Empty children are skipped,
        // and a newline is written only once something is already in the buffer. For example,
        // children "A", "", "B" give "A\nB", with no leading or doubled breaks.
        Elements childrens = doc.body().children();
        if (childrens != null && childrens.size() > 0) {
            for (int i = 0; i < childrens.size(); i++) {
                String str = childrens.get(i).text();
                if (!StringUtils.isEmpty(str) && !"\n".equals(str)) {
                    if (i != 0 && !StringUtils.isEmpty(preview.toString())) {
                        preview.append("\n");

                    }
                    preview.append(str);
                }
            }
        }

        return preview.toString();
    }
    /*
    * 解析NotePreview文件，解析出小清单
    * */
    public static List<CheckTextItemInfo> getCheckTextItems(String html,int count) {
        // Passes the top-level body children to collectCheckItems, which appends to the shared
        // list. It stops once the list holds count + 1 items, so a caller can tell there were more
        // than count. The cap is checked only between top-level children and inside the li loops,
        // so nested plain-text items added by recursion can take the list past count + 1.
        List<CheckTextItemInfo> list = new ArrayList<CheckTextItemInfo>();
        if (StringUtils.isEmpty(html)) {
            return list;
        }
        // Same &nbsp; handling and removal of title, audio labels and link cards as in
        // extractPlainText.
        html = html.replaceAll("&nbsp;", " ");
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return list;
        }

        doc.select("p#zss_field_title").remove();
        doc.select("span.current").remove();
        doc.select("span.total").remove();
        doc.select("span.time_split").remove();
        doc.select(".link-card").remove();

        Elements childrens = doc.body().children();
        if (childrens != null && childrens.size() > 0) {
            for (int i = 0; i < childrens.size(); i++) {
                Element child = childrens.get(i);
                collectCheckItems(child, list,count);
                if (list.size() >= count + 1) {
                    return list;
                }
            }
        }
        return list;
    }
    /**
     * Appends items for one element by kind. A ul.custom_checkbox yields one item per li. An
     * ol.list-paddingleft-2 yields numbered type-3 items. Any other element recurses into its
     * children first and then adds its own direct text as a type-0 item, so a parent's own text
     * lands after its children's items.
     */
    private static void collectCheckItems(Element child, List<CheckTextItemInfo> list,int count) {
        if ("ul".equals(child.tagName()) && child.hasClass("custom_checkbox")) {
            // select("li") matches descendants at any depth, so items of nested lists inside this
            // one are also collected here.
            Elements liChildrens = child.select("li");
            for (Element liChild : liChildrens) {
                //递归获取li中所有text
                Elements spanChildrens = liChild.children();
                StringBuffer spanPreview = new StringBuffer();
                // An li's text is built only from its child elements, each trimmed, joined with
                // newlines. Text sitting directly in the li outside any child element is ignored,
                // so an li with no child elements produces no item.
                if (spanChildrens != null && spanChildrens.size() > 0) {
                    for (int i = 0; i < spanChildrens.size(); i++) {
                        String str = spanChildrens.get(i).text().trim();
                        if (!StringUtils.isEmpty(str)) {
                            if (i != 0 && !StringUtils.isEmpty(spanPreview.toString())) {
                                spanPreview.append("\n");
                            }
                            if (!"\n".equals(str)) {
                                spanPreview.append(str);
                            }
                        }
                    }
                }
                String preview = spanPreview.toString();
                if (!StringUtils.isEmpty(preview) && !"\n".equals(preview)) {
                    CheckTextItemInfo tmp = new CheckTextItemInfo();
                    tmp.text = preview;
                    if ("li".equals(liChild.tagName()) && liChild.hasClass("list-checkbox")) {
                        //1 已勾选 2 未勾选 0 普通文本 3 有序列表项
                        String mark = liChild.attr("data-checked");
                        // Only the exact value "true" counts as checked. A missing data-checked
                        // attribute reads as "" and gives type 2.
                        if (mark.equals("true")) {
                            tmp.type = 1;
                        } else {
                            tmp.type = 2;
                        }
                    } else {
                        tmp.type = 0;
                    }
                    list.add(tmp);
                    if (list.size() >= count + 1) {
                        return;
                    }
                }
            }
        } else if ("ol".equals(child.tagName()) && child.hasClass("list-paddingleft-2")) {
            // The counter advances for every li, including ones that produce no item. For example,
            // li texts "a", "", "c" give "1:a" and "3:c".
            int i = 1;
            Elements liChildrens = child.select("li");
            for (Element liChild : liChildrens) {
                //递归获取li中所有text
                Elements spanChildrens = liChild.children();
                StringBuffer spanPreview = new StringBuffer();
                if (spanChildrens != null && spanChildrens.size() > 0) {
                    for (int j = 0; j < spanChildrens.size(); j++) {
                        String str = spanChildrens.get(j).text().trim();
                        if (!StringUtils.isEmpty(str)) {
                            if (j != 0 && !StringUtils.isEmpty(spanPreview.toString())) {
                                spanPreview.append("\n");
                            }
                            if (!"\n".equals(str)) {
                                spanPreview.append(str);
                            }
                        }
                    }
                }
                String preview = spanPreview.toString();
                if (!StringUtils.isEmpty(preview) && !"\n".equals(preview)) {
                    CheckTextItemInfo tmp = new CheckTextItemInfo();
                    tmp.type = 3;
                    tmp.text = i + ":" + preview;
                    list.add(tmp);
                    if (list.size() >= count + 1) {
                        return;
                    }
                }
                i++;
            }
        } else {
            Elements spanChildrens = child.children();

            // Own text (direct text nodes only) is captured before recursing, but it is added
            // after the children's items and without re-checking the count cap.
            StringBuffer spanPreview = new StringBuffer(child.ownText());
            if (spanChildrens != null && spanChildrens.size() > 0) {
                for (int j = 0; j < spanChildrens.size(); j++) {
                    collectCheckItems(spanChildrens.get(j), list,count);
                }

            }
            String preview = spanPreview.toString().trim();
            if (!StringUtils.isEmpty(preview) && !"\n".equals(preview)) {
                CheckTextItemInfo tmp = new CheckTextItemInfo();
                tmp.text = preview;
                tmp.type = 0;
                list.add(tmp);
            }
        }
    }


    /**
     * Converts editor HTML to stored form. It removes the title, unwraps each audio from its
     * audio-container, drops the editor-only attributes, rewrites src to urlPrefix plus the file
     * name, and adds cached local audio paths to tofileList. Images go through NoteImageFormatter
     * and link cards through LinkCardFormatter.
     */
    public static String collectAudioFilesAndRewrite(
            NoteApplication application, String html, List<String> tofileList,
            String urlPrefix) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return html.replace("\n", "");
        }

        // title
        Elements titles = doc.select("p#zss_field_title");
        if (titles != null) {
            titles.remove();
        }

        // on demand audio changes
        Elements audios = doc.select("audio");
        if (audios != null) {
            for (Element audio : audios) {
                Element span = audio.parent();
                if (span != null && span.hasClass("audio-container")) {
                    // The wrapper, including the player controls built by processAudioForEditor,
                    // is replaced by the bare audio element.
                    span.replaceWith(audio);
                }
                audio.removeAttr("class");
                audio.removeAttr("audiointerval");
                String src = audio.attr("src");
                if (!StringUtils.isEmpty(src)) {
                    String[] images = src.split("/");
                    // With an empty urlPrefix the src is left as it is and nothing is added to
                    // tofileList.
                    if (images != null && !StringUtils.isEmpty(urlPrefix)) {
                        String fileName = images[images.length - 1];
                        audio.attr("src", urlPrefix + fileName);

                        // A path is listed only if NoteUtil.hasCachedFile reports the file and the
                        // original src pointed into the audio directory. For example, src
                        // "<audioDir>/r1.amr" with prefix "P/" becomes "P/r1.amr" and adds
                        // "<audioDir>/r1.amr".
                        if (NoteUtil.hasCachedFile(application, fileName) && src.contains(FileUtils.getAudioDir(application))) {
                            tofileList.add(FileUtils.getAudioDir(application) + File.separator + fileName);
                        }
                    }
                }
            }
        }

        // images
        NoteImageFormatter.collectLocalImages(application, doc, urlPrefix, tofileList);

        // link cards
        LinkCardFormatter.convertLinkCards(application, doc);

        // write html
        doc.outputSettings().prettyPrint(false);

        String result = doc.body().html();
        // Removing newlines keeps the stored HTML on a single line. This also strips newlines
        // inside text content.
        result = result.replace("\n", "");

        return result;
    }

    /**
     * Builds one ImageItem per img with a non-empty src. Width, height and rotation come from the
     * data-imgwidth, data-imgheight and data-rotate attributes via StringUtils.toInt. For src, it
     * uses the image-directory path when NoteUtil.hasLocalFile finds the file. Otherwise it uses a
     * default thumbnail URL when isLocalMediaUrl matches, and the original src in all other cases.
     */
    public static ArrayList<ImageItem> getImageItems(NoteApplication application, String html) {
        if (StringUtils.isEmpty(html)) {
            return new ArrayList<ImageItem>();
        }
        ArrayList<ImageItem> imagePathList = new ArrayList<ImageItem>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return imagePathList;
        }

        Elements images = doc.select("img");
        if (images != null) {
            for (Element e : images) {
                String src = e.attr("src");
                if (!StringUtils.isEmpty(src)) {
                    String[] images1 = src.split("/");
                    if (images1 != null) {
                        ImageItem res = new ImageItem();

                        String name = images1[images1.length - 1];
                        boolean isLocal = NoteUtil.hasLocalFile(application, name);

                        String srcWidth = e.attr("data-imgwidth");
                        String srcHeight = e.attr("data-imgheight");
                        String imageRotation = e.attr("data-rotate");
                        res.width = StringUtils.toInt(srcWidth);
                        res.height = StringUtils.toInt(srcHeight);
                        res.imageRotation = StringUtils.toInt(imageRotation);

                        if (isLocal) {
                            res.src = FileUtils.getImageDir(application) + File.separator + name;
                        } else if (isLocalMediaUrl(src)) {
                            res.src = NoteUtil.buildDefaultThumbnailUrl(src);
                        } else {
                            res.src = src;
                        }

                        imagePathList.add(res);
                    }
                }
            }
        }
        return imagePathList;
    }

    /**
     * Return the file names of audio and images only.
     */
    public static List<String> getMediaFileNames(String html) {
        // Collects all audio names first, then all image names, so audio entries always come
        // before images. Unlike getImageFileNames, src values are not checked for emptiness before
        // splitting.
        if (StringUtils.isEmpty(html)) {
            return Collections.emptyList();
        }
        List<String> mediaFileNames = new ArrayList<String>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return mediaFileNames;
        }

        Elements audios = doc.select("audio");
        if (audios != null) {
            for (Element e : audios) {
                String src = e.attr("src");
                String[] segs = src.split("/");

                if (segs != null && segs.length > 0) {
                    String fileName = segs[segs.length - 1];
                    mediaFileNames.add(fileName);
                }
            }
        }

        Elements images = doc.select("img");
        if (images != null) {
            for (Element e : images) {
                String src = e.attr("src");
                String[] segs = src.split("/");

                if (segs != null && segs.length > 0) {
                    String fileName = segs[segs.length - 1];
                    mediaFileNames.add(fileName);
                }
            }
        }

        return mediaFileNames;
    }

    /**
     * Return image and audio srcs.
     */
    public static List<String> getMediaSrcs(String html) {
        // Raw src attribute values, audio first then images, with empty values kept as "".
        if (StringUtils.isEmpty(html)) {
            return Collections.emptyList();
        }
        List<String> mediaSrcs = new ArrayList<String>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return mediaSrcs;
        }

        Elements audios = doc.select("audio");
        if (audios != null) {
            for (Element e : audios) {
                mediaSrcs.add(e.attr("src"));
            }
        }

        Elements images = doc.select("img");
        if (images != null) {
            for (Element e : images) {
                mediaSrcs.add(e.attr("src"));
            }
        }

        return mediaSrcs;
    }

    /**
     * Return all favorite infos.
     */
    public static List<FavoriteInfo> getFavoriteInfos(String html) {
        // Creates one FavoriteInfo per .link-card element, with path taken from href. The id is
        // parsed from guid only when guid is present. A guid that is not numeric makes
        // Long.parseLong throw NumberFormatException out of this method.
        if (StringUtils.isEmpty(html)) {
            return Collections.emptyList();
        }
        List<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return favoriteInfos;
        }

        Elements favors = doc.select(".link-card");
        if (favors != null) {
            for (Element e : favors) {
                FavoriteInfo info = new FavoriteInfo();
                if (!StringUtils.isEmpty(e.attr("guid"))) {
                    info.id = Long.parseLong(e.attr("guid"));
                }
                info.path = e.attr("href");
                favoriteInfos.add(info);
            }
        }

        return favoriteInfos;
    }


    /**
     * Make html and convert audio elements for the editor.
     */
    public static String processAudioForEditor(
            NoteApplication application, String html, String downloadPrefix,
            List<NetDiskDownloadItem> fileList, NoteListItemInfo noteListItemInfo) {
        // Turns stored HTML into editor HTML. Only audio whose src passes isLocalMediaUrl becomes
        // a player widget, and missing files are queued for download. Images are then wrapped and
        // link cards replaced, and the body is flattened to one line and escaped for a JavaScript
        // string literal.
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            // A parse failure returns the input as is, unescaped, unlike the normal path.
            return html;
        }

        // title
        Elements titles = doc.select("p#zss_field_title");
        if (titles != null) {
            titles.remove();
        }

        // on demand audio changes
        Elements audios = doc.select("audio");
        if (audios != null) {
            for (Element audio : audios) {
                String src = audio.attr("src");
                if (StringUtils.isEmpty(src) || !isLocalMediaUrl(src)) {
                    continue;
                }
                String[] images = src.split("/");
                if (images != null) {
                    String fileName = images[images.length - 1];

                    // check if need download
                    String downloadURL = "";
                    String localUrl = "";
                    // A download is needed only when the file is not cached and a downloadPrefix
                    // is given. With an empty prefix, an uncached file is still pointed at its
                    // local audio path.
                    boolean needDownload =
                            !NoteUtil.hasCachedFile(application, fileName) && !StringUtils.isEmpty(downloadPrefix);

                    String disabled = "";

                    if (needDownload) {
                        downloadURL = downloadPrefix + fileName;
                        // to local AUDIO dir
                        localUrl = FileUtils.getAudioDir(application)
                                + File.separator + fileName;

                        // While downloading, the play button is rendered disabled and src becomes
                        // the bare file name. The queued item writes to <audioDir>/<fileName>.
                        // Audio downloads go straight to the application's queue; fileList is
                        // passed only to the image wrapper.
                        disabled = "disabled";
                        application.getNetDiskDownloadQueue().enqueue(new NetDiskDownloadItem(NoteUtil.buildDownloadUrl(downloadURL), localUrl));

                        audio.attr("src", fileName);
                    } else {
                        //from local AUDIO dir
                        localUrl = FileUtils.getAudioDir(application)
                                + File.separator + fileName;
                        audio.attr("src", localUrl);
                    }

                    // total_time defaults to "--:--". It is HTML-escaped once and placed both in
                    // the audio attribute and in the visible total label.
                    String totalTime = "--:--";
                    if (audio.hasAttr("total_time")) {
                        totalTime = audio.attr("total_time");
                    }
                    String escapedTotalTime = StringEscapeUtils.escapeHtml(totalTime);

                    // audio container
                    Document parsed = Jsoup.parse("<div id='audio-container' class='audio-container clearfix' contenteditable='false'><audio src=\""
                            + StringEscapeUtils.escapeHtml(audio.attr("src")) + "\" preload='auto' controls='controls' total_time=\"" + escapedTotalTime + "\"></audio>"
                            + "<button " + disabled + " class='play-state pause'></button>"
                            + "<input type='range' min='0' max='100' class='range' value='0' step='any'/><p class='duration'>"
                            + "<span class='current'>00:00</span><span class='time_split'> / </span><span class='total'>" + escapedTotalTime + "</span></p>"
                            + "<button contenteditable='false' class='remove-audio'/></div>");

                    if (parsed != null) {
                        Element el = parsed.getElementById("audio-container");
                        if (el != null) {
                            Element span = audio.parent();
                            // An audio already inside an audio-container has its whole old wrapper
                            // replaced, so processing the same HTML again does not nest widgets.
                            if (span != null && span.hasClass("audio-container")) {
                                span.replaceWith(el);
                            } else {
                                audio.replaceWith(el);
                            }
                        }
                    }
                }
            }
        }

        // images
        NoteImageFormatter.wrapImages(application, doc, downloadPrefix, fileList);

        // link cards
        LinkCardFormatter.replaceLinkCards(noteListItemInfo, downloadPrefix, application, doc);

        // write html
        doc.outputSettings().prettyPrint(false);

        String result = doc.body().html();
        result = result.replaceAll("\n", "");
        // escapeJavaScript escapes quotes, backslashes and control characters so the string can be
        // inserted into a JavaScript string literal.
        return StringEscapeUtils.escapeJavaScript(result);
    }

    /**
     * Lighter variant of processAudioForEditor that leaves the title and audio untouched and only
     * wraps images. It returns the flattened, JavaScript-escaped body, or "" when parsing fails.
     */
    public static String prepareHtmlForJs(String html, NoteApplication application,
                                          String downloadPrefix, List<NetDiskDownloadItem> fileList) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        if (doc == null) {
            return "";
        }
        // images
        NoteImageFormatter.wrapImages(application, doc, downloadPrefix, fileList);

        // write html
        doc.outputSettings().prettyPrint(false);

        String result = doc.body().html();
        result = result.replaceAll("\n", "");
        return StringEscapeUtils.escapeJavaScript(result);
    }

    //如果html以列表或音频结尾，在尾部增加空段落元素
    public static String appendTrailingParagraph(String html) {
        // The check looks at the raw string suffix only. Trailing whitespace after the closing
        // tag, or an uppercase tag name, prevents the append. A null input is returned as null.
        if (html != null) {
            if (html.endsWith("/ul>") || html.endsWith("/ol>")) {

                html += "<p><br></p>";
            } else {
                if (html != null && html.endsWith("/audio>")) {
                    html += "<p><br></p>";
                }
            }
        }
        return html;
    }


    /**
     * Case-insensitive substring test for either of two fixed path markers anywhere in src. An
     * empty src returns false.
     */
    public static boolean isLocalMediaUrl(String src) {
        if (!StringUtils.isEmpty(src)) {
            String tmp = src.toLowerCase();
            return tmp.contains("BaiduNote/img".toLowerCase()) || tmp.contains("Baiji".toLowerCase());
        }
        return false;
    }

    //更新style属性中的单个属性值
    public static void setStyleProperty(Element element, String key, String value) {
        // Splitting on ';' and then ':' keeps only entries with exactly one colon. Keys and values
        // are not trimmed. For example, "width:10px; color:red" gives keys "width" and " color",
        // so setting "color" adds a third entry. The rebuilt style follows HashMap iteration
        // order, not the original order.
        String oldStyle = element.attr("style");
        String[] elements = oldStyle.split(";");
        Map<String, String> propertys = new HashMap<String, String>();
        for (String property : elements) {
            String[] keyValue = property.split(":");
            if (keyValue.length == 2) {
                propertys.put(keyValue[0], keyValue[1]);
            }
        }
        propertys.put(key, value);
        StringBuilder newStr = new StringBuilder();
        Set<Map.Entry<String, String>> entrys = propertys.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            newStr.append(entry.getKey() + ":" + entry.getValue() + ";");
        }
        element.attr("style", newStr.toString());
    }


    /**
     * Concatenates one img tag per path, with the path HTML-escaped into src. Null or empty paths
     * give "".
     */
    public static String buildImageHtml(String[] paths, boolean isLocal) {
        String html = "";
        if (paths != null && paths.length != 0) {
            for (int i = 0; i < paths.length; i++) {
                html += "<img  src=\"" + StringEscapeUtils.escapeHtml(paths[i]) + "\"  />";
            }
        }
        return html;
    }

}
