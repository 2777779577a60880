/*
 * Shows a markup string as styled, clickable text inside a LinearLayout wrapper that the host
 * layout uses in place of the TextView itself. setLabelText wraps the markup in an rtv tag and
 * parses it with Html.fromHtml; the tag handler then swaps in a SAX content handler that rewrites
 * label, tel, sup and sub elements. After parsing, each URL span becomes a LinkSpan that styles
 * itself from the link skin and reports clicks to the listener. Remote images start background
 * downloads, and refresh later swaps the finished drawables into the stored text. Layout
 * parameters, padding, margins and the off-focus skin are stored first and take effect through
 * applyLayout, refreshLayout or applySkin.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CustomBitmapDrawable;
import com.solvavo.api.util.CustomBorderDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Attributes2Impl;

public class KonyRichText extends TextView implements IKonyFlexWidgetPaddingSupport {

    /**
     * Position constants combine one vertical and one horizontal gravity bit, so they can be
     * passed straight to setAlign or setContentAlign.
     */
    public final static int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;

    public final static int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    public final static int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;

    public final static int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL
            | Gravity.LEFT;

    public final static int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER;

    public final static int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL
            | Gravity.RIGHT;

    public final static int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM
            | Gravity.LEFT;

    public final static int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM
            | Gravity.CENTER_HORIZONTAL;

    public final static int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM
            | Gravity.RIGHT;

    public static final String TAG = "KonyRichText";

    /**
     * Outer wrapper that holds this view; getViewObject returns it, and containerParams and
     * margins size and place it inside the parent.
     */
    private LinearLayout container;

    private LinearLayout.LayoutParams containerParams;

    /**
     * Layout parameters of this TextView inside the container; setVExpand and setHExpand switch
     * them between MATCH_PARENT and WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams innerParams;

    /**
     * Only when this is true does adjustHeight change the container's minimum height.
     */
    private boolean vExpand;

    /**
     * Reset by setLabelText and set by the content handler when an anchor or tel element closes,
     * so after parsing it tells whether a movement method is needed.
     */
    public boolean bAreLinksPresent;

    /**
     * Holds the last parsed markup; LinkSpan.getSpanText and refresh read span positions from it,
     * so both depend on setLabelText having run.
     */
    public SpannableStringBuilder text;

    private Drawable backgroundDrawable;

    private KonySkin offFocusSkin = null;

    private KonySkin linkSkin = null;

    private Rect padding = null;

    /**
     * Unscaled copy of padding; determinePadding scales from it so that repeated calls do not
     * compound.
     */
    private Rect basePadding = null;

    private Rect margins = null;

    private int paddingPercent;

    private KonyWidgetContentDimensions contentDimensions = null;

    private boolean dirtyFlag = false;

    public boolean layoutApplied = false;

    private String accessibilityHint = "";

    private int accessibilityHintMode = -1; // -1 leaves the focusability unchanged

    private boolean useHintAsDescription = true;

    private boolean paddingInPixels = false;

    private OnLinkClickedListener linkClickedListener;

    /**
     * Downloads started by the image getter are kept here so cleanup can cancel them.
     */
    private ArrayList<AsyncTask<String, Void, Drawable>> imageTasks;

    /**
     * ImageSpans from the last parse that carry a source; refresh matches finished downloads
     * against them and removes each entry once it has been replaced.
     */
    private List<ImageSpan> imageSpans;

    public KonyRichText(Context context) {
        super(context);
        container = new LinearLayout(context);
        containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        innerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Links are made clickable up front, but setLabelText still decides per text whether a
        // movement method is installed.
        setDrawingCacheEnabled(false);
        setLinksClickable(true);
    }

    /**
     * Html.fromHtml calls this once per img element. Local sources return a drawable sized to its
     * intrinsic bounds, since a drawable without bounds takes up no space. http and https sources
     * start a download and return null; the span created for the tag still keeps its source
     * string, which lets refresh find it later.
     */
    public class RichTextImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            if (source.startsWith("http") || source.startsWith("https")) {
                if (imageTasks == null)
                    imageTasks = new ArrayList<AsyncTask<String, Void, Drawable>>();
                ImageDownloadTask task = new ImageDownloadTask(source);
                // execute returns the task itself, so the list holds the running task for later
                // cancellation.
                imageTasks.add(task.execute());
            } else {
                Drawable drawable = KonySkin.getImageDrawable(source);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
                return drawable;
            }
            return null;
        }
    }

    private class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {
        private String url;

        public ImageDownloadTask(String url)
        {
            this.url = url;
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * Runs on a worker thread and shows the progress indicator around the network fetch. A
         * null return, from a failed download or a non-bitmap result, makes refresh log the
         * problem and leave the span unchanged.
         */
        @Override
        public Drawable doInBackground(String... array) {
            KonyMain konyObj = KonyMain.getActContext();
            konyObj.showProgressIndicator();
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Downloading image from: " + url);
            Object downloadedImage = KonySkin.getImageDrawableFromNetwork(url);
            CustomBitmapDrawable bitmapDrawable = null;
            if ((downloadedImage != null) && (downloadedImage instanceof BitmapDrawable)) {
                bitmapDrawable = (CustomBitmapDrawable) downloadedImage;
            }
            konyObj.hideProgressIndicator();

            return bitmapDrawable;
        }

        @Override
        public void onPostExecute(final Drawable img) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Download complete");
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                refresh(url, img);
            } else {
                Runnable refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refresh(url, img);
                    }
                };
                KonyMain.runOnMainThread(refreshRunnable);
            }
        }

        @Override
        public void onCancelled() {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "........Cancelling task.........");
        }
    }

    /**
     * Html passes every tag it does not know to this handler. Because setLabelText wraps all
     * markup in rtv, the first callback happens before any user element is read. That lets the
     * reader's content handler be replaced by a wrapper that still sends everything on to the
     * original converter.
     */
    public class RichTextTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            if (tag.equals("rtv")) {
                ContentHandler delegate = xmlReader.getContentHandler();
                xmlReader.setContentHandler(new RichTextContentHandler(delegate));
            }
        }
    }

    /**
     * Wraps Html's own SAX handler, renaming or adding elements before forwarding them; every
     * callback not handled in a special way is passed straight through.
     */
    public class RichTextContentHandler implements ContentHandler {
        private ContentHandler delegate;

        public RichTextContentHandler(ContentHandler startHandler) {
            delegate = startHandler;
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            delegate.characters(ch, start, length);
        }

        @Override
        public void endDocument() throws SAXException {
            delegate.endDocument();
        }

        /**
         * Must mirror startElement so each rewritten opening element gets a matching close. label
         * closes as font and tel as a, and sup or sub first closes the inner small that was opened
         * after it.
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if (localName.equalsIgnoreCase("label")) {
                localName = "font";
            } else if (localName.equalsIgnoreCase("tel")) {
                localName = "a";
            } else if (localName.equalsIgnoreCase("sup") || localName.equalsIgnoreCase("sub")) {
                delegate.endElement(uri, "small", qName);
            }
            // Any anchor, including one produced from tel, marks the text as having links so
            // setLabelText installs LinkMovementMethod.
            if (localName.equalsIgnoreCase("a")) {
                bAreLinksPresent = true;
            }
            delegate.endElement(uri, localName, qName);
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
            delegate.endPrefixMapping(prefix);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length)
                throws SAXException {
            delegate.ignorableWhitespace(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data)
                throws SAXException {
            delegate.processingInstruction(target, data);
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            delegate.setDocumentLocator(locator);
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
            delegate.skippedEntity(name);
        }

        @Override
        public void startDocument() throws SAXException {
            delegate.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // A label becomes a font element carrying only the color and size taken from its style
            // attribute. For example, style="color:#FF0000; font-size:12" is lowercased and split
            // on semicolons, giving color="#ff0000" and size="12". An entry without a colon keeps
            // its whole text, because indexOf returns -1 and the substring starts at 0.
            if (localName.equalsIgnoreCase("label")) {
                //retrieve color and font-size from the style and pass them as font attributes.
                Attributes2Impl attr = new Attributes2Impl();
                for (int i = 0; i < attributes.getLength(); i++) {
                    String attLocName = attributes.getLocalName(i);
                    if (attLocName.equalsIgnoreCase("style")) {
                        String cssAttribs = attributes.getValue(i).toLowerCase();
                        for (String cssAttrib : cssAttribs.split(";")) {
                            if (cssAttrib.trim().toLowerCase().startsWith("color")) {
                                attr.addAttribute("", "color", "", "CDATA", cssAttrib.substring(cssAttrib.indexOf(":") + 1).trim());
                            } else if (cssAttrib.trim().toLowerCase().startsWith("font-size")) {
                                attr.addAttribute("", "size", "", "CDATA", cssAttrib.substring(cssAttrib.indexOf(":") + 1).trim());
                            }
                        }
                    }
                }
                delegate.startElement(uri, "font", qName, attr);
            } else if (localName.equalsIgnoreCase("tel")) {
                //retrieve number and replace it with 'href' attribute.
                Attributes2Impl attr = new Attributes2Impl();
                for (int i = 0; i < attributes.getLength(); i++) {
                    String attLocName = attributes.getLocalName(i);
                    if (attLocName.equalsIgnoreCase("number")) {
                        // A number attribute of 5551234 becomes href="tel:5551234" on an anchor. A
                        // tel without a number produces an anchor with no href.
                        attr.addAttribute("", "href", "", "CDATA", "tel:" + attributes.getValue(i).trim());
                    }
                }
                delegate.startElement(uri, "a", qName, attr);
            } else {
                // sup and sub are forwarded as-is and then followed by an opened small element,
                // nesting small inside them so the text is shrunk as well as shifted.
                if (localName.equalsIgnoreCase("sup") || localName.equalsIgnoreCase("sub")) {
                    delegate.startElement(uri, localName, qName, attributes);
                    localName = "small";
                }
                delegate.startElement(uri, localName, qName, attributes);
            }
        }

        @Override
        public void startPrefixMapping(String prefix, String uri)
                throws SAXException {
            delegate.startPrefixMapping(prefix, uri);
        }
    }

    /**
     * Replaces Html's URLSpan so that clicks go to the registered listener instead of being opened
     * directly, and so that links can be drawn with their own skin.
     */
    public class LinkSpan extends ClickableSpan {
        public String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        public String getSpanText() {
            return text.subSequence(text.getSpanStart(this),
                    text.getSpanEnd(this)).toString();
        }

        @Override
        public void onClick(View widget) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Link clicked " + url);
            // Clicks on a disabled widget are dropped before the listener sees them.
            if (!widget.isEnabled()) {
                return;
            }

            if (linkClickedListener != null)
                linkClickedListener.onLinkClicked(widget, getSpanText(), url);
        }

        /**
         * Starts from the default link drawing state and then, when a link skin is set, overrides
         * it with the skin's bold flag, typeface, color, background color and underline. The
         * skin's size is converted from sp to pixels with the current display metrics. A skew of
         * -0.25 imitates italic, and it is set only for ITALIC and BOLD_ITALIC.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (linkSkin == null)
                return;

            int fontStyle = linkSkin.getFontStyle();
            if (fontStyle == Typeface.BOLD || fontStyle == Typeface.BOLD_ITALIC) {
                ds.setFakeBoldText(true);
            } else {
                ds.setFakeBoldText(false);
            }

            ds.setTypeface(linkSkin.getFontWeight());
            ds.setColor(linkSkin.getFontColor());
            ds.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, linkSkin.getFontSize(),
                    getContext().getResources().getDisplayMetrics()));
            if (linkSkin.getFontStyle() == Typeface.ITALIC
                    || linkSkin.getFontStyle() == Typeface.BOLD_ITALIC) {
                ds.setTextSkewX(-.25f);
            }
            ds.bgColor = linkSkin.getBackgroundColor();
            ds.setUnderlineText(linkSkin.isUnderlined());
        }
    }

    /**
     * Called with the height the parent offers. When margins are set,
     * KonyWidgetUtils.calculateMinHeight adjusts that height using them; if the result equals the
     * measured height, no layout pass is requested.
     */
    public void adjustHeight(int height) {
        if (!vExpand)
            return;
        if (margins != null) {
            height = KonyWidgetUtils.calculateMinHeight(height, new int[]{margins.left, margins.top, margins.right, margins.bottom});
        }
        if (getMeasuredHeight() == height)
            return;

        container.setMinimumHeight(height);
        container.requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * On API 24 and later the flags argument is 0, the legacy parsing mode; older versions use the
     * overload without flags. Both paths use the same image getter and tag handler.
     */
    private SpannableStringBuilder parseHtml(String markup) {
        SpannableStringBuilder strBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            strBuilder = (SpannableStringBuilder) Html.fromHtml(markup, 0, new RichTextImageGetter(), new RichTextTagHandler());
        else
            strBuilder = (SpannableStringBuilder) Html.fromHtml(markup, new RichTextImageGetter(), new RichTextTagHandler());

        ImageSpan imageSpans[] = strBuilder.getSpans(0, strBuilder.length(), ImageSpan.class);
        // The list is replaced only when the new text contains images.
        if (imageSpans != null && imageSpans.length > 0) {
            this.imageSpans = new ArrayList<ImageSpan>(Arrays.asList(imageSpans));
        }
        // Walks the text one URLSpan boundary at a time. For "ab" plus a link "cd" (length 4, link
        // at 2..4), the first step ends at 2 and finds nothing. The second covers 2..4 and
        // converts the link, and the loop stops when oldstart reaches 4.
        int newstart, oldstart = 0;
        newstart = strBuilder.length();
        while (oldstart < strBuilder.length()) {
            newstart = strBuilder.nextSpanTransition(oldstart, newstart, URLSpan.class);
            URLSpan[] urlSpans = strBuilder.getSpans(oldstart, newstart, URLSpan.class);

            // Replace each URL span with a LinkSpan and re-attach the color and
            // underline spans inside it
            for (URLSpan urlspan : urlSpans) {
                int start;
                int end;
                String url = "";

                start = strBuilder.getSpanStart(urlspan);
                end = strBuilder.getSpanEnd(urlspan);

                url = urlspan.getURL();
                // The LinkSpan takes exactly the URLSpan's range before the URLSpan is removed, so
                // the next step of the walk never sees that range again.
                strBuilder.setSpan(new LinkSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder.removeSpan(urlspan);

                ForegroundColorSpan[] foregroundspans = strBuilder.getSpans(start, end, ForegroundColorSpan.class);
                for (ForegroundColorSpan fspan : foregroundspans) {
                    int foreStart = strBuilder.getSpanStart(fspan);
                    int foreEnd = strBuilder.getSpanEnd(fspan);
                    // Removing and re-adding moves each color or underline span after the new
                    // LinkSpan in the span order. That lets their styling be applied after the
                    // link's own draw state.
                    strBuilder.removeSpan(fspan);
                    strBuilder.setSpan(fspan, foreStart, foreEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                UnderlineSpan[] underlinespans = strBuilder.getSpans(start, end, UnderlineSpan.class);
                for (UnderlineSpan uspan : underlinespans) {
                    int underlineStart = strBuilder.getSpanStart(uspan);
                    int underlineEnd = strBuilder.getSpanEnd(uspan);
                    strBuilder.removeSpan(uspan);
                    strBuilder.setSpan(uspan, underlineStart, underlineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } // end for url span loop
            oldstart = newstart;
            newstart = strBuilder.length();

        } // end while

        return strBuilder;
    }

    public interface OnLinkClickedListener {
        public void onLinkClicked(View widget, String linkText, String url);
    }

    public void setOnLinkClickedListener(OnLinkClickedListener listener) {
        linkClickedListener = listener;
    }

    /**
     * Cancels every pending download with interruption and drops the image span list and
     * background. After this, refresh finds no image spans and does nothing.
     */
    public void cleanup() {
        if (imageTasks != null) {
            int noOfTasks = imageTasks.size();
            for (int i = 0; i < noOfTasks; i++)
                imageTasks.get(i).cancel(true);
            imageTasks.clear();
            imageTasks = null;
        }

        if (imageSpans != null ){
            imageSpans.clear();
            imageSpans = null;
        }

        setBackgroundDrawable(null);
        backgroundDrawable = null;
    }

    /**
     * Runs only once, because adding this view to the container a second time would fail when the
     * view already has a parent. The tag links the container back to this widget.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }

        container.setLayoutParams(containerParams);
        container.addView(this, innerParams);

        applySkin();

        container.setTag(this);
        layoutApplied = true;
    }

    /**
     * Re-applies container parameters and the skin without adding the view to the container again,
     * for use after applyLayout.
     */
    public void refreshLayout() {
        container.setLayoutParams(containerParams);
        applySkin();
        container.setTag(this);

    }

    /**
     * Also decides whether adjustHeight has any effect.
     */
    public void setVExpand(boolean vExpand) {
        this.innerParams.height = vExpand ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.vExpand = vExpand;
    }

    /**
     * The TextView only switches between VISIBLE and GONE, so INVISIBLE hides it as GONE, while
     * the container receives the value unchanged.
     */
    public void setVisible(int visible) {
        setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
        container.setVisibility(visible);
    }

    /**
     * Sets the width on the container parameters as well as on the TextView, so the wrapper and
     * the text agree.
     */
    public void setWidth(int iwidth) {
        containerParams.width = iwidth;
        super.setWidth(iwidth);
    }

    public void setHeight(int iheight) {
        containerParams.height = iheight;
        super.setHeight(iheight);
    }

    public void setHExpand(boolean hExpand) {
        this.containerParams.width = hExpand ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.innerParams.width = hExpand ? LinearLayout.LayoutParams.MATCH_PARENT
                : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * A width of 0 lets the parent LinearLayout share out space by weight.
     */
    public void setWeight(float weight) {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /**
     * Gravity is set in three places: the container's position in its parent, the alignment of the
     * container's child, and the text alignment within the TextView.
     */
    public void setAlign(int align) {
        containerParams.gravity = align;
        container.setGravity(align);
        setGravity(align);
    }

    public void setContentAlign(int align) {
        setGravity(align);
    }

    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLinkSkin(KonySkin linkSkin) {
        this.linkSkin = linkSkin;
    }

    public String getKonyWidgetType() {
        return TAG;
    }

    public void setKonyWidgetContentDimensions(KonyWidgetContentDimensions con) {
        contentDimensions = con;
    }

    /**
     * Rebuilds the background drawable from the stored skin and applies it again.
     */
    public void handleOrientationChange() {
        setOffFocusSkin(offFocusSkin);
        applySkin();

    }

    /**
     * Scales each side of basePadding by percentage with integer division, so 15 at 50 percent
     * gives 7. padding and basePadding are always created together by setPadding, so padding is
     * never null here. The skin is applied again only for a positive percentage.
     */
    public void determinePadding(int percentage) {
        this.paddingPercent = percentage;
        if (basePadding != null) {
            int newLeft = basePadding.left;
            int newTop = basePadding.top;
            int newRight = basePadding.right;
            int newBottom = basePadding.bottom;
            newLeft = (newLeft * percentage) / 100;
            newTop = (newTop * percentage) / 100;
            newRight = (newRight * percentage) / 100;
            newBottom = (newBottom * percentage) / 100;
            padding.left = newLeft;
            padding.top = newTop;
            padding.right = newRight;
            padding.bottom = newBottom;
        }
        if (percentage > 0)
            applySkin();

    }

    public void determinePadding() {
        determinePadding(paddingPercent);
    }

    /**
     * Expects left, top, right and bottom in the first four elements; a shorter array throws.
     */
    public void setPadding(int[] paddingArray) {
        padding = new Rect();
        padding.left = paddingArray[0];
        padding.top = paddingArray[1];
        padding.right = paddingArray[2];
        padding.bottom = paddingArray[3];
        //keep the unscaled padding so determinePadding always scales from the original values
        basePadding = new Rect();
        basePadding.left = paddingArray[0];
        basePadding.top = paddingArray[1];
        basePadding.right = paddingArray[2];
        basePadding.bottom = paddingArray[3];

    }

    /**
     * Keeps the margins for adjustHeight and applies them to the container right away.
     */
    public void setMargins(int[] margin) {
        margins = new Rect();
        margins.left = margin[0];
        margins.top = margin[1];
        margins.right = margin[2];
        margins.bottom = margin[3];
        KonyWidgetUtils.applyMargins(margin, container, containerParams);
    }

    /**
     * A border drawable has padding enabled so that applySkin can push the widget padding into it;
     * a null skin clears the background.
     */
    public void setOffFocusSkin(KonySkin skin) {
        offFocusSkin = skin;
        backgroundDrawable = offFocusSkin != null ? offFocusSkin.generateCustomDrawable() : null;
        if (backgroundDrawable != null && backgroundDrawable instanceof CustomBorderDrawable) {
            CustomBorderDrawable borderDrawable = (CustomBorderDrawable) backgroundDrawable;
            borderDrawable.enablePadding(true);
        }
    }

    /**
     * When the background is a border drawable, padding is passed to it; with no background,
     * padding is set on the view directly.
     */
    public void applySkin() {


        if (padding != null && backgroundDrawable != null && (backgroundDrawable instanceof CustomBorderDrawable)) {
            ((CustomBorderDrawable) backgroundDrawable).adjustPadding(padding);
        }
        // Setting null first makes the following call apply the drawable again even when it is the
        // same object, since a View ignores a background it already holds.
        setBackgroundDrawable(null);
        setBackgroundDrawable(backgroundDrawable);
        if (padding != null && backgroundDrawable == null) {
            setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        // Without an off-focus skin the text falls back to the default weight, normal style, 14 sp
        // and black.
        Typeface fontWeight = KonySkin.DEFAULT_FONT_WEIGHT;
        int fontStyle = Typeface.NORMAL;
        float fontSize = 14;
        int fontColor = Color.BLACK;
        if (offFocusSkin != null) {
            fontWeight = offFocusSkin.getFontWeight();
            fontStyle = offFocusSkin.getFontStyle();
            fontSize = offFocusSkin.getFontSize();
            fontColor = offFocusSkin.getFontColor();
            // Underlines the whole current text, through a span when the text is spannable and
            // through KonySkin.getUnderLinedText otherwise.
            if (offFocusSkin.isUnderlined()) {
                CharSequence richTxt = getText();
                if (richTxt instanceof Spannable) {
                    ((Spannable) richTxt).setSpan(new UnderlineSpan(), 0, richTxt.length(), 0);
                } else
                    setTextKeepState(KonySkin.getUnderLinedText(richTxt.toString()));
            }
            offFocusSkin.applyShadowAttributes(this);
            offFocusSkin.applyAntiAliasing(this);
        }
        setTypeface(fontWeight, fontStyle);
        setTextSize(fontSize);
        setTextColor(fontColor);
    }

    public View getViewObject() {
        return container;
    }

    /**
     * A field of -1 maps any non-visible value to GONE; otherwise the value is passed as given.
     * The container always gets the raw value.
     */
    public void setWidgetVisibility(int field, int visibility) {
        if (field == -1) {
            setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            setVisibility(visibility);
        }
        container.setVisibility(visibility);
    }

    /**
     * The flag is reset before parsing because only the content handler sets it. The rtv wrapper
     * makes the tag handler take over parsing.
     */
    public void setLabelText(String text) {
        bAreLinksPresent = false;
        this.text = parseHtml("<rtv>" + text + "</rtv>");
        setText(this.text, BufferType.SPANNABLE);
        // LinkMovementMethod routes touches to LinkSpan.onClick. Without links, the movement
        // method is removed and clickability is turned off so that the text does not take clicks.
        if (bAreLinksPresent) {
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setMovementMethod(null);
            setClickable(false);
        }
        // With useHintAsDescription the hint alone is announced; otherwise the visible text and
        // the hint are joined, so "Call us" with hint " now" becomes "Call us now".
        String accessibilityTxt = useHintAsDescription ? accessibilityHint : getText() + accessibilityHint;
        updateAccessibilityHint(accessibilityTxt);
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isPaddingInPixels() {
        return paddingInPixels;
    }

    public void setIsPaddingInPixels(boolean isInPixels) {
        this.paddingInPixels = isInPixels;
    }

    /**
     * Mode 0 drops the hint and makes the view unfocusable, mode 1 makes it focusable, and other
     * modes such as the default -1 leave focus unchanged. On API 16 and later a dropped hint also
     * clears the stored hint and marks the view as unimportant for accessibility.
     */
    public void updateAccessibilityHint(String hintToSet) {
        // setting accessibility hint only for sdk version > 3
        // for api level 4 onwards
        if (KonyMain.mSDKVersion > 3) {
            if (accessibilityHintMode == 0) { //ignore the hint and make the widget not focusable
                hintToSet = null;
                setFocusable(false);
            } else if (accessibilityHintMode == 1) {
                setFocusable(true);
            }
            if (hintToSet != null) {
                setContentDescription(hintToSet);
                if (KonyMain.mSDKVersion >= 16)
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);    //available from API 16
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    accessibilityHint = "";
                    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);    //available from API 16
                } else {
                    setContentDescription("");    //empty content description
                }
            }
        }
    }

    /**
     * Applies the hint on its own right away; the combination with the visible text happens only
     * in setLabelText.
     */
    public void setAccessibilityHint(String accessibilityHint,
                                     int accessibilityHintMode, boolean useHintAsDescription) {
        this.accessibilityHint = accessibilityHint;
        this.accessibilityHintMode = accessibilityHintMode;
        this.useHintAsDescription = useHintAsDescription;
        updateAccessibilityHint(this.accessibilityHint);
    }

    /**
     * Replaces every stored ImageSpan whose source equals url with a new ImageSpan at the same
     * range, sized to the drawable's intrinsic bounds. Spans no longer present in text, where
     * start or end is -1, stay in the list. When one image URL is used twice, the first finished
     * download replaces both spans, and later downloads find nothing to match.
     */
    public void refresh(String url, Drawable drawable) {
        if (drawable == null) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "Image for " + url + " is null");
            return;
        }

        if (imageSpans == null) {
            KonyApplication.getKonyLoggerInstance().log(2, TAG, "RichText doesn't contain Image Spans");
            return;
        }

        for (int i = 0; i < imageSpans.size(); i++) {
            ImageSpan span = imageSpans.get(i);
            if (url.equals(span.getSource())) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "Refreshing image: " + url);
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (start != -1 && end != -1) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    text.setSpan(new ImageSpan(drawable), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.removeSpan(span);
                    imageSpans.remove(i);
                    // Steps back after removal so the element that moved into slot i is still
                    // checked.
                    i--;
                }
            }
        }
        if (imageSpans.size() == 0) {
            imageSpans.clear();
            imageSpans = null;
        }

        // Sets the changed spans again so the new images are drawn, while keeping the current
        // selection and scroll state.
        setTextKeepState(text);
    }

    /**
     * Hyphenation frequency exists only from API 23, so the call is ignored on older versions.
     */
    public void setTextHyphenationFrequency(int frequency)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setHyphenationFrequency(frequency);
        }
    }

    /**
     * Break strategy exists only from API 23, so the call is ignored on older versions.
     */
    public void setTextBreakStrategy(int breakStrategy)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(breakStrategy);
        }
    }
}
