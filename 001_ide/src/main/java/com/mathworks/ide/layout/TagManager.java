/*
 * Gives layout components unique names made of a base tag plus a number, checked against the bean
 * of every wrapper in the layout area. The base tag is the bean's display name, lowercased with
 * whitespace removed, or an existing name with its trailing digits stripped. fCounts remembers the
 * last number used for each tag, so later names continue from it.
 */
package com.mathworks.ide.layout;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TagManager {
    private LayoutArea fLayoutArea;
    private Hashtable fCounts;

    TagManager(LayoutArea layoutArea) {
        this.fLayoutArea = layoutArea;
        this.fCounts = new Hashtable();
    }

    /**
     * Example: with no count stored for "window", it tries window1, then window2 if that is taken,
     * and stores the number that succeeded. The next call for that tag starts one above it.
     */
    private void setNameFromBaseTag(Component c, String baseTag) {
        int n = 1;
        if(this.fCounts.containsKey(baseTag)) {
            n = ((Integer)this.fCounts.get(baseTag)).intValue();
            this.fCounts.remove(baseTag);
            ++n;
        }

        String newName = (new StringBuffer(String.valueOf(baseTag))).append(n).toString();

        while(this.isNameInUse(c, newName)) {
            ++n;
            newName = (new StringBuffer(String.valueOf(baseTag))).append(n).toString();
        }

        c.setName(newName);
        this.fCounts.put(baseTag, new Integer(n));
    }

    /**
     * Replaces any current name with one built from the display name. Non-Components, and beans
     * whose introspection fails, are left unchanged.
     */
    void setNewUniqueName(Object bean) {
        BeanInfo beanInfo = null;
        if(bean instanceof Component) {
            Component c = (Component)bean;

            try {
                beanInfo = Introspector.getBeanInfo(c.getClass());
            } catch (Exception e) {
                ;
            }

            String baseTag;
            if(beanInfo != null) {
                baseTag = beanInfo.getBeanDescriptor().getDisplayName();
                baseTag = baseTag.toLowerCase();
                baseTag = this.stripSpaces(baseTag);
                this.setNameFromBaseTag(c, baseTag);
            }
        }

    }

    /**
     * Keeps a component's current name unless another wrapper's bean already uses it. A null or
     * empty name is replaced as in setNewUniqueName. Example: a clash on "button12" strips it to
     * "button" and takes the next free number.
     */
    void setUniqueName(Object bean) {
        BeanInfo beanInfo = null;
        if(bean instanceof Component) {
            Component c = (Component)bean;

            try {
                beanInfo = Introspector.getBeanInfo(c.getClass());
            } catch (Exception e) {
                ;
            }

            if(beanInfo != null) {
                String baseTag = c.getName();
                if(baseTag == null || baseTag.length() == 0) {
                    baseTag = beanInfo.getBeanDescriptor().getDisplayName();
                    baseTag = baseTag.toLowerCase();
                    baseTag = this.stripSpaces(baseTag);
                    this.setNameFromBaseTag(c, baseTag);
                    return;
                }

                if(this.isNameInUse(bean, baseTag)) {
                    baseTag = this.stripIntegerOffEnd(baseTag);
                    this.setNameFromBaseTag(c, baseTag);
                }
            }
        }

    }

    /**
     * Requires a non-empty string. Removes trailing '0' to '9' characters; a name made only of
     * digits yields the empty tag.
     */
    private String stripIntegerOffEnd(String baseTag) {
        int i = baseTag.length() - 1;
        int ch = baseTag.charAt(i);

        while(i > 0 && ch >= 48 && ch <= 57) {
            --i;
            ch = baseTag.charAt(i);
        }

        String tag;
        if(i == 0 && ch >= 48 && ch <= 57) {
            tag = "";
        } else {
            tag = baseTag.substring(0, i + 1);
        }

        return tag;
    }

    private String stripSpaces(String baseTag) {
        StringTokenizer tokenizer = new StringTokenizer(baseTag);

        String tag;
        for(tag = ""; tokenizer.hasMoreTokens(); tag = (new StringBuffer(String.valueOf(tag))).append(tokenizer.nextToken()).toString()) {
            ;
        }

        return tag;
    }

    /**
     * Skips the bean itself and any non-Component bean, and stops at the first match. A component
     * with a null name never matches.
     */
    boolean isNameInUse(Object bean, String newName) {
        boolean strUsed = false;
        Enumeration e = this.fLayoutArea.allWrappers();

        while(e.hasMoreElements() && !strUsed) {
            LOControlWrapper w = (LOControlWrapper)e.nextElement();
            Object b = w.getBean();
            if(b != bean && b instanceof Component) {
                Component c = (Component)b;
                if(newName.equals(c.getName())) {
                    strUsed = true;
                }
            }
        }

        return strUsed;
    }
}
