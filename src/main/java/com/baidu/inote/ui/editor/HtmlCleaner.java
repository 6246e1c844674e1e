/*
 * Normalizes editor HTML into a flat run of paragraphs plus a few allowed media and link tags.
 * cleanHtml parses the text with jsoup and hands the body to cleanElement. For each child,
 * cleanElement recurses first, then strips attributes through cleanByTag, and then keeps the
 * element, unwraps it with unwrapChildren, or splits it with wrapInlineRuns into new p elements.
 * Elements that carry a plugin class are left exactly as they are, and lists and tables are
 * flattened to one p holding their text.
 */
package com.baidu.inote.ui.editor;

import com.baidu.inote.mob.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * All members are static and keep no state between calls.
 */
public class HtmlCleaner {

    /**
     * for各种不合法编辑数据清洗
     *
     * @param content 文本
     * @return 返回清洗后Html
     */
    public static String cleanHtml(String content) {
        if (StringUtils.isEmpty(content)) {
            return "";
        }
        // Jsoup.parse wraps a fragment in html and body, so only the body's inner HTML is
        // returned, without those wrappers.
        Document doc = Jsoup.parse(content);
        cleanElement(doc, doc.body());
        // Pretty printing is off so the output keeps the input's whitespace instead of gaining
        // indentation and line breaks.
        doc.outputSettings().prettyPrint(false);
        return doc.body().html();
    }

    /**
     * 规范化整个文档
     * 排除插件类型的tag
     * 排除#br#, #a#这类型的tag
     * 保证p下面的内容是以inline元素为主的
     *
     * @param doc 源码解析的Document
     * @param parent 父标签
     */
    public static void cleanElement(Document doc, Element parent) {
        Node child = null;
        if (parent.childNodeSize() == 0) {
            return;
        }
        child = parent.childNode(0);
        Node next;
        while (child != null) {
            // next is read before the child is handled because the branches below replace, unwrap
            // or remove the child. Nodes they insert before it are not visited again by this loop.
            next = child.nextSibling();
            // 过滤插件的标签
            if (child instanceof Element) {
                Element c = (Element) child;
                // Lower-cased so mixed-case names match the lower-case lists. Besides the kept
                // tags p, img, br, audio, a and li, inline tags such as span or b are unwrapped,
                // and other elements such as div are split into p runs.
                String tagName = c.tagName().toLowerCase();
                // hasAnyTag strips the # marks and checks the class attribute, so an element with
                // class audio-container keeps its whole subtree and its attributes untouched.
                if (hasAnyTag(c, "#custom_checkbox#,#list-checkbox#,#list-paddingleft-2#,#audio-container#,#link-card#,#block-layout#,#img-layout#,#link-card-layout#")) {
                    //ignore
                } else if (containsTag("#table#,#ol#,#ul#", tagName)) {
                    // 不支持UL, OL, TABLE
                    Element element = doc.createElement("p");
                    // text() gathers the text of all descendants, so nested links, images and cell
                    // borders are lost and only the words remain.
                    element.text(c.text());
                    c.replaceWith(element);
                } else {
                    // Descendants are cleaned first, so any children later moved out by unwrapping
                    // or splitting are already in final form. Attribute stripping follows this
                    // call.
                    cleanElement(doc, c);
                    // 标签属性清洗
                    cleanByTag(c, tagName);
                    // 排除#br#, #a#这类型的tag
                    if (containsTag("#p#,#img#,#br#,#audio#,#a#,# #li#", tagName) || hasAnyTag(c, "")) {
                        // Among kept tags, only a and p are reshaped; img, br, audio and li stay
                        // as they are after attribute stripping.
                        if ("a".equals(tagName)) {
                            // a是标准元素, 如果不是child, 会影响编辑, 也不支持包含元素.所以在这里只允许只有一个child, 而且只能是text.
                            if (c.childNodeSize() != 1 || !isTextNode(c.childNode(0))) {
                                // An a holding only text stays. An a holding a span, an image,
                                // several nodes or nothing is replaced by its children, and an
                                // empty one simply disappears.
                                unwrapChildren(doc, c);
                            }
                        } else if ("p".equals(tagName)) {
                            // Block elements nested in a p are moved out beside it, while its
                            // inline runs are rewrapped in new p elements.
                            wrapInlineRuns(doc, c);
                        }
                    } else if (isInlineNode(c)) {
                        // inline元素, 一律去掉
                        unwrapChildren(doc, c);
                    } else {
                        // DIV等, 去掉, 以连续inline做为新的p组
                        wrapInlineRuns(doc, c);
                    }
                }
            }
            child = next;
        }
    }


