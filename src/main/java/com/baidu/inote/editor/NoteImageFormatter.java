/*
 * Rewrites the images in a note's HTML for the editor and back again. wrapImages replaces each img
 * with a new img-layout element that keeps only src and the data-imgwidth/height/rotate
 * attributes, and sets its display size. It then adds a NetDiskDownloadItem (source, local file)
 * to attachImages, moves src into data-url and wraps the image in a block-layout div.
 * collectLocalImages reverses this: it rebuilds plain img elements without the wrapper, points
 * local media sources at basePath plus their file name, and lists the sources of images whose
 * files are already on the device. resolveImagePath and getLocalImagePath both map a path to its
 * last segment, giving a thumbnail URL and an offline file path.
 */
package com.baidu.inote.editor;

import android.graphics.BitmapFactory;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.mob.util.StringUtils;
import com.baidu.inote.service.bean.NetDiskDownloadItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * image相关格式化函数
 */
public class NoteImageFormatter {

    /**
     * Added to the timestamp in external image file names, so two images named in the same
     * millisecond still get distinct files, even across threads.
     */
    private static final AtomicInteger sExternalImageSeq = new AtomicInteger();

    /**
     * 给image标签外加一个block标签，把image包在中间，为了能图文混排
     */
    public static void wrapImages(NoteApplication context, Document doc, String basePath, List<NetDiskDownloadItem> attachImages) {
        Elements imageElems = doc.select("img");
        if (imageElems != null) {
            for (Element e : imageElems) {
                // 把image重新包装在有img-layout属性的img元素，主要是为了控制图文混排位置,并下载图片，插入本地路径
                Element i = copyImageAttributes(e, doc);
                layoutImage(i, context, doc, basePath, attachImages);
                // 图文混排加一个block-layout属性
                if (!i.parent().hasClass("block-layout")) {
                    Element blockElem = doc.createElement("div");
                    blockElem.addClass("block-layout");
                    i.replaceWith(blockElem);
                    blockElem.appendChild(i);
                }
            }
        }
    }

    private static Element copyImageAttributes(Element e, Document doc) {
        String src = e.attr("src");
        String dataWidth = e.attr("data-imgwidth");
        String dataHeight = e.attr("data-imgheight");
        String dataRotate = e.attr("data-rotate");
        Element img = doc.createElement("img");
        img.addClass("img-layout");
        // src falls back to data-url when it is empty, "undefined" in any case, or the empty.png
        // placeholder that the onerror handler set in layoutImage installs. An image that failed
        // to load therefore gets its real URL back from data-url.
        if (StringUtils.isEmpty(src) || "undefined".equals(src.toLowerCase()) || src.contains("themes/empty.png")) {
            src = e.attr("data-url");
        }
        if (!StringUtils.isEmpty(src)) {
            img.attr("src", src);
        }

        if (StringUtils.isNotEmpty(dataWidth)) {
            img.attr("data-imgwidth", dataWidth);
        }

        if (StringUtils.isNotEmpty(dataHeight)) {
            img.attr("data-imgheight", dataHeight);
        }

        if (StringUtils.isNotEmpty(dataRotate)) {
            img.attr("data-rotate", dataRotate);
        }

        e.replaceWith(img);

        return img;
    }

    private static void layoutImage(Element e, NoteApplication context, Document doc, String basePath, List<NetDiskDownloadItem> attachImages) {
        int originalWidth = 0;
        int originalHeight = 0;
        int rotateDegree = 0;
        // Dimensions are swapped for 90 or 270 degree rotation so they describe the image as
        // displayed: 4000x3000 rotated 90 becomes 3000x4000. Non-numeric attribute values make
        // Integer.parseInt throw NumberFormatException.
        if (e.hasAttr("data-imgwidth") && e.hasAttr("data-imgheight")) {
            String dataWidth = e.attr("data-imgwidth");
            String dataHeight = e.attr("data-imgheight");
            String dataRotate = e.attr("data-rotate");
            if (StringUtils.isNotEmpty(dataWidth) && StringUtils.isNotEmpty(dataHeight)) {
                originalWidth = Integer.parseInt(dataWidth);
                originalHeight = Integer.parseInt(dataHeight);
                if (StringUtils.isNotEmpty(dataRotate)) {
                    rotateDegree = Integer.parseInt(dataRotate);
                    if (rotateDegree == 90 || rotateDegree == 270) {
                        int tmp = originalWidth;
                        originalWidth = originalHeight;
                        originalHeight = tmp;
                    }
                }
            }
        }

        // downloadImage must run before setImageSize, because it supplies the local path that
        // setImageSize reads when the size attributes are missing.
        String imagePath = downloadImage(e, context, basePath, attachImages, originalWidth, originalHeight, rotateDegree);
        setImageSize(e, imagePath, context, originalWidth, originalHeight);
        e.attr("onerror", "this.src='file:///android_asset/themes/empty.png';this.onerror=null;"); // 设置错误的默认图片
        NoteHtmlUtil.setStyleProperty(e, "background", "#e9e9e9 url(\"file:///android_asset/themes/default_img.png\") no-repeat center center;"); // 预加载背景图
    }

