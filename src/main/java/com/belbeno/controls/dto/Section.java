/*
 * Holds a titled section of guidance text. Its HTML comes from a stored string or, when a list of
 * content blocks is set, from those blocks rendered and joined.
 */
package com.belbeno.controls.dto;

import java.util.List;

//  Decode JSON into an in-memory object
/** Section of text for a guidance component
 */

public class Section {
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlContent() {
        // The block list takes precedence, so htmlContent is returned only while no list is set,
        // even if htmlContent was set.
        if (content == null) {
            return this.htmlContent;
        }

        StringBuilder ret = new StringBuilder();
        for (ContentBlock listContent : content) {
            // Separators go only between blocks: blocks rendering "A" and "B" give "A<br/>B", and
            // an empty list gives "".
            if (ret.length() != 0) {
                ret.append("<br/>");
            }
            ret.append(listContent.contentToHTML());
        }

        return ret.toString();
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setContent(List<ContentBlock> content) {
        this.content = content;
    }

    public List<ContentBlock> getContent() {
        return content;
    }

    private String title;
    private String htmlContent;
    private transient List<ContentBlock> content = null;
}