    /**
     * 标签属性清洗
     *
     * @param el 被处理的标签
     * @param tagName 被处理的标签名
     */
    private static void cleanByTag(Element el, String tagName) {
        if ("a".equals(tagName)) {
            // a的目的是超链接, 去掉多余属性
            keepAttributes(el, "href");
        } else if ("img".equals(tagName)) {
            // Image size and rotation data survive along with src; every other image attribute is
            // dropped.
            keepAttributes(el, "src,data-imgwidth,data-imgheight,data-rotate");
        } else if ("audio".equals(tagName)) {
            // 去掉多余属性
            keepAttributes(el, "src");
        } else {
            // Every other tag loses all attributes, class and style included, so a p with a class
            // leaves as a bare p.
            el.clearAttributes();
        }
    }

    /**
     * 移除属性, 留下需要保存的
     *
     * @param node 节点
     * @param attrs 需要保留的属性
     */
    private static void keepAttributes(Node node, String attrs) {
        // Empty entries from a doubled or trailing comma are skipped by the length check below.
        String[] attres = attrs.split(",");
        Map<String, String> saveValues = new HashMap<String, String>();
        String value;

        for (String itemAttr : attres) {
            if (itemAttr.length() > 0) {
                value = node.attr(itemAttr);
                // Absent or empty attributes are not restored, so an img with src and an empty
                // data-rotate leaves with src only.
                if (value != null && value.length() > 0) {
                    saveValues.put(itemAttr, value);
                }
            }
        }

        node.clearAttributes();

        // Attributes come back in HashMap order, which may differ from their order in the input.
        for (String key : saveValues.keySet()) {
            node.attr(key, saveValues.get(key));
        }

    }

    /**
     * 标签名是否在某个集合之中
     *
     * @param type 标签类型
     * @param tagName 标签名
     * @return 是否在集合之中
     */
    private static boolean containsTag(String type, String tagName) {
        // Wrapping the name in # marks prevents partial matches: b finds #b#, whereas a bare b
        // would also hit abbr and sub.
        return type.contains("#" + tagName + "#");
    }

    /**
     * 检查是否包含其中一个标签
     *
     * @param parent 父节点
     * @param types 标签类型
     * @return 是否包含
     */
    static public boolean hasAnyTag(Element parent, String types) {
        // The # marks are removed from each entry before the hasClass check, and the first class
        // found returns true.
        for (String type : Arrays.asList(types.split(","))) {
            if (parent.hasClass(type.replace("#", "")))
                return true;
        }
        return false;
    }

    /**
     * 把连续inline的元素拆成新的p
     *
     * @param doc 源码解析的Document
     * @param parent 父标签
     */
    public static void wrapInlineRuns(Document doc, Element parent) {
        // Groups consecutive inline nodes into p elements placed before parent and moves each
        // block node before it on its own. For example, a div holding text a, a span, a p and text
        // b yields p(a, span), the p, then p(b). A parent with no children is simply removed.
        Element cur = doc.createElement("p");
        // childNodesCopy returns deep copies, so the loop moves clones, and the original children
        // go away with parent.remove().
        List<Node> childNodes = parent.childNodesCopy();
        Node cNode;
        for (int i = 0; i < childNodes.size(); ++i) {
            cNode = childNodes.get(i);
            if (!isInlineNode(cNode)) {
                // A run is flushed only when it holds something, so back-to-back blocks create no
                // empty p.
                if (cur.childNodeSize() > 0) {
                    parent.before(cur);
                    cur = doc.createElement("p");
                }
                parent.before(cNode);
            } else {
                cur.appendChild(cNode);
                // The final inline run has no following block to flush it, so it is placed when
                // the last child is reached.
                if (i == childNodes.size() - 1) {
                    parent.before(cur);
                }
            }
        }
        parent.remove();
    }

    /**
     * 判断是否为inline
     *
     * @param node 节点
     * @return 是否为inline
     */
    private static boolean isInlineNode(Node node) {
        // Text nodes always count as inline, and elements count only by tag name. So p, div, img,
        // audio and li are blocks, and so is any other node kind, such as a comment, which is then
        // moved out on its own. a and br are also in the keep list, which cleanElement checks
        // first.
        return node instanceof TextNode
                || node instanceof Element && containsTag("#span#,#a#,#b#,#br#,#i#,#q#,#strike#,#u#,#abbr#,#acronym#,#bdo#,#big#,#cite#,#code#,#dfn#,#em#,#font#,#input#,#kbd#,#label#,#samp#,#select#,#small#,#strong#,#sub#,#sup#,#textarea#,#tt#", ((Element) node).tagName().toLowerCase());
    }

    /**
     * 移除所有child
     *
     * @param doc 源码解析的Document
     * @param parent 父标签
     */
    public static void unwrapChildren(Document doc, Element parent) {
        // Children are inserted one by one before parent in their original order, then parent is
        // removed.
        List<Node> children = parent.childNodesCopy();
        Iterator<Node> iterator = children.iterator();
        while (iterator.hasNext()) {
            Node child = iterator.next();
            parent.before(child);
        }
        parent.remove();
    }

    /**
     * 判断标签是否为TextNode
     *
     * @param child 子节点
     * @return 是否为TextNode
     */
    public static boolean isTextNode(Node child) {
        return child != null && child instanceof TextNode;
    }
}
