/*
 * Builds a tree of text blocks and renders it as nested HTML lists. Each block may hold text,
 * child blocks, and a bullet style that picks between ordered and unordered list markup.
 * contentToHTML walks the tree recursively, wrapping each child's output in a list item.
 */
package com.belbeno.controls.dto;

import java.util.List;

public class ContentBlock {

    private String text;
    private List<ContentBlock> content;
    private BulletType bullet;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setContent(List<ContentBlock> content){
        this.content = content;
    }

    public List<ContentBlock> getContent() {
        return content;
    }

    /**
     * Any string other than exactly "num", "dot" or "alpha", including null, is stored as none.
     */
    public void setBullet(String bullet) {
        this.bullet = getBulletType(bullet);
    }

    /**
     * Reports "none" when no bullet was ever set, so callers never get null.
     */
    public String getBullet() {
        if(bullet == null)
            return getBulletType(null).name();
        return bullet.name();
    }

    /**
     * Builds the items first, then wraps them, and inserts the text last so it comes before the
     * list. Example: text "A", bullet "num", children "x" and "y" gives A<ol
     * type="1"><li>x</li><li>y</li></ol>. An empty child list still emits empty list tags, and a
     * null list emits none.
     */
    public String contentToHTML(){
        StringBuilder ret = new StringBuilder();
        if(content != null){
            for(ContentBlock listContent : content){
                ret.append("<li>");
                ret.append(listContent.contentToHTML());
                ret.append("</li>");
            }
            switch (getBulletType(getBullet())){
                case num:
                    ret.insert(0, "<ol type=\"1\">");
                    ret.append("</ol>");
                    break;
                case alpha:
                    ret.insert(0, "<ol type=\"a\">");
                    ret.append("</ol>");
                    break;
                case dot:
                    ret.insert(0,"<ul type=\"disc\">");
                    ret.append("</ul>");
                    break;
                case none:
                    ret.insert(0,"<ul type=\"none\">");
                    ret.append("</ul>");
                    break;
            }
        }
        if(text != null){
            ret.insert(0, text);
        }
        return ret.toString();

    }

    private enum BulletType{
        num, dot, alpha, none
    }

    /**
     * Matching is exact and case-sensitive, so "Num" maps to none.
     */
    private BulletType getBulletType(String val){
        if(BulletType.num.name().equals(val)){
            return BulletType.num;
        } else if(BulletType.dot.name().equals(val)){
            return BulletType.dot;
        } else if(BulletType.alpha.name().equals(val)){
            return BulletType.alpha;
        } else {
            return BulletType.none;
        }
    }

}
