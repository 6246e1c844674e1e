/*
 * Converts saved-link cards in a note between two HTML forms: a plain anchor with class link-card,
 * and an editable card layout (a non-editable card div inside a block-layout wrapper).
 * replaceLinkCards turns each anchor into card markup from buildLinkCardHtml, using findFavorite
 * to look up the card's title and image by numeric guid in the item's attachFavorite list.
 * convertLinkCards does the reverse, turning each card layout back into an anchor. Both change the
 * passed Jsoup Document in place.
 */
package com.baidu.inote.editor;

import android.text.TextUtils;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.NoteListItemInfo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 收藏的链接相关格式化函数
 */
public class LinkCardFormatter {

    public static String buildLinkCardHtml(String baseServerUrl, FavoriteInfo fav, String guid, String link) {

        if (!StringUtils.isEmpty(link)
                && !link.startsWith("http")) {
            link = "http://" + link;
        }
        String imgUrl = "";
        String imgName = "";
        if (fav != null) {
            if (!TextUtils.isEmpty(fav.imageUrl)) {
                // Local media paths are turned into a thumbnail URL under baseServerUrl, with 0
                // width and height passed; any other image URL is used as it is.
                if (NoteHtmlUtil.isLocalMediaUrl(fav.imageUrl)) {
                    imgUrl = NoteImageFormatter.resolveImagePath(baseServerUrl, fav.imageUrl, 0, 0);
                } else {
                    imgUrl = fav.imageUrl;
                }
            }

            // The card title falls back to the link when the favorite has no title, and is also
            // the link when no favorite was found.
            if (!TextUtils.isEmpty(fav.title)) {
                imgName = fav.title;
            } else {
                imgName = link;
            }
        } else {
            imgName = link;
        }

        StringBuilder buf = new StringBuilder();
        // Both branches build the same card; only the image branch adds an img-url attribute. The
        // background is always the bundled link.png. String.valueOf turns a null guid, link or
        // title into the text "null" before encoding.
        if (StringUtils.isEmpty(imgUrl)) {
            buf.append("<div class='block-layout'>&#8203;<div contenteditable='false' class='link-card-layout'");
            buf.append(" guid='").append(TextUtils.htmlEncode(String.valueOf(guid))).append("'");
            buf.append(" link='").append(TextUtils.htmlEncode(String.valueOf(link))).append("'>");
            buf.append("<div class='link-card-img' style='background-image: url(file:///android_asset/themes/link.png);'></div>");
            buf.append("<p class='link-card-title'>").append(TextUtils.htmlEncode(String.valueOf(imgName))).append("</p>");
            buf.append("</div><br></div>");
        } else {
            buf.append("<div class='block-layout'>&#8203;<div contenteditable='false' class='link-card-layout'");
            buf.append(" guid='").append(TextUtils.htmlEncode(String.valueOf(guid))).append("'");
            buf.append(" link='").append(TextUtils.htmlEncode(String.valueOf(link))).append("'>");
            buf.append("<div class='link-card-img' img-url='").append(TextUtils.htmlEncode(imgUrl)).append("'");
            buf.append(" style='background-image: url(file:///android_asset/themes/link.png);'></div>");
            buf.append("<p class='link-card-title'>").append(TextUtils.htmlEncode(String.valueOf(imgName))).append("</p>");
            buf.append("</div><br></div>");
        }

        return buf.toString();
    }

    public static void replaceLinkCards(NoteListItemInfo item, String baseServerUrl, NoteApplication appContext, Document doc) {
        // Each anchor supplies its guid and href; the href is normalized again inside
        // buildLinkCardHtml.
        Elements linkElems = doc.select(".link-card");
        if (linkElems != null) {
            for (Element e : linkElems) {
                String guid = e.attr("guid");
                String link = e.attr("href");
                FavoriteInfo fav = findFavorite(item, guid);
                String html = buildLinkCardHtml(baseServerUrl, fav, guid, link);
                // Jsoup.parse wraps the fragment in a full document; the card element in its body
                // is what replaces the link element.
                Document innerDoc = Jsoup.parse(html);
                // child(0) is the outer block-layout div, so the anchor is replaced by the whole
                // wrapper, including its zero-width space and trailing br.
                e.replaceWith(innerDoc.body().child(0));
            }
        }
    }

    /**
     * Scans the list in order and returns the first favorite whose id equals the guid parsed as a
     * long, so guid "42" matches id 42. Returns null when the item or its list is null, or when
     * nothing matches.
     */
    private static FavoriteInfo findFavorite(NoteListItemInfo item, String guid) {
        if (item != null && item.attachFavorite != null) {
            long id;
            try {
                id = Long.parseLong(guid);
            } catch (NumberFormatException ex) {
                // An empty or non-numeric guid matches no favorite.
                return null;
            }
            for (FavoriteInfo i : item.attachFavorite) {
                if (i.id == id) {
                    return i;
                }
            }
        }
        return null;
    }

    public static void convertLinkCards(NoteApplication appContext, Document doc) {

        Elements elems = doc.select(".link-card-layout");
        if (elems != null) {
            for (Element e : elems) {
                String guid = e.attr("guid");
                String link = e.attr("link");

                if (!StringUtils.isEmpty(link)
                        && !link.startsWith("http")) {
                    link = "http://" + link;
                }

                Element a = doc.createElement("a");
                a.attr("href", link);
                a.attr("guid", guid);
                a.attr("class", "link-card");
                // The anchor text is the link itself; the card title is not kept.
                a.text(link);
                Element p = e.parent();
                // When the card sits in its block-layout wrapper, the wrapper is replaced as well,
                // so the zero-width space and br added by buildLinkCardHtml do not remain.
                if (p.hasClass("block-layout")) {
                    p.replaceWith(a);
                } else {
                    e.replaceWith(a);
                }
            }
        }
    }

}