    private static void setImageSize(Element e, String imgUrl, NoteApplication context, int originalWidth, int originalHeight) {
        int width = originalWidth;
        int height = originalHeight;
        // Only when the size attributes are absent does this read the file's header;
        // inJustDecodeBounds fills outWidth and outHeight without building a bitmap.
        if (!e.hasAttr("data-imgwidth") || !e.hasAttr("data-imgheight")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgUrl, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        int screenWidth = ScreenUtils.pxToDp(context, ScreenUtils.getScreenWidth(context));
        // With a 360dp screen, newWidth is 324. A 300x200 image keeps its own size; a 648x400
        // image gets width 100% and height 324*400/648 = 200; an unknown size gets 100% and height
        // 162.
        int newWidth = screenWidth - 18 * 2; // 减去左右两侧的边距后重新计算宽度
        if (width != 0 && height != 0) {
            if (width <= newWidth) {
                e.attr("width", width + "");
                e.attr("height", height + "");
            } else {
                e.attr("width", "100%");
                e.attr("height", newWidth * height / width + "");
            }
        } else {
            e.attr("width", "100%"); // 设置成100%, 如果无法获得正确原图则使用预设尺寸50%
            e.attr("height", (int) (newWidth * 0.5) + "");
        }
    }

    private static String downloadImage(Element e, NoteApplication context, String basePath, List<NetDiskDownloadItem> attachImages,
                                        int originalWidth, int originalHeight, int rotateDegree) {

        String imgUrl = e.attr("src");
        String resultImgUrl = "";

        // With no src, nothing is queued and src stays absent; the empty result makes setImageSize
        // decode an empty path.
        if (StringUtils.isEmpty(imgUrl)) {
            return resultImgUrl;
        }

        // A local media image maps to a file in the image directory named after its last path
        // segment. If that file exists, both sides of the queued item are the local path;
        // otherwise the source is a thumbnail URL.
        if (NoteHtmlUtil.isLocalMediaUrl(imgUrl)) {
            resultImgUrl = getLocalImagePath(context, imgUrl);

            if (new File(resultImgUrl).exists()) {
                imgUrl = resultImgUrl; // 如果本地已经有，则不需要下载, 直接使用
            } else {
                // layoutImage already swapped the sizes for rotation, so swapping back here means
                // the thumbnail request uses data-imgwidth and data-imgheight as stored.
                if (rotateDegree == 90 || rotateDegree == 270) {
                    int tmp = originalWidth;
                    originalWidth = originalHeight;
                    originalHeight = tmp;
                }
                imgUrl = resolveImagePath(basePath, imgUrl, originalWidth, originalHeight);
            }
        } else {
            // 外链图片，以时间戳命名
            long now = System.currentTimeMillis();
            // The file name is the current time in milliseconds plus a sequence number.
            resultImgUrl = FileUtils.getImageDir(context) + File.separator + now + "_" + sExternalImageSeq.getAndIncrement() + ".jpg";
        }

        // The source URL moves to data-url and src is removed, so the element shows only its
        // background until src is set again from data-url.
        attachImages.add(new NetDiskDownloadItem(imgUrl, resultImgUrl));
        e.attr("data-url", imgUrl);
        e.removeAttr("src");

        return resultImgUrl;
    }

    /**
     * 从网盘的绝对路径获取缩略图路径
     *
     * @param basePath       网盘的基础路径
     * @param imagePath      网盘的绝对路径
     * @param originalWidth  原宽度
     * @param originalHeight 原高度
     * @return 缩略图网盘路径
     */
    public static String resolveImagePath(String basePath, String imagePath, int originalWidth, int originalHeight) {
        // basePath is joined directly to the file name, so it needs its own trailing separator:
        // basePath "/b/" with "/x/y/a.jpg" gives "/b/a.jpg" before buildThumbnailUrl. With an
        // empty basePath, the input path is returned unchanged.
        String resultImgUrl = imagePath;

        String[] pathSegments = imagePath.split("/");
        if (pathSegments != null) {
            String imageFileName = pathSegments[pathSegments.length - 1];
            if (!StringUtils.isEmpty(basePath)) {
                String thumbnailImagePath = basePath + imageFileName;
                resultImgUrl = NoteUtil.buildThumbnailUrl(thumbnailImagePath, originalWidth, originalHeight);
            }
        }
        return resultImgUrl;
    }

    /**
     * 从网盘的绝对路径，获取离线图片保存的路径
     *
     * @return 离线路径
     */
    public static String getLocalImagePath(NoteApplication context, String imagePath) {
        // Only the last segment is kept, so two paths ending in the same file name map to one
        // offline file.
        String resultImgUrl = "";

        String[] pathSegments = imagePath.split("/");
        if (pathSegments != null) {
            String imageFileName = pathSegments[pathSegments.length - 1];
            resultImgUrl = FileUtils.getImageDir(context) + File.separator + imageFileName;
        }
        return resultImgUrl;
    }

    /**
     * Like copyImageAttributes, but without the img-layout class, and it replaces a block-layout
     * parent so the wrapper that wrapImages added is dropped.
     */
    private static Element insertImage(Element e, Document doc) {
        String src = e.attr("src");
        String dataWidth = e.attr("data-imgwidth");
        String dataHeight = e.attr("data-imgheight");
        String dataRotate = e.attr("data-rotate");
        Element img = doc.createElement("img");

        if (StringUtils.isEmpty(src) || "undefined".equals(src.toLowerCase()) || src.contains("themes/empty.png")) {
            src = e.attr("data-url");
        }
        if (!StringUtils.isEmpty(src)) {
            img.attr("src", src);
        }

        if (StringUtils.isNotEmpty(dataWidth)) {
            img.attr("data-imgwidth", dataWidth);
        }

        if (StringUtils.isNotEmpty(dataHeight)) {
            img.attr("data-imgheight", dataHeight);
        }

        if (StringUtils.isNotEmpty(dataRotate)) {
            img.attr("data-rotate", dataRotate);
        }

        Element parentNode = e.parent();
        if (parentNode.hasClass("block-layout")) {
            parentNode.replaceWith(img);
        } else {
            e.replaceWith(img);
        }
        return img;
    }

    /**
     * insertImage recovers src from data-url, which downloadImage wrote after removing src, so the
     * original source is available again here.
     */
    public static void collectLocalImages(NoteApplication context, Document doc, String basePath, List<String> imageList) {

        Elements imgElems = doc.select(".img-layout");
        if (imgElems != null) {
            for (Element e : imgElems) {
                Element i = insertImage(e, doc); // 用原生img标签替换掉含img-layout属性的img标签
                String imgSrc = i.attr("src");
                // Remote images keep their src unchanged and are not listed.
                if (StringUtils.isEmpty(imgSrc) || !NoteHtmlUtil.isLocalMediaUrl(imgSrc)) {
                    continue;
                }

                String[] pathSegments = imgSrc.split("/");
                if (pathSegments == null || StringUtils.isEmpty(basePath)) {
                    continue;
                }

                String imageFileName = pathSegments[pathSegments.length - 1];
                // The saved HTML points at basePath plus the file name; the local source read
                // before this rewrite is what gets listed below.
                i.attr("src", basePath + imageFileName);

                // Only sources located under the image directory whose file NoteUtil reports as
                // present are listed; other local media sources are rewritten but not listed.
                if (NoteUtil.hasLocalFile(context, imageFileName) && imgSrc.contains(FileUtils.getImageDir(context))) {
                    imageList.add(imgSrc);
                }
            }
        }
    }

}
